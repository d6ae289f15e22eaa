/*
 * Activation screen that takes a phone number and either skips straight to the main tab or logs
 * the user in with it. On create it starts an anonymous login, then jumps to the main tab if the
 * saved activation flag is already true. Clicking the activation button checks the input and the
 * network, then sends the number as both of the first two arguments to a box login or a
 * user-manager login. Both result callbacks turn their outcome into a message code for the static
 * UpdateHandler. That handler shows a dialog or toast, or records the flag and opens the welcome
 * screen.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.protocol.BoxProtocolBase;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserBoxManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserMgrUtils;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;

public class FC_2134_LoginActivity extends WinStatBaseActivity implements View.OnClickListener {

	/**
	 * Message codes understood by UpdateHandler. NO_USER covers both an empty phone field and the
	 * server reporting an unknown user.
	 */
	private static final int NO_USER = 1;

    private static final int NO_NETWORK = 2;
    
    private static final int WELCOME_USER = 3;
    
    private static final int CHECK_USER_ERROR = 4;

	private EditText phone_num;
	private String mPhone;

	/**
	 * Preference key for the activation flag. It is written true on WELCOME_USER and read by
	 * judgeIfAutoToMain, so every launch after a successful login goes straight to the main tab.
	 */
	public static final String CRM_IF_ACITIVATE = "crm_if_login";
	private Activity mActivity;

	private VerifyUserLisener verifyUserLisener;
	/**
	 * Both fields are static, so they belong to the class rather than to one activity instance.
	 * The handler is created in findViewById and the dialog in showProgressDialog.
	 */
	private static UpdateHandler mUpdateHandler;
	private static ProgressDialog mProgressDialog;
	private UserManager mUserMgr;
    private BoxManager mBoxManager;
    private UserBoxManager userBoxManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_mmbr_fc_2134_registeruser);
		mActivity = this;
		// Builds the handler, managers and listener used by onClick, so it must run before any
		// click can arrive.
		findViewById();
		setViewClickListener();
		/**
		 * 进行Anonymous操作
		 */
		Anonymous mAnonymous = new Anonymous(mActivity, null);
		// The anonymous login starts on every create, including when judgeIfAutoToMain is about to
		// leave the screen.
		mAnonymous.anonymousLogin();
		judgeIfAutoToMain();
	}

	/**
	 * This private no-argument overload does not hide Activity.findViewById(int); calls that pass
	 * an id still resolve to the framework method.
	 */
	private void findViewById() {
		phone_num = (EditText) findViewById(R.id.phone_num);
		mUpdateHandler = new UpdateHandler(mActivity);
        mBoxManager = BoxManager.getInstance(mActivity);
		mUserMgr = UserManager.getUserManager(mActivity);
		userBoxManager = UserBoxManager.getUserBoxManager(mActivity);
		verifyUserLisener = new VerifyUserLisener();
	}

	private void setViewClickListener() {
		findViewById(R.id.activation).setOnClickListener(this);
	}

	/**
	 * The default of false keeps a first launch on this screen.
	 */
	private void judgeIfAutoToMain() {
		if (SharedPreferenceUtils.getBooleanValue(mActivity, CRM_IF_ACITIVATE,
				false))
			toMainActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activation:
			mPhone = phone_num.getText().toString();
            if (TextUtils.isEmpty(mPhone))
            {
                mUpdateHandler.sendEmptyMessage(NO_USER);
                return;
            }
            if (!NetworkUtils.isNetworkConnected(mActivity))
            {
                mUpdateHandler.sendEmptyMessage(NO_NETWORK);
                return;
            }
            // Box types 1 and 2 go through the box protocol with listener. Any other type uses
            // UserManager with verifyUserLisener and shows the progress dialog.
            if(mBoxManager.getBoxType()==1||mBoxManager.getBoxType()==2){
            	userBoxManager.userLogin11177(mPhone,mPhone,listener);
            }else{
            	mUserMgr.userLogin177(mPhone, mPhone, verifyUserLisener);
            	showProgressDialog();
            }
            
			break;
		}
	}
    /**
     * Box login callback. On error 0 it parses the result and saves it with
     * UserMgrUtils.saveUser177. If parsing fails, the exception is only printed and WELCOME_USER
     * is still posted with the raw result.
     */
    private BoxProtocolBase.IResultListener listener = new BoxProtocolBase.IResultListener()
    {
        @Override
        public void onResult(int action, int error, String result)
        {
            hideProgressDialog();
            if (error == 0)
            {
                try {
                    JSONObject json = new JSONObject(result);
                    UserMgrUtils.saveUser177(mActivity, json);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msguser = mUpdateHandler.obtainMessage(WELCOME_USER, result);
                mUpdateHandler.sendMessage(msguser);
            }
            else
            {
            	// Error 1117701 becomes NO_USER. Every other nonzero error becomes
            	// CHECK_USER_ERROR.
            	if(1117701==error){//用户不存在
            		mUpdateHandler.sendEmptyMessage(NO_USER);
            	}else{
            		mUpdateHandler.sendEmptyMessage(CHECK_USER_ERROR);
            	}
            }
            
        }
    };

	/**
	 * The dialog is indeterminate and cancelable, so the back key can dismiss it before a result
	 * arrives.
	 */
	public void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(this, null, getResources()
				.getString(R.string.is_checking_wait_please), true, true);
	}

	public void hideProgressDialog() {
		// The check covers a result arriving when no dialog is showing, such as on the box path,
		// which hides without showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUpdateHandler != null) {
			// A null token removes every pending message, so none is handled after this activity
			// is destroyed.
			mUpdateHandler.removeCallbacksAndMessages(null);
		}

	}

	private void toWelcomeActivity() {
		Intent intent = new Intent(mActivity, FC_2134_WelcomeActivity.class);
		NaviEngine.doJumpForwardFinish(mActivity, intent);
	}

	private void toMainActivity() {
		Intent intent = WinCRMApp.getMainTabIntent(mActivity);
		NaviEngine.doJumpForwardFinish(mActivity, intent);
	}

	/**
	 * Result listener for the UserManager path. Error 0 posts WELCOME_USER with the response
	 * content, 17701 posts NO_USER, and any other error posts CHECK_USER_ERROR.
	 */
	private class VerifyUserLisener extends UserRequestListener {
		@Override
		public void onUserRequestResult(Response response, String fc,
				Object userParam) {
			hideProgressDialog();
			if (response.mError == 0) {
				String str = response.mContent;
				Message msguser = mUpdateHandler
						.obtainMessage(WELCOME_USER, str);
				mUpdateHandler.sendMessage(msguser);
			} else {
				if (17701==response.mError) {
					mUpdateHandler.sendEmptyMessage(NO_USER);
				} else
					mUpdateHandler.sendEmptyMessage(CHECK_USER_ERROR);
			}
		}
	}

	/**
	 * A non-empty cphone gives a message with the number appended plus a Call button. An empty one
	 * gives a plain message with only an OK button.
	 */
	private void createDialog(final String cphone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(getString(R.string.warm_warning));
		if (!TextUtils.isEmpty(cphone)) {
			builder.setMessage(getString(R.string.please_input_right_vcode_and_help)
					+ cphone);
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setPositiveButton(getString(R.string.call),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							makeTelephone(cphone);
							dialog.cancel();
						}

					});
		} else {
			builder.setMessage(getString(R.string.please_input_right_vcode));
			builder.setNegativeButton(getString(R.string.ok), null);
		}
		builder.setCancelable(true);
		builder.create().show();
	}

	private void makeTelephone(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			// ACTION_CALL dials at once rather than opening the dialer, which Android allows only
			// with the CALL_PHONE permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + phone));
			NaviEngine.doJumpForward(mActivity, phoneIntent);
		}
	}

	/**
	 * Created with no Looper argument in onCreate, so it runs on the main thread. It casts
	 * mActivity back to FC_2134_LoginActivity to reach that class's private methods.
	 */
	private static class UpdateHandler extends Handler {
		private Activity mActivity;

		public UpdateHandler(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the activity is finishing are dropped.
			if (mActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case NO_USER:
				String cPhone = mActivity.getString(R.string.customer_service_phone);
				((FC_2134_LoginActivity) mActivity).createDialog(cPhone);
				break;
			case NO_NETWORK:
				Toast.makeText(mActivity,
						mActivity.getString(R.string.chat_net_error),
						Toast.LENGTH_SHORT).show();
				break;
			case WELCOME_USER:
				// The flag is saved before navigating, so the next launch skips the login.
				SharedPreferenceUtils.setBooleanValue(mActivity,
						CRM_IF_ACITIVATE, true);
				((FC_2134_LoginActivity) mActivity).toWelcomeActivity();
				break;
			case CHECK_USER_ERROR:
				Toast.makeText(mActivity,
						mActivity.getString(R.string.check_user_error),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
