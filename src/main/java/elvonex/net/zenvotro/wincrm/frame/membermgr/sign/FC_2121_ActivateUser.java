/*
 * Runs the member activation screen: the user enters a phone number, optionally asks for an SMS
 * verification code, types that code and a password twice, then activates. One shared text watcher
 * re-checks all four fields on every edit and turns the two buttons and their hint texts on or
 * off. Both requests go through UserManager with inner listener objects, whose callbacks post a
 * Message to a Handler created in onCreate. The Handler dispatches on the message type to
 * onEndRequestVerifyCode or onEndActivate, which close the shared progress dialog and show a toast
 * or dialog. The activity result starts as RESULT_CANCELED and becomes RESULT_OK only when the
 * user confirms the success dialog.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 会员激活页面
 */
public class FC_2121_ActivateUser extends WinStatBaseActivity{
	/**
	 * Holds this activity so anonymous click listeners can reach it, since inside them this refers
	 * to the listener.
	 */
	private Activity mContext;
	
    /**
     * Message.what values telling the handler which request a result belongs to; they must stay
     * distinct.
     */
    private static final int ACTION_GET_VCODE = 1;
    private static final int ACTION_ACTIVATE = 2;
    
    /**
     * Intent extra keys read in onCreate to prefill the phone number and to choose whether the
     * verification code button is shown.
     */
    public static final String EXTRA_PHONENUMBER = "phonenumber";
    public static final String EXTRA_FLAG = "flag";
    //从短信过来的
    public static final int FLAG_FROM_SMS = 0;
    //从提示用户激活过来的
    public static final int FLAG_FROM_NETWORK = 1;
    
    private UserManager mUserMgr;
    //请求服务器
    private ProgressDialog mProgressDialog;
    /**
     * Built with the no-argument Handler constructor in onCreate, so it is tied to the UI thread's
     * looper and its messages run there.
     */
    private Handler mActivateHandler; 
    
    private Button mBtnRequestVerifyCode;
    private Button mBtnRequestActivate;
    private EditText mEdtPhoneNumber;
    private EditText mEdtVerifyCode;
    private EditText mEditPwd;
    private EditText mEditPwdagain;
    /**
     * Both listeners are created once in onCreate and have removeListener called on them in
     * onDestroy.
     */
    private ObtainSMSCodeListener mObtainSMSCodeListener;
    private AcitvateCounterUserListener mAcitvateCounterUserListener;
    private TextView mTvPhoneNumber;
    private TextView mTvcode;
    private TextView mTvPwd;
    private TextView mTvPwdagain;
    private ImageView backimage2;
    /**
     * mFcCode is fixed to this page's code, and mPFcCode comes from the "pfc" intent extra and may
     * be null; both go to setPageInfo.
     */
    private String mFcCode;
    private String mPFcCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The no-title feature is requested before setContentView, because Android rejects window
    	// features once content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvt_mmbr_fc_2121_user_layout);
        mContext = this;
        mUserMgr = UserManager.getUserManager(this);
        //初始化激活Handler
        mActivateHandler = new ActivateHanlder();
        mFcCode = "FC_2121";
        Intent iPfc = getIntent();
        if(iPfc != null){
	        mPFcCode = iPfc.getStringExtra("pfc");
        }
        setPageInfo(mFcCode, null,  mPFcCode);
        setPageDesp(getString(R.string.activate_tv_member_active));
        
        //初始化页面控件
        initTitleBar();
        backimage2 = (ImageView)findViewById(R.id.backimg2);
        // The back image is hidden only when the parameter is exactly "0"; a missing, empty or
        // other value leaves it visible.
        String ACTIVE_OFFLINE_MEMBER_flag = WinProperty.getInstance().getParameter("ACTIVE_OFFLINE_MEMBER");
        if(!TextUtils.isEmpty(ACTIVE_OFFLINE_MEMBER_flag)){
	        if(ACTIVE_OFFLINE_MEMBER_flag.equals("0")){
	        //隐藏后退按钮
	        	backimage2.setVisibility(View.GONE);
	        }
        }
        
        //手机号码输入框
        mEdtPhoneNumber = (EditText) findViewById(R.id.activate_tv_reg_phone);
        mTvPhoneNumber = (TextView) findViewById(R.id.activate_tv_reg_phone_valid);
        // The same watcher instance is attached to all four input fields, so an edit in any one
        // re-evaluates every field and both buttons.
        mEdtPhoneNumber.addTextChangedListener(activateTextWatcher);
        //校验码输入框
        mEdtVerifyCode = (EditText) findViewById(R.id.activate_edv_vcode);
        mEdtVerifyCode.addTextChangedListener(activateTextWatcher);
        mTvcode = (TextView)findViewById(R.id.activate_tv_get_vcode);
        //校验码获取按钮
        mBtnRequestVerifyCode = (Button) findViewById(R.id.activate_btn_get_vcode);
        mBtnRequestVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	WinStatUtils.AddClickEvent(mContext, "FC-2121-GetVerifyCode",
            			AppUtils.getStringByName(mContext, "FC-2121-GetVerifyCode"));
                //点击获取校验码，提示用户等待，开始请求服务器，一开始默认是获取不到验证码的
                onBeginRequestVerifyCode();
            }
        });
        // Stays disabled until the watcher sees a phone number that passes
        // UserAccountMatcher.isPhoneNum.
        mBtnRequestVerifyCode.setEnabled(false);
        //激活按钮
        mBtnRequestActivate = (Button) findViewById(R.id.activate_btn_active);
        mBtnRequestActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activate button's state does not depend on the phone number, so this enabled
                // check on the code button is what stops activation with an empty or invalid
                // phone; it still works when the code button is hidden, because setVisibility does
                // not change the enabled state.
                if (mBtnRequestVerifyCode.isEnabled()) {
                	//获取校验码按钮可用时才去激活
                	InputMethodSwitcher.hideInputMethod(mContext);
                	WinStatUtils.AddClickEvent(mContext, "FC-2121-Active",
                			AppUtils.getStringByName(mContext, "FC-2121-Active"));
                    // Shows a progress dialog that cannot be cancelled, then sends the trimmed
                    // phone, code and first password, with null as the third argument, to
                    // activeCounterUserBySMSCode; the watcher has already required the
                    // confirmation to match.
                    onBeginActivate();
                }
            }
        });
        mEditPwd =(EditText)findViewById(R.id.activate_edv_pwd);
        mTvPwd  =(TextView)findViewById(R.id.activate_edv_pwd_valid);
        mEditPwd.addTextChangedListener(activateTextWatcher);
        mEditPwdagain =(EditText)findViewById(R.id.activate_edv_pwd_again);
        mTvPwdagain = (TextView)findViewById(R.id.activate_edv_pwd_again_valid);
        mEditPwdagain.addTextChangedListener(activateTextWatcher);
        mBtnRequestActivate.setEnabled(false);
        //引擎请求监听
        mObtainSMSCodeListener = new ObtainSMSCodeListener();
        mAcitvateCounterUserListener =  new AcitvateCounterUserListener();


        Intent intent = getIntent();
        
        // Defaults to -1 when the extra is absent, which matches neither flag and keeps the code
        // button visible.
        int flag = intent.getIntExtra(EXTRA_FLAG, -1);
        String phoneNum = intent.getStringExtra(EXTRA_PHONENUMBER);
        
        //从短信或激活提示过来时隐藏获取校验码按钮
        if(flag == FLAG_FROM_SMS || flag == FLAG_FROM_NETWORK){
            mBtnRequestVerifyCode.setVisibility(View.GONE);
            
        }
        if(!TextUtils.isEmpty(phoneNum)){
        	// The watcher is already attached at this point, so a prefilled valid number runs
        	// afterTextChanged and enables the code button.
        	mEdtPhoneNumber.setText(phoneNum.trim());
        }
        
        // The default result for the caller; only the success dialog's button replaces it with
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    private void initTitleBar(){
        //顶部栏的返回按钮，设置跳转
        Button btnBack = (Button) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(mContext);
            }
        });
        btnBack.setVisibility(View.VISIBLE);
        
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.activate_tv_member_active));
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mObtainSMSCodeListener.removeListener();
        mAcitvateCounterUserListener.removeListener();
    }
    /**
       * 初始时将激活和获取校验码按钮禁用，改变输入框内容的时候会触发，根据输入情况
       * 进行控制，如果手机号码合法就放开获取校验码功能，如果手机和校验码同时都合
       * 法则放开激活功能。
     */
    protected ActivateTextWatcher activateTextWatcher = new ActivateTextWatcher();
    
    /**
     * afterTextChanged ignores which field changed and rebuilds all state from the current trimmed
     * texts of the four fields.
     */
    private class ActivateTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        	//会员手机号码
        	String counterphone = mEdtPhoneNumber.getText().toString().trim();
          	if("".equals(counterphone)){
        		//输入为空时获取校验码和激活按钮都无效,提示语为空
        		mTvPhoneNumber.setText("");
        		mBtnRequestVerifyCode.setEnabled(false);
        		mBtnRequestActivate.setEnabled(false);
        	}else{
           	//根据会员手机号码判断获取激活请求校验码按钮是否有效
        		//提示语内容-------------------------------------
	        	if(UserAccountMatcher.isPhoneNum(counterphone)){
	        		//手机号码信息合法;
	        		mTvPhoneNumber.setText("");
	        		// A valid phone number only enables the code button; the activate button is
	        		// decided further down.
	        		mBtnRequestVerifyCode.setEnabled(true);
	        	 }else{
		        	 //手机号码不合法会出现提示语
		        	 mTvPhoneNumber.setText(getString(R.string.active_not_valid_phone_number));
				     mBtnRequestVerifyCode.setEnabled(false);
				     mBtnRequestActivate.setEnabled(false);
	        	 }
        	}
//        	 根据会员手机号码、验证码、密码判断至激活按钮是否有效, 是否会出现提示语
	       	 //校验码提示输入语
			String vcode = mEdtVerifyCode.getText().toString().trim();
			//输入密码提示语---------------
		 	String pwd = mEditPwd.getText().toString().trim();
		 	String pwd2 = mEditPwdagain.getText().toString().trim();
		 	// The activate button is enabled first and then switched off by any failing check that
		 	// follows, so it ends enabled only when the code and both passwords pass. This runs
		 	// even after the phone branch disabled it.
		 	mBtnRequestActivate.setEnabled(true);
	        if("".equals(vcode)){
	        	//提示语为空,激活按钮无效,不出现提示
	        	mTvcode.setText("");
	        	mBtnRequestActivate.setEnabled(false);
	        }else if(!UserAccountMatcher.isVerifyCode(vcode)){
	        	//校验码输入非法,激活按钮无效，出现提示
		        mTvcode.setText(getString(R.string.active_pls_input_password));
		        mBtnRequestActivate.setEnabled(false);
	        }else{
	        	//校验码内容为合法
	        	//提示语清空
	        	mTvcode.setText("");
	        	// Becomes false when either password fails isPassword, which skips the mismatch
	        	// check so the format hint is not overwritten. Password checks run only when the
	        	// code is valid, so otherwise their hints keep their previous text.
	        	boolean isConsistencyTip =true;
	        	//输入密码是否合法
	        	if("".equals(pwd)){
		        	//未输入密码激活按钮无效，提示语为空
		        	mTvPwd.setText("");
		        	mBtnRequestActivate.setEnabled(false);
		        }else if(!UserAccountMatcher.isPassword(pwd)){
		        	//输入密码非法,出现提示语,激活按钮无效
		        	isConsistencyTip =false;
		        	mTvPwd.setText(getString(R.string.active_not_valid_password));
		        	mBtnRequestActivate.setEnabled(false);
		        }else{
		        	//输入密码是合法的
		        	mTvPwd.setText("");
		        }
	        	//输入密码的确认是否合法
		        if("".equals(pwd2)){
		        	//未输入密码激活按钮无效，提示语为空
		        	mTvPwdagain.setText("");
		        	mBtnRequestActivate.setEnabled(false);
		        }else if(!UserAccountMatcher.isPassword(pwd2)){
		        	//输入密码非法,出现提示语,激活按钮无效
		        	isConsistencyTip =false;
		        	mTvPwdagain.setText(getString(R.string.active_not_valid_password));
		        	mBtnRequestActivate.setEnabled(false);
		        }else{
		        	//输入密码是合法的
		        	mTvPwdagain.setText("");
		        }
		        //两个密码都合法且都不为空时检查是否一致
		        if(isConsistencyTip && !"".equals(pwd) && !"".equals(pwd2) && !pwd.equals(pwd2)){
		        	// Example: "abc123" and "abc124" both pass isPassword, differ, and disable
		        	// activation.
		        	mBtnRequestActivate.setEnabled(false);
	        		// The mismatch hint goes only under the field that has focus; if neither has
	        		// focus, the button is disabled with no hint.
	        		if(mEditPwd.isFocused()){
	        			mTvPwd.setText(getString(R.string.active_password_not_consistent));
	        		}
	        		if(mEditPwdagain.isFocused()){
	        			mTvPwdagain.setText(getString(R.string.active_password_not_consistent));
	        		}
		        }
	       }
        }
    }
    
    /**
     * 开始激活会员
     */
    private void onBeginActivate(){
        //提示用户，开始激活
        mProgressDialog = ProgressDialog.show(this,
                null, getString(R.string.active_pls_wait_active), true, false);
        
        //会员手机号码
        mUserMgr.activeCounterUserBySMSCode(mEdtPhoneNumber.getText().toString().trim(), mEdtVerifyCode.getText().toString().trim(), null,
        		mEditPwd.getText().toString().trim(),mAcitvateCounterUserListener);
    }
    
    /**
     * @param errCode 返回的错误码
     * @param msg 返回的错误消息
     */
    private void onEndActivate(int errCode,String msg){
    	// Runs on the UI thread through the handler; any exception while showing the dialogs is
    	// caught and printed, not thrown.
    	try{
    		 //关闭等待窗口
    		 if(mProgressDialog != null && mProgressDialog.isShowing()){
    			 mProgressDialog.dismiss();
    		 }
    		 
    		 //根据结果分别进行提示
    		 switch(errCode){
    		 
    		 // Error code 0 means success; every other code goes to the error dialog with the
    		 // server's message.
    		 case 0: //激活成功
    		 {
    			 //激活成功则提示用户，激活本用户成功
				 final WinCrmDialog dlg = new WinCrmDialog(this);
				 dlg.setMessage(getString(R.string.active_success));
				 dlg.setButtonOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 dlg.dismiss();
						 // RESULT_OK is set only here and before navigating back, so the caller
						 // sees success only after the user confirms the dialog.
						 mContext.setResult(Activity.RESULT_OK);
						 NaviEngine.doJumpBack(mContext);
					 }
				 });
			    	
				 dlg.show();
	    		 break;
			 }
    		 default:
    		 { //激活失败，提示用户，显示提示消息
    			// msg is the errorDesc the listener placed in the message's obj field.
    			showErrorMsgDialog(msg);
    			break;
    		 }
    	}
			
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    /**
     * @param msg 错误提示信息
     */
    private void showErrorMsgDialog(String msg){
    	// Error dialog with a single button that only closes it, leaving the form as it was so the
    	// user can retry.
    	final WinCrmDialog dialog = new WinCrmDialog(this, 1);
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
     * 点击获取效时马，显示一个对话框，请求服务器获取效验码
     */
    private void onBeginRequestVerifyCode(){
        //提示用户，开始获取校验码
        mProgressDialog = ProgressDialog.show(this,
                null, getString(R.string.active_pls_wait_get_smscode), true, false);
        // The progress dialog opened just above stays up until the handler delivers the result to
        // onEndRequestVerifyCode.
        mUserMgr.acquireCounterActivateSMSCode(mEdtPhoneNumber.getText().toString().trim(),
        		mObtainSMSCodeListener);
        
    }
    
    /**
     * @param errCode 返回的错误码
     * @param msg 返回的错误消息
     */
    private void onEndRequestVerifyCode(int errCode,String msg){
    	// Any error code other than 0 shows the same short failure toast, whatever the cause.
    	try{
    		 //关闭等待窗口
    		 if(mProgressDialog != null && mProgressDialog.isShowing()){
    			 mProgressDialog.dismiss();
    		 }
    		 Toast toast = null;
    		 //根据结果分别进行提示
    		 switch(errCode){
    		 
    		 case 0: //获取校验码成功
    		 {
    			toast = Toast.makeText(this, getString(R.string.active_get_smscode_success), Toast.LENGTH_SHORT);
    			break;
    		 }
    		 default:
    		 { 
    			//所有错误都提示用户获取校验码失败
    			toast = Toast.makeText(this, getString(R.string.active_get_smscode_failed), Toast.LENGTH_SHORT);
    			break;
    		 }
    		 }
    		// 提示用户
    		 if(toast != null){
    			 toast.show();
    		 }
    			
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        
    }
    /**
     * 内部监听器，获取SMS Code的引擎请求监听器
     */
    private class ObtainSMSCodeListener extends UserRequestListener {
        @Override
        public void onUserRequestResult(Response response, String errorDesc,Object data) {
        	// The result is passed through the handler so onEndRequestVerifyCode runs on the
        	// thread that created the handler in onCreate, the UI thread. The error code goes in
        	// arg1 and errorDesc in obj, which is then shown as the message text.
        	Message msg = mActivateHandler.obtainMessage(ACTION_GET_VCODE, response.mError, 0,errorDesc);
        	// Queues the message, so onEndRequestVerifyCode runs later on the UI thread and not
        	// inside this callback.
        	mActivateHandler.sendMessage(msg);
        	
        }
    }
    /**
     *内部类，激活用户的引擎请求监听器
     */
    private class AcitvateCounterUserListener extends UserRequestListener {
        @Override
        public void onUserRequestResult(Response response, String errorDesc,Object data) {
        	// Same hand-off for activation: the error code goes in arg1, and errorDesc in obj
        	// becomes the text passed to showErrorMsgDialog on failure.
        	Message msg = mActivateHandler.obtainMessage(ACTION_ACTIVATE, response.mError, 0,errorDesc);
        	// Queued like the code result and handled by onEndActivate on the UI thread.
        	mActivateHandler.sendMessage(msg);
        	
        }
    }
       
    /**
     *内部类，响应处理
     *
     */
    private class ActivateHanlder extends Handler{
    	 /**
    	  * Messages with any what value other than the two action codes pass through the switch
    	  * without effect.
    	  */
    	 @Override
    	 public void handleMessage(Message msg) {
    		 //根据消息类型分别处理
    		 switch(msg.what){
    		 case ACTION_GET_VCODE:
    		 {
    			 //响应获取校验码
    			 onEndRequestVerifyCode(msg.arg1, (String) msg.obj);
    			 break;
    		 }
    		 case ACTION_ACTIVATE:
    		 {
    			 // Gets the same arg1 and obj as the code result, for the activation request.
    			 onEndActivate(msg.arg1, (String) msg.obj);
    			 break;
    		 }
    		 }
        }
    }
    
}
