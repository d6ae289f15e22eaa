/*
 * Registration screen with two paths chosen by SIM state. With a ready SIM, the button sends a
 * fixed text to the SMS server number from NaviHelper. The sent and delivered broadcasts reach the
 * two static receivers, which on success store the message in the sent box through UpdateHandler
 * and move on to FC_2132_Login. Without a SIM, RegisterTextWatcher checks a typed phone number,
 * the button sends WinProtocol110, and a "success" msg opens FC_2121_ActivateUser, whose OK result
 * is passed back. The receivers and static helpers read static fields set in onCreate and
 * sendSmsMessage, so those must have run first.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.WinStatBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.WinProtocol110;
import elvonex.net.zenvotro.wincrm.component.utils.InputMethodSwitcher;
import elvonex.net.zenvotro.wincrm.component.utils.UserAccountMatcher;

/**
 * 用户注册获取验证码
 */
public class FC_2112_Registration extends WinStatBaseActivity {
	public static final String TAG = FC_2112_Registration.class.getSimpleName();
	/**
	 * Passed to doJumpForwardWithResult and matched again in onActivityResult; both sides must use
	 * this same value.
	 */
	public static final int REQUEST_CODE_ACITIVE = 1;
	public static final int GET_TYPE_REGISTER = 103;
	public static final int GET_TYPE_VERIFYCODE = 102;
	public static final int GET_TYPE_ACTIVATE = 104;

	private EditText mEtPhoneNum;
	private WinProtocolBase mProcolbase;
	/**
	 * Static so that ToActivateActivity and the static receivers can reach the current screen; it
	 * is reassigned on every onCreate.
	 */
	private static Activity mContext;
	/**
	 * Holds the msg value from the latest parseJson call, or null.
	 */
	private String mErrorCode; 
	private Button mBtnRegister;
	/**
	 * Taken from the "pfc" extra; it stays null when the extra is absent.
	 */
	private String mPFcCode;
	private String mFcCode;
	private static final String ACTION_SEND_EVENT = "elvonex.net.zenvotro.wincrm.ACTION_SEND_EVENT";
	private static final String ACTION_DELIVER_EVENT = "elvonex.net.zenvotro.wincrm.ACTION_DELIVER_EVENT"; 
	private TextView mTvPhoneNum;
	/**
	 * Created in onCreate on the UI thread, so handleMessage, and with it the sent-box insert,
	 * runs on that thread.
	 */
	private static UpdateHandler mUpdateHandler;
	/**
	 * mSendAddress and mSendMessage keep the last sent SMS so UpdateHandler can save it once the
	 * send is reported successful.
	 */
	private static String mSendAddress;
	private static String mSendMessage;
	private static int MESSAGE_SEND_SUCCESS = 1;
	/**
	 * Static so that SmsDeliverStatusReceiver can dismiss the dialog shown by the activity.
	 */
	protected static ProgressDialog mProgressDialog;
	/**
	 * Attached to the phone field only on the no-SIM path in initContentView.
	 */
	private RegisterTextWatcher textWatcher = new RegisterTextWatcher();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acvt_mmbr_fc_2112_register_simcard_layout);
		mContext = this;
		mFcCode = "FC_2112";
		mUpdateHandler = new UpdateHandler();
		Intent i = getIntent();
		if(i != null) {
			mPFcCode = i.getStringExtra("pfc");
		}
		setPageInfo(mFcCode, null, mPFcCode);
		setPageDesp(getString(R.string.login_btv_register));
		initTitleBar();
		// Both views must be found before initContentView, which hides the field or disables the
		// button depending on SIM state.
		mEtPhoneNum = (EditText) findViewById(R.id.activate_edv_phonenum);
		mBtnRegister = (Button) findViewById(R.id.mBtnRegister);
		initContentView();
		mBtnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SIM state is read again at click time rather than cached, so the path taken
				// follows the current state.
				if (isSIMCardReady()) {
					String telNum = NaviHelper.getInstance(mContext).getSmsServer();
					String strMessage = mContext.getResources()
							.getString(R.string.sms_content);
					sendSmsMessage(telNum,strMessage);
					showProgressDialog();
				} else {
					showProgressDialog();
					final String phone = mEtPhoneNum.getText().toString();
					mProcolbase = new WinProtocol110(mContext,phone);
					mProcolbase.sendRequest(false);
					mProcolbase.setCallback(new WinProtocolBase.onResultCallback(){
						@Override
						public void onProtocolResult(int type, Response res,
								String info) {
							// Only the exact msg value "success" moves on to activation, with
							// FLAG_FROM_NETWORK.
							if ("success".equals(parseJson(res.mContent))) {
								hideProgressDialog();
								ToActivateActivity(FC_2121_ActivateUser.FLAG_FROM_NETWORK, phone);
							} else {
								hideProgressDialog();
								Toast.makeText(mContext, "please sent message again", Toast.LENGTH_SHORT).show();
							}
						}
						
					}); 
				}
			}
		});
		// Default result, so leaving early reports cancel; onActivityResult replaces it with
		// RESULT_OK after activation succeeds.
		setResult(Activity.RESULT_CANCELED);
	}
	/**
	 * Returns the msg field of the reply. If the content is not valid JSON or has no msg, it
	 * returns null.
	 */
	public String parseJson(String contentResult) {
		// Reset first so a reply without msg returns null rather than the previous value; for
		// example, {"msg":"success"} gives "success" and {"code":0} gives null.
		mErrorCode = null;
		try {
			JSONObject jsonobj = new JSONObject(contentResult);
			if (jsonobj.has("msg")) {
				mErrorCode = jsonobj.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mErrorCode;
	} 
	
	/**
	 * divideMessage splits text too long for one SMS into parts. Each part is sent with the same
	 * two PendingIntents, so a two-part message yields two sent and two delivery broadcasts.
	 */
	private void sendSmsMessage(String address, String message) {
		mSendAddress = address;
		mSendMessage = message;
		InputMethodSwitcher.hideInputMethod(mContext);
		SmsManager smsMgr = SmsManager.getDefault();
		Intent sent = new Intent();
		sent.setAction(ACTION_SEND_EVENT);
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, sent, 0);
		Intent delivery = new Intent();
		delivery.setAction(ACTION_DELIVER_EVENT);
		PendingIntent deliveryIntent = PendingIntent.getBroadcast(this, 0, delivery, 0);
		ArrayList<String> list = smsMgr.divideMessage(message);
		for(String text : list) {
			smsMgr.sendTextMessage(address, null, text, sentIntent, deliveryIntent);	
		}	
	}

	/**
	 * Writes a read=0, type=2 row stamped with the current time to the sent box provider; any
	 * exception from the insert is printed and ignored.
	 */
	public void saveSmsMessage(String address, String message) {
		
		ContentValues cv = new ContentValues();
		try{
			cv.put("date", System.currentTimeMillis());
			cv.put("read", 0);
			cv.put("type", 2);     //type = 2 为已发送消息
			cv.put("address", address);
			cv.put("body", message);
			getContentResolver().insert(Uri.parse("content://sms/sent"), cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any message it receives, whatever its what value, saves the last address and text.
	 */
	public class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			saveSmsMessage(mSendAddress, mSendMessage);
		}	
	}
	/**
	 * Handles only ACTION_SEND_EVENT. RESULT_OK shows a toast and posts to the handler, generic
	 * failure only shows a toast, and other result codes are ignored.
	 */
	public static class SmsSendStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_SEND_EVENT.equals(intent.getAction())) {	
				switch(getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(context, "SMS send  success", Toast.LENGTH_SHORT).show();
					mUpdateHandler.sendEmptyMessage(MESSAGE_SEND_SUCCESS);	
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context, "SMS send  failed", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
	/**
	 * The dialog is dismissed before the result is checked, so it closes on failure too; RESULT_OK
	 * jumps to login and finishes mContext.
	 */
	public static class SmsDeliverStatusReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_DELIVER_EVENT.equals(intent.getAction())) {
				mProgressDialog.dismiss();
				switch(getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(context, "SMS delivery  success", Toast.LENGTH_SHORT).show();
					Intent goTologin = new Intent(mContext, FC_2132_Login.class);
					NaviEngine.doJumpForwardFinish(mContext, goTologin);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(context, "SMS delivery  failed", Toast.LENGTH_SHORT).show();
					break;
				}
		    }
		}
	}
	/**
	 * True only for SIM_STATE_READY; absent, locked or unknown states all take the network path.
	 */
	private boolean isSIMCardReady() {
		boolean flagSIM = false;
		getSystemService(Context.TELEPHONY_SERVICE);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int simstate = tm.getSimState();
		if(simstate == TelephonyManager.SIM_STATE_READY) {
			flagSIM = true;		
		}
		return flagSIM;
	}
	
	/**
	 * Enables the button only when the field is non-empty and passes
	 * UserAccountMatcher.isPhoneNum; an empty field clears the error text instead of showing it.
	 */
	private class RegisterTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String phoneNum = mEtPhoneNum.getText().toString();
			if(TextUtils.isEmpty(phoneNum)) {
				mTvPhoneNum.setText("");
				mBtnRegister.setEnabled(false);
			} else {
				if(!UserAccountMatcher.isPhoneNum(phoneNum)) {
					mTvPhoneNum.setText(getString(R.string.register_mobile_num_err));
					mBtnRegister.setEnabled(false);
				} else {
					mTvPhoneNum.setText("");
					mBtnRegister.setEnabled(true);
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}	
	}
	/**
	 * INVISIBLE hides the phone field on the SIM path but keeps its layout space. mTvPhoneNum is
	 * looked up only on the no-SIM path, which is also the only path that attaches the watcher
	 * using it.
	 */
	private void initContentView() {
		if(isSIMCardReady()) {
			mEtPhoneNum.setVisibility(View.INVISIBLE);
		} else {
			mBtnRegister.setEnabled(false);
			mEtPhoneNum.addTextChangedListener(textWatcher);
			mTvPhoneNum = (TextView) findViewById(R.id.activate_edv_phonenum_valid);
			Log.i(TAG, "no sim card");
		}
	}
	/**
	 * Back goes through NaviEngine.doJumpBack on mContext, and the title reuses the register
	 * string.
	 */
	private void initTitleBar() {
		Button btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviEngine.doJumpBack(mContext);
			}
		});
		btnBack.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.login_btv_register));	
	}
	
	/**
	 * Static, so it relies on mContext from onCreate; the receiving screen reads the "flag" and
	 * "phonenumber" extras.
	 */
	public static void ToActivateActivity(int flag,String phonenumber) {
		Intent aIntent = new Intent(mContext, FC_2121_ActivateUser.class);
		aIntent.putExtra("flag",flag);
		aIntent.putExtra("phonenumber",phonenumber);
		NaviEngine.doJumpForwardWithResult(mContext, aIntent, REQUEST_CODE_ACITIVE);
	}

	/**
	 * Only an OK result for REQUEST_CODE_ACITIVE closes this screen with RESULT_OK; any other
	 * result leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == REQUEST_CODE_ACITIVE && resultCode == RESULT_OK) {
			setResult(Activity.RESULT_OK);
			NaviEngine.doJumpBack(mContext);
		}
	}
	/**
	 * Indeterminate and cancelable by the user; the new dialog is stored in the static field for
	 * later dismissal.
	 */
	public void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.start_activity_waiting), true, true);
	}
	/**
	 * Does nothing when no dialog exists or it is already closed.
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
