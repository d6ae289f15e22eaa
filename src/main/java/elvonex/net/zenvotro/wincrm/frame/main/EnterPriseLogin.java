/*
 * Signs a user in with an enterprise account. The click listener checks that both fields are
 * filled, shows a cancelable progress dialog and passes the credentials to UserManager together
 * with LoginStateListener. The listener turns the reply into a LOGIN_FINISHED message on the
 * static handler. The handler runs on the main thread, closes the dialog, and then either shows
 * the error text or opens the main tab screen. The login mode comes from the LOGINTYPE intent
 * extra read in onCreate, so the activity must be started with that extra for a mode to reach
 * UserManager.
 */
package elvonex.net.zenvotro.wincrm.frame.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;

/**
 * 企业帐号登录页面
 */
public class EnterPriseLogin extends WinStatBaseActivity {

    /**
     * Intent extra key holding one of the LOGIN_TYPE_* values; onCreate reads it and the click
     * listener forwards it unchanged to LoginEnterprise.
     */
    public static final String LOGINTYPE = "logintype";

    /**
     * 显示该页面为普通模式
     */
    public static final int LOGIN_TYPE_NORAML = 0;

    /**
     * 显示该页面为匿名登录的时候模式
     */
    public static final int LOGIN_TYPE_ANONYMOUS = 1;

    /**
     * 显示该页面为使用IEMI登录的时候模式(IEMI登录)
     */
    public static final int LOGIN_TYPE_IEMI = 2;

    /**
     * 显示该页面为绑定机器码登录的时候模式(机器码登录)
     */
    public static final int LOGIN_TYPE_BIND_DEVICE = 3;

    /**
     * 显示该页面为常规登录的时候模式(常规登陆)
     */
    public static final int LOGIN_TYPE_ALWAYS = 4;

    /**
     * Message code the listener posts to the handler; arg1 carries the error code and obj carries
     * the error text.
     */
    private static final int LOGIN_FINISHED = 10;

    private Context mContext;

    private TitleBarView mTitleBarView;

    private Button mLoginBtn;

    private EditText mUsernameEtx;

    private EditText mPasswordEtx;

    private UserManager mUserMgr;

    private LoginStateListener mLoginListener;

    /**
     * Stays -1 when the intent lacks the LOGINTYPE extra, a value none of the LOGIN_TYPE_*
     * constants use.
     */
    private int mLoginType;

    private ProgressDialog mProgressDialog;

    View.OnClickListener mLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = mUsernameEtx.getText().toString();
            String password = mPasswordEtx.getText().toString();
            // Empty input is rejected here with a message dialog, so no request is sent and no
            // progress dialog appears.
            if (username == null || password == null
                    || username.equals("") || password.equals("")) {
                DialogUtils.showMsgDialog(getString(R.string.login_invalid_userinfo), mContext);
            } else {
                showProgressDialog();
                // In this project mode the login goes through loadUser133 with a fixed "60"
                // argument and without the login type; otherwise LoginEnterprise receives
                // mLoginType.
                if (Project.isMeCity()) {
                    mUserMgr.loadUser133(username,
                            password, "60", mLoginListener);
                } else {
                    mUserMgr.LoginEnterprise(username, password, mLoginListener, mLoginType);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_cmmn_login_layout);
        mContext = this;
        Intent intent = getIntent();
        if (null != intent) {
            mLoginType = intent.getIntExtra(LOGINTYPE, -1);
        }
        mLoginListener = new LoginStateListener();
        mUserMgr = UserManager.getUserManager(mContext);
        // The handler is created on the main thread here, so messages sent from whatever thread
        // calls the listener are handled on the UI thread. The field is static, so each new
        // instance replaces it with a handler that points at itself.
        sLoadingHandler = new LoadingHandler(this);
        initView();
    }

    public void initView() {
        mLoginBtn = (Button) findViewById(R.id.login);
        mLoginBtn.setOnClickListener(mLoginClickListener);
        mUsernameEtx = (EditText) findViewById(R.id.input_name);
        mPasswordEtx = (EditText) findViewById(R.id.input_password);

        initTitleBar();
    }

    public void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(EnterPriseLogin.this);
            }
        };
        mTitleBarView.setBackListener(listener);
        mTitleBarView.setTitle(getString(R.string.login_label));
        // 该项目Title下的NavigationBar返回按钮没有文字
        if (Project.isMeCity()) {
            mTitleBarView.setBackTitle("");
        }
    }

    protected void showProgressDialog() {
        // The dialog is indeterminate and cancelable. If the user dismisses it, the request still
        // runs and its result is still delivered, and hideProgressDialog then does nothing because
        // the dialog is no longer showing.
        mProgressDialog = ProgressDialog.show(mContext, null, getResources().getString(R.string.login_pd_message), true, true);
    }

    protected void hideProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void LunchMain() {

        Intent intent = WinCRMApp.getMainTabIntent(getApplicationContext());
        NaviEngine.doJumpForwardFinish(this, intent);

    }

    /**
     * Shared by every instance of this activity; LoginStateListener always posts to the handler
     * that was set most recently.
     */
    private static Handler sLoadingHandler;

    private static class LoadingHandler extends Handler {

        /**
         * Weak reference, so a pending message does not keep a finished activity reachable; if the
         * activity has been collected, the message is dropped.
         */
        private final WeakReference<EnterPriseLogin> mRefAcvt;

        public LoadingHandler(EnterPriseLogin acvt) {
            mRefAcvt = new WeakReference<EnterPriseLogin>(acvt);
        }

        @Override
        public void handleMessage(Message msg) {
            EnterPriseLogin acvt = mRefAcvt.get();
            if (acvt != null) {
                switch (msg.what) {
                    case LOGIN_FINISHED:
                        acvt.hideProgressDialog();
                        // Any nonzero error code is a failure: the listener's error text is shown
                        // and the user stays on this page. Zero opens the main screen.
                        if (msg.arg1 != 0) {
                            DialogUtils.showMsgDialog((String) msg.obj, acvt);
                        } else {
                            acvt.LunchMain();
                        }
                        break;
                }
            }
        }

    }

    private class LoginStateListener extends UserRequestListener {

        @Override
        public void onUserRequestResult(Response resp, String error, Object userObj) {
            // Only the error code and text are forwarded; the user object is not used here.
            Message m = sLoadingHandler.obtainMessage(LOGIN_FINISHED);
            m.arg1 = resp.mError;
            m.obj = error;
            sLoadingHandler.sendMessage(m);
        }
    }
}
