/*
 * Runs two pieces of one-shot client work whose progress is kept in SharedPreferences.
 * processNotifies schedules local reminder alarms, with each batch guarded by its own persisted
 * boolean so later calls do nothing. The phone-number flow moves a persisted flag from not sent,
 * to sending, to sent. needInputPhone either opens InputPhoneActivity or retries the upload. send
 * posts the stored number and the Wi-Fi MAC to the box CGI, and marks it sent only when a non-null
 * result comes back.
 */
package elvonex.net.zenvotro.wincrm.frame.ams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbase.utils.property.StoreBool;
import net.zenvotro.winbase.utils.property.StoreInt;
import net.zenvotro.winbase.utils.property.StoreString;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.alarm.AlarmUtil;

public class AmsModule {
	// 业务参数
	private static final String SETNUM_CGI = "setmobilenum.cgi";
	private static final String PHONE = "mobilenum";
	private static final String MAC = "mac";

	/**
	 * States of phoneFlag; their numeric order matters because needInputPhone tests them with a
	 * less-than comparison.
	 */
	private static final int NUM_NOT_SEND = 0;
	private static final int NUM_SENDING = 1;
	private static final int NUM_SENT = 2;

	// client设置业务，标志位
	private static SharedPreferences spPhone = WinCRMApp
			.getApplication().getSharedPreferences("ams_phone_flag", 0);
	/**
	 * Holds one of the NUM_* states. SENDING survives restarts, so an upload cut off before its
	 * callback is retried by needInputPhone.
	 */
	public static StoreInt phoneFlag = new StoreInt(spPhone, "phone.set.flag", 0);
	public static StoreString phoneNumber = new StoreString(spPhone, "phone.set.number", "");
	
	// 本地通知相关业务
	private static SharedPreferences sp = WinCRMApp
			.getApplication().getSharedPreferences("ams_notifies", 0);
	private static StoreBool flag3 = new StoreBool(sp, "ams_notify_3", false);
	private static StoreBool flag1201 = new StoreBool(sp, "ams_notify_1201", false);

	public static void processNotifies(Context c) {
		notify3(c);
		notify1201(c);
	}

	private static void notify3(Context c) { // 连续三天晚八点的通知
		// The flag is set before any alarm is scheduled, so the batch is never scheduled twice
		// even if this run stops partway.
		if (!flag3.get(false)) {
			flag3.set(true);
			Calendar cal = Calendar.getInstance();
			// Today at 20:00, or tomorrow if that moment has passed. For example, a call at 21:30
			// schedules the next three evenings, while a call at 19:00 includes tonight.
			cal.set(Calendar.HOUR_OF_DAY, 20);
			cal.set(Calendar.MINUTE, 0);

			if (cal.getTimeInMillis() < System.currentTimeMillis()) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			for (int i = 0; i < 3; i++) {
				AlarmUtil.scheduleNotify(cal.getTimeInMillis(),
						cal.getTimeInMillis(), getString(R.string.ams_notify_20));
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}

		}
	}

	private static void notify1201(Context c) { // 截至2013年12月1日的每日中午通知
		if (!flag1201.get(false)) {
			flag1201.set(true);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 12);
			cal.set(Calendar.MINUTE, 00);

			// Same rule at noon: if today's noon has passed, the series starts tomorrow.
			if (cal.getTimeInMillis() < System.currentTimeMillis()) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}

			// The cutoff is midnight at the start of the fixed day set below. Every noon strictly
			// before it gets an alarm. If the first noon already falls after the cutoff, nothing
			// is scheduled, yet the flag stays set.
			Calendar cal1201 = Calendar.getInstance();
			cal1201.set(Calendar.YEAR, 2013);
			cal1201.set(Calendar.MONTH, Calendar.DECEMBER);
			cal1201.set(Calendar.DAY_OF_MONTH, 1);
			cal1201.set(Calendar.HOUR_OF_DAY, 0);
			cal1201.set(Calendar.MINUTE, 0);
			while (cal.getTimeInMillis() < cal1201.getTimeInMillis()) {
				AlarmUtil.scheduleNotify(cal.getTimeInMillis(),
						cal.getTimeInMillis(), getString(R.string.ams_notify_12));
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}

		}
	}

	private static Context getContext() {
		return WinCRMApp.getApplication();
	}

	private static String getString(int resid) {
		return getContext().getResources().getString(resid);
	}
	
	
	// client手机号设置业务
	public static boolean needInputPhone(Activity activity) {
		// A state below SENDING means no number was ever submitted, so the input screen opens and
		// true tells the caller it did. While SENDING, the pending upload is resent silently. Once
		// SENT, the method just returns false.
		int state = phoneFlag.get(NUM_NOT_SEND);
		if (state < NUM_SENDING) {
			activity.startActivity(new Intent(activity, InputPhoneActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP));
			return true;
		} else if (state == NUM_SENDING) {
			send(activity);
		}
		return false;
	}
	
	/**
	 * Stores the number first so that later retries through send(Context) can reuse it.
	 */
	public static void send(Context c, String phone) {
		phoneNumber.set(phone);
		send(c);
	}
	
	public static void send(Context c) {
		String phoneNO = phoneNumber.get();
		// An empty stored number sends nothing and leaves the flag unchanged.
		if (!Utils.isEmpty(phoneNO)) {
			phoneFlag.set(NUM_SENDING);
			List<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair(PHONE, phoneNO));
			args.add(new BasicNameValuePair(MAC, getMac(c)));

			BoxUtils.asyncSend(SETNUM_CGI, null, args,
					new BoxUtils.AsyncCallback() {

						@Override
						public void onResult(String result) {
							// A null result leaves the flag at SENDING, which makes needInputPhone
							// retry later.
							if (result != null) {
								phoneFlag.set(NUM_SENT);
								BoxUtils.asyncToLog();
							}
						}
					});
		}
	}

	private static String getMac(Context c) {
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		return wi.getMacAddress();
	}

}
