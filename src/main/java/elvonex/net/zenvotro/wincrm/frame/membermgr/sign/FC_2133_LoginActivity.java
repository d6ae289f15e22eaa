/*
 * SMS activation screen: it builds an activation text from the phone number, a code derived from
 * the device IMEI and the city code, and sends it to the server's SMS number. A broadcast receiver
 * registered in onCreate listens for the "sent" result. On RESULT_OK it stores the activation flag
 * and phone number and opens the main tab screen. onCreate also starts an anonymous login and, if
 * the activation flag is already stored, jumps to the main screen at once.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.sign;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;

import net.zenvotro.winbase.anonymous.Anonymous;
import net.zenvotro.winbase.mobileinfo.HardwareInfo;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.stat.WinStatBaseActivity;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.utils.KeyCodeHelper;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.utils.InputMethodSwitcher;
import elvonex.net.zenvotro.wincrm.component.utils.SharedPreferenceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.UserAccountMatcher;

/**
 * 
 * @Description: 短信激活
 */
public class FC_2133_LoginActivity extends WinStatBaseActivity implements
		View.OnClickListener, Anonymous.IAnonymousListener {

	/**
	 * Static, so it is shared by every instance; hideProgressDialog null-checks it because the
	 * receiver may fire before any dialog was shown.
	 */
	private static ProgressDialog mProgressDialog;
	private Activity mActivity;
	private EditText phone_num;
	private Button ButtonDefault;
	/**
	 * Registered in onCreate and unregistered in onDestroy; these must stay paired, since
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private SmsSendStatusReceiver receiver = new SmsSendStatusReceiver(); // 短信发送状态的广播接收器
	private String code; // 由IMEI生成的设备激活码
	private String phone; // 激活手机号码
	private static final String ACTION_SEND_EVENT = "elvonex.net.zenvotro.wincrm.SEND_SMS_EVENT"; // 短信发送事件
	private static final String ACTION_DELIVER_EVENT = "elvonex.net.zenvotro.wincrm.SMS_ACTION_DELIVER_EVENT"; // 短信送达事件
	private String PHONENUMBER = "phonenumber"; // 保存激活手机号码使用的键

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvt_mmbr_fc_2133_registeruser);

		mActivity = this;

		findViewById();
		setPageInfo("FC_SMSActivation", null, null,
				getString(R.string.SMS_activation));

		HardwareInfo mobileInfo = new HardwareInfo(mActivity);
		// Computed once per screen creation and embedded in every activation text.
		code = KeyCodeHelper.toActiveKeyForAndroid(mobileInfo.getIMEI());

		setViewClickListener();

		// 注册短信发送接收者
		registerReceiver(receiver, new IntentFilter(ACTION_SEND_EVENT));
		// 匿名登录
		Anonymous anonymous = new Anonymous(this, this);
		anonymous.anonymousLogin();

		// 判断如果手机已经激活,则启动主界面
		judgeIfAutoToMain();

	}

	/**
	 * 初始化界面
	 */
	private void findViewById() {
		phone_num = (EditText) findViewById(R.id.phone_num);
		ButtonDefault = (Button) findViewById(R.id.defaultcall);
		ButtonDefault.setOnClickListener(this);
	}

	/**
	 * 设置监听器
	 */
	private void setViewClickListener() {
		findViewById(R.id.activation).setOnClickListener(this);
	}

	/**
	 * 判断手机是否已经激活，已激活则进入主界面
	 */
	private void judgeIfAutoToMain() {
		// 存储是否激活的标识
		final boolean active = false;
		// Defaults to false when the key is absent; only the receiver's RESULT_OK branch sets it
		// to true.
		if (SharedPreferenceUtils.getBooleanValue(mActivity,
				"crm_if_acitivate", active)) {
			toMainActivity();
		}
	}

	@Override
	public void onClick(View v) {
		// Logged for every click, including the default-number button, under the same event id.
		WinStatUtils.AddClickEvent(mActivity, "FC_SMSActivation_Activate",
				getString(R.string.send_message));
		switch (v.getId()) {
		case R.id.activation: // 激活按钮被点击，激活成功手机才会返回主流程界面
			phone = phone_num.getText().toString();
			if (UserAccountMatcher.isPhoneNum(phone)) {
				// Text layout is sms_content + phone + "." + code + "." + city code + ".a", e.g.
				// prefix, "13912345678", ".", code, ".", city, ".a".
				String smsContent = getString(R.string.sms_content) + phone
						+ "." + code + "." + WinCRMApp.getCityCode() + ".a";
				sendSmsMessage(
						NaviHelper.getInstance(this).getSmsServer(),
						smsContent);
				showProgressDialog();
			} else {
				toast(R.string.member_active_novalid_phone);
			}
			break;

		case R.id.defaultcall: // 默认号码
			// Uses a fixed number but follows the same validation, send and dialog path as the
			// activation button.
			phone = "13800000000";
			if (UserAccountMatcher.isPhoneNum(phone)) {
				String smsContent = getString(R.string.sms_content) + phone
						+ "." + code + "." + WinCRMApp.getCityCode() + ".a";
				sendSmsMessage(
						NaviHelper.getInstance(this).getSmsServer(),
						smsContent);
				showProgressDialog();
			} else {
				toast(R.string.member_active_novalid_phone);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送短信给服务器
	 * 
	 * @param address
	 *            服务器短信平台号码
	 * @param message
	 *            需要发送的短信内容
	 */
	private void sendSmsMessage(String address, String message) {
		InputMethodSwitcher.hideInputMethod(mActivity);

		SmsManager smsMgr = SmsManager.getDefault();

		Intent sent = new Intent();
		sent.setAction(ACTION_SEND_EVENT); // 发送的广播的Action
											// elvonex.net.zenvotro.wincrm.SEND_SMS_EVENT
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, sent, 0);

		Intent delivery = new Intent();
		delivery.setAction(ACTION_DELIVER_EVENT);
		PendingIntent deliveryIntent = PendingIntent.getBroadcast(this, 0,
				delivery, 0);

		// A long text is split into parts; each part reports through the same sentIntent, so the
		// receiver can fire once per part.
		ArrayList<String> list = smsMgr.divideMessage(message);
		for (String text : list) {
			smsMgr.sendTextMessage(address, null, text, sentIntent,
					deliveryIntent);
		}

	}

	public void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(this, null, getResources()
				.getString(R.string.SMS_is_sending), true, true);
	}

	public void hideProgressDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 短信激活成功后，进入主界面
	 */
	private void toMainActivity() {
		// Finishing after starting the main screen removes this screen from the back stack.
		Intent intent = WinCRMApp.getMainTabIntent(mActivity);
		mActivity.startActivity(intent);
		mActivity.finish();
	}

	/**
	 * 短信发送完成广播接收者
	 */

	public class SmsSendStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// getResultCode carries the SMS send result. Codes other than OK and generic failure
			// reach the default branch silently, after the dialog is already hidden.
			if (ACTION_SEND_EVENT.equals(intent.getAction())) {

				hideProgressDialog();

				switch (getResultCode()) {

				case Activity.RESULT_OK:
					// Both values are saved before navigating, so judgeIfAutoToMain skips this
					// screen on the next launch.
					SharedPreferenceUtils.setBooleanValue(mActivity,
							"crm_if_acitivate", true);
					SharedPreferenceUtils.setStringValue(mActivity,
							PHONENUMBER, phone);
					toMainActivity();
					break;

				// 发送失败
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					toast(R.string.please_input_phone_num_again);
					break;

				default:
					break;

				}
			}
		}
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailed(int code, String message) {

	}
}
