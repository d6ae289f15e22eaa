/*
 * A registration screen that checks a phone number and two password fields as the user types, and
 * enables the register button only when all three are valid and the passwords match. Pressing the
 * button shows a progress dialog and asks UserManager to register. The result comes back through
 * RegisterListener, which posts an ACTION_REG message to RegisterHandler. On success the same
 * credentials are used to log in, and that result returns as ACTION_LOGIN. The handler then closes
 * the progress dialog and shows a success dialog, whose button navigates back and sets RESULT_OK
 * only if the login also succeeded.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.InputMethodSwitcher;
import elvonex.net.zenvotro.wincrm.component.utils.UserAccountMatcher;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;

public class FC_2113_Registration extends WinStatBaseActivity {
	public static final String TAG = FC_2113_Registration.class.getSimpleName();

	public static final int GET_TYPE_VERIFYCODE = 102;
	public static final int GET_TYPE_REGISTER = 103;
	public static final int GET_TYPE_ACTIVATE = 104;
	/**
	 * Values for Message.what that RegisterHandler switches on, telling a registration result
	 * apart from a login result.
	 */
	private static final int ACTION_REG = 1;
	private static final int ACTION_LOGIN = 2;

	private Activity mContext;
	private UserManager mUserMgr;
	private UserRequestListener mRegListener;
	private UserRequestListener mLoginListener;
	private RegisterHandler mRegHandler;
	private String mFcCode;
	private String mPFcCode;
	/**
	 * Set only when registration returns code 0; the ACTION_LOGIN branch reads it so that success
	 * is still reported when the following login fails.
	 */
	private boolean mRegisterSuccess;
	/**
	 * Decides whether the success dialog's button sets RESULT_OK before jumping back.
	 */
	private boolean mLoginSuccess;

	// -----------------------
	private EditText mEtPhoneNum;
	private EditText mEtPassword;
	private EditText mEtPasswordagain;
	private Button mBtnRegister;
	private TextView mTvPhoneNum;
	private TextView mTvPassword;
	private TextView mTvPasswordagain;
	private ProgressDialog mRegProgressDialog;

	/**
	 * One watcher is shared by all three fields, and any change re-validates every field, so the
	 * result does not depend on which field was edited or in what order.
	 */
	private RegisterTextWatcher textWatcher = new RegisterTextWatcher();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_mmbr_fc_2113_register_layout);

		mUserMgr = UserManager.getUserManager(this);
		mRegListener = new RegisterListener();
		mLoginListener = new LoginListener();
		// Created here on the thread running onCreate, so messages posted by the listeners are
		// handled on that thread, where the dialogs and views can be touched.
		mRegHandler = new RegisterHandler();
		mRegisterSuccess = false;
		mLoginSuccess = false;
		mContext = this;
		mFcCode = "FC_2113";

		Intent intent = getIntent();
		if (intent != null) {
			// Stays null when there is no intent or no "pfc" extra, and is passed to setPageInfo
			// as is.
			mPFcCode = intent.getStringExtra("pfc");
		}
		setPageInfo(mFcCode, null, mPFcCode);
		setPageDesp(getString(R.string.login_btv_register));

		initTitleBar();

		mBtnRegister = (Button) findViewById(R.id.activate_btv_active);
		mBtnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WinStatUtils.AddClickEvent(mContext, "FC-2113-Registe",
						AppUtils.getStringByName(mContext, "FC-2113-Registe"));
				InputMethodSwitcher.hideInputMethod(mContext);
				onBeginRegister();
			}
		});

		mBtnRegister.setEnabled(false); // 默认开始不可点击，等用户输入的项目有效以后再设置为可点击
		mEtPhoneNum = (EditText) findViewById(R.id.activate_edv_phonenum);
		mTvPhoneNum = (TextView) findViewById(R.id.activate_edv_phonenum_valid);
		mEtPhoneNum.addTextChangedListener(textWatcher);

		mEtPassword = (EditText) findViewById(R.id.activate_edv_pwd);
		mTvPassword = (TextView) findViewById(R.id.activate_edv_pwd_valid);
		mEtPassword.addTextChangedListener(textWatcher);

		mEtPasswordagain = (EditText) findViewById(R.id.activate_edv_pwd_again);
		mTvPasswordagain = (TextView) findViewById(R.id.active_tv_pwd_again_valid);
		mEtPasswordagain.addTextChangedListener(textWatcher);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mRegListener.removeListener();
		mLoginListener.removeListener();
	}

	private void initTitleBar() {
		Button btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {// 返回按钮

					@Override
					public void onClick(View v) {
						NaviEngine.doJumpBack(mContext);
					}

				});
		btnBack.setVisibility(View.VISIBLE);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.login_btv_register));
	}

	private void onBeginRegister() {
		// The dialog is indeterminate and cannot be cancelled by the user (last argument false),
		// so it stays up until the handler cancels it after a failed registration or after the
		// login result.
		mRegProgressDialog = ProgressDialog.show(this, getResources()
				.getText(R.string.login_pd_title), getResources().getText(
				R.string.reg_pd_message), true, false);
		// Both values are trimmed, and the login call below trims them the same way, so it logs in
		// with exactly the credentials that were registered.
		mUserMgr.register(mEtPhoneNum.getText().toString().trim(), null,
				mEtPassword.getText().toString().trim(), mRegListener);
	}

	/**
	 * errCode is Response.mError carried in msg.arg1, and desc is the response text. Code 0 chains
	 * straight into login and keeps the progress dialog showing. Any other code cancels the dialog
	 * and toasts desc.
	 */
	private void onEndRegister(int errCode, String desc) {
		try {
			Toast toast = null;
			switch (errCode) {
			case 0: { // 注册成功
				mRegisterSuccess = true;
				mUserMgr.Login(mEtPhoneNum.getText().toString().trim(),
						mEtPassword.getText().toString().trim(), mLoginListener);
				break;
			}
			default: { // 注册失败
				if (mRegProgressDialog != null && mRegProgressDialog.isShowing()) {
					mRegProgressDialog.cancel();
				}
				toast = Toast.makeText(this, desc, Toast.LENGTH_SHORT);
				break;
			}
			}
			if (toast != null) {
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showMsgDialog(String msg) {
		final WinCrmDialog dlg = new WinCrmDialog(this);
		dlg.setMessage(this.getString(R.string.register_success));

		// If the login did not succeed, no result is set here, so the caller gets the Activity
		// default, RESULT_CANCELED.
		dlg.setButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (mLoginSuccess) {
					setResult(RESULT_OK);
				}
				
				NaviEngine.doJumpBack(FC_2113_Registration.this.mContext);
			}
		});
		dlg.show();
	}

	// -----------------------------------------------------
	private class RegisterHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_REG:
				onEndRegister(msg.arg1, (String) msg.obj);
				break;
			case ACTION_LOGIN:
				// The progress dialog is closed here whatever the login outcome, because a
				// successful registration leaves it open while the login runs.
				if (mRegProgressDialog != null && mRegProgressDialog.isShowing()) {
					mRegProgressDialog.cancel();
				}
				if (msg.arg1 == 0) { // 登录成功
					mLoginSuccess = true;
					showMsgDialog(getString(R.string.register_success));
				} else { // 注册成功，登陆失败
					// The login is only requested after a successful registration, so this flag is
					// true here and the user still sees the success message.
					if (mRegisterSuccess) { // 注册成功,还是要提示用户
						showMsgDialog(getString(R.string.register_success));
					}
				}
				break;
			}
		}

	};

	public class RegisterListener extends UserRequestListener {

		@Override
		public void onUserRequestResult(Response response, String text,
				Object object) {
			// The error code goes in arg1, the text in obj, and arg2 is always 0.
			Message msg = mRegHandler.obtainMessage(ACTION_REG,
					response.mError, 0, text);
			mRegHandler.sendMessage(msg);
		}

	}

	public class LoginListener extends UserRequestListener {

		@Override
		public void onUserRequestResult(Response response, String text, Object object) {
			// Same message layout as RegisterListener, tagged ACTION_LOGIN, so both requests are
			// handled by the one handler.
			Message msg = mRegHandler.obtainMessage(ACTION_LOGIN, response.mError, 0,
					text);
			mRegHandler.sendMessage(msg);
		}

	}

	private class RegisterTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) { // 智能提示
			// Example: a valid phone, password "abc123", confirmation "abc124", with focus in the
			// confirmation field. If both values pass isPassword, the button ends up disabled and
			// only the confirmation hint shows the mismatch text.
			String number = mEtPhoneNum.getText().toString();
			String password = mEtPassword.getText().toString();
			String passwordagain = mEtPasswordagain.getText().toString();

			// The button starts enabled and each failing check below turns it off, so any single
			// failure leaves it disabled.
			mBtnRegister.setEnabled(true);// 设置可点击

			if ("".equals(number)) {
				mTvPhoneNum.setText("");
				mBtnRegister.setEnabled(false);// 设置不可点击
			} else if (!UserAccountMatcher.isPhoneNum(number)) {
				mTvPhoneNum
						.setText(getString(R.string.register_mobile_num_err));
				mBtnRegister.setEnabled(false);// 设置不可点击
			} else {
				// The password checks run only once the phone number is valid; while the number is
				// empty or invalid, the password hints keep whatever text they had before.
				mTvPhoneNum.setText("");

				// Cleared when either password fails the format check, so the mismatch text never
				// overwrites a format hint.
				boolean isConsistencyTip = true;
				if ("".equals(password)) { // 如果还没任何输入
					mTvPassword.setText("");
					mBtnRegister.setEnabled(false);// 设置不可点击
				} else if (!UserAccountMatcher.isPassword(password)) {
					isConsistencyTip = false;
					mTvPassword.setText(getString(R.string.register_pwd_least_len));
					mBtnRegister.setEnabled(false);// 设置不可点击
				} else {
					mTvPassword.setText("");
				}
				if ("".equals(passwordagain)) { // 如果还没任何输入
					mTvPasswordagain.setText("");
					mBtnRegister.setEnabled(false);// 设置不可点击
				} else if (!UserAccountMatcher.isPassword(passwordagain)) {
					isConsistencyTip = false;
					mTvPasswordagain
							.setText(getString(R.string.register_pwd_least_len));
					mBtnRegister.setEnabled(false);// 设置不可点击
				} else {
					mTvPasswordagain.setText("");
				}

				if (isConsistencyTip) { // 一致性提示
					// Passwords are compared only when both fields have text, so a half-filled
					// form shows no mismatch hint.
					if (!"".equals(password) && !"".equals(passwordagain)) {
						if (!password.equals(passwordagain)) {
							mBtnRegister.setEnabled(false);// 设置不可点击
							if (mEtPassword.isFocused()) { // 焦点在密码输入框时一致性提示才有效
								mTvPassword
										.setText(getString(R.string.register_pwd_not_cosistent));
								mBtnRegister.setEnabled(false);// 设置不可点击
							}
							if (mEtPasswordagain.isFocused()) { // 焦点在验证密码输入框时一致性提示才有效
								mTvPasswordagain
										.setText(getString(R.string.register_pwd_not_cosistent));
								mBtnRegister.setEnabled(false);// 设置不可点击
							}
						}
					}
				}
			}
		}

		/**
		 * Left empty; all validation happens in afterTextChanged, after the edit is applied.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
