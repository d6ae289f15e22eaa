/*
 * Schedules and cancels broadcast alarms that carry a download URL. The intent data is the URL
 * with the enable and repeat flags appended as two path segments, so each combination gives a
 * distinct PendingIntent even though the request code is always 0. Stop must rebuild the same
 * action and data to cancel an alarm; extras play no part in that match.
 */
package net.zenvotro.winbase.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import net.zenvotro.winbase.utils.DateUtils;

/**
 * 定时下载模块
 */
public class DownloadAlarmManager {

    /** 调试支持 */
    private static final String TAG = DownloadAlarmManager.class.getSimpleName();

    /** 24小时 */
    private static final long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;

    /**
     * 启动定时下载
     * @param ctx 上下文信息
     * @param action 动作
     * @param ms 毫秒
     * @param url 请求URL
     * @param enable 是否启用数据连接
     * @param repeat 是否重复
     */
    public static void startDownloadAlarm(Context ctx, String action, long ms, String url, boolean enable, boolean repeat) {

        // Start accepts only the time-download action, while stop accepts any non-null action.
        if (null == action || (!DownloadConstants.getTimeDownloadAction().equals(action))) {
            return;
        }

        Log.d(TAG, "start alarm: " + action + " at: " + DateUtils.getyyyyMMddHHmmss(ms) + " with url: " + url + " enable: " + enable + " refire:" + repeat);

        Intent intent = new Intent(action);

        // Example: url "a/b" with enable true and repeat false gives data "a/b/true/false".
        Uri uri = Uri.parse(url);
        uri = Uri.withAppendedPath(uri, String.valueOf(enable));
        uri = Uri.withAppendedPath(uri, String.valueOf(repeat));

        intent.setData(uri);

        intent.putExtra(DownloadConstants.EXTRA_DOWNLOAD_URL, url);
        intent.putExtra(DownloadConstants.EXTRA_ENABLE, enable);

        // FLAG_UPDATE_CURRENT reuses a PendingIntent that has the same action and data and
        // replaces its extras with these.
        PendingIntent pintent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager aManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP treats ms as wall-clock time and wakes the device. A repeating alarm fires
        // again every 24 hours after ms.
        if (true == repeat) {
            aManager.setRepeating(AlarmManager.RTC_WAKEUP, ms, TWENTY_FOUR_HOURS, pintent);

        } else {
            aManager.set(AlarmManager.RTC_WAKEUP, ms, pintent);
        }
    }

    /**
     * 停止定时下载
     * @param ctx 上下文信息
     * @param action 动作
     * @param url 请求url
     * @param enable 是否启用数据连接
     * @param repeat 是否重复
     */
    public static void stopDownloadAlarm(Context ctx, String action, String url, boolean enable, boolean repeat) {

        if (null == action) {
            return;
        }

        Intent intent = new Intent(action);

        Uri uri = Uri.parse(url);
        uri = Uri.withAppendedPath(uri, String.valueOf(enable));
        uri = Uri.withAppendedPath(uri, String.valueOf(repeat));

        intent.setData(uri);

        PendingIntent pintent = PendingIntent.getBroadcast(ctx, 0, intent, 0);

        AlarmManager aManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        aManager.cancel(pintent);
    }
}
