package net.zenvotro.winbase.action;

import android.content.Context;
import android.util.Log;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.network.NetworkUtils;

/**
 * Runs a hidden action: a silent GET of its url. Without a network the action is tried again
 * RETRY_DELAY seconds later through ActionAlarmManager.
 */
public class HiddenActionProcess {

	private static final String TAG = HiddenActionProcess.class.getSimpleName();

	private static final long RETRY_DELAY = 5 * 60;

	public void retryAction(final String url) {
		if (null == url) {
			return;
		}
		final Context context = WinBase.getApplication();
		if (!NetworkUtils.isNetworkConnected(context)) {
			ActionAlarmManager.startHiddenActionAlarm(context, RETRY_DELAY, url);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = new NetworkUtils().getDataByGet(context, url);
				Log.d(TAG, "hidden action " + url + (null == data ? " failed" : " done"));
			}
		}).start();
	}
}
