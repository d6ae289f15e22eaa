/*
 * Shows coupons for the logged-in user's first membership card under three tabs, each mapped to a
 * coupon status, and reads them from a local database. onCreate jumps to login or back when there
 * is no login, no user detail or no card. Otherwise it wires the title bar, tabs and list, selects
 * the first tab and then asks the server for the card's coupons. A successful reply replaces that
 * card's stored coupons and reloads the current tab, so the list shows cached rows first and
 * refreshed rows after. mIndex ties the tab selection to the status query, and mCoupons is the
 * list the adapter reads.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.task.ForeTask;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol132;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CouponDetail;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ResultCoupon132;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel133.MembershipCard;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel133.UserDetailInfo133;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.main.EnterPriseLogin;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberConstants;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrInfoDbOperation;

/**
 * Implements OnClickListener itself so the three tab views share one click handler.
 */
public class FC_2A00_CouponInfo extends WinStatBaseActivity implements OnClickListener {
    
    private static final String TAG = FC_2A00_CouponInfo.class.getSimpleName();
    private TitleBarView mTitleBar;
    private View mTabLeft;
    private View mTabCenter;
    private View mTabRight;
    private ListView mListView;
    
    private CouponAdapter mAdapter;
    private MembershipCard mCard;
    /**
     * Backing list of the adapter; getCoupons clears and refills it in place, so the adapter
     * always reads the same list object.
     */
    private List<CouponDetail> mCoupons;
    private UserManager mUserMgr;
    private MmbrInfoDbOperation mDbOperation;
    /**
     * Selected tab, 0, 1 or 2; switchView sets it and getCoupons maps it to the status string it
     * queries.
     */
    private int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_mmbr_coupon_layout);

        mUserMgr = UserManager.getUserManager(this);
        // Every early return below leaves the later fields unset, so the rest of onCreate only
        // runs with a logged-in user, a user detail and a card.
        if (!mUserMgr.isLogin()) {
            gotoLogin();
            return;
        }

        UserDetailInfo133 detail = mUserMgr.getUserInfo133();
        if (detail == null) {
            gotoLogin();
            return;
        }
        // Only the first card is used; a null or empty card list leaves mCard null and the screen
        // jumps back.
        if (detail.getCardList() != null && !detail.getCardList().isEmpty()) {
            mCard = detail.getCardList().get(0);
        }
        if (mCard == null) {
            NaviEngine.doJumpBack(this);
            return;
        }
        mDbOperation = MmbrInfoDbOperation.getInstance();
        mCoupons = new ArrayList<CouponDetail>();

        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setRightBtnVisiable(View.GONE);
        mTitleBar.setBackTitle("");
        mTitleBar.setTitle(getString(R.string.vip_cashcoupon));
        mTitleBar.setBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(FC_2A00_CouponInfo.this);
            }
        });

        // The adapter and the three tabs must exist before switchView(0), because it calls
        // setSelected on the tabs and getCoupons notifies the adapter.
        mAdapter = new CouponAdapter();

        mTabLeft = findViewById(R.id.coupon_left_tab);
        mTabLeft.setOnClickListener(this);
        mTabCenter = findViewById(R.id.coupon_center_tab);
        mTabCenter.setOnClickListener(this);
        mTabRight = findViewById(R.id.coupon_right_tab);
        mTabRight.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.coupon_listview);
        mListView.setAdapter(mAdapter);
        // Shows the cached coupons at once; getFormServer on the following lines then refreshes
        // them from the server.
        switchView(0);
        setPageInfo("FC_2A00", null, null, "优惠券查询");
        getFormServer();
    }

    private void gotoLogin() {
        // Stays 1 if NaviHelper throws; the exception is only logged.
        int loginType = 1;
        try {
            loginType = NaviHelper.getInstance(this).getLoginType();
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
        }
        Intent intent = new Intent(this, EnterPriseLogin.class);
        intent.putExtra("logintype", loginType);
        NaviEngine.doJumpForwardFinish(this, intent);
        NaviEngine.doJumpBack(FC_2A00_CouponInfo.this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id are ignored.
        switch (v.getId()) {
            case R.id.coupon_left_tab:
                switchView(0);
                break;
            case R.id.coupon_center_tab:
                switchView(1);
                break;
            case R.id.coupon_right_tab:
                switchView(2);
                break;
            default:
                break;
        }
    }

    /**
     * An index outside 0 to 2 leaves mIndex and the tab states unchanged but still reloads the
     * list.
     */
    private void switchView(int index) {
        switch (index) {
            case 0:
                mIndex = 0;
                mTabLeft.setSelected(true);
                mTabCenter.setSelected(false);
                mTabRight.setSelected(false);
                break;
            case 1:
                mIndex = 1;
                mTabLeft.setSelected(false);
                mTabCenter.setSelected(true);
                mTabRight.setSelected(false);
                break;
            case 2:
                mIndex = 2;
                mTabLeft.setSelected(false);
                mTabCenter.setSelected(false);
                mTabRight.setSelected(true);
                break;

            default:
                break;
        }
        getCoupons();
    }

    private void getCoupons() {
        // The default branch keeps this case-0 string, so an unexpected mIndex queries the first
        // tab's status.
        String status = "未使用";
        switch (mIndex) {
            case 0:
                status = "未使用";
                break;
            case 1:
                status = "已使用";
                break;
            case 2:
                status = "已过期";
                break;

            default:
                break;
        }
        // Selects stored coupons by card number and status; a null result leaves the list empty
        // instead of failing.
        List<CouponDetail> tmp = mDbOperation.getCouponDetails(mCard.getCardNo(), status);
        mCoupons.clear();
        if (tmp != null) {
            mCoupons.addAll(tmp);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void getFormServer() {
        // The callback reads the card number back from proto, so it acts on the card that was
        // actually requested.
        final WinProtocol132 proto = new WinProtocol132(this, null, mCard.getCardNo(), MemberConstants.BRAND_CODE);
        proto.setCallback(new WinProtocolBase.onResultCallback() {

            @Override
            public void onProtocolResult(int id, Response resp, String protocolString) {
                // A non-zero mError is ignored, leaving the cached coupons in place.
                if (resp.mError == 0) {
                    ResultCoupon132 info = new ResultCoupon132(resp.mContent);
                    String cardNo = proto.getCardNo();
                    // Deleting before saving means coupons absent from the reply disappear; a
                    // reply with a null list leaves none stored for the card.
                    mDbOperation.deleteCouponDetails(cardNo);
                    if (info.getCouponList() != null) {
                        for (CouponDetail c : info.getCouponList()) {
                            // Each coupon is stamped with the card number so getCouponDetails can
                            // later select it by card.
                            c.setCardNo(cardNo);
                            mDbOperation.saveCouponDetail(c);
                        }
                    }
                    // Reloads only if the card in the reply is still the one shown, and does the
                    // reload inside a ForeTask's onFore rather than directly in the callback.
                    if (mCard.getCardNo().equals(cardNo)) {
                        new ForeTask() {
                            @Override
                            public void onFore() {
                                getCoupons();
                            }
                        }.start();
                    }
                }
            }
        });
        proto.sendRequest(true);
    }

    class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCoupons.size();
        }

        @Override
        public CouponDetail getItem(int position) {
            return mCoupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as item ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponHolder holder = null;
            // A row is inflated only when there is no recycled view, and its three TextViews are
            // cached in a CouponHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(FC_2A00_CouponInfo.this).inflate(
                        R.layout.item_mmbr_fc_2a00_coupon, null);
                holder = new CouponHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.item_fc_2a00_coupon_name);
                holder.codeView = (TextView) convertView.findViewById(R.id.item_fc_2a00_coupon_no);
                holder.expireDateView = (TextView) convertView.findViewById(R.id.item_fc_2a00_coupon_expire_date);
                convertView.setTag(holder);
            } else {
                holder = (CouponHolder) convertView.getTag();
            }
            CouponDetail coupon = getItem(position);
            holder.nameView.setText(coupon.getCouponName());
            holder.codeView.setText(getString(R.string.mmbr_coupon_no, coupon.getCouponNo()));
            showDate(holder.expireDateView, coupon.getExpireDate());
            return convertView;
        }

    }

    /**
     * Holds one row's views and is stored as that row's tag.
     */
    class CouponHolder {
        public TextView codeView;
        public TextView nameView;
        public TextView expireDateView;
    }
    
    /**
     * Keeps the first ten characters and turns dashes into dots, so a value shaped yyyy-MM-dd
     * hh:mm:ss shows as yyyy.MM.dd; a null or shorter value goes into the format string unchanged.
     */
    private void showDate(TextView tv, String expireDate) {
        String result = null;
        if (expireDate != null && expireDate.length() >= 10) {
            result = expireDate.substring(0, 10).replace("-", ".");
        } else {
            result = expireDate;
        }
        tv.setText(getString(R.string.mmbr_coupon_expire_date, result));
    }
}
