/*
 * Runs a login screen that checks a phone-or-email account and a password, then logs in through
 * UserManager. If no login URL is known yet, it first fetches navigation data. Results from the
 * navigation parser and the login request come back through listeners, which post messages to a
 * Handler that calls onEndNavi or onEndLogin. A successful login, or a registration that returns
 * RESULT_OK, sets RESULT_OK and jumps back. The parser listener is added under one request code in
 * onCreate and removed under that same code in onDestroy.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.property.WinProperty;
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

public class FC_2132_Login extends WinStatBaseActivity{
	public static final String TAG = FC_2132_Login.class.getSimpleName();
    	
    /**
     * Message "what" values for the handler: ACTION_NAVI carries a navigation result and
     * ACTION_LOGIN carries a login result.
     */
    private static final int ACTION_NAVI = 2;
    /**
     * Request code for the registration screen, matched in onActivityResult.
     */
    private static final int REQUEST_REGIEST = 10;
    private static final int ACTION_LOGIN = 1;
    
    /**
     * arg1 values inside an ACTION_NAVI message, telling onEndNavi whether the navigation fetch
     * succeeded.
     */
    private static final int ACTION_NAVI_OK = 0; 
    private static final int ACTION_NAVI_FAILED = 1;
    
    private Button mBtnLogin;
    public static final String ANONYMOUS_USERNAME = "anonymous";
    
    private NaviHelper mNaviHelper;
    private ParserManager mNaviParserManager;
    /**
     * Fetched once and used in three places: to add the parser listener, to issue the navigation
     * request, and to remove the listener, so all three must use the same value.
     */
    private int mNaviReqCode;
    private NaviParserListener mNaviParserListener;
    private Handler mNaviLoginHandler;
    
    private String mPFcCode;
    
    private EditText mEtEmailOrPhoneNum;
	private EditText mEtPassword;
	
    private Activity mContext;
	
	private UserManager mUserMgr;
	private LoginStateListener mListener;
	private Intent mIntent;
	
	private ProgressDialog mNaviDialog;
	private String mFcCode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is added, so this comes before
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_mmbr_fc_2132_loginnew_layout);
        mContext=FC_2132_Login.this;
        
        mListener = new LoginStateListener();
        mNaviHelper = NaviHelper.getInstance(this);
        mNaviParserManager = ParserManager.getInstance(this);

        mNaviReqCode = ParserManager.getReqCode();
        mNaviParserListener = new NaviParserListener();
        mNaviLoginHandler = new NaviLoginHandler(this);

        // The listener is registered here, before any click can start doActionNavi, so no
        // navigation result is missed.
        mNaviParserManager.addListener(mNaviReqCode, mNaviParserListener);
        mUserMgr = UserManager.getUserManager(mContext);
        mFcCode="FC_2132";
        Intent intent =getIntent();
        if(intent!=null)
        {
        	// The incoming "pfc" extra is passed as the third argument to setPageInfo. Each screen
        	// opened from here gets mFcCode as its own "pfc".
        	mPFcCode=intent.getStringExtra("pfc");
        }
        this.setPageInfo(mFcCode, null, mPFcCode);
        this.setPageDesp(getString(R.string.login_label));
        
        initTitleBar();
        
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.active_layout);      
        // Only the value "0" hides the activation entry. An empty or missing value, or any other
        // value, leaves it visible.
        String ACTIVE_OFFLINE_MEMBER_flag =WinProperty.getInstance().getParameter("ACTIVE_OFFLINE_MEMBER"); // 0 停用  1 启用  
        if(!TextUtils.isEmpty(ACTIVE_OFFLINE_MEMBER_flag) && ACTIVE_OFFLINE_MEMBER_flag.equals("0")){
        	rl.setVisibility(View.INVISIBLE);
        }
        rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WinStatUtils.AddClickEvent(mContext, "FC-2132-ActiveUser", AppUtils.getStringByName(mContext,"FC-2132-ActiveUser"));
				Intent intent=new Intent(mContext,FC_2121_ActivateUser.class);
				intent.putExtra("pfc", mFcCode);
				NaviEngine.doJumpForward(mContext, intent);
			}
		});
        
        TextView tv = (TextView) findViewById(R.id.login_tv_forget_password);
        tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WinStatUtils.AddClickEvent(mContext, "FC-2132-ForgetPwd", AppUtils.getStringByName(mContext,"FC-2132-ForgetPwd"));
				Intent intent=new Intent(mContext,FC_2142_ForgetPassword.class);
				intent.putExtra("pfc", mFcCode);
				NaviEngine.doJumpForward(mContext, intent);
			}
		});
        
        TextView tvReg = (TextView) findViewById(R.id.login_tv_register_note);
        tvReg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WinStatUtils.AddClickEvent(mContext, "FC-2132-Registe", AppUtils.getStringByName(mContext,"FC-2132-Registe"));
				// Picks the registration screen from REGISTRATION_MEMBER: "0" opens FC_2112, "1"
				// opens FC_2113, and any other value opens FC_2115. It is started for a result so
				// that onActivityResult can close this screen after a successful registration.
				String REGISTRATION_MEMBER =WinProperty.getInstance().getParameter("REGISTRATION_MEMBER");
				if(REGISTRATION_MEMBER.equals("0")){
					mIntent = new Intent(mContext, FC_2112_Registration.class);
				}else if(REGISTRATION_MEMBER.equals("1")){
					mIntent = new Intent(mContext, FC_2113_Registration.class);
				}else{
					mIntent = new Intent(mContext, FC_2115_Registration.class);
				}    
				                            	
				mIntent.putExtra("pfc", mFcCode);
				NaviEngine.doJumpForwardWithResult(mContext, mIntent, REQUEST_REGIEST);
				
			}
		});
        
        mBtnLogin = (Button) findViewById(R.id.login_btv_login);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The account and password format checks below run first. With no login URL,
				// navigation is then fetched, and onEndNavi starts the login with the field text.
				{
					String user = mEtEmailOrPhoneNum.getText().toString();
					String pwd = mEtPassword.getText().toString();
     				
					// The account passes if it matches either the phone or the email pattern. Both
					// failing, or a bad password, show the same hint, and nothing is sent.
					boolean isPhoneVaild = UserAccountMatcher.isPhoneNum(user);
					if(!isPhoneVaild){
						isPhoneVaild = UserAccountMatcher.iSEmail(user);
					}
					if(!isPhoneVaild){
						showLoginHintMessage(getString(R.string.login_invalid_userinfo));
						return;
					}
					
					boolean isPasswordVaild = UserAccountMatcher.isPassword(pwd);
					if(!isPasswordVaild){
						showLoginHintMessage(getString(R.string.login_invalid_userinfo));
						return;
					}
					
					InputMethodSwitcher.hideInputMethod(mContext);
					
					WinStatUtils.AddClickEvent(mContext, "FC-2132-Login", AppUtils.getStringByName(mContext,"FC-2132-Login"));
					
					if (mNaviHelper.getLoginUrl() == null) {
						doActionNavi();
					} else {
						onBeginLogin(user, pwd);
					}
				}
			}
		});
        
        // The fields are looked up after the login listener is set. This works because that
        // listener reads them only when clicked, after onCreate has finished.
        mEtEmailOrPhoneNum = (EditText) findViewById(R.id.phonenumeditext);
        mEtEmailOrPhoneNum.addTextChangedListener(loginTextWatcher);
        mEtPassword = (EditText) findViewById(R.id.passwordeditext);
        mEtPassword.addTextChangedListener(loginTextWatcher);
    }
    
    private void initTitleBar(){
    	Button btnBack = (Button)findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(mContext);				
			}
		});	
		btnBack.setVisibility(View.VISIBLE);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.login_label));
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Removes the parser listener with the request code it was added under. The login listener
    	// is also told to remove itself.
    	mNaviParserManager.removeListener(mNaviReqCode);
    	mListener.removeListener();
    }

    
    /**
     * The progress dialog is indeterminate and cancelable. User and password are trimmed here,
     * after being checked untrimmed, and the reply arrives through mListener as an ACTION_LOGIN
     * message.
     */
    private void onBeginLogin(String user, String pwd) {
    	mLoginprogressDialog = ProgressDialog.show(
    			mContext,
        		getResources().getText(R.string.login_pd_title), 
        		getResources().getText(R.string.login_pd_message), 
        		true, 
        		true);
		mUserMgr.Login(user.trim(), pwd.trim(), mListener);
    }
    
    ProgressDialog mLoginprogressDialog;
    /**
     * An errCode of 0 means success: it shows a toast, using the award text if UserManager reports
     * a first login, then sets RESULT_OK and jumps back. Any other code shows obj as the dialog
     * text, with the literal "failure" replaced by the localized failure message. Any exception in
     * this path is printed and swallowed.
     */
    public void onEndLogin(int errCode, Object obj) {
    	try {
    		if (mLoginprogressDialog != null && mLoginprogressDialog.isShowing()) {
    			mLoginprogressDialog.cancel();
    		}

    		switch (errCode) {
    		case 0:
    			boolean isFirst = mUserMgr.isFirstLogin();
    			String msg = mContext.getString(R.string.login_success_msg);
    			if (isFirst) 
    			{
    				msg = mContext.getString(R.string.login_success_msg_award);
    			}
    			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    			setResult(Activity.RESULT_OK);
    			NaviEngine.doJumpBack(mContext);
    			break;
    		default:
    			final WinCrmDialog dlg = new WinCrmDialog(mContext);
    			String message = (String)obj;
    			if ("failure".equals(obj)) {
    				message = mContext.getString(R.string.login_failed_msg);
    			}
    			dlg.setMessage(message);
    			dlg.setButtonOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					dlg.dismiss();
    				}
    			});
    			dlg.show();
    			break;
    		}
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Shows a wait dialog that a touch outside does not close, then requests the NAVI_ADDRESS
     * property through the parser manager under mNaviReqCode. The reply comes back to
     * NaviParserListener.
     */
    private void doActionNavi() {
    	mNaviDialog = new ProgressDialog(this);
    	mNaviDialog.setTitle(getApplicationInfo().labelRes);
    	mNaviDialog.setMessage(getString(R.string.waiting_promote));
    	mNaviDialog.setCanceledOnTouchOutside(false);
    	mNaviDialog.show();
    	mNaviParserManager.getInfo(
				mNaviReqCode, 
				-1, 
				WinProperty.getInstance().getParameter("NAVI_ADDRESS"),
				null, 
				false);
    }

    /**
     * On success, obj is the navigation text. It is saved through NaviHelper, and login then
     * starts with the fields' current text. On failure, obj is not used; a fixed network-error
     * dialog with one confirm button is shown instead.
     */
    public void onEndNavi(int arg1, Object obj) {
    	try {
    		if (mNaviDialog != null && mNaviDialog.isShowing()) {
    			mNaviDialog.dismiss();
    		}

    		switch (arg1) {
    		case ACTION_NAVI_OK:
    			String navi = (String) obj;
    			mNaviHelper.saveNaviModel(navi);
    			onBeginLogin(mEtEmailOrPhoneNum.getText().toString(), mEtPassword.getText().toString());
    			break;
    		case ACTION_NAVI_FAILED:
    			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    			builder.setIcon(R.drawable.ic_launcher)
    			.setTitle(R.string.error_promote)
    			.setMessage(R.string.network_failure_promote);
    			builder.setPositiveButton(getString(R.string.confirm_promote), new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			});
    			final AlertDialog quitDialog = builder.create();
    			quitDialog.show();
    			break;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a RESULT_OK from the registration screen closes the login screen, and it passes
    	// RESULT_OK on to the caller. Any other result leaves the user on this screen.
    	if (REQUEST_REGIEST == requestCode
    			&& resultCode == RESULT_OK
    			) {
    		setResult(RESULT_OK);
    		NaviEngine.doJumpBack(mContext);
    	}
    };

    /**
     * Shows msg in a WinCrmDialog whose single button only dismisses it. The login checks use it
     * for invalid input.
     */
    public void showLoginHintMessage(String msg){
   	 final WinCrmDialog dialog = new WinCrmDialog(this,1);
        dialog.setMessage(msg);        
        dialog.setButtonOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
   }
   
    /**
     * Hands the login reply to the handler as an ACTION_LOGIN message: response.mError goes in
     * arg1 and msg in obj. Because of this, onEndLogin runs on the handler's thread rather than
     * the callback's thread.
     */
    private class LoginStateListener extends UserRequestListener {

		@Override
		public void onUserRequestResult(Response response, String msg, Object result) {
			Message message = mNaviLoginHandler.obtainMessage(ACTION_LOGIN, response.mError, 0, msg);
			mNaviLoginHandler.sendMessage(message);
		}
    }
    
    private class NaviParserListener implements IParserListener {

		@Override
		public void onResult(int type, int reqCode, Response response, String message) {
			switch (type) {
			// Only result type -1 is handled. A null message counts as success and passes
			// response.mContent; a non-null message counts as failure and passes the message.
			case -1:
				if (message == null) {
					mNaviLoginHandler.sendMessage(mNaviLoginHandler.obtainMessage(ACTION_NAVI, ACTION_NAVI_OK, 0, response.mContent));
					Log.d(TAG, "we sync the navi is: " + response.mContent);
				} else {
					mNaviLoginHandler.sendMessage(mNaviLoginHandler.obtainMessage(ACTION_NAVI, ACTION_NAVI_FAILED, 0, message));
				}
				break;
			default:
				break;
			}
		}
    }
    
    /**
     * Holds the activity through a WeakReference and sends each message to onEndLogin or onEndNavi
     * by its "what" value, passing arg1 and obj through unchanged. Created in onCreate, it is
     * bound to the main thread's looper.
     */
    private class NaviLoginHandler extends Handler {
    	private WeakReference<FC_2132_Login> mOwner;
    	
    	public NaviLoginHandler(FC_2132_Login activity){
    		mOwner = new WeakReference<FC_2132_Login>(activity);
    	}
    	
		@Override
		public void handleMessage(Message msg) {
			final FC_2132_Login acvt = mOwner.get();
			switch (msg.what) {
			case ACTION_LOGIN:
				acvt.onEndLogin(msg.arg1, msg.obj);
				break;
			case ACTION_NAVI:
				acvt.onEndNavi(msg.arg1, msg.obj);
				break;
			}
		}
    }
    
	/**
	 * All three callbacks are empty, so typing in either field has no effect beyond the text
	 * itself.
	 */
	private class LoginTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
    
    /**
     * Initialized with the instance, so it already exists when onCreate attaches it to both
     * fields.
     */
    protected LoginTextWatcher loginTextWatcher = new LoginTextWatcher();
}
