/*
 * Shows the member's points log: last month's balance, points gained and used this month, and
 * points available now. onCreate binds views and shows a progress spinner. Each onResume, when
 * signed in, sends protocol 112 with the stored mobile number and password. Error code 0 parses
 * the JSON content, -1 reads the local cache for that mobile, and any other code or any exception
 * shows the error text. A parsed or cached result is posted to ScoreInfoHandler, which fills the
 * labels and dismisses the spinner. Signed-out users are switched to LoginActivity.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.TaskUtil;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol112;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M112Result;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.utils.Json;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmProgressDialog;
import elvonex.net.zenvotro.wincrm.frame.membermgr.sign.LoginActivity;

/**
 * page:FC-2322
 * 积分日志
 */
public class FC_2322_CreditsLogActivity extends WinStatBaseActivity {

	private Activity mContext;

	private UserManager mUserMgr;
	private TextView mLastmonth_balance;
	private TextView mThismonth_point;
	private TextView mThismonth_used;
	private TextView mCanuse_point;
	private ScoreInfoHandler mScoreInfoHandler;
	private WinProtocol112 mProtocol112;

	private static final int ACTION_GETSCOREINFO = 1;

	private RelativeLayout mContent;
	private String mMobile;
	private WinCrmProgressDialog mProgressDialog;
	private TextView mError;

	private String mFcCode;

	private String mPFcCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_mmbr_creditslog_layout);
		init();
		initListener();

	}

	@Override
	protected void onResume() {

		super.onResume();
		if (mUserMgr.isLogin()) {
			// Kept in a field because the -1 branch of the callback reads the cache by this mobile
			// number.
			mMobile = mUserMgr.getUserInfo().getMobileNum();
			String password = mUserMgr.getUserInfo().getPassword();
			mProtocol112 = new WinProtocol112(mContext, mMobile, password);
			mProtocol112.setCallback(new WinProtocolBase.onResultCallback() {

				@Override
				public void onProtocolResult(int type, Response response, String message) {

					try {
						M112Result m112Result;
						if (response.mError == 0) {
							// 请求数据成功
							m112Result = Json.from(response.mContent, M112Result.class);
							sendUI(m112Result);
						} else if (response.mError == -1) {
							// 从本地缓存读取数据
							m112Result = WinProtocol112.getLocalCache(mMobile);
							sendUI(m112Result);
						} else {
							// 请求数据失败
							dataIsNull();
						}
					} catch (Exception e) {
						dataIsNull();
					}

				}

				/**
				 * 通知更新UI
				 * @param m112Result
				 */
				private void sendUI(M112Result m112Result) {
					Message msMessage = Message.obtain();
					msMessage.what = ACTION_GETSCOREINFO;
					msMessage.obj = m112Result;
					mScoreInfoHandler.sendMessage(msMessage);
				}

				/**
				 * 数据为空或者失败
				 */
				private void dataIsNull() {
					// The spinner and error view change through TaskUtil.fore rather than directly
					// in the callback; the content view stays as it was.
					TaskUtil.fore(new Runnable() {
						@Override
						public void run() {
							hideProgressDialog();
							mError.setVisibility(View.VISIBLE);
						}
					});
				}
			});

			mProtocol112.sendRequest(true);
		} else {
			// The spinner shown in init is dismissed before leaving, since this page is switched
			// away through doJumpForwardFinish.
			hideProgressDialog();
			Intent intent = new Intent(mContext, LoginActivity.class);
			NaviEngine.doJumpForwardFinish(mContext, intent);
		}

	}

	private void initListener() {
		this.setOnClickListener(R.id.query_point_timeBT, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, FC_PointValidityActivity.class);
				NaviEngine.doJumpForward(mContext, intent);
			}
		});
	}

	private void init() {

		mContext = this;
		initByIntent();
		mUserMgr = UserManager.getUserManager(mContext);
		mScoreInfoHandler = new ScoreInfoHandler();
		mLastmonth_balance = (TextView) findViewById(R.id.lastmonth_balanceTV);
		mThismonth_point = (TextView) findViewById(R.id.mmbr_thismonth_pointTV);
		mThismonth_used = (TextView) findViewById(R.id.mmbr_thismonth_usedTV);
		mCanuse_point = (TextView) findViewById(R.id.mmbr_canuse_pointTV);
		mContent = (RelativeLayout) findViewById(R.id.pointjiluLL);
		mError = (TextView) findViewById(R.id.mmbr_errorTV);
		initTitleBar();
		showProgressDialog();

	}

	private void initByIntent() {
		Intent intent = this.getIntent();
		if(intent != null){
			// The page code comes from the "bundledata" bundle, but "pfc" is read from the
			// intent's own extras. setPageInfo runs only when that bundle is present.
			Bundle bundle = intent.getBundleExtra("bundledata");
			if(bundle != null){
				mFcCode = bundle.getString("fccode");
				mPFcCode = intent.getStringExtra("pfc");
				setPageInfo(mFcCode, null, mPFcCode, getString(R.string.member_score_note));
			}
		}
	}

	private void initTitleBar() {
		TitleBarView titlebarview = (TitleBarView) findViewById(R.id.title_bar);
		titlebarview.setTitle(getString(R.string.member_score_note));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(mContext);
			}
		};
		titlebarview.setBackListener(listener);
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// Reuses the dialog only while it exists. hideProgressDialog nulls it, so a later call
		// builds a new one. It is called only from init, so later resumes refresh without a
		// spinner.
		if (mProgressDialog == null) {
			mProgressDialog = new WinCrmProgressDialog(mContext, ProgressDialog.STYLE_SPINNER,
					R.string.start_activity_waiting);
		}

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * 隐藏进度框
	 */
	private void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public class ScoreInfoHandler extends Handler {
		@Override
		public void handleMessage(Message message) {

			switch (message.what) {
				case ACTION_GETSCOREINFO:
					M112Result m112Result = (M112Result) message.obj;
					// Each label is the resource prefix plus the raw string; a null field would
					// print as "null". Showing the content also hides the error text left from an
					// earlier failure.
					if (m112Result != null) {

						String curmonthnewpoint = m112Result.curmonthnewpoint;
						String curmonthusedpoint = m112Result.curmonthusedpoint;
						String lastmonth = m112Result.lastmonth;
						String point = m112Result.point;
						mThismonth_used.setText(getString(R.string.mmbr_thismonth_used) + curmonthusedpoint);
						mThismonth_point.setText(getString(R.string.mmbr_thismonth_point) + curmonthnewpoint);
						mLastmonth_balance.setText(getString(R.string.mmbr_lastmonth_balance) + lastmonth);
						mCanuse_point.setText(getString(R.string.mmbr_canuse_point) + point);
						mContent.setVisibility(View.VISIBLE);
						mError.setVisibility(View.GONE);
					} else {
						mError.setVisibility(View.VISIBLE);
					}
					// Runs for both null and non-null results, so the spinner never outlives a
					// delivered message.
					hideProgressDialog();
					break;
				default:
					break;
			}
		}
	}
}
