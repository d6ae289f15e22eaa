/*
 * Screen that lets a logged-in member change their password. A click on the modify button hides
 * the keyboard, logs a click event, checks the three fields, and only when every check passes
 * shows a blocking progress dialog and sends the request through the user manager. The result
 * reaches ResetPwdPersonalInfoListener, which posts the error code to ModifyPwdHanlder, so
 * onEndModify does its dialog work inside handleMessage. On success the saved password and
 * auto-login entries are removed and a dialog leads to onModifySuccess. On failure a dialog clears
 * the inputs. Subclasses replace getLayout, modifyPwd and onModifySuccess.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.sql.SerialMap;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.InputMethodSwitcher;
import elvonex.net.zenvotro.wincrm.component.utils.UserAccountMatcher;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;

/**
 * 重置密码
 * 
 */
public class FC_2160_ModifyPassword extends WinStatBaseActivity {

	/**
	 * Stays null until the first request is sent; onEndModify dismisses it only if it exists and
	 * is showing.
	 */
	private ProgressDialog mProgressDialog;

	private EditText mEdtOldPwd;
	private EditText mEdtPwd1;
	private EditText mEdtPwd2;

	private Button mBtnRequestModify; // 更改按钮

	protected UserManager mUserMgr;

	/**
	 * Message code that the listener posts and the handler switches on, so both sides must use the
	 * same value.
	 */
	private static final int ACTION_MODIFY = 1;

	/**
	 * Request code for the login screen opened from onResume; onActivityResult checks it to decide
	 * whether to close this page.
	 */
	private static final int RESULT_LOGIN = 2;

	private Activity mContext;

	private Handler mModifyPwdHandler;

	protected ResetPwdPersonalInfoListener mResetPwdPersonalInfoListener;

	public static final int START_ACTIVITY_DIALOG_REQ_CODE = 1;

	private String mFcCode;
	/**
	 * Code of the calling page, read from the "pfc" extra, or null when there is no intent or
	 * extra; it is passed to setPageInfo.
	 */
	private String mPFcCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout()); // 设置布局
		mContext = this;
		mUserMgr = UserManager.getUserManager(this);
		// The Handler is created here, on the thread that runs onCreate, so messages from the
		// listener are handled on that thread and not on the callback's thread.
		mModifyPwdHandler = new ModifyPwdHanlder();
		mResetPwdPersonalInfoListener = new ResetPwdPersonalInfoListener();

		// This page code is also sent as "pfc" to the login screen, so that screen knows which
		// page sent the user.
		mFcCode = "FC_2160";

		Intent intent = getIntent();
		if(intent != null){
			mPFcCode = intent.getStringExtra("pfc");
		}

		setPageInfo(mFcCode, null, mPFcCode);
		setPageDesp(getString(R.string.modify_title_label));

		initView();

	}

	/**
	 * Overridden by subclasses to swap the layout. initView and initTitleBar still look up the
	 * same view ids, so any replacement layout must provide them.
	 */
	protected int getLayout() {
		return R.layout.acvt_mmbr_modify_pwd_layout;
	};

	/**
	 * Called only from onResume when the user is logged in, so the back button and title are set
	 * up again on every resume.
	 */
	private void initTitleBar(){
		Button btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(mContext);
			}
		});
		btnBack.setVisibility(View.VISIBLE);
		TextView txvTitle = (TextView) findViewById(R.id.title);
        txvTitle.setText(R.string.modify_title_label);
	}

	/**
	 * 初始化视图结构
	 */
	public void initView() {
		// 旧密码
		mEdtOldPwd = (EditText) findViewById(R.id.modify_pwd_edv_old_pwd);

		// 新密码
		mEdtPwd1 = (EditText) findViewById(R.id.modify_pwd_edv_pwd1);

		// 确认新密码
		mEdtPwd2 = (EditText) findViewById(R.id.modify_pwd_edv_pwd2);

		// 修改按钮
		mBtnRequestModify = (Button) findViewById(R.id.modify_pwd_btv_modify);
		mBtnRequestModify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏输入法
				InputMethodSwitcher.hideInputMethod(mContext);
				// The event is recorded before validation, so it is counted even when the input is
				// then rejected.
				WinStatUtils.AddClickEvent(mContext, "FC-2160-ResetPwd", AppUtils.getStringByName(mContext, "FC-2160-ResetPwd"));
				onBeginModify();
			}
		});
	}

	/**
	 * The checks run in a fixed order: user info loaded, old password format, new password not
	 * empty, new password format, confirmation not empty, confirmation format, then new and
	 * confirmation equal. The first failure shows a toast and returns, and nothing is sent.
	 */
	private void onBeginModify() {
		String oldPwd;
		String newPwd;
		String againPwd;

		if (mUserMgr.getUserInfo() == null) {
			Toast toast = Toast.makeText(this, R.string.login_not_loaded, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		// Values are trimmed before they are checked and sent, so " abc " is treated as "abc".
		oldPwd = mEdtOldPwd.getText().toString().trim();
		newPwd = mEdtPwd1.getText().toString().trim();
		againPwd = mEdtPwd2.getText().toString().trim();

		// 检测旧密码的正确输入
		if (!UserAccountMatcher.isPassword(oldPwd)) {
			String strError = getString(R.string.modify_pwd_et_old) + getString(R.string.modify_pwd_input_check);
			Toast.makeText(this, strError, Toast.LENGTH_SHORT).show();
			return;
		}

		// 检测空新密码
		if (newPwd == null || newPwd.equals("")) {
			String strError = getString(R.string.modify_pwd_et_new) + getString(R.string.modify_pwd_check_empty);
			Toast.makeText(this, strError, Toast.LENGTH_SHORT).show();
			return;
		}

		// 检测新密码的正确输入
		if (!UserAccountMatcher.isPassword(newPwd)) {
			String strError = getString(R.string.modify_pwd_et_new) + getString(R.string.modify_pwd_input_check);
			Toast.makeText(this, strError, Toast.LENGTH_SHORT).show();
			return;
		}
		// 检测空确认密码
		if (againPwd == null || againPwd.equals("")) {
			String strError = getString(R.string.modify_pwd_et_oknew) + getString(R.string.modify_pwd_check_empty);
			Toast.makeText(this, strError, Toast.LENGTH_SHORT).show();
			return;
		}

		// 检测确认密码的正确输入
		if (!UserAccountMatcher.isPassword(againPwd)) {
			String strError = getString(R.string.modify_pwd_et_oknew) + getString(R.string.modify_pwd_input_check);
			Toast.makeText(this, strError, Toast.LENGTH_SHORT).show();
			return;
		}

		// 判断新密码与确认密码是否相等
		if (!newPwd.equals(againPwd)) {
			// On a mismatch only the confirmation field is cleared; the old and new passwords are
			// kept.
			String strError = getString(R.string.modify_pwd_same_check);
			Toast.makeText(this, strError, Toast.LENGTH_SHORT).show();
			mEdtPwd2.setText("");
			return;
		}

		// 显示等待框并提交修改请求
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.modify_pwd_modify_waiting), true, false);
		modifyPwd(oldPwd, newPwd, mResetPwdPersonalInfoListener);
	}

	/**
	 * Hook that subclasses override to call a different user-manager method; here it sends the
	 * listener field to the standard modifyPassword.
	 */
	protected void modifyPwd(String oldPwd, String newPwd, UserRequestListener l) {
		mUserMgr.modifyPassword(oldPwd, newPwd, mResetPwdPersonalInfoListener);
	}

	protected void onModifySuccess(){
		NaviEngine.doJumpBack(mContext);
	}

	/**
	 * 结束修改密码
	 * 
	 * @param rc
	 *            修改密码返回码
	 */
	private void onEndModify(int rc, String msg) {
		// Any exception raised while the result dialog is being built is caught and printed, so it
		// does not reach the Handler.
		try {

			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			
			final WinCrmDialog dialog = new WinCrmDialog(this, 1);

			// 修改成功，仍然回到修改密码页前一页
			// 修改失败，提示修改失败并清空输入
			if (rc == 0) {
				String strSuccess = getString(R.string.modify_pwd_modify_success);
				if (Project.isDihonet()) {
					strSuccess = getString(R.string.modify_pwd_modify_success2);
				}
				dialog.setMessage(strSuccess);
				dialog.setButtonOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						onModifySuccess();
					}
				});
                // Removes the stored password, reg_pwd and auto_login from the "login"/"settings"
                // store before the dialog is shown, so they are gone even if the user never taps
                // the button.
                SerialMap prf = new SerialMap(this, "login", "settings");
                prf.remove("pwd");
                prf.remove("reg_pwd");
                prf.remove("auto_login");
                prf.close();
				dialog.show();
			} else {
				String strError = getString(R.string.modify_pwd_modify_fail);
				dialog.setMessage(strError);
				dialog.setButtonOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mEdtOldPwd.setText("");
						mEdtPwd1.setText("");
						mEdtPwd2.setText("");
					}
				});
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// If the user is not logged in and Project.isDihonet() is false, the login screen opens
		// for a result. If isDihonet() is true, the page stays without the title bar setup.
		if(mUserMgr.isLogin()) {
			initTitleBar();
		} else {
			if (!Project.isDihonet()){
	            Intent loginIntent = new Intent(this, FC_2132_Login.class);
	            loginIntent.putExtra("pfc",mFcCode);
	            NaviEngine.doJumpForwardWithResult(this, loginIntent, RESULT_LOGIN, NaviEngine.NAVI_ANIMATION_FADE);
			}
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any login result other than RESULT_OK, including backing out, closes this page. On
		// RESULT_OK, onResume runs again and now finds the user logged in.
		if(requestCode == RESULT_LOGIN){
			if(resultCode != Activity.RESULT_OK){
				NaviEngine.doJumpBack(mContext);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mResetPwdPersonalInfoListener.removeListener();
	}

	/**
	 * Passes on only the error code and action string. The Response object and obj are not kept,
	 * and all UI work waits for the handler.
	 */
	private class ResetPwdPersonalInfoListener extends UserRequestListener {

		@Override
		public void onUserRequestResult(Response rsp, String action, Object obj) {

			Message msg = mModifyPwdHandler.obtainMessage(ACTION_MODIFY, rsp.mError, 0, action);
			mModifyPwdHandler.sendMessage(msg);
		}
	}

	private class ModifyPwdHanlder extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Only ACTION_MODIFY is handled; any other message code is ignored.
			switch(msg.what){
			case ACTION_MODIFY:
				onEndModify(msg.arg1, (String) msg.obj);				
				break;
			}
		}

	}
}
