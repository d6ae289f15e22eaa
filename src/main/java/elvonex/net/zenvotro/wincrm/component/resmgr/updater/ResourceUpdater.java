/*
 * Keeps a process-wide queue of resource update tasks and a reference to the task currently
 * parsing. It creates tasks either for the tree bundled in assets or for trees supplied by the
 * caller. Each add builds an UpdateTask, appends it to the queue and calls start, which either
 * launches UpdateService at once or schedules it by alarm; the service then runs the task at the
 * head of the queue. The init job reads its target version from the bundled version file, while
 * the other jobs take the version from the caller.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr.updater;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.zenvotro.winbase.log.LOG;

import org.json.JSONObject;

public class ResourceUpdater {
    public static final String TAG = "ResourceUpdater";
    public static final int TASK_TYPE_INIT = 0;
    public static final int TASK_TYPE_AT_ONCE = 1;
    public static final int TASK_TYPE_AT_ONCE_ONREADY = 2;
    public static final int TASK_TYPE_AT_TIME = 3;

    private UpdateTask mRunningTask;
    private Context mContext;
    private UpdateTaskQueue mTaskQueue;
    private static ResourceUpdater sUpdater;

    private ResourceUpdater(Context context) {
        mContext = context;
        mTaskQueue = new UpdateTaskQueue();
    }

    /**
     * Lazily creates the single instance; the context from the first call is kept and contexts
     * passed later are ignored.
     */
    public static ResourceUpdater getUpdater(Context context) {
        if (sUpdater == null) {
            sUpdater = new ResourceUpdater(context);
        }

        return sUpdater;
    }

    public Context getContext() {
        return mContext;
    }

    private void addUpdateJob(int version, String jsonpath, int updateType, UpdateTask.updaterListener listener) {
        UpdateTask task = new UpdateTask(version, updateType, jsonpath, this);
        task.setUpdateListener(listener);
        mTaskQueue.AddTask(task);
        task.start();
    }

    /**
     * The target version comes from the bundled version file. If that read fails the version is 0,
     * and the task then parses only if 0 exceeds the stored version.
     */
    public void addInitJob(UpdateTask.updaterListener listener) {
        LOG.D(TAG, "Run addInitJob...");
        String jsonverPath = "/assets/bizres/version.txt";
        String jsonPath = "/assets/bizres/json.txt";
        int version = loadJsonTreeVer(jsonverPath);
        addUpdateJob(version, jsonPath, TASK_TYPE_INIT, listener);
    }

    /**
     * At-once tasks wait only until no other task is running; normal tasks, below, also wait until
     * AppUtils.appIsRunning reports false.
     */
    public void addAtOnceUpdateJob(int version, String jsonPath) {
        addUpdateJob(version, jsonPath, TASK_TYPE_AT_ONCE, null);
    }

    public void addNormalUpdateJob(int version, String jsonPath) {
        addUpdateJob(version, jsonPath, TASK_TYPE_AT_ONCE_ONREADY, null);
    }

    public UpdateTask getTask() {
        return mTaskQueue.getTask();
    }

    public void removeTask(UpdateTask task) {
        mTaskQueue.removeTask(task);
    }

    public UpdateTask getRunningTask() {
        return mRunningTask;
    }

    public void setRunningTask(UpdateTask task) {
        mRunningTask = task;
    }

    /**
     * True only while the queue holds a task and one is marked running; a queued task waiting for
     * its alarm does not count.
     */
    public boolean isUpdating() {
        return mTaskQueue.isEmpty() == false && getRunningTask() != null;
    }

    public void onAllTaskFinished(boolean isSuccess) {
        mTaskQueue.clear();
    }

    // "/assets/bizres/tree.txt" to "bizres/tree.txt"
    public String getFileName(String path) {
        if (path.contains("assets/"))
            return path.substring(8);
        return path;
    }

    /**
     * Same lookup as ResourceParser's, but with a 128-char buffer and the reader closed in
     * finally; returns -1 for a null path and 0 on any failure.
     */
    private int loadJsonTreeVer(String jsonverPath) {
        int version = 0;

        if (jsonverPath == null) return -1;

        BufferedReader bReader = null;
        try {
            InputStream inStream = null;
            if (jsonverPath.contains("assets/")) {
                inStream = mContext.getAssets().open(getFileName(jsonverPath));
            } else inStream = new FileInputStream(jsonverPath);

            char buff[] = new char[128];
            InputStreamReader isr = new InputStreamReader(inStream,"UTF-8");
            bReader = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();
            int size = bReader.read(buff, 0, buff.length);
            sb.append(buff, 0, size);

            String jsonver = sb.toString();
            JSONObject object = new JSONObject(jsonver);
            version = object.getInt("version");
        } catch(Exception e) {
            LOG.E(TAG, e.toString());
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (Exception e) {
                    LOG.E(TAG, e.toString());
                }
            }
        }

        return version;
    }
}
