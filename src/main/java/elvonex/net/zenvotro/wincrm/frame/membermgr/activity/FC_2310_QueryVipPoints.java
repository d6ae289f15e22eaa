/*
 * Shows the member's card number plus total and available points for two kinds of balance.
 * onCreate requires a login and a UserDetailInfo133; otherwise it hands off to the enterprise
 * login. When the card list is non-empty, it uses the first card, draws any points cached in the
 * local database for that card, then requests fresh points with protocol 131. A successful reply
 * replaces mMmbrPoint, schedules a redraw through mHandler, and rewrites the cached record. With
 * no cards, the views are wired but stay empty and no request is made.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol131;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.MmbrShipPoint;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ResultPoint131;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel133.MembershipCard;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel133.UserDetailInfo133;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.main.EnterPriseLogin;
import elvonex.net.zenvotro.wincrm.frame.membermgr.MemberConstants;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrInfoDbOperation;

/**
 * 会员积分显示页
 * page:FC-2310
 */
public class FC_2310_QueryVipPoints extends WinStatBaseActivity {

	private UserManager mUserMgr;

	private RelativeLayout mMyCashcoupon;

	private TitleBarView mTitleBar;

	private TextView mVpNumer;
	private TextView mAllConsumeexp;
	private TextView mAvaConsumeexp;
	private TextView mAllAtvPoints;
	private TextView mAvaPoints;

	private final String TAG = FC_2310_QueryVipPoints.class.getSimpleName();

	private MembershipCard mCard;

	private MmbrInfoDbOperation mMmbrDboper;

	/**
	 * Filled first from the database and then from a successful 131 reply; stays null if neither
	 * supplies a value.
	 */
	private MmbrShipPoint mMmbrPoint = null;

	/**
	 * Created on the thread running the class initialiser, and every message to it simply re-runs
	 * initView with the current fields.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			initView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_mmbr_queryvippoints_layout);

		mUserMgr = UserManager.getUserManager(this);
		if (mUserMgr.isLogin()) {
			UserDetailInfo133 detail = mUserMgr.getUserInfo133();
			if (detail == null) {
				// Returns right after, so no views are bound and no request is sent.
				gotoLogin();
				return;
			}

			setPageInfo("FC_2310", null, null, "积分查询");
			findViewById();
			initClick();
			// mCard, initDate, initView and reqResource all depend on a first card existing, so
			// everything after this check is skipped for an empty or null list.
			if (detail.getCardList() != null && !detail.getCardList().isEmpty()) {
				mCard = detail.getCardList().get(0);
				initDate();
				initView();
				reqResource();
			}
		} else {
			gotoLogin();
		}
	}

	private void gotoLogin() {
		// Falls back to 1 when NaviHelper throws; the exception message is only logged.
		int loginType = 1;
		try {
			loginType = NaviHelper.getInstance(this).getLoginType();
		} catch (Exception e) {
			LOG.E(TAG, e.getMessage());
		}
		Intent intent = new Intent(this, EnterPriseLogin.class);
		intent.putExtra("logintype", loginType);
		NaviEngine.doJumpForwardFinish(this, intent);
		NaviEngine.doJumpBack(this);

	}

	private void findViewById() {
		mVpNumer = (TextView) findViewById(R.id.vip_number);
		mAllConsumeexp = (TextView) findViewById(R.id.consumeexp_all);
		mAvaConsumeexp = (TextView) findViewById(R.id.consumeexp_available);
		mAllAtvPoints = (TextView) findViewById(R.id.points_activities_all);
		mAvaPoints = (TextView) findViewById(R.id.points_activities_available);
		mMyCashcoupon = (RelativeLayout) findViewById(R.id.cashcoupon_mine);
		mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBar.setTitle(getString(R.string.vip_points_title));
		mTitleBar.setRightBtnVisiable(View.INVISIBLE);
		mTitleBar.setBackTitle("");
	}

	private void initClick() {
		mMyCashcoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening coupons requires a card; with no card the click does nothing.
				if (null != mCard) {
					Intent intent = new Intent(FC_2310_QueryVipPoints.this, FC_2A00_CouponInfo.class);
					NaviEngine.doJumpForward(FC_2310_QueryVipPoints.this, intent);
				}

			}
		});
		mTitleBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(FC_2310_QueryVipPoints.this);
			}
		});
	}

	private void initDate() {
		mMmbrDboper = MmbrInfoDbOperation.getInstance();
		mMmbrPoint = mMmbrDboper.getMmbrShipPoint(mCard.getCardNo());
	}

	private void reqResource() {
		WinProtocol131 wp131 = new WinProtocol131(this, false, "0", MemberConstants.BRAND_CODE, "", mCard.getCardNo(), null, null, null);
		wp131.setCallback(new WinProtocolBase.onResultCallback() {

			@Override
			public void onProtocolResult(int type, Response response, String message) {
				// Only error code 0 updates anything; other codes leave the cached values on
				// screen.
				if (0 == response.mError) {
					ResultPoint131 result = new ResultPoint131(response.mContent);

					mMmbrPoint = result.getShipPoint();
					// Posts the redraw with a 100 ms delay through mHandler, so initView runs on
					// the handler's thread. It reads mMmbrPoint when it runs, which is the value
					// just assigned.
					mHandler.sendMessageDelayed(new Message(), 100);
					// Deletes the stored record for this card number before saving the fresh one.
					mMmbrDboper.deleteMmbrShipPoint(mCard.getCardNo());
					mMmbrDboper.saveMmbrShipPoint(mMmbrPoint);

				}

			}
		});
		wp131.sendRequest(true);
	}

	private void initView() {
		mVpNumer.setText(mCard.getCardNo());
		// The card number is always shown; the four point fields are set only when some point data
		// exists.
		if (null != mMmbrPoint) {
			mAllConsumeexp.setText(mMmbrPoint.getTotalPoint());
			mAvaConsumeexp.setText(mMmbrPoint.getCurrentPoint());
			mAllAtvPoints.setText(mMmbrPoint.getTotalCamPoint());
			mAvaPoints.setText(mMmbrPoint.getCurrentCamPoint());
		}

	}
}
