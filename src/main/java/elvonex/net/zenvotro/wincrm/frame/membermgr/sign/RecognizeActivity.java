/*
 * Lets a logged-in user submit a member number, phone, email and user name to
 * UserManager.recognizeCounterMember and reports the outcome with a toast. Each resume prefills
 * the phone from the loaded UserInfo, or disables the button when none is loaded. The result
 * travels from RecognizeListener through a Handler message into onEndRecognize, which dismisses
 * the progress dialog and picks the toast text. One listener instance is shared by all requests
 * and removed in onDestroy.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.ProgressDialog;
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

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserRequestListener;

public class RecognizeActivity extends WinStatBaseActivity
{
    /**
     * Used as the message's what value; the handler does not check it.
     */
    private static final int ACTION_RECOGNIZE = 1;
    /**
     * Attached to all four fields, but its methods are empty, so typing triggers nothing.
     */
    private RecognizeTextWatcher mRecognizeTextWather = new RecognizeTextWatcher();
    private Activity mContext;
    private UserManager mUserMgr;

    private EditText mRecognizePhoneNumber;
    private EditText mRecognizeMemberNumber;
    private EditText mRecognizeEmail;
    private EditText mRecognizeUserName;
    private Button mRecognizeButton;
    private ProgressDialog mRecognizeProgressDialog;
    private Handler mRecognizeHandler;
    private RecognizeListener mRecognizeListener;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_prod_recognize_member_layout);
        initTitleBar();

        mContext = this;
        
        mRecognizeButton = (Button)findViewById(R.id.activate_btv_recognize);
        mRecognizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                onBeginRecognize();
            }
            
        });
        
        mRecognizePhoneNumber = (EditText)findViewById(R.id.activate_edv_phonenum);
        mRecognizePhoneNumber.addTextChangedListener(mRecognizeTextWather);
        mRecognizeEmail = (EditText)findViewById(R.id.activate_edv_email);
        mRecognizeEmail.addTextChangedListener(mRecognizeTextWather);
        mRecognizeMemberNumber = (EditText)findViewById(R.id.activate_edv_input_pwd);
        mRecognizeMemberNumber.addTextChangedListener(mRecognizeTextWather);  
        mRecognizeUserName = (EditText) findViewById(R.id.activate_edv_user_name);
        mRecognizeUserName.addTextChangedListener(mRecognizeTextWather);
        // Created with no arguments during onCreate, so it is bound to the main thread's looper
        // and onEndRecognize runs there.
        mRecognizeHandler = new RecongnizeHandler();

        mUserMgr = UserManager.getUserManager(this);
        mRecognizeListener = new RecognizeListener();
    }

    private void initTitleBar()
    {
        Button btnBack = (Button)findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NaviEngine.doJumpBack(mContext);                
            }           
        });
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(getResources().getString(R.string.activate_btv_recognize));
    }
    
    public void onResume()
    {
        super.onResume();
        // Checked on every resume, so the button becomes enabled once user info has been loaded
        // elsewhere.
        UserInfo userInfo = mUserMgr.getUserInfo();
        if (null == userInfo) {
            Toast.makeText(mContext, R.string.login_not_loaded, Toast.LENGTH_SHORT).show();
            mRecognizeButton.setEnabled(false);
        }
        else {
            // Overwrites any phone number typed earlier each time the screen resumes.
            mRecognizePhoneNumber.setText(userInfo.getMobileNum());
            mRecognizeButton.setEnabled(true);
        }
    }
    
    
    protected void onBeginRecognize() 
    {
        // The three-argument show makes the dialog non-cancelable, so it stays until
        // onEndRecognize dismisses it.
        mRecognizeProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.discriminating));
        
        // The member number comes from the activate_edv_input_pwd field; all four values are
        // trimmed before sending.
        mUserMgr.recognizeCounterMember(mRecognizeMemberNumber.getText().toString().trim(),
                                        mRecognizePhoneNumber.getText().toString().trim(),
                                        mRecognizeEmail.getText().toString().trim(),
                                        mRecognizeUserName.getText().toString().trim(),
                                        mRecognizeListener);
    }
    
    protected void onEndRecognize(int errCode, String desc) 
    {
        if (mRecognizeProgressDialog != null && mRecognizeProgressDialog.isShowing()) 
        {
            mRecognizeProgressDialog.dismiss();
        }
        
        Toast toast = null;
        // Only 0 shows the success toast; any other code, such as -1 or 5, shows the same failure
        // toast.
        switch (errCode)
        {
        case 0:
            toast = Toast.makeText(mContext, R.string.discriminate_succ, Toast.LENGTH_SHORT);
            break;
        default:
            toast = Toast.makeText(mContext, R.string.discriminate_fail, Toast.LENGTH_SHORT);
            break;
        }
        if (toast != null) {
            toast.show();
        }
    }


    public void onDestroy()
    {
        super.onDestroy();
        mRecognizeListener.removeListener();
    }
    
    
    private class RecognizeTextWatcher implements TextWatcher {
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
            
        }
    }
    
    /**
     * Packs the result into a message with arg1 set to response.mError and obj set to desc, moving
     * handling onto the handler's thread.
     */
    private class RecognizeListener extends UserRequestListener {
        @Override
        public void onUserRequestResult(Response response, String desc,
                Object obj) {
            Message msg = mRecognizeHandler.obtainMessage(ACTION_RECOGNIZE, response.mError, 0, desc);
            mRecognizeHandler.sendMessage(msg);
        }
        
    }

    private class RecongnizeHandler extends Handler {
        public void handleMessage(Message msg) {
            // Treats every message as a recognize result, reading arg1 as the error code and obj
            // as the description.
            onEndRecognize(msg.arg1, (String) msg.obj);
        }
    }
      
}
