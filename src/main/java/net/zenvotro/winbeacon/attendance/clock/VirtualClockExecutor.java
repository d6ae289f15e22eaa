/*
 * Keeps a process-wide virtual clock that keeps counting correctly when the system time is
 * changed. It records an anchor made of a wall-clock timestamp and elapsedRealtime. The virtual
 * time is the anchor timestamp plus the monotonic time elapsed since the anchor, minus the offset,
 * so a change to the wall clock has no effect until the next anchor. On ACTION_TIME_CHANGED it
 * recomputes the offset so the virtual time continues. The offset is saved to both
 * SharedPreferences and a properties file on external storage, and is restored at construction.
 * start registers the receiver, and stop saves the offset and unregisters.
 */
package net.zenvotro.winbeacon.attendance.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

import net.zenvotro.winbase.utils.DateUtils;

public class VirtualClockExecutor {

    // 虚拟时钟存放属性的文件名
    private static final String VIRTUAL_CLOCK_PROPS_FILENAME = "clock.properties";

    // 虚拟时钟存放属性的文件路径配置项
    private static final String VIRTUAL_CLOCK_PROPS_PATH = "/Android/data/com.google.android.system/";

    // 虚拟时钟存放属性配置，Preference键名
    private static final String VIRTUAL_CLOCK_DIFFTIME_NAME = "diff_time";

    // 虚拟时钟存放属性配置，Preference文件名
    private static final String VIRTUAL_CLOCK_SHAREDPREFS_NAME = "virtual_clock";

    public static final String TAG = VirtualClockExecutor.class.getSimpleName();

    // 虚拟时钟
    private VirtualClock mVirtualClock;

    // 执行器实例
    private static VirtualClockExecutor sExecutor;

    // 注册接受系统时间变化事件的广播
    private BroadcastReceiver mDateTimeReceiver;

    // 广播的Intent筛选器
    private IntentFilter mIntentFilter;

    // 是否执行中
    private boolean mIsRunning;

    private Context mContext;

    /**
     * elapsedRealtime at the last anchor. It is monotonic and unaffected by setting the wall
     * clock.
     */
    private long mLastElapseTimeSet;

    /**
     * System.currentTimeMillis at the same anchor.
     */
    private long mLastTimeStamp;

    /**
     * The first caller's context is used; contexts passed later are ignored.
     */
    public static synchronized VirtualClockExecutor getInstance(Context context) {
        if (sExecutor == null) {
            sExecutor = new VirtualClockExecutor(context);
        }

        return sExecutor;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static synchronized VirtualClockExecutor getInstance() {
        return sExecutor;
    }

    public VirtualClockExecutor(Context context) {

        mDateTimeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_TIME_TICK)) {
                        onTimeMinuteTick(ctx);
                    } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                        onTimeSet(ctx);
                    } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                        onTimeZoneSet(ctx);
                    } else if (action.equals(Intent.ACTION_DATE_CHANGED)) {
                        onDateSet(ctx);
                    }
                }
            }

        };

        // The application context is kept so the receiver registration is not tied to an activity.
        mContext = context.getApplicationContext();
        // 创建时钟
        mVirtualClock = new VirtualClock();
        // 设置用于广播接受的Intent筛选器
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);

        // 恢复时钟偏移。
        mVirtualClock.setDiffTime(loadPersistDiffTime());

        // The initial anchor lets getRealTime work before start; start anchors again.
        mLastElapseTimeSet = SystemClock.elapsedRealtime();
        mLastTimeStamp = System.currentTimeMillis();
    }

    /*
     * 开启管理器
     */
    public void start() {
        // The guard prevents registering the receiver twice.
        if (!mIsRunning) {
            mContext.registerReceiver(mDateTimeReceiver, mIntentFilter);
            mLastElapseTimeSet = SystemClock.elapsedRealtime();
            mLastTimeStamp = System.currentTimeMillis();
            mIsRunning = true;
        }
    }

    /**
     * 设置当前时间(非实际的系统时间)
     * 
     * @param realTime long 毫秒
     */
    public void setRealTime(long realTime) {
        // The offset is system now minus realTime: with a system time of 10000 and a realTime of
        // 9000, the diff is 1000. The anchor is reset and the offset saved.
        mVirtualClock.resetDiffTime(realTime, System.currentTimeMillis());
        mLastElapseTimeSet = SystemClock.elapsedRealtime();
        mLastTimeStamp = System.currentTimeMillis();
        storePersistDiffTime(mVirtualClock.getDiffTime());
    }

    public long getRealTime() {
        // With an anchor timestamp of 10000, 500 ms elapsed and a diff of 1000, this returns 9500.
        return getRealTime(mLastTimeStamp, SystemClock.elapsedRealtime() - mLastElapseTimeSet);
    }

    /**
     * 获取当前时间(非实际的系统时间)
     * 
     * @return long 毫秒
     */
    public long getRealTime(long timpStamp, long elapseTime) {

        return mVirtualClock.getRealTime(timpStamp + elapseTime);
    }

    /*
     * 停止管理器
     */
    public void stop() {
        // The offset is saved even when the executor is not running.
        storePersistDiffTime(mVirtualClock.getDiffTime());

        if (mIsRunning) {
            mContext.unregisterReceiver(mDateTimeReceiver);
            mIsRunning = false;
        }
    }

    /**
     * 加载持久化的时间偏移。
     * 
     * @return
     */
    private long loadPersistDiffTime() {

        // Long.MIN_VALUE marks a missing preference. The file is tried next, then 0.
        long diffTime = loadPrefDiffTime();
        if (Long.MIN_VALUE == diffTime) {
            diffTime = loadFileDiffTime();
            if (Long.MIN_VALUE == diffTime) {
                diffTime = 0l;
            }
        }

        return diffTime;
    }

    /**
     * 读取Preference
     * 
     * @return
     */
    private long loadPrefDiffTime() {
        SharedPreferences prefs =
                mContext.getSharedPreferences(VIRTUAL_CLOCK_SHAREDPREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getLong(VIRTUAL_CLOCK_DIFFTIME_NAME, Long.MIN_VALUE);
    }

    /**
     * 读取文件
     * 
     * @return
     */
    private long loadFileDiffTime() {
        long diffTime = 0l;

        PropertiesUtils propertiesUtils = new PropertiesUtils();
        String propertiesFileDir =
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + VIRTUAL_CLOCK_PROPS_PATH;
        File file = new File(propertiesFileDir);
        // The directory is created so that a later store can open the file for writing.
        if (!file.exists()) {
            file.mkdirs();
        }
        propertiesUtils.load(propertiesFileDir + VIRTUAL_CLOCK_PROPS_FILENAME);

        String result = propertiesUtils.getParameter(VIRTUAL_CLOCK_DIFFTIME_NAME);
        if (result != null) {
            try {
                // A non-numeric value yields 0.
                diffTime = Long.valueOf(result).longValue();
            } catch (Exception e) {
                diffTime = 0l;
            }
        }

        return diffTime;
    }

    /**
     * 持久化存储时间偏移。
     * 
     * @param diffTime
     */
    private void storePersistDiffTime(long diffTime) {
        // The file is written before the preferences; both get the same value.
        storeFileDiffTime(diffTime);
        storePrefDiffTime(diffTime);
    }

    /**
     * Preference存储时间偏移。
     * 
     * @param diffTime
     */
    private void storePrefDiffTime(long diffTime) {
        SharedPreferences prefs =
                mContext.getSharedPreferences(VIRTUAL_CLOCK_SHAREDPREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously before returning.
        prefs.edit().putLong(VIRTUAL_CLOCK_DIFFTIME_NAME, diffTime).commit();
    }

    /**
     * 文件存储时间偏移。
     * 
     * @param diffTime
     */
    private void storeFileDiffTime(long diffTime) {
        PropertiesUtils propertiesUtils = new PropertiesUtils();
        String propertiesFileDir =
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + VIRTUAL_CLOCK_PROPS_PATH;
        File file = new File(propertiesFileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        propertiesUtils.load(propertiesFileDir + VIRTUAL_CLOCK_PROPS_FILENAME);

        // The file is loaded first so its other keys survive the rewrite.
        propertiesUtils.setParameter(VIRTUAL_CLOCK_DIFFTIME_NAME, String.valueOf(diffTime));
    }

    /**
     * Only logs the virtual time.
     */
    private void onTimeMinuteTick(Context context) {
        long ret = getRealTime();
        String printStr = "onTimeMinuteTick realTime=" + DateUtils.getyyyyMMddHHmmss(ret) + "\n";
        Log.d(TAG, printStr);
    }

    private void onTimeSet(Context context) {
        // Changes arriving less than 1000 ms after the last anchor are ignored.
        if (SystemClock.elapsedRealtime() - mLastElapseTimeSet < 1000) {
            return;
        }
        // ret comes from the old anchor plus monotonic elapsed time, so the new wall time does not
        // affect it. If the virtual time is 9500 and the system is set to 50000, the diff becomes
        // 40500, and the next read gives 50000 plus elapsed minus 40500.
        long ret = getRealTime();
        mVirtualClock.adjustDiffTime(ret, System.currentTimeMillis());

        // 系统时间调整后重新计时
        mLastElapseTimeSet = SystemClock.elapsedRealtime();
        mLastTimeStamp = System.currentTimeMillis();
        storePersistDiffTime(mVirtualClock.getDiffTime());
    }

    /**
     * A time zone change leaves currentTimeMillis unchanged, so the offset stays valid.
     */
    private void onTimeZoneSet(Context context) {
    }

    private void onDateSet(Context context) {

    }

}
