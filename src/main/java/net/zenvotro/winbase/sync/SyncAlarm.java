package net.zenvotro.winbase.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class SyncAlarm
{

	static void setNextSyncAlarm( Context context, long sync_time )
	{
		// Both methods build the same action, request code 0 and flags. This makes the
		// PendingIntents match, so cancel removes the alarm set earlier.
		Intent intent = new Intent( SyncConstants.getSyncAction() ).setClass( context, SyncService.class );
		PendingIntent pintent = PendingIntent.getService( context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService( Context.ALARM_SERVICE );
		// Cancel first so that at most one sync alarm is pending.
		alarm.cancel( pintent );
		// sync_time is wall-clock milliseconds, and RTC_WAKEUP wakes the device when it fires.
		alarm.set( AlarmManager.RTC_WAKEUP, sync_time, pintent );
	}

	static void stopSyncAlarm( Context context )
	{
		Intent intent = new Intent( SyncConstants.getSyncAction() ).setClass( context, SyncService.class );
		PendingIntent pintent = PendingIntent.getService( context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService( Context.ALARM_SERVICE );
		alarm.cancel( pintent );
	}
}
