/*
 * Login screen that checks a user either by mobile number (type 0) or by a four-character code
 * (type 1) and then opens the main tab screen. A click sends the typed value through
 * UserManager.LoginByType, and VerifyUserLisener judges the reply with isRightUser. It then posts
 * a message code to the static UpdateHandler, which shows a toast or a welcome dialog on the
 * handler's thread. Confirming that dialog saves the number, login type, account token, reload
 * flag and parsed reply fields (preferences and MmbrInfoDbTools) before LunchMain. Once the reload
 * flag is stored, onCreate skips this screen on later launches.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.UserAccountMatcher;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrInfoDbTools;

/** 
 * 
 * @description:验证用户
 *
 */
public class FC_2132_LoginType_Activity extends WinStatBaseActivity implements View.OnClickListener{

	/**
	 * Static and replaced on every onCreate; the listener posts results here instead of touching
	 * views itself, so the UI work runs on the thread that created the handler in onCreate.
	 */
	private static UpdateHandler mUpdateHandler;
	private Activity mActivity;
	private ProgressDialog mProgressDialog;
	private UserManager mUserMgr;

	/**
	 * Message codes read by UpdateHandler: NO_USER is for a failed check while the network is up,
	 * and NO_NETWORK is for a failed check with no connection.
	 */
	private static final int NO_USER = 1;

	private static final int NO_NETWORK = 2;

	private static final int WELCOME_USER = 3;
	// 用户验证出错
	private static final int CHECK_USER_ERROR = 4;
	
	private MmbrInfoDbTools dbTools;
	private VerifyUserLisener verifyUserLisener;
	private EditText mEtPhoneNum;
	private SharedPreferences preferences;
	private LinearLayout audia_input_layout;
	private static final String mIsReload = "isreload";
	private String phoneNum;
	/**
	 * Login type chosen by the clicked button (0 phone, 1 code). isRightUser reads it to decide
	 * how strict to be, and saveUserInfo stores it.
	 */
	private int user_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_mmbr_fc_2133_login_type);
		// Used for a side padding of one eighth of the screen width, e.g. 1080 px gives 135 px on
		// each side of the input row.
		int width = getResources().getDisplayMetrics().widthPixels;
		setPageInfo("FC_2132_LOGIN_ENTER", null, null,
				getString(R.string.FC_2132_LOGIN_ENTER));

		mActivity = this;
		mUpdateHandler = new UpdateHandler(this);
		findViewById(R.id.user_login).setOnClickListener(this);
		findViewById(R.id.vip_login).setOnClickListener(this);
		audia_input_layout = (LinearLayout) findViewById(R.id.audia_input_layout);
		audia_input_layout.setPadding(width/8, 0, width/8, 0);
		mUserMgr = UserManager.getUserManager(mActivity);
		dbTools = new MmbrInfoDbTools(mActivity);
		verifyUserLisener = new VerifyUserLisener();
		preferences = getSharedPreferences("user_information", MODE_PRIVATE);
		mEtPhoneNum = (EditText) findViewById(R.id.activate_edv_phonenum);

		// 记录输入的号码
		mEtPhoneNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// phoneNum stays null until the first edit, so a click before typing anything
				// reaches the validation with null.
				phoneNum = mEtPhoneNum.getText().toString();
			}
		});
		// Set to true only after the welcome dialog's button is pressed, so a returning user goes
		// straight to the main screen.
		boolean isreload = SharedPreferenceUtils.getBooleanValue(mActivity,
				mIsReload);
		if (isreload) {
			finish();
			LunchMain();
		}
	
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.user_login:
			WinStatUtils.AddClickEvent(mActivity, "FC_2132_COMMON_USER_LOGIN", getString(R.string.FC_2132_COMMON_USER_LOGIN));
			user_type = 0;
			// Phone login needs a valid mobile format; the current time and user_type are passed
			// along with a null second argument.
			if(UserAccountMatcher.isPhoneNum(phoneNum)){
				showProgressDialog();
				long time = System.currentTimeMillis();
				mUserMgr.LoginByType(phoneNum,
						null,time,user_type,verifyUserLisener);
			}else{
				toastShort(R.string.member_active_novalid_phone);
			}
			break;
			
		case R.id.vip_login:
			WinStatUtils.AddClickEvent(mActivity, "FC_2132_VIP_USER_LOGIN", getString(R.string.FC_2132_VIP_USER_LOGIN));
			user_type = 1;
			// Code login only checks length, e.g. "ab12" is sent while "12345" or an empty field
			// shows the toast.
			if(phoneNum != null && phoneNum.length() == 4){
				showProgressDialog();
				long time = System.currentTimeMillis();
				mUserMgr.LoginByType(phoneNum,
						null,time,user_type,verifyUserLisener);
			}else{
				toastShort(R.string.please_input_right_invitation_code);
			}
			break;

		default:
			break;
		}
	}
	
	public void LunchMain() {
		Intent intent = WinCRMApp.getMainTabIntent(this.getApplicationContext());
		NaviEngine.doJumpForwardFinish(this, intent);
	}

	/**
	 * 验证用户返回结果
	 * 
	 *
	 */
	private class VerifyUserLisener extends UserRequestListener {

		@Override
		public void onUserRequestResult(Response response, String msg,
				Object result) {

			// Success is decided by parsing the reply body, not by response.mError; the raw JSON
			// is carried to the handler for the dialog.
			if (isRightUser(response.mContent)) {
				
				String str = response.mContent;
				Message msguser = mUpdateHandler.obtainMessage(WELCOME_USER, str);
				mUpdateHandler.sendMessage(msguser);
				// 隐藏Dialog
				if (mProgressDialog.isShowing()) {
					hideProgressDialog();
				}
			} else {
				// 隐藏Dialog
				hideProgressDialog();
				// Error 105002 gets its own toast; any other failure is split by current
				// connectivity into "no such user" or a network error.
				if (105002 == response.mError) {
					mUpdateHandler.sendEmptyMessage(CHECK_USER_ERROR);
				} else {
					if (NetworkUtils.isNetworkConnected(mActivity)) {
						mUpdateHandler.sendEmptyMessage(NO_USER);
					} else {
						mUpdateHandler.sendEmptyMessage(NO_NETWORK);
					}
				}
			}

		}
	}

	// 加载信息进度条
	protected void showProgressDialog() {
		// Indeterminate and cancelable by the user; each call replaces the reference that
		// hideProgressDialog later dismisses.
		mProgressDialog = ProgressDialog.show(mActivity, null, getResources()
				.getString(R.string.login_pd_message), true, true);
	}

	// 隐藏进度条
	protected void hideProgressDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/***
	 * 主线程刷新ＵＩ使用Handler
	 */
	private static class UpdateHandler extends Handler {
		/**
		 * Weak reference so a queued message does not keep a destroyed activity alive; messages
		 * are dropped if it is gone or finishing.
		 */
		private final WeakReference<FC_2132_LoginType_Activity> mRefAcvt;

		public UpdateHandler(FC_2132_LoginType_Activity acvt) {
			mRefAcvt = new WeakReference<FC_2132_LoginType_Activity>(acvt);
		}

		@Override
		public void handleMessage(Message msg) {
			final FC_2132_LoginType_Activity acvt = mRefAcvt.get();
			if (null != acvt && !acvt.isFinishing()) {
				switch (msg.what) {

				case NO_USER:
					Toast.makeText(acvt, acvt.getString(R.string.not_have_this_user),
							Toast.LENGTH_SHORT).show();
					break;
				case NO_NETWORK:
					Toast.makeText(acvt, acvt.getString(R.string.chat_net_error),
							Toast.LENGTH_SHORT).show();
					break;
				
				case WELCOME_USER:
					
					final String strJson = (String) msg.obj;
					
					// The button saves in this order: number, login type and account, then the
					// reload flag, and only after that parses the JSON. If parseJson throws,
					// LunchMain is skipped but the reload flag is already stored.
					final WinCrmDialog dialog = new WinCrmDialog(acvt, 1);
					dialog.setMessage(acvt.getString(R.string.mmbr_audi_welcometip));
					dialog.setButtonOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							SharedPreferenceUtils.setStringValue(acvt, "usernumber", acvt.phoneNum);
							dialog.dismiss();
							acvt.saveUserInfo(acvt.user_type);
							acvt.saveAccount(strJson);
							SharedPreferenceUtils
							.setBooleanValue(acvt, mIsReload, true);
							try {
								acvt.parseJson(strJson);
								acvt.LunchMain();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					dialog.show();
					// Not cancelable, so the button is the only way past the welcome dialog.
					dialog.setCancelable(false);
					break;
				case CHECK_USER_ERROR:
					acvt.toast(R.string.check_user_error);
					break;
				default:
					break;

				}
			}
		}
	}
	/**
	 * Writes to the "user_information" preferences; commit writes synchronously before returning.
	 */
	public void saveUserInfo(int user_type)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("audia_user", phoneNum);
		editor.putInt("audia_login_type", user_type);
		editor.commit();
	}
	/**
	 * 验证用户是否成功
	 * 
	 * @param content
	 *            用户返回信息
	 * @return true 返回正确用户 false 返回的不是用户
	 */
	private boolean isRightUser(String content) {

		// Returns false for empty content, invalid JSON, a missing "customer" or a missing
		// "mobile" (that getString throws and is caught). Type 1 accepts any customer; type 0 also
		// needs mobile to equal the typed number exactly.
		if (!TextUtils.isEmpty(content)) {
			JSONObject jobj;

			try {
				jobj = new JSONObject(content);

				if (jobj.has("customer")) {
					// "customer" is read as a string and parsed again, so it works whether the
					// value is a nested object or a JSON-encoded string.
					String returnPhone = new JSONObject(jobj
							.getString("customer")).getString("mobile");
					if (user_type != 0 || returnPhone.equals(phoneNum)) {
						
						return true;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * 保存登录信息
	 */
	public void saveAccount(String str) {
		// The typed number is used both as the user name and as the phone; token and timeout fall
		// back to "" when absent.
		String userName = phoneNum;
		JSONObject jsonResp;
		try {
			jsonResp = new JSONObject(str);
			String token = "";
			if (jsonResp.has("token"))
				token = jsonResp.getString("token");

			String timeOut = "";
			if (jsonResp.has("timeout"))
				timeOut = jsonResp.getString("timeout");

			AccountHelper.getInstance(mActivity).saveAccount(userName,
					phoneNum, token, timeOut,
					NaviHelper.getInstance(mActivity).getSyncPeriod());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 存储用户信息
	 * 
	 * @param content
	 */
	private void parseJson(String content) throws JSONException {

		// getJSONObject("customer") throws if that value is not an object, and the exception
		// reaches the caller, skipping the database step below.
		JSONObject json = new JSONObject(content);

		if (json.has("customer")) {
			String audia_userid = json.getJSONObject("customer").getString(
					"custid");

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("audia_userid", audia_userid);
			editor.commit();
		}
		if (json.has("activities") && !TextUtils.isEmpty(json.getString("activities"))) {
			try {
				// Any failure here, including an empty array where index 0 does not exist, is
				// swallowed, so placeGroupNo is simply left unsaved.
				JSONArray array = new JSONArray(json.getString("activities"));
				String placeGroupNo = array.getJSONObject(0).getString(
						"placeGroupNo");
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("placeGroupNo", placeGroupNo);
				editor.commit();
			} catch (Exception e) {

			}

		}

		if (json.has("schedule")) {
			JSONObject jsonSchedule = json.getJSONObject("schedule");
			if (jsonSchedule.has("departureTime")) {
				String departureTime = jsonSchedule.getString("departureTime");
				SharedPreferenceUtils.setStringValue(mActivity, "departureTime",
						departureTime);
			}
		}

		// Passes true when isHavingUser finds no row for phoneNum and false otherwise, with the
		// whole reply as data.
		if (!dbTools.isHavingUser(phoneNum)) {
			dbTools.inserOrUpdateData(json, true);
		} else {
			dbTools.inserOrUpdateData(json, false);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so no toast or welcome dialog is raised for this screen after it
		// is destroyed.
		mUpdateHandler.removeCallbacksAndMessages(null);
		setPageInfo("FC_2132_LOGIN_EXIT", null, null,
				getString(R.string.FC_2132_LOGIN_EXIT));
	}

}
