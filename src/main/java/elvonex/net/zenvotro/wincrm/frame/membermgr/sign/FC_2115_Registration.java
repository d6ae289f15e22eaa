/*
 * Runs the phone-number registration screen in three steps: request an SMS code, activate the
 * account with that code, then log in. Each UserManager request gets a listener that turns its
 * result into a message for RegisterHandler. The matching onEnd… method then updates the result
 * text, icon and progress views. A successful SMS request enables the activate button and locks
 * the get-code button for 30 seconds via a delayed message. mPhoneNumber is the state the steps
 * share: it is set when a code is requested, cleared when that request fails, and saved and
 * restored with the instance state. Both the title-bar back button and the hardware back key lead
 * to a quit dialog.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.InputMethodSwitcher;
import elvonex.net.zenvotro.wincrm.component.utils.UserAccountMatcher;
import elvonex.net.zenvotro.wincrm.component.view.widget.WinCrmDialog;
import elvonex.net.zenvotro.wincrm.frame.common.WebViewLocalActivity;
import elvonex.net.zenvotro.wincrm.frame.membermgr.activity.FC_2201_MemberInfo;

/**
 * Handles the registration page, passing its page code and the caller's code (the "pfc" extra) to
 * setPageInfo.
 */
public class FC_2115_Registration extends WinStatBaseActivity {

    public static final String TAG = FC_2115_Registration.class.getSimpleName();

    private UserManager mUserMgr;

    /**
     * Fixed to "FC_2115" in onCreate and forwarded as the "pfc" extra when jumping to
     * FC_2201_MemberInfo.
     */
    private String mFcCode = null;

    /**
     * Read from the launching intent's "pfc" extra; null if the extra is absent.
     */
    private String mPFcCode;

    private EditText mEtPhoneNum;
    private EditText mEtVerifyCode;

    /**
     * Status area for the activation and login steps; the get-code step has its own trio below.
     */
    private TextView mActiveResult;
    private ImageView mActiveResultIcon;
    private ProgressBar mActiveResultProgress;

    private TextView mGetVerifyCodeResult;
    private ImageView mGetVerifyCodeIcon;
    private ProgressBar mGetVerifyCodeProgress;

    private Button mBtnActiveUser;
    private Button mBtnGetVerifyCode;

    private ProgressDialog mRegProgressDialog;

    private Activity mContext;

    /**
     * Created in onCreate; all three listeners post into it, and it also delivers the delayed
     * re-enable of the get-code button.
     */
    private RegisterHandler mRegHandler;

    /**
     * Message "what" codes for RegisterHandler; for the first three, arg1 carries the response
     * error code, where 0 means success.
     */
    private static final int ACTION_GET_VCODE = 1;
    private static final int ACTION_ACTIVATE = 2;
    private static final int ACTION_LOGIN = 3;
    private static final int ACTION_ENABLE_GET_VERIFY_CODE = 4;

    private boolean mGetVerifyCodeSuccess;
    /**
     * Taken from the INIT_LOGIN intent extra (default false) and passed on unchanged to
     * FC_2201_MemberInfo.
     */
    private boolean mInitLogin;

    /**
     * Phone number the current SMS code was requested for. Activation and login use this value,
     * not whatever the field shows later.
     */
    private String mPhoneNumber;

    public static final String INIT_LOGIN = "init_login";
    private static final String USER_MOBILE = "user_mobile";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.acvt_mmbr_fc_2115_register_layout);

        mUserMgr = UserManager.getUserManager(this);

        mLoginListener = new LoginListener();

        mRegHandler = new RegisterHandler();

        mGetVerifyCodeSuccess = false;

        mContext = this;

        mFcCode = "FC_2115";

        Intent it = getIntent();
        if (it != null) {
            mPFcCode = it.getStringExtra("pfc");
            // Without an intent both extras keep their defaults: mPFcCode null and mInitLogin
            // false.
            mInitLogin = it.getBooleanExtra(INIT_LOGIN, false);
        }

        setPageInfo(mFcCode, null, mPFcCode);

        setPageDesp(getString(R.string.login_btv_register));

        initTitleBar();
        // Listeners must exist before the buttons that trigger requests are wired, since the click
        // handlers pass them to UserManager.
        mObtainSMSCodeListener = new ObtainSMSCodeListener();
        mAcitvateCounterUserListener = new AcitvateCounterUserListener();
        mLoginListener = new LoginListener();


        mActiveResult = (TextView) findViewById(R.id.activate_result_txt);
        mActiveResultIcon = (ImageView) findViewById(R.id.activate_result_icon);
        mActiveResultProgress = (ProgressBar) findViewById(R.id.activate_result_progress);
        mGetVerifyCodeResult = (TextView) findViewById(R.id.get_activate_code_result_txt);
        mGetVerifyCodeIcon = (ImageView) findViewById(R.id.get_activate_code_result_icon);
        mGetVerifyCodeProgress = (ProgressBar) findViewById(R.id.get_activate_code_result_progress);

        mBtnGetVerifyCode = (Button) findViewById(R.id.get_activate_code);
        mBtnGetVerifyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first so the status text below the input is visible when
                // validation results appear.
                InputMethodSwitcher.hideInputMethod(mContext);
                onBeginGetVerifyCode();
            }
        });

        mEtPhoneNum = (EditText) findViewById(R.id.input_mobile_number);
        mEtPhoneNum.setTextColor(Color.rgb(194, 194, 194));

        mBtnActiveUser = (Button) findViewById(R.id.do_register);
        mBtnActiveUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodSwitcher.hideInputMethod(mContext);
                onBeginActivate();
            }
        });
        // Activation stays disabled until onEndGetVerifyCode reports success, or until
        // onRestoreInstanceState brings back a phone number.
        mBtnActiveUser.setEnabled(false);

        mEtVerifyCode = (EditText) findViewById(R.id.input_activate_code);
        mEtVerifyCode.setTextColor(Color.rgb(194, 194, 194));

        initTextViewForUserAgreement();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the phone number survives recreation; status texts and the 30-second lock are not
        // saved here.
        outState.putString(USER_MOBILE, mPhoneNumber);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this only with a non-null bundle, so the bundle needs no null check; a
        // null stored number means no code request had started.
        mPhoneNumber = savedInstanceState.getString(USER_MOBILE);
        if (null != mPhoneNumber) {
            mEtPhoneNum.setText(mPhoneNumber);
            mBtnActiveUser.setEnabled(true);
        }

    }

    private void initTextViewForUserAgreement() {
        TextView userAgree = (TextView) findViewById(R.id.user_agreement);
        userAgree.setTextColor(Color.rgb(51, 51, 51));
        TextView protectInfo = (TextView) findViewById(R.id.protect_your_info);
        protectInfo.setTextColor(Color.rgb(51, 51, 51));

        String str = new String(mContext.getString(R.string.user_agreement));
        Spannable spStr = new SpannableString(str);
        // Makes characters 27 to 33 of the agreement string a link that opens WebViewLocalActivity
        // with type "pifzer_agreement". setSpan throws if the localized string is shorter than 33
        // characters.
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, WebViewLocalActivity.class);
                i.putExtra("type", "pifzer_agreement");
                NaviEngine.doJumpForward(mContext, i);
            }
        }, 27, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userAgree.setLinkTextColor(Color.rgb(51, 51, 51));
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the span
        // would render but not respond.
        userAgree.setMovementMethod(LinkMovementMethod.getInstance());
        userAgree.setText(spStr);
    }

    private void onBeginLogin(String user, String pwd) {
        // Both arguments are trimmed, so a null argument throws NullPointerException here.
        mUserMgr.Login(user.trim(), pwd.trim(), mLoginListener);
    }

    private void onBeginActivate() {
        // An empty or whitespace-only code shows the warning icon and message and sends no
        // request.
        String activecode = mEtVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(activecode)) {
            mActiveResultIcon.setVisibility(View.VISIBLE);
            mActiveResult.setTextColor(Color.rgb(255, 80, 3));
            mActiveResult.setText(getString(R.string.member_active_no_code));
        } else {
            mActiveResultProgress.setVisibility(View.VISIBLE);
            mActiveResultIcon.setVisibility(View.GONE);
            mActiveResult.setTextColor(Color.rgb(111, 186, 70));
            mActiveResult.setText(getString(R.string.active_pd_message));
            // Sends the trimmed code with mPhoneNumber in both the first and fourth positions and
            // null in the third; the result comes back as ACTION_ACTIVATE.
            mUserMgr.activeCounterUserBySMSCode(mPhoneNumber,
                    activecode, null,
                    mPhoneNumber, mAcitvateCounterUserListener);
        }
    }

    private void onBeginGetVerifyCode() {
        String phoneNum = mEtPhoneNum.getText().toString().trim();
        // Checks run in order: empty input gets the no-phone message, and non-empty input that
        // UserAccountMatcher.isPhoneNum rejects gets the invalid-phone message. Neither case sends
        // a request.
        if (TextUtils.isEmpty(phoneNum)) {
            mGetVerifyCodeIcon.setVisibility(View.VISIBLE);
            mGetVerifyCodeResult.setTextColor(Color.rgb(255, 80, 3));
            mGetVerifyCodeResult.setText(getString(R.string.member_active_no_phone));
        } else if(!UserAccountMatcher.isPhoneNum(phoneNum)) {
            mGetVerifyCodeIcon.setVisibility(View.VISIBLE);
            mGetVerifyCodeResult.setTextColor(Color.rgb(255, 80, 3));
            mGetVerifyCodeResult.setText(getString(R.string.member_active_novalid_phone));
        }
        else {
            mGetVerifyCodeResult.setTextColor(Color.rgb(111, 186, 70));
            mGetVerifyCodeResult.setText(getText(R.string.forget_pwd_wait_verifycode));
            mGetVerifyCodeIcon.setVisibility(View.GONE);
            mGetVerifyCodeProgress.setVisibility(View.VISIBLE);

            // Stored before the request, so the number tied to the code is fixed even if the user
            // edits the field while waiting.
            mPhoneNumber = phoneNum;
            mUserMgr.acquireCounterActivateSMSCode(phoneNum, mObtainSMSCodeListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches each listener and drops every pending handler message, including a queued
        // 30-second re-enable, so no late result reaches this destroyed activity's views.
        mLoginListener.removeListener();
        mAcitvateCounterUserListener.removeListener();
        mObtainSMSCodeListener.removeListener();
        mRegHandler.removeCallbacksAndMessages(null);
    }

    private void initTitleBar() {

        Button btnBack = (Button) findViewById(R.id.back);
        // The back button is shown with empty text; any look comes from its layout.
        btnBack.setText("");
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBack();
            }
        });
        btnBack.setVisibility(View.VISIBLE);

        TextView title = (TextView) findViewById(R.id.title);

        title.setText(getResources().getString(R.string.member_active_user));
    }

    private void onBack() {

        // Confirming dismisses the dialog, starts an anonymous login through Anonymous, then
        // navigates back with NaviEngine. Cancelling only dismisses.
        final WinCrmDialog dialog = new WinCrmDialog(mContext, 2);
        dialog.setMessage(getString(R.string.quit_app));
        dialog.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Anonymous user = new Anonymous(mContext, null);
                user.anonymousLogin();
                NaviEngine.doJumpBack(mContext);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void onEndGetVerifyCode(int errCode, String desc) {
        try {
            if (mRegProgressDialog != null && mRegProgressDialog.isShowing()) {
                mRegProgressDialog.cancel();
            }
            // Error code 0 enables activation and starts the 30-second lock on the get-code
            // button. Any other code clears mPhoneNumber and disables activation, so a failed
            // request leaves nothing to activate with.
            switch (errCode) {
                case 0:
                    mGetVerifyCodeSuccess = true;
                    mBtnActiveUser.setEnabled(true);
                    mGetVerifyCodeProgress.setVisibility(View.GONE);
                    mGetVerifyCodeIcon.setVisibility(View.GONE);
                    mGetVerifyCodeResult.setTextColor(Color.rgb(111, 186, 70));
                    mGetVerifyCodeResult.setText(R.string.active_get_smscode_success);
                    disableGetActiveCodeBtnFor30S();
                    break;
                default:
                    // With mPhoneNumber null, a later activation would send a null number, so the
                    // activate button is disabled on the next line.
                    mPhoneNumber = null;
                    mBtnActiveUser.setEnabled(false);
                    mGetVerifyCodeProgress.setVisibility(View.GONE);
                    mGetVerifyCodeIcon.setVisibility(View.VISIBLE);
                    mGetVerifyCodeResult.setTextColor(Color.rgb(255, 80, 3));
                    mGetVerifyCodeResult.setText(R.string.active_get_smscode_failed);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disableGetActiveCodeBtnFor30S() {
        mBtnGetVerifyCode.setEnabled(false);
        // A delay of 30000 ms equals 30 seconds. When the ACTION_ENABLE_GET_VERIFY_CODE message
        // arrives, RegisterHandler calls enableGetActiveCodeBtn.
        mRegHandler.sendEmptyMessageDelayed(ACTION_ENABLE_GET_VERIFY_CODE, 30000);
    }

    public void enableGetActiveCodeBtn() {
        mBtnGetVerifyCode.setEnabled(true);
        // After the first lock expires, the label changes to the re-get text and keeps it.
        mBtnGetVerifyCode.setText(getString(R.string.reget_register_code));
    }

    private void onEndActivate(int errCode, String msg) {
        try {
            switch (errCode) {
                case 0:
                    // On successful activation it logs in with mPhoneNumber as both account and
                    // password. The login result arrives as ACTION_LOGIN.
                    onBeginLogin(mPhoneNumber, mPhoneNumber);
                    break;
                default:
                    if (mRegProgressDialog != null && mRegProgressDialog.isShowing()) {
                        mRegProgressDialog.dismiss();
                    }
                    // Failure codes are turned into user text through ErrorInfoConstants, not the
                    // desc string the listener delivered.
                    String result = ErrorInfoConstants.getErrorDesc(errCode, mContext);
                    mActiveResultProgress.setVisibility(View.GONE);
                    mActiveResultIcon.setVisibility(View.VISIBLE);
                    mActiveResult.setTextColor(Color.rgb(255, 80, 3));
                    mActiveResult.setText(result);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that ran
     * onCreate. All view updates in handleMessage therefore run on that thread.
     */
    private class RegisterHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ACTION_GET_VCODE:
                    onEndGetVerifyCode(msg.arg1, (String) msg.obj);
                    break;
                case ACTION_ACTIVATE:
                    onEndActivate(msg.arg1, (String) msg.obj);
                    break;
                case ACTION_LOGIN:
                    if (mRegProgressDialog != null && mRegProgressDialog.isShowing()) {
                        mRegProgressDialog.cancel();
                    }
                    // Login code 0 continues to member-info entry. Any other code shows the mapped
                    // error in the activation status area, which stays visible on this screen.
                    if (msg.arg1 == 0) {
                        AddUserInfo();
                    } else {
                        if (mRegProgressDialog != null && mRegProgressDialog.isShowing()) {
                            mRegProgressDialog.dismiss();
                        }
                        String result = ErrorInfoConstants.getErrorDesc(msg.arg1, mContext);
                        mActiveResultProgress.setVisibility(View.GONE);
                        mActiveResultIcon.setVisibility(View.VISIBLE);
                        mActiveResult.setTextColor(Color.rgb(255, 80, 3));
                        mActiveResult.setText(result);
                    }
                    break;
                case ACTION_ENABLE_GET_VERIFY_CODE:
                    enableGetActiveCodeBtn();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens FC_2201_MemberInfo with this page's code as "pfc", FROM_LOGIN as "from" and the
     * original INIT_LOGIN flag, using NaviEngine.doJumpForwardFinish.
     */
    private void AddUserInfo() {
        Intent it = new Intent(mContext, FC_2201_MemberInfo.class);
        it.putExtra("pfc", mFcCode);
        it.putExtra("from", FC_2201_MemberInfo.FROM_LOGIN);
        it.putExtra(INIT_LOGIN, mInitLogin);
        NaviEngine.doJumpForwardFinish(mContext, it);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = true;
        switch(keyCode)
        {
            // Back is consumed (returns true) and routed to the same quit dialog as the title-bar
            // button. Every other key falls through to the superclass result.
            case KeyEvent.KEYCODE_BACK:
                onBack();
                break;
            default:
                bRet = super.onKeyDown(keyCode, event);
                break;
        }
        return bRet;
    }



    public class LoginListener extends UserRequestListener {

        @Override
        public void onUserRequestResult(Response response, String errorDesc, Object reqParams) {

            // Packs the login result as what = ACTION_LOGIN, arg1 = response.mError, arg2 = 0, obj
            // = errorDesc. For example, an error code of 0 leads RegisterHandler to call
            // AddUserInfo.
            Message msg = mRegHandler.obtainMessage(ACTION_LOGIN, response.mError, 0, errorDesc);
            mRegHandler.sendMessage(msg);

        }
    }

    private LoginListener mLoginListener;

    private class ObtainSMSCodeListener extends UserRequestListener {
        @Override
        public void onUserRequestResult(Response response, String errorDesc, Object reqParams) {
            // Carries the SMS request result to onEndGetVerifyCode, with the error code in arg1
            // and the description in obj.
            Message msg = mRegHandler.obtainMessage(ACTION_GET_VCODE, response.mError, 0, errorDesc);
            mRegHandler.sendMessage(msg);
        }

    }
    private ObtainSMSCodeListener mObtainSMSCodeListener;

    private class AcitvateCounterUserListener extends UserRequestListener {
        @Override
        public void onUserRequestResult(Response response, String errorDesc, Object reqParams) {
            // Carries the activation result to onEndActivate in the same arg1/obj layout as the
            // other two listeners.
            Message msg = mRegHandler.obtainMessage(ACTION_ACTIVATE, response.mError, 0, errorDesc);
            mRegHandler.sendMessage(msg);
        }

    }
    private AcitvateCounterUserListener mAcitvateCounterUserListener;
}
