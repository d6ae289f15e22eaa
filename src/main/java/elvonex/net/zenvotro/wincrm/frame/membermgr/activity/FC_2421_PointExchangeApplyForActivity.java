/*
 * Lets a member exchange points for a chosen number of gift certificates. It reads the unit cost,
 * product code and title from the launching intent and shows the member's details and balance from
 * UserManager. The plus and minus buttons change the count within that balance, and each unit
 * added or removed adds or drops one Production in mProductions, so that list is what gets
 * submitted. Submitting asks for the exchange password, confirms the total, then sends
 * WinProtocol416; its callback turns the result code into a message for UpHandler, which shows the
 * outcome. The certificate image is loaded once the base class reports its resource download.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatUtils;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol416;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.shoptrolley.Production;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

/**
 * 兑换申请界面
 */
public class FC_2421_PointExchangeApplyForActivity extends ResourceDownloaderBaseActivity {


    /**
     * Key in the intent's "bundledata" bundle under which the per-unit point cost is passed.
     */
    protected static final String SCORE = "score";
    /**
     * Created in init, which onCreate runs on the UI thread, so handleMessage runs there and may
     * touch views and dialogs even when the protocol callback posts from elsewhere.
     */
    private UpHandler mUHandler;
    
    private Activity mContext;
    /** 输入兑换密码 */
    private EditText mActivate_edv_num;
    private TextView mUsername;
    private TextView mPoiAddress;
    private TextView mPhone;
    /** 可用积分 */
    private TextView mCanusedPoint;
    /** 所需积分 */
    private TextView mNeedPoint;
    /** 剩余积分 */
    private TextView mLastPoint;
    /** 礼券 */
    private TextView mGiftCertificate;
    /** 礼券数量 */
    private TextView mCount;
    private ImageView mCountAdd;
    private ImageView mCountSubtract;
    private ImageView mIconIV;
    
    private String mSapCode;

    /**
     * Chosen number of certificates; the button handlers re-read it from the mCount text on each
     * press, so the field and the label agree.
     */
    private int mTotalCount;
    /**
     * Member's available points, set in updateUserinfo; the limit the plus button checks the
     * running total against.
     */
    private int mTotalPoints;
    private String mMobile;
    
    /** 
     * 单件礼券所需积分
     */
    private float mUnitPoint = 0;
    /**
     * mUnitPoint times mTotalCount; shown in mNeedPoint and, cast to int, in the confirmation
     * dialog.
     */
    private float mCausePoint;//所有交易积分
    
    /**
     * Holds one Production per chosen unit, so its size follows mTotalCount; handed as is to
     * WinProtocol416 on submit.
     */
    private ArrayList<Production> mProductions;
    
    /** 申请兑换成功*/
    private static final int RECOUNTSUCCESS = 1;
    /** 申请兑换失败*/
    private static final int RECOUNTFAILED = 2;
    /** 密码错误次数过多，账号被锁定*/
    private static final int PASSWORLOCK = 3;
    /** 输入密码错误*/
    private static final int PASSWORDERROR = 4;
    
    private String mTitle;
    /**
     * 兑换申请协议
     */
    private WinProtocol416 mWinProtocol416;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_mmbr_exchange_applyfor_layout);
        init();
        // updateUserinfo must run after init, because it writes to the views found there and reads
        // mUnitPoint and mCausePoint, which are taken from the intent.
        updateUserinfo();
        initListener();
    }
    
    /**
     * Finds the views, reads the intent extras, starts the count at 1 with one matching Production
     * and wires the count buttons.
     */
    private void init(){
        this.mContext = this;
        initTitleBar();
        
        mActivate_edv_num = (EditText) findViewById(R.id.activate_edv_num);
        mCount = (TextView) findViewById(R.id.countTV);
        mNeedPoint = (TextView) findViewById(R.id.score_contentTV);
        mUsername = (TextView) findViewById(R.id.usernameTV);
        mPhone = (TextView) findViewById(R.id.phoneTV);
        mPoiAddress = (TextView) findViewById(R.id.accountTV);
        mCanusedPoint = (TextView) findViewById(R.id.canusedPointTV);
        mLastPoint = (TextView) findViewById(R.id.lastPointTV);
        mGiftCertificate = (TextView) findViewById(R.id.giftCertificateTV);
        mCountAdd = (ImageView) findViewById(R.id.countAddIV);
        mCountSubtract = (ImageView) findViewById(R.id.countSubtractIV);
        mIconIV = (ImageView) findViewById(R.id.giftCertificateIV);
        
        mProductions = new ArrayList<Production>();
        mUHandler = new UpHandler();
        Intent it =  getIntent();
        if(it != null){
            mUnitPoint = it.getBundleExtra("bundledata").getFloat(SCORE);
            mSapCode = it.getBundleExtra("bundledata").getString("extra_params");
            mTitle = it.getBundleExtra("bundledata").getString("resdesc");
            // The count starts at 1 with minus disabled, so the count cannot drop below one unit;
            // putCart adds the Production for that first unit.
            mTotalCount = 1;
            mCausePoint = mUnitPoint;
            mCountSubtract.setBackgroundResource(R.drawable.btn_mmbr_plus_normal);
            mCountSubtract.setClickable(false);
            putCart();
        }
        // With no intent the unit cost keeps its initial 0 and the label shows 0.
        mNeedPoint.setText("" + (int)mUnitPoint);
        mGiftCertificate.setText(mTitle);
        
        mCountAdd.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Reading the label rather than mTotalCount keeps the two in step even if only the
                // label was changed.
                mTotalCount = Integer.parseInt(mCount.getText().toString());
                mTotalCount = mTotalCount + 1;
                mCount.setText(""+mTotalCount);
                
                mCausePoint = mUnitPoint * mTotalCount;
                mNeedPoint.setText(""+(int)mCausePoint);
                
                // Points left after this count decide the branch. Example with unit 200 and
                // balance 500: count 2 gives a total of 400 and a surplus of 100, so the last
                // branch adds a second Production, enables minus, and because 100 < 200 disables
                // plus.
                float surplus = mTotalPoints - mCausePoint;
                // Balance used exactly: the unit is kept, but no further unit can fit, so plus is
                // disabled.
                if (surplus == 0){//最后积分走完时
                    putCart();
                    mCountSubtract.setClickable(true);
                    mCountSubtract.setBackgroundResource(R.drawable.btn_mmbr_minus);
                    unableClick();
                }else if (surplus < 0){//积分不够时
                    surplus = surplus + mUnitPoint;
                    mTotalCount = mTotalCount - 1;
                    mCount.setText(""+mTotalCount);

                    mCausePoint = mUnitPoint * mTotalCount;
                    mNeedPoint.setText(""+(int)mCausePoint);
                    unableClick();
                }else{
                    putCart();
                    mCountSubtract.setClickable(true);
                    mCountSubtract.setBackgroundResource(R.drawable.btn_mmbr_minus);
                    if (surplus < mUnitPoint){
                        unableClick();
                    }
                }
                // The remainder is shown truncated to an int after the prefix text.
                mLastPoint.setText(getString(R.string.member_exchanged_limit_point)+(int)surplus);
            }
        });
        
        mCountSubtract.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Minus is clickable only above a count of 1, so the result here is normally at
                // least 1; a result of 0 changes nothing.
                mTotalCount = Integer.parseInt(mCount.getText().toString());
                mTotalCount = mTotalCount - 1;
                if (mTotalCount != 0){
                    mCount.setText(""+mTotalCount);
                    
                    mCausePoint = mUnitPoint * mTotalCount;
                    mNeedPoint.setText(""+(int)mCausePoint);
                    
                    // Removing a unit frees mUnitPoint points, and the add path never leaves the
                    // total above the balance, so another unit fits again and plus is re-enabled.
                    mCountAdd.setClickable(true);
                    mCountAdd.setBackgroundResource(R.drawable.btn_mmbr_plus);
                    
                    if (mTotalCount == 1){
                        mCountSubtract.setBackgroundResource(R.drawable.btn_mmbr_plus_normal);
                        mCountSubtract.setClickable(false);
                    }
                    
                    float surplus = mTotalPoints - mCausePoint;

                    // Drops one Production so the list size matches the count again; all entries
                    // are built the same way, so which one goes does not matter.
                    if (mProductions.size() > 0) {
                        mProductions.remove(0);
                    }
                    
                    mLastPoint.setText(getString(R.string.member_exchanged_limit_point)+(int)surplus);
                }
            }
        });
    }
    
    /**
     * 禁用增加数量按钮
     */
    private void unableClick() {
        // Both the click state and the background change, so the button acts and looks disabled
        // until the minus handler re-enables it.
        mCountAdd.setClickable(false);
        mCountAdd.setBackgroundResource(R.drawable.btn_mmbr_minus_normal);
    }

    /**
     * 加入购物车
     */
    private void putCart() {
        // Each Production stands for a single unit at the unit cost; quantity is expressed by how
        // many entries the list holds, not by setProductionCount.
        Production pro = new Production(mSapCode);
        pro.setProductionUnitPrice(mUnitPoint);
        pro.setProductionScore((int)mUnitPoint);
        pro.setProductionCount(1);
        mProductions.add(pro);
    }
    
    /**
     * 初始化头布局
     */
    private void initTitleBar() {
        TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
        titlebarview.setTitle(getString(R.string.member_exchange_applyfor));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back button navigates back through NaviEngine.
                NaviEngine.doJumpBack(mContext);
            }
        };
        titlebarview.setBackListener(listener);
    }
    
    /**
     * 设置监听
     */
    private void initListener() {
        setOnClickListener(R.id.submitBT, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The password is trimmed; an empty one shows a message and nothing is sent, and
                // without a network connection another message is shown instead.
                final String secrite = mActivate_edv_num.getText().toString().trim();
                if (TextUtils.isEmpty(secrite)){
                    DialogUtils.showMsgDialog(getString(R.string.register_pwd_least_len),FC_2421_PointExchangeApplyForActivity.this.mContext);
                }else if (!NetworkUtils.isNetworkConnected(mContext)) {
                    DialogUtils.showMsgDialog(getString(R.string.login_failed_msg), FC_2421_PointExchangeApplyForActivity.this.mContext);
                } else {
                    // The confirmation shows the total as an int; only its confirm button logs the
                    // click and sends the request, while cancel just closes the dialog.
                    String info = String.format(getString(R.string.meber_exchange_plus), (int)mCausePoint);
                    final WinCrmDialog dialog = new WinCrmDialog(mContext, 2);
                    dialog.setMessage(info);
                    dialog.setButtonOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            WinStatUtils.AddClickEvent(mContext, "FC-2421-ExchangeRule", getString(R.string.FC_2420_ExchangeNow));
                            commitExchangeScoreApply(secrite);
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }
    
    /**
     * 更新用户信息
     */
    private void updateUserinfo(){
        // Fills the user labels and the balance; a null name or address is replaced by an empty
        // string so the label shows only its prefix.
        UserManager mgr = UserManager.getUserManager(this);
        if(mgr != null){
            String username = mgr.getUserInfo().getLastName();
            String address = mgr.getUserInfo().getYhdAccount();
            mMobile = mgr.getUserInfo().getMobileNum();
            mTotalPoints = mgr.getUserInfo().getTotalPoints();
            if (username == null){
                username = "";
            }
            if (address == null){
                address = "";
            }
            mUsername.setText(getString(R.string.meber_username)+username);
            mPoiAddress.setText(getString(R.string.meber_onenumber_poi)+address);
            mPhone.setText(getString(R.string.mobilephone)+mMobile);
            mCanusedPoint.setText(getString(R.string.mmbr_canuse_point)+mTotalPoints);
            // At this point the count is still 1, so balance minus unit cost equals balance minus
            // the current total.
            mLastPoint.setText(getString(R.string.member_exchanged_limit_point)+(int)(mTotalPoints - mUnitPoint));
            float surplus = mTotalPoints - mCausePoint;
            // If the balance cannot cover a second unit, plus is disabled from the start; e.g.
            // unit 200 and balance 350 give surplus 150, which is below 200.
            if (surplus < mUnitPoint){
                unableClick();
            }
        }
    }

    /**
     * 解析服务器返回结果中的tips，没有tips时返回null
     */
    private String getResultFor416(String result){
        // Returns the "tips" text, an empty string when the key exists but is empty, and null when
        // the key is absent or the content is not valid JSON.
        StringBuilder sb = new StringBuilder();
        try {
            JSONObject jsonobj = new JSONObject(result);
            if (jsonobj.has("tips")) {
                String tips = jsonobj.getString("tips");
                if ((tips != null) && !tips.equals("")) {
                    sb.append(jsonobj.getString("tips"));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LOG.E(TAG, e.toString());
        }
        return null;
    }
    
    /**
     * 提交兑换申请
     */
    private void commitExchangeScoreApply(String pwd) {
        
        // The progress dialog shown here is hidden by UpHandler in each of its result cases.
        showProgressDialog();
        // Sends the member's mobile number, the entered password and the product list; the
        // remaining arguments are empty strings.
        mWinProtocol416 = new WinProtocol416(mContext, mMobile, pwd, "", "", "", "", 
                "", "", "", mProductions);
        mWinProtocol416.setCallback(new WinProtocolBase.onResultCallback() {
            @Override
            public void onProtocolResult(int type, Response response, String message) {
                // Code 0 is success, 416002 a locked account, 416003 a wrong password, and any
                // other code a failure; only the first three carry the server's tips in msg.obj.
                if(response.mError == 0){  //Success
                    Message msg = mUHandler.obtainMessage(RECOUNTSUCCESS);
                    sendHandler(response, msg);
                } else if(response.mError == 416002){
                    Message msg = mUHandler.obtainMessage(PASSWORLOCK);
                    sendHandler(response, msg);
                } else if(response.mError == 416003){
                    Message msg = mUHandler.obtainMessage(PASSWORDERROR);
                    sendHandler(response, msg);
                } else {
                    Message msg = mUHandler.obtainMessage(RECOUNTFAILED);
                    mUHandler.sendMessage(msg);
                }
            }

            private void sendHandler(Response response, Message msg) {
                msg.obj = getResultFor416(response.mContent);
                mUHandler.sendMessage(msg);
            }
        });

        mWinProtocol416.sendRequest(true);
    }
    
    public class UpHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {

            // Each known case hides the progress dialog before showing its result.
            switch (msg.what) {
            case RECOUNTSUCCESS:
                hideProgressDialog();
                String tips = (String)msg.obj;
                final WinCrmDialog dialog = new WinCrmDialog(mContext, 1);
                // When the response had no tips key, a built-in success message is shown instead.
                tips = (tips == null) ? getString(R.string.member_read_fininsh_dialog) : tips;
                dialog.setMessage(tips);
                dialog.setButtonOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Closing the success dialog also finishes the activity, returning to the
                        // previous screen.
                        FC_2421_PointExchangeApplyForActivity.this.finish();
                    }
                });
                dialog.show();
                break;
            case RECOUNTFAILED:
                hideProgressDialog();
                DialogUtils.showMsgDialog(
                        getString(R.string.meber_exchange_failed),
                        mContext);
                break;
            case PASSWORLOCK:
            // Both password cases show the server's tips text directly as the message.
            case PASSWORDERROR:
                hideProgressDialog();
                String errorTips = (String)msg.obj;
                DialogUtils.showMsgDialog(errorTips, mContext);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void updateCurrentView() {
        
    }
    

    /**
     * Sets the loaded bitmap as the certificate icon and hides the progress dialog; the
     * job-complete callback does nothing.
     */
    private ResourceImageLoader.ImageLoaderCallback mBgImageLoadCallback = new ResourceImageLoader.ImageLoaderCallback() {
        @Override
        public void onLoadJobComplete(int resultcode) {

        }

        @Override
        public void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
            BitmapDrawable bm = new BitmapDrawable(getResources(), loadedImage);
            mIconIV.setImageDrawable(bm);
            hideProgressDialog();
        }
    };
    
    @Override
    protected void onResourceDownloadSuccess() {
        // When there is no resource object or no sub URL the progress dialog is hidden right away;
        // on the image path it is hidden by the load callback instead.
        if (mResObj != null) {
            if (!TextUtils.isEmpty(mResObj.getResData().getResSubUrl())) {
                ResourceImageLoader mBgImageLoader = new ResourceImageLoader(this);
                mBgImageLoader.setImageLoaderCallback(mBgImageLoadCallback);
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(mResObj.getResData().getResSubUrl());
                // Loads the single sub URL with the screen width as the target width.
                mBgImageLoader.loadImageByUrl(urls, new ImageSize(AppUtils.getScreenWidth(this), 0), null);
            } else {
                hideProgressDialog();
            }
        } else {
            hideProgressDialog();
        }
    }

    @Override
    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        super.onLoadImageComplete(resultcode, imageUri, loadedImage);
    }
}
