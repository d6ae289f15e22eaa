package elvonex.net.zenvotro.wincrm.component.resmgr.updater;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import elvonex.net.zenvotro.wincrm.WinCRMApp;

/**
 * Each start handles only the head of the task queue. The task either runs now or reschedules
 * itself.
 */
public class UpdateService extends IntentService {
    public static final String TAG = "UpdateService";

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The work runs on the service's worker thread, so onHandleIntent returns after parsing finishes.
        new Runnable() {
            @Override
            public void run() {
                ResourceUpdater updater = ResourceUpdater.getUpdater(WinCRMApp.getApplication());
                UpdateTask task = updater.getTask();
                if (task != null) {
                    if (task.isReadyToRunTask()) {
                        boolean result = task.run();
                        // A successful task has already removed itself, so this is the next one. A
                        // failed task stays at the head and is started again after the task's delay.
                        task = updater.getTask();
                        if (task != null) {
                            if (result) task.start();
                            else task.startDelayTask();
                        } else updater.onAllTaskFinished(result);
                    }
                    else {
                        Log.d(TAG, "not ready to run the task,just wait...");
                        // Not ready, so start() sets an alarm to retry after the task's delay.
                        task.start();
                    }
                }
            }
        }.run();
    }
}
