/*
 * Password reset screen with fields for phone, verification code, and a new password typed twice.
 * One TextWatcher on all four fields recomputes which buttons are enabled after every edit. The
 * get-code button requests an SMS code and the confirm button calls resetPassword. Each request
 * shows a non-cancelable progress dialog. Its listener posts the error code in arg1 to
 * ForgetPwdHanlder, which on the main thread dismisses the dialog and shows a toast. A successful
 * reset also clears the stored login settings and navigates back.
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
import net.zenvotro.winbase.utils.sql.SerialMap;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.utils.InputMethodSwitcher;
import elvonex.net.zenvotro.wincrm.component.utils.UserAccountMatcher;

public class FC_2142_ForgetPassword extends WinStatBaseActivity {

    /**
     * Message codes for ForgetPwdHanlder: 1 ends a code request and 2 ends a reset.
     */
    private static final  int ACTION_GET_VCODE = 1;
    private static final  int ACTION_RESET = 2;

    private EditText mEdtPhone;
    private EditText mEdtVerifyCode;
    private EditText mEdtPwd;
    private EditText mEdtPwd2;

    private ResetPwdPersonalInfoListener mResetPwdPersonalInfoListener;
    private Button mBtnRequestVerifyCode;
    private Button mBtnRequestReset;

    /**
     * mFcCode is this page's code and mPFcCode comes from the intent extra named pfc. Both are
     * passed to setPageInfo.
     */
    private String mFcCode;
    private String mPFcCode;
    private ProgressDialog mProgressDialog;

    private UserManager mUserMgr;

    private Activity mContext;

    /**
     * A single shared instance, so editing any of the four fields rechecks every condition.
     */
    protected ForgetPwdResetTextWatcher mForgetPwdResetTextWatcher = new ForgetPwdResetTextWatcher();

    private class ForgetPwdResetTextWatcher implements TextWatcher
    {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
        public void afterTextChanged(Editable s) {
            String phone = mEdtPhone.getText().toString().trim();
            // The get-code button follows only the phone field: it is enabled exactly while
            // isPhoneNum accepts the trimmed text.
            if (UserAccountMatcher.isPhoneNum(phone)) {
                mBtnRequestVerifyCode.setEnabled(true);
            } else {
                mBtnRequestVerifyCode.setEnabled(false);
            }

            String vcode = mEdtVerifyCode.getText().toString().trim();
            String pwd=mEdtPwd.getText().toString().trim();
            String pwd2=mEdtPwd2.getText().toString().trim();
            // Starts enabled, then the first failing check disables it. Both passwords must pass
            // isPassword, must be equal, and the code must pass isVerifyCode. For example,
            // "abc123" and "abc124" both valid but unequal fail the third check. The phone is not
            // checked here; the confirm click handler covers it.
            mBtnRequestReset.setEnabled(true);
            if(!UserAccountMatcher.isPassword(pwd)){
            	mBtnRequestReset.setEnabled(false);
            }else if(!UserAccountMatcher.isPassword(pwd2)){
            	mBtnRequestReset.setEnabled(false);
            }else if(!pwd.equals(pwd2)){
            	mBtnRequestReset.setEnabled(false);
            }else if(!UserAccountMatcher.isVerifyCode(vcode)){
            	mBtnRequestReset.setEnabled(false);
            }
            
        }
    }

    /**
     * Created with no Looper in onCreate, so it runs on the main thread. Listener results are
     * forwarded here so dialogs and toasts are touched only on that thread.
     */
    private class ForgetPwdHanlder extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case ACTION_RESET:
                onEndReset(msg.arg1, (String)msg.obj);
                break;

            case ACTION_GET_VCODE:
                onEndRequestVerifyCode(msg.arg1, (String)msg.obj);
                break;
            default:
                break;
            }
        }
    }

    private Handler mForgetPwdResetHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Called after super.onCreate but before setContentView, which Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Project.isDihonet picks between the two layouts. Both must contain every view id looked
        // up below.
        if (Project.isDihonet())
        {
            setContentView(R.layout.acvt_mmbr_forget_pwd_layout_dihonet);
        }
        else
        {
            setContentView(R.layout.acvt_mmbr_forget_pwd_layout);
        }

        mContext = this;

        mUserMgr = UserManager.getUserManager(this);

        mForgetPwdResetHandler = new ForgetPwdHanlder();

        mFcCode = "FC_2142";
        Intent intent = getIntent();
        if (intent != null) {
            mPFcCode = intent.getStringExtra("pfc");
        }
        setPageInfo(mFcCode, null, mPFcCode);
        setPageDesp(getString(R.string.forget_pwd_btv_reset));

        initTitleBar();
        
        mEdtPhone = (EditText) findViewById(R.id.forget_pwd_edv_phone);
        mEdtPhone.addTextChangedListener(mForgetPwdResetTextWatcher);

        mEdtVerifyCode = (EditText) findViewById(R.id.forget_pwd_edv_vcode);
        mEdtVerifyCode.addTextChangedListener(mForgetPwdResetTextWatcher);

        mEdtPwd = (EditText) findViewById(R.id.forget_pwd_edv_pwd);
        mEdtPwd.addTextChangedListener(mForgetPwdResetTextWatcher);

        mEdtPwd2 = (EditText) findViewById(R.id.forget_pwd_edv_pwd_again);
        mEdtPwd2.addTextChangedListener(mForgetPwdResetTextWatcher);

        mBtnRequestVerifyCode = (Button) findViewById(R.id.forget_pwd_btn_get_vcode);
        mBtnRequestVerifyCode.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                InputMethodSwitcher.hideInputMethod(mContext);
                String eid = "FC-2142-GetVerifyCode";
                String ename = AppUtils.getStringByName(mContext, eid);
                // Records a statistics click event whose name is the string resource matching the
                // event id.
                WinStatUtils.AddClickEvent(mContext, eid, ename);

                onBeginRequestVerifyCode();
            }
        });
        // Starts disabled because the fields start empty; the watcher enables it later.
        mBtnRequestVerifyCode.setEnabled(false);

        mBtnRequestReset = (Button) findViewById(R.id.forget_pwd_btn_confirm);
        mBtnRequestReset.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // A reset only proceeds while the get-code button is enabled, meaning the phone
                // currently passes isPhoneNum. Otherwise the click does nothing.
                if (mBtnRequestVerifyCode.isEnabled()) {
                    InputMethodSwitcher.hideInputMethod(mContext);
                    String eid = "FC-2142-Ok";
                    String ename = AppUtils.getStringByName(mContext, eid);
                    WinStatUtils.AddClickEvent(mContext, eid, ename);

                    onBeginReset();
                }
            }
        });
        mBtnRequestReset.setEnabled(false);

        mResetPwdPersonalInfoListener = new ResetPwdPersonalInfoListener();
    }

    private void initTitleBar() {

        Button btnBack = (Button) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	NaviEngine.doJumpBack(mContext);
            }
        });
        btnBack.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.forget_pwd_btv_reset));
    }

    public void onResume() {
		super.onResume();
	}

    private void onBeginReset()
    {
        // The last argument false makes the dialog non-cancelable, so it stays until onEndReset
        // dismisses it.
        mProgressDialog = ProgressDialog.show(this, null,
                                            getString(R.string.forget_pwd_wait_reset), true, false);

        // Only the first password is sent. The second is used only by the watcher's equality
        // check.
        mUserMgr.resetPassword(mEdtPhone.getText().toString().trim(), mEdtVerifyCode.getText().toString().trim(),
        					   mEdtPwd.getText().toString().trim(), mResetPwdPersonalInfoListener);
    }

    /**
     * 重置密码结束
     */
    private void onEndReset(int errCode, String msg)
    {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }

            Toast toast;
            switch (errCode) {
                case 0: {
                    // On success it removes the pwd, reg_pwd and auto_login entries from the login
                    // settings map, then closes it.
                    SerialMap map = new SerialMap(this, "login", "settings");
                    map.remove("pwd");
                    map.remove("reg_pwd");
                    map.remove("auto_login");
                    map.close();

                    toast = Toast.makeText(this, getString(R.string.forget_pwd_reset_success), Toast.LENGTH_SHORT);

                    // Navigates back immediately; the toast built above is shown just after.
                    NaviEngine.doJumpBack(mContext);
                }
                    break;
                default: {
                    toast = Toast.makeText(this, getString(R.string.forget_pwd_reset_failed), Toast.LENGTH_SHORT);
                }
                    break;
            }

            if (toast != null) {
                toast.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onBeginRequestVerifyCode()
    {
        // Shares the mProgressDialog field with the reset request, and the same end handling
        // dismisses it.
        mProgressDialog = ProgressDialog.show(this, null,
                                            getString(R.string.forget_pwd_wait_verifycode), true, false);

        // The phone is trimmed the same way the watcher validated it, and a new listener is
        // created for each request.
        mUserMgr.acquireCounterActivateSMSCode(mEdtPhone.getText().toString().trim(), new ObtainEmailVCodeListener());
    }

    private void onEndRequestVerifyCode(int errCode, String msg)
    {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }

            Toast toast;
            // Only error code 0 counts as success. Every other code, including unknown ones, shows
            // the failure toast.
            switch (errCode) {
                case 0: {
                    toast = Toast.makeText(this, getString(R.string.forget_pwd_got_verifycode), Toast.LENGTH_SHORT);
                }
                    break;
                default: {
                    toast = Toast.makeText(this, getString(R.string.forget_pwd_got_verifycode_failed), Toast.LENGTH_SHORT);
                }
                    break;
            }

            if (toast != null) {
                toast.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Calls removeListener on the reset listener after the base class teardown.
        mResetPwdPersonalInfoListener.removeListener();
    }

    private class ObtainEmailVCodeListener extends UserRequestListener
    {
        public void onUserRequestResult(Response response, String fc, Object userParam)
        {
            // The error goes in arg1 and fc in obj, which the handler casts to String before
            // calling onEndRequestVerifyCode.
            android.os.Message message = mForgetPwdResetHandler.obtainMessage(ACTION_GET_VCODE, response.mError, 0, fc);
            mForgetPwdResetHandler.sendMessage(message);
        }
    }

    private class ResetPwdPersonalInfoListener extends UserRequestListener
    {
        public void onUserRequestResult(Response response, String fc, Object userParam)
        {
            // The same message shape as the code request, but tagged ACTION_RESET so the handler
            // routes it to onEndReset.
            android.os.Message message = mForgetPwdResetHandler.obtainMessage(ACTION_RESET, response.mError, 0, fc);
            mForgetPwdResetHandler.sendMessage(message);
        }
    }
}
