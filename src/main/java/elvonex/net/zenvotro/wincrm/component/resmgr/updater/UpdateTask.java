/*
 * Represents one queued resource update: a target version, a JSON tree path and a strategy that
 * decides when it may run. start either launches UpdateService at once or sets an alarm that
 * rebroadcasts the update action after a delay. The service then calls isReadyToRunTask and run on
 * the queue head. run marks the task running on ResourceUpdater and parses through ResourceParser;
 * onTaskFinished then clears the mark, notifies the listener and dequeues the task on success.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.zenvotro.winbase.log.LOG;

import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;

public class UpdateTask {
    private static final String TAG = "UpdateTask";
    public static final int WAITING = 0;
    public static final int RUNNING = 1;
    public static final int FAILED = 2;
    public static final int SUCCESS = 3;

    private int mVersion;
    private int mStrategy;
    private String mJsonPath;
    private Context mContext;
    private long mDelay;
    private ResourceUpdater mUpdater;
    private updaterListener mListener;

    /**
     * Init tasks are always ready. Other tasks wait while any task is marked running, and every
     * strategy except at-once also waits while AppUtils.appIsRunning reports true.
     */
    public boolean isReadyToRunTask() {
        boolean result = true;
        if (mStrategy != ResourceUpdater.TASK_TYPE_INIT) {
            if (mUpdater.getRunningTask() != null ) result = false;
            else if (mStrategy != ResourceUpdater.TASK_TYPE_AT_ONCE &&
                    AppUtils.appIsRunning(mContext)) result = false;
        }

        return result;
    }

    private void startDelayTask(long delay) {
        if (0L != delay) {
            //create intent to triger the service
            Intent intent = new Intent(UpdateReceiver.UPDATE_ACTION);
            // Request code 0 with the same action yields a matching PendingIntent each time, so
            // cancel followed by set keeps a single pending alarm. It fires delay plus 50 ms from
            // now, about 10.05 s with the default delay.
            PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarm  = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pIntent);
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay + 50L, pIntent);
        } else {
            Intent intent = new Intent(mContext, UpdateService.class);
            mContext.startService(intent);
        }
    }

    void startDelayTask() {
        LOG.D(TAG, "start the task after " + (mDelay / 1000) + "seconds");
        startDelayTask(mDelay);
    }

    public void start() {
        if (isReadyToRunTask()) {
            startDelayTask(0L);
        }
        else startDelayTask();
    }

    public UpdateTask(int version, int strategy, String jsonPath,
            ResourceUpdater updater) {
        mVersion = version;
        mStrategy = strategy;

        mJsonPath = jsonPath;
        // Default retry delay of 10 s, used when a task is not ready or has failed.
        mDelay = 10000L;
        mUpdater = updater;
        mContext = mUpdater.getContext();
    }

    public void setTaskStatus(int status) {

    }

    public boolean run() {
        LOG.D(TAG, "Run parser task now!!");
        mUpdater.setRunningTask(this);
        ResourceParser parse = new ResourceParser(mContext);
        parse.setListener(mListener);
        boolean isSuccess = true;
        if (mStrategy == ResourceUpdater.TASK_TYPE_INIT)
            isSuccess = parse.parseTree(mJsonPath, mVersion, true);
        else isSuccess = parse.parseTree(mJsonPath, mVersion, false);
        onTaskFinished(isSuccess);

        return isSuccess;
    }

    public int getStrategy() {
        return mStrategy;
    }

    public void onTaskFinished(boolean isSuccess) {
        mUpdater.setRunningTask(null);
        if (mListener != null) mListener.onUpdateComplete(isSuccess);
        // The listener is told before removal, and a failed task stays queued for a retry. After a
        // successful non-init task the process is ended, so no code after this call runs in it.
        if (isSuccess) {
            mUpdater.removeTask(this);
            if (mStrategy != ResourceUpdater.TASK_TYPE_INIT) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    public void setUpdateListener(updaterListener li) {
        mListener = li;
    }

    public void removeUpdateListener() {
        mListener = null;
    }

    public interface updaterListener {
        public abstract void onUpdateComplete(boolean succ);
        public abstract void onUpdateProgress(int progress);
    }
}
