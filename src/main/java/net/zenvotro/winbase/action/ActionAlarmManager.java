/*
 * Schedules or immediately sends the broadcasts that trigger stored actions, using the system
 * AlarmManager. Each start method first cancels any matching pending alarm and then either sets a
 * new wake-up alarm or broadcasts at once when the delay is zero. Per-item intents carry the MIME
 * type "action/" plus the item hash, so every item gets its own PendingIntent and can be replaced
 * or stopped on its own. Timed items whose time has passed are never fired: hidden ones are
 * deleted from the database, and the others get their exe count raised.
 */
package net.zenvotro.winbase.action;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;

import net.zenvotro.winbase.db.BaseDBOperator;
import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.DateUtils;

public class ActionAlarmManager {

	private static final String TAG = ActionAlarmManager.class.getSimpleName();
	public static final String MIMETYPE = "action/";
	
	
	public static void startHiddenActionAlarm(Context context, long delay, String url) {
		Intent intent = new Intent(ActionConstants.getActionForHiddenAction());
		intent.putExtra(ActionConstants.EXTRA_URL, url);
		// The intent has only an action and no type, so every hidden alarm maps to the same
		// PendingIntent; a new call overwrites the URL extra and cancels the earlier alarm.
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);
		// The delay is in seconds, for example 5 gives an alarm 5000 ms from now.
		if (0 != delay) {
			alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * delay), 
					pintent);
		} else {
			context.sendBroadcast(intent);
		}
	}
	
	public static void startActionAlarm(Context context, int action, ActionItemModel item) {
		if (null != item) {
			Intent intent = new Intent(ActionConstants.getActionForAction());
			intent.setClass(context, ActionReceiver.class);
			// Intent matching compares the type but not the extras, so the hash in the type keeps
			// each item's PendingIntent separate and lets the cancel below remove only this item's
			// alarm.
			intent.setType(MIMETYPE + item.mHashCode);
			intent.putExtra("action", action);
			intent.putExtra("type", item.mType);
			intent.putExtra("actionId", item.mActionId);
			intent.putExtra("hash", item.mHashCode);
			PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pintent);
			// This is the default absolute trigger time, with mDelay in seconds; an explicit
			// "time" extra replaces it.
			long triggerTime = System.currentTimeMillis() + (item.mDelay * 1000);
			String timeString = item.mExtras.get("time");
			boolean fire = true;
			//exist
			if (!TextUtils.isEmpty(timeString)) {
				//this time has passed. the action will never be triggered again.
				triggerTime = DateUtils.getLongFromyyyyMMddHHmmss(timeString);
				// A 15 second grace period lets a time that has only just passed still fire.
				if (triggerTime < System.currentTimeMillis() - 15 * 1000) {
					fire = false;
				} else {
					String distfacString = item.mExtras.get("distfac");
					if (TextUtils.isEmpty(distfacString)) {
						distfacString = "0";
					}
					// A non-numeric "distfac" value throws NumberFormatException out of this
					// method.
					long distfac = Long.valueOf(distfacString);
					Random rd = new Random();
					rd.setSeed(System.currentTimeMillis());
					int p = 1000;
					int randomValue = rd.nextInt(p);
					//random offset of about -distfac to +distfac seconds
					triggerTime = triggerTime + (distfac * 1000 * randomValue / 499) - (distfac * 1000);
					// mDelay is overwritten with the absolute time, which is non-zero, so the
					// alarm branch below is taken and the caller's item keeps this value.
					item.mDelay = triggerTime;
				}
			}
			if (fire) {
				if (0 != item.mDelay) {
					Log.d(TAG, "start action alarm, action:" + action
							+ " type:" + item.mType + " actionId: " +item.mActionId + " hash:" + item.mHashCode
							+ " delay:" + DateUtils.getHHmmssBetween(triggerTime - System.currentTimeMillis()));
					alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pintent);
				} else {
					Log.d(TAG, "no need to trigger the alarm, execute the action type: " + item.mType + 
							" hash:"+ item.mHashCode + " at once.");
					context.sendBroadcast(intent);
				}
			} else {
				Log.d(TAG, "this action won't execute again due to expired: " + item.toString());
				//if it is hidden and too old, we will delete it; "0" means hidden action
				BaseDBOperator dbOperator = BaseDBOperator.getInstance(context.getApplicationContext());
				String selection = "_id=?";
				String [] selectionArgs = new String[] {
						String.valueOf(item.mRowId)};
				if (item.mActionId.equals("0")) {
					dbOperator.deleteActionRecord(selection, selectionArgs);
				} else {
					ContentValues values = new ContentValues();
					// Raising exe keeps a non-hidden item out of the boot-time reload in
					// ActionReceiver, which only picks exe=0 rows for non-hidden actions.
					values.put("exe", item.mExe + 1);
					dbOperator.updateActionRecord(values, selection, selectionArgs);
				}
				
			}
		}
	}
	
	/**
	 * The intent has the same action, component and type as in startActionAlarm, so it matches
	 * that item's PendingIntent whatever the extras are.
	 */
	public static void stopActionAlarm(Context context, ActionItemModel item) {
		Intent intent = new Intent(ActionConstants.getActionForAction());
		intent.setClass(context, ActionReceiver.class);
		intent.setType(MIMETYPE + item.mHashCode);
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pintent);
	}
	
}
