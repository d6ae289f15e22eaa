/*
 * Shows the login form and keeps the phone number, the password and the two checkbox choices in a
 * SerialMap opened on the "login" database and "settings" table. Each resume refills the form from
 * that map. It then either jumps straight to the main page when offline with a logged-in user, or
 * logs in automatically when auto login is stored. A login disables the button, calls
 * UserManager.LoginEnterprise with the type taken from the intent, and handles the result in
 * onLoginResult. On success it sends a WinProtocol104 request built from the stored credentials
 * and opens the main page.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.utils.TaskUtil;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbase.utils.sql.SerialMap;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol104;
import elvonex.net.zenvotro.wincrm.component.usermgr.ProtocalRequestListener;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;

public class LoginActivity extends WinStatBaseActivity
{

    public final static String LOGIN_DB = "login";
    public final static String LOGIN_TABLE_SETTING = "settings";

    /**
     * Intent extra key read in onCreate for the login type; the keys below name entries stored in
     * map.
     */
    public final static String LOGINTYPE = "logintype";
    public final static String PHONE = "phone";
    public final static String PWD = "pwd";

    public final static String REG_PWD = "reg_pwd";
    public final static String AUTO_LOGIN = "auto_login";

    private SerialMap map;

    private CheckBox regPwd;
    private CheckBox autoLogin;
    private Button loginBtn;

    private ProgressDialog mProgressDialog;

    /**
     * Passed to LoginEnterprise; stays 4 when the intent has no LOGINTYPE extra.
     */
    private int mLoginType = 4;

    protected void onCreate(Bundle b)
    {
        super.onCreate(b);
        setContentView(R.layout.acvt_login);

        Intent data = getIntent();
        if (data != null)
        {
            mLoginType = data.getIntExtra(LOGINTYPE, 4);
        }
        // Closed in onDestroy; the click listeners, fillAndAutoLogin, save and loadUserInfo all
        // read or write it while the activity lives.
        map = new SerialMap(this,LOGIN_DB,LOGIN_TABLE_SETTING);
        regPwd = (CheckBox) findViewById(R.id.login_reg_pwd);
        autoLogin = (CheckBox) findViewById(R.id.login_auto);
        loginBtn = (Button) findViewById(R.id.login_btn);

        loginBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // save runs first so the stored phone, password and flags match what is submitted,
                // since loadUserInfo later reads the credentials back from map rather than from
                // the form.
                save();
                login();
            }
        });


        regPwd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Unchecking drops the stored password at once and clears auto login, because
                // fillAndAutoLogin only auto-logs in with a non-empty stored password.
                if (!regPwd.isChecked())
                {
                    map.remove(PWD);
                    autoLogin.setChecked(false);
                }
            }
        });
        autoLogin.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                 // Checking auto login forces remember-password on; unchecking removes only the
                 // AUTO_LOGIN entry, and the full state is written on the next login click.
                 if(autoLogin.isChecked())
                 {
                     regPwd.setChecked(true);
                 }
                 else
                 {
                     map.remove(AUTO_LOGIN);
                 }
            }
        });

        setOnClickListener(R.id.login_forget_pwd, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onForgetPwd();

            }
        });

        initTitleBar();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so coming back to this screen with auto login stored starts
        // another login attempt.
        fillAndAutoLogin();
    }

    private void onForgetPwd()
    {
        Intent i = new Intent(this,FC_2142_ForgetPassword.class);
        NaviEngine.doJumpForward(this, i);
    }

    @Override
    protected void onDestroy()
    {
        map.close();
        super.onDestroy();
    }

    private void initTitleBar()
    {
        TitleBarView titlebar = (TitleBarView) findViewById(R.id.title_bar);
        titlebar.setTitle(getString(R.string.login));
        titlebar.setBackBtnVisiable(View.GONE);
    }

    private void fillAndAutoLogin()
    {
        // First-run defaults are an empty phone and password, remember-password on and auto login
        // off.
        String phone = map.get(PHONE, "");
        setText(R.id.login_id, phone);

        String pwd = map.get(PWD, "");
        setText(R.id.login_pwd, pwd);

        boolean regpwd = map.getBool(REG_PWD, true);
        regPwd.setChecked(regpwd);

        boolean auto_login = map.getBool(AUTO_LOGIN,false);
        autoLogin.setChecked(auto_login);

        // Offline with a remembered, logged-in account: go straight to the main page
        if (!NetworkUtils.isNetworkConnected(this) && UserManager.getUserManager(this).isLogin() && regpwd
                && Utils.notEmpty(phone) && Utils.notEmpty(pwd))
        {
            // Makes no network call; if offline but UserManager is not logged in, the else branch
            // can still call login() when auto_login is true and both fields are filled.
            LunchMain();
        }
        else if (auto_login && Utils.notEmpty(phone) && Utils.notEmpty(pwd))
        {
            // login reads the phone and password from the views just filled above.
            login();
        }
    }

    private void save()
    {
        String phone = getViewText(R.id.login_id).toString();
        String pwd = getViewText(R.id.login_pwd).toString();
        map.put(PHONE, phone);
        boolean reg = regPwd.isChecked();
        if (reg)
            map.put(PWD, pwd);
        else
            map.remove(PWD);
        map.putBool(REG_PWD, reg);
        // Auto login is stored true only together with remember-password, so a stored true flag
        // always comes with a stored PWD entry.
        map.putBool(AUTO_LOGIN,reg && autoLogin.isChecked());
    }

    private void login()
    {
        // Stays disabled until onLoginResult runs, which blocks a second submit while a request is
        // pending.
        loginBtn.setEnabled(false);
        showProgressDialog();
        String user = getViewText(R.id.login_id).toString();
        String pwd = getViewText(R.id.login_pwd).toString();

        LOG.d("user, type: ", user, mLoginType);

        UserManager.getUserManager(this).LoginEnterprise(user, pwd, new UserRequestListener()
        {

            @Override
            public void onUserRequestResult(Response response, final String msg, Object result)
            {
                // An error code of 0 counts as success; onLoginResult touches the dialog and
                // views, so it is run through TaskUtil.fore rather than directly inside this
                // callback.
                final int code = response.mError;
                TaskUtil.fore(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        onLoginResult(code == 0, msg);

                    }
                });
            }
        }, mLoginType);
    }

    /**
     * Builds a WinProtocol104 from the stored password and phone, links one
     * ProtocalRequestListener both to the caller's listener and to the protocol as its callback,
     * then sends the request.
     */
    public void loadUserInfo(UserRequestListener requestListener)
    {
        String customid = map.get(PHONE);
        String password = map.get(PWD);

        WinProtocol104 protocal = new WinProtocol104(this, password, customid);

        ProtocalRequestListener listener = new ProtocalRequestListener(protocal, requestListener, this);

        requestListener.setProtocalListener(listener);

        protocal.setCallback(listener);
        protocal.sendRequest(true);
    }

    private void onLoginResult(boolean success, String msg)
    {
        hideProgressDialog();
        loginBtn.setEnabled(true);
        if (success)
        {
            // The listener ignores the reply, and LunchMain runs right away without waiting for
            // it.
            loadUserInfo(new UserRequestListener()
                         {
                             @Override
                             public void onUserRequestResult(Response response,
                                     String description, Object resultObject) {

                             }
                         }
            );

            LunchMain();
        }
        else
        {
            DialogUtils.showMsgDialog(msg, LoginActivity.this);
        }
    }

    public void LunchMain()
    {
        Intent i = WinCRMApp.getMainTabIntent(getApplicationContext());
        // Finishes this activity while opening the main tab, then broadcasts a show-page request
        // with page index 0 under the same key as the action.
        NaviEngine.doJumpForwardFinish(this, i);
        Intent intent = new Intent("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE");
        intent.putExtra("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE", 0);
        sendBroadcast(intent);
    }

    protected void showProgressDialog()
    {
        // Indeterminate and cancelable; cancelling hides the dialog but leaves the login button
        // disabled until the result arrives.
        mProgressDialog = ProgressDialog.show(this,
                null,
                getResources().getString(R.string.login_pd_message),
                true,
                true);
    }

    protected void hideProgressDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

}
