package elvonex.net.zenvotro.wincrm.component.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import net.zenvotro.winbase.notification.WinNotificationManager;
import net.zenvotro.winbase.utils.AppUtils;

import elvonex.net.zenvotro.wincrm.R;

/**
 * Timed reminders: at the given time a status-bar notification shows the title and text.
 * Scheduled reminders are kept in the preferences file "alarm_util" (id -> time, title, text), so
 * has() still answers after a restart, and init() hands them to the AlarmManager again (alarms
 * are lost on reboot; one whose time has passed fires at once). This class is also the receiver
 * the alarms are delivered to.
 */
public class AlarmUtil extends BroadcastReceiver {

    private static final String SP_NAME = "alarm_util";

    private static final String EXTRA_ID = "alarm_id";

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        SharedPreferences sp = getSp();
        for (String key : sp.getAll().keySet()) {
            try {
                setAlarm(Long.parseLong(key), new JSONObject(sp.getString(key, "")).getLong("at"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void scheduleNotify(long id, long at, String title) {
        scheduleNotify(id, at, title, null);
    }

    /**
     * Schedules (or replaces) the reminder with this id.
     */
    public static void scheduleNotify(long id, long at, String title, String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("at", at);
            json.put("title", title);
            json.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getSp().edit().putString(String.valueOf(id), json.toString()).commit();
        setAlarm(id, at);
    }

    public static void remove(long id) {
        getSp().edit().remove(String.valueOf(id)).commit();
        getAlarmManager().cancel(getPendingIntent(id));
    }

    public static boolean has(long id) {
        return getSp().contains(String.valueOf(id));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
        long id = intent.getLongExtra(EXTRA_ID, 0);
        String value = getSp().getString(String.valueOf(id), null);
        if (value == null) {
            return;
        }
        getSp().edit().remove(String.valueOf(id)).commit();
        try {
            JSONObject json = new JSONObject(value);
            String title = json.optString("title", null);
            String text = json.optString("text", null);
            WinNotificationManager wnm = WinNotificationManager.getInstance(context);
            wnm.showNotification(Long.valueOf(id).hashCode(), wnm.createNotification(null, R.drawable.ic_launcher,
                    title, System.currentTimeMillis(), title, text, AppUtils.getAppIntent(),
                    android.app.Notification.FLAG_AUTO_CANCEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void setAlarm(long id, long at) {
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, at, getPendingIntent(id));
    }

    private static PendingIntent getPendingIntent(long id) {
        Intent intent = new Intent(sContext, AlarmUtil.class);
        // the data makes each id's PendingIntent distinct
        intent.setData(Uri.parse("alarm:" + id));
        intent.putExtra(EXTRA_ID, id);
        return PendingIntent.getBroadcast(sContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager getAlarmManager() {
        return (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
    }

    private static SharedPreferences getSp() {
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
