/*
 * Manages downloads of items of a generic type T: each public request posts a message to one
 * handler thread, which handles create, start, pause, resume, stop, destroy and recover requests
 * one at a time against a shared list of DownloadTask objects. Creation and non-forced start or
 * resume run on a single low-priority executor thread, so slow work such as probing a size over
 * HTTP stays off the handler thread. Every task reports back through one shared callback, which
 * finds the task by id, maps its result code to a STATE_ERR_* value, updates the database record
 * and calls the overridable on* hooks. A task must be in the list, through createTask or
 * recoverTasks, before start, pause, resume, stop or destroy can find it.
 */
package net.zenvotro.winbase.download;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.StorageManager;
import net.zenvotro.winbase.utils.Utils;

/**
 * download manager for general usage.
 * inherit this class and implement its' abstract method for different good's type.
 */
public abstract class GeneralDownloadManager<T> {

    //---------------------------------------------------------< public constant >------------------------------------------------------------

    /*error state for name starting with STATE_ERR_*/

    public static final int STATE_ERR_OK                =    0;
    /**
     * STATE_ERR_* values reach the on* hooks as errorInfo, with STATE_ERR_OK (0) meaning success.
     */
    public static final int STATE_ERR_INVALID_ARG       =    1;
    public static final int STATE_ERR_TASK_EXISTED      =    2;
    public static final int STATE_ERR_TASK_NOT_EXISTED  =    3;
    public static final int STATE_ERR_TASK_GET_SIZE     =    4;
    public static final int STATE_ERR_TASK_NETWORK      =    5;
    public static final int STATE_ERR_TASK_FILEIO       =    6;
    public static final int STATE_ERR_TASK_STAGE        =    7;
    public static final int STATE_ERR_TASK_NO_SPACE     =    8;
    public static final int STATE_ERR_TASK_MD5_ERROR    =    9;
    public static final int STATE_ERR_TASK_OTHERS       =    10;

    /*force start flag for name starting with FORCE_*/
    public static final int FORCE_START_FLAG            =    1;


    /**
     * STATE_TASK_* values double as Message.what codes; handleMessage dispatches CREATE, START,
     * PAUSE, RESUME, STOP, RECOVER and DESTROY, and StartTaskRunnable uses START and RESUME as its
     * mode.
     */
    public static final int STATE_TASK_NO               =    0;
    public static final int STATE_TASK_CREATE           =    1;
    public static final int STATE_TASK_START            =    2;
    public static final int STATE_TASK_RUN              =    3;
    public static final int STATE_TASK_PAUSE            =    4;
    public static final int STATE_TASK_RESUME           =    5;
    public static final int STATE_TASK_STOP             =    6;
    public static final int STATE_TASK_DESTROY          =    7;
    public static final int STATE_TASK_FINISHED         =    8;  
    public static final int STATE_TASK_RECOVER          =    9;
    public static final int STATE_TASK_GET_THUMBNAIL    =   10;

    /**
     * Result of the subclass's getFileStat: CreateTaskRunnable finishes at once on EXACTLY_SAME,
     * resets stored progress to 0 on EXIST, and goes straight on for NOT_EXIST.
     */
    protected enum FileStat {
    	NOT_EXIST,       // res not in local
    	EXACTLY_SAME,    // res is downloaded fully
    	EXIST            // res is not downloaded or some part of it is downloaded
    };


    //---------------------------------------------------------< private member >-------------------------------------------------------------

	private static final String TAG = GeneralDownloadManager.class.getSimpleName();

    /**
     * Static, so every manager instance shares it; it caps concurrent size probes in
     * getTotalSize(String) at WinBase.getMaxDownloadThread().
     */
    private static Semaphore  mConnectionSemaphore = new Semaphore(WinBase.getMaxDownloadThread());

    /**
     * Separate locks keep progress reports from interleaving with each other and event reports
     * from interleaving with each other, while a progress report and an event can still run at the
     * same time.
     */
    private Object notifyProgressLock = new Object();
    private Object notifyEventLock = new Object();

    /**
     * Every access in this class synchronizes on the list itself, whichever thread it comes from.
     */
    private final List<DownloadTask> mDownloadTasks = new LinkedList<DownloadTask>();

    /**
     * One worker thread, so CreateTaskRunnable and StartTaskRunnable jobs run one at a time in the
     * order submitted; priority 3 is below Thread.NORM_PRIORITY (5).
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(3);
            return t;
        }
    });

    /*task call back function definition*/
    private final IDownloadTaskCallback mDownloadTasksCallback = new IDownloadTaskCallback() {

    	// Finds the task's URL by id, maps it back to an item through getObj, and calls onProgress
    	// with errorInfo 0; a report for an id no longer listed, or whose URL getObj cannot
    	// resolve, is dropped.
    	@Override
        public void notifyProgress(
                final long taskId,
                final long allsize,
                final long finishedlen,
                final int avgspeedBytePerSecond,
                final int estimatedFinishTime,
                boolean fresh) {

            synchronized (notifyProgressLock) {
                synchronized (mDownloadTasks) {
                    String url = null;
                    T obj = null;
                    synchronized (mDownloadTasks) {
                        for (DownloadTask t : mDownloadTasks) {
                            if (t.getId() == taskId) {
                                url = t.getURL();
                                break;
                            }
                        }
                        if (null != url) {
                            obj = getObj(url);
                        }
                    }

                    if (null != obj) {
                        // Only reports flagged fresh write the sizes to the database; other
                        // reports just reach onProgress.
                        if (fresh) {
                            mDownloadDBOps.updateTaskRecord(taskId, allsize, finishedlen);
                        }
                        onProgress( obj, 0, allsize, finishedlen, avgspeedBytePerSecond, estimatedFinishTime);
                    }
                }
            }
        }

    	// Translates the result code first, then finds the task and item the same way as
    	// notifyProgress and dispatches by action; events for tasks no longer in the list are
    	// dropped.
    	@Override
        public void notifyEvent(final long taskId, int action, int resultcode) {

            int err= 0;
            String url = null;
            T obj = null;

            // map the task's result code to the manager's error state
            switch (resultcode) {
            case DOWNLOADTASK_RESULT_OK:
            	err = STATE_ERR_OK;
            	break;

            case DOWNLOADTASK_RESULT_FAIL_NETWORK:
                err = STATE_ERR_TASK_NETWORK;
                break;

            case DOWNLOADTASK_RESULT_FAIL_FILEIO:
                err = STATE_ERR_TASK_FILEIO;
                break;

            case DOWNLOADTASK_RESULT_FAIL_STATE:
                err = STATE_ERR_TASK_STAGE;
                break;

            case DOWNLOADTASK_RESULT_FAIL_OTHERS:
            	err = STATE_ERR_TASK_OTHERS;
            	break;

            // Unknown result codes collapse into STATE_ERR_TASK_OTHERS, the same as an explicit
            // "others" failure.
            default:
                err = STATE_ERR_TASK_OTHERS;
                break;
            }

            synchronized (notifyEventLock) {
                // Kept outside the list lock so the finish branch can still reach the task's path.
                DownloadTask dt = null;
            	synchronized (mDownloadTasks) {
                    for (DownloadTask t : mDownloadTasks) {
                        if (t.getId() == taskId) {
                        	url = t.getURL();
                        	dt = t;
                            break;
                        }
                    }
                    if (null != url) {
                        obj = getObj(url);
                    }
                }

                if (null != obj) {

                	// action values are the download task's own events
                	switch (action) {
                    // Actions 1 and 2 both report onStart; action 4 and anything unlisted are
                    // ignored.
                    case DOWNLOADTASK_ACTION_INITIALIZED:
                    	onStart(obj, err);
                        break;

                    case DOWNLOADTASK_ACTION_START:
                    	onStart(obj, err);
                        break;

                    case DOWNLOADTASK_ACTION_PAUSE:
                        onPause(obj, err);
                        break;

                    case DOWNLOADTASK_ACTION_RESUME:
                        onResume(obj, err);
                        break;

                    case DOWNLOADTASK_ACTION_STOP:
                        onStop(obj, err);
                        break;

                    // The data was written to path + ".tmp", the file PrepareFile pre-sized during
                    // creation; the final file is deleted first so the rename does not land on an
                    // older copy.
                    case DOWNLOADTASK_ACTION_FINISH:
                        if (null != dt) {
                            File tmpFile = new File(dt.getPath() + ".tmp");
                            File newFile = new File(dt.getPath());
                            newFile.delete();
                            tmpFile.renameTo(newFile);

                            try {
                                File file = new File(dt.getPath());
                                // setReadable(true, false) makes the file readable by everyone; it
                                // is found and called by reflection, and if either step throws it
                                // is only logged and the finish is still reported.
                                Method setReadable = file.getClass().getMethod(
                                        "setReadable", boolean.class,
                                        boolean.class);
                                if (setReadable != null) {
                                    Object file_args[] = new Object[2];
                                    file_args[0] = true;
                                    file_args[1] = false;
                                    setReadable.invoke(file, file_args);
                                }
                            } catch (Exception e) {
                                Log.d("DownloadTask",
                                        "failed to set the file to world readable.",
                                        e);
                            }
                        	onFinish(obj, STATE_ERR_OK);
                        } else {
                        	// Without a matching task there is no file to move, but onFinish still
                        	// gets STATE_ERR_OK.
                        	onFinish(obj, STATE_ERR_OK);
                        }
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    };


    /**
     * Runs on the executor: checks the item, reuses a database row found by MD5 or works out the
     * size for a new one, checks the local file and free space, pre-sizes the temporary file for
     * new rows, and finally lists a new DownloadTask at offset 0 without starting it.
     */
    private class CreateTaskRunnable implements Runnable
    {
    	private T obj;

    	public CreateTaskRunnable(T obj) {
    		this.obj = obj;
    	}

		@Override
		public void run() {
	    	if (this.obj == null) {
	    		GeneralDownloadManager.this.onCreate(this.obj, STATE_ERR_INVALID_ARG);

	    	} else {
	    		String url    = GeneralDownloadManager.this.getResURL(this.obj);

	    		String md5 = getMd5(this.obj);
	    		
	    		// -1 means no record has this MD5; any other value is a row id that is reused as
	    		// the task id.
	    		long rowId = GeneralDownloadManager.this.mDownloadDBOps.getRecordIdByMD5(md5);
	    		if (-1 != rowId) {
	    			GeneralDownloadManager.this.updateRecord(rowId, this.obj);
	    		}
	    		
	    		String path = GeneralDownloadManager.this.getStoragePath(this.obj);

	    		// By this point updateRecord has already run for a known MD5, even if the URL or
	    		// path then proves null.
	    		if (null == url || null == path) {
	    			onCreate(this.obj, STATE_ERR_INVALID_ARG);
	    		} else {
	    			// A second create for a URL that is already listed is rejected, so one URL
	    			// never has two tasks.
	    			if (null != GeneralDownloadManager.this.getTaskByUrl(url)) {
	    				onCreate(this.obj, STATE_ERR_TASK_EXISTED);
	    				return;
	    			}
	    			
	    			int size = 0;

	    			// Example: getTotalSize(obj) returns 0, so the URL is probed; a server with no
	    			// Content-Length gives -1, and the size <= 0 test rejects both 0 and -1 with
	    			// STATE_ERR_TASK_GET_SIZE.
	    			if (-1 == rowId) {
	    				size = GeneralDownloadManager.this.getTotalSize(this.obj);
		    			if (0 == size) {
		    				size = GeneralDownloadManager.this.getTotalSize(url);
		    			}

		    			if (size <= 0) {
		    				onCreate(this.obj, STATE_ERR_TASK_GET_SIZE);
			    			return;
		    			}
	    			} else {
	    				// A known row takes its stored size, so no network request is made.
	    				size = mDownloadDBOps.getRecordSizeByMD5(getMd5(this.obj));
	    			} 

	    			FileStat fileStat = getFileStat(this.obj, size);

	    			// A complete local copy is recorded as size of size and reported through
	    			// onFinish instead of onCreate, and no task is listed.
	    			if (FileStat.EXACTLY_SAME.equals(fileStat)) {
	    				if (-1 == rowId) {
    						long taskID = createTaskRecord(this.obj, getStoragePath(this.obj), size);
    						GeneralDownloadManager.this.mDownloadDBOps.updateTaskRecord(taskID, size, size);
    					}
	    				else {
	    					GeneralDownloadManager.this.mDownloadDBOps.updateTaskRecord(rowId, size, size);
	    				}
	    				onFinish(this.obj, STATE_ERR_OK);
	    				return;
	    			}

	    			// A partial or unrelated local file resets progress to 0 of size; for a new
	    			// item the subclass record is deleted and recreated first, and rowId then
	    			// stops being -1, so the temp-file step below is skipped for it.
	    			if (FileStat.EXIST.equals(fileStat)) {
	    				if (-1 == rowId) {
	    					deleteRecord(this.obj);
	    					long taskID = createTaskRecord(this.obj, getStoragePath(this.obj), size);
	    					rowId = taskID;
	    					GeneralDownloadManager.this.mDownloadDBOps.updateTaskRecord(taskID, size, 0);
	    				} else {
	    					GeneralDownloadManager.this.mDownloadDBOps.updateTaskRecord(rowId, size, 0);
	    				}
	    			}
	    			
	    			File availableFile = new File(path);
	    			
	    			// Free space is checked on the target's parent directory for the full size,
	    			// not for the bytes still missing.
	    			availableFile = availableFile.getParentFile();

    				if (!StorageManager.isSpaceAvailable(availableFile.getPath(), size)) {
    					onCreate(this.obj, STATE_ERR_TASK_NO_SPACE);
    					return;
    				}
	    			
	    			// For a known row, any listed task with the same MD5 is stopped and dropped so
	    			// the new task replaces it.
	    			DownloadTask dt = getTaskByMd5(getMd5(this.obj));
	    			
	    			if (-1 != rowId) {
	    				if (null != dt) {
	    					dt.stop();
	    				}
	    				synchronized (mDownloadTasks) {
		    				mDownloadTasks.remove(dt);
	    				}
	    			} else {
	    				// A new item's temporary file is allocated to the full size before its
	    				// record exists, so a file error leaves no record behind.
	    				String tmpFilePath = path + ".tmp";
	    				if (!PrepareFile(tmpFilePath, size)) {
	    					onCreate(this.obj, STATE_ERR_TASK_FILEIO);
	    					return;
	    				}

	    				rowId = createTaskRecord(this.obj, path, size);
	    			}
	    			DownloadPolicy policy = getPolicy(this.obj);
	    			
	    			// The task always begins at offset 0 and is not started here; the caller still
	    			// has to call startTask.
	    			DownloadTask newdt = new DownloadTask(rowId, url, size, 0L, path, getMd5(this.obj), policy);
	    			newdt.registerDownloadTaskCallback(mDownloadTasksCallback);
	    			synchronized (mDownloadTasks) {
	    				mDownloadTasks.add(newdt);
	    			}
	    			onCreate(this.obj, STATE_ERR_OK);
	    		}
	    	}
		}
    }

    /**
     * Runs start(false) or resume(false) on the executor thread for non-forced requests; any other
     * type does nothing.
     */
    private class StartTaskRunnable implements Runnable
    {
        private DownloadTask mTask;
        private int mType;

        public StartTaskRunnable(DownloadTask task, int type) {
        	mTask = task;
        	mType = type;
        }

		@Override
		public void run() {
            switch (mType) {

            case STATE_TASK_START:
                mTask.start(false);
                break;

            case STATE_TASK_RESUME:
                mTask.resume(false);
                break;

            default:
                break;
            }
		}
    }

    /*private handler helps to execute the
     *task in specified thread and order
     *public API are asyn function.
     */
    private final class ManagerTaskHandler extends Handler {

    	/**
    	 * Raised when a message is obtained through obtainNewMessage and lowered when it is
    	 * handled, so hasPendingMsg counts requests posted but not yet handled; messages obtained
    	 * any other way are not counted.
    	 */
    	private AtomicInteger mAMsgNum = new AtomicInteger(0);

        public ManagerTaskHandler(Looper looper) {
            super(looper);
        }

        public boolean hasPendingMsg() {
            return mAMsgNum.get() != 0;
        }

        public Message obtainNewMessage() {
            mAMsgNum.getAndIncrement();
            return obtainMessage();
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "ManagerTaskHandler handle:" + msg.what);
            // Every message lowers the count, whatever its what value, matching the single
            // increment in obtainNewMessage.
            mAMsgNum.getAndDecrement();
            switch (msg.what) {
            case STATE_TASK_CREATE:
                // The public methods always put a T, or null, in msg.obj, which these unchecked
                // casts rely on.
                taskCreate((T)msg.obj);
                break; 

            case STATE_TASK_START:
                taskStart(msg.arg1, (T)msg.obj);
                break;

            case STATE_TASK_PAUSE:
                taskPause((T)msg.obj);
                break;

            case STATE_TASK_RESUME:
                taskResume(msg.arg1, (T)msg.obj);
                break;

            case STATE_TASK_STOP:
                taskStop((T)msg.obj);
                break;

            case STATE_TASK_RECOVER:
                taskRecover((T)msg.obj);
                break;

            case STATE_TASK_DESTROY:
                taskDestroy((T)msg.obj);
                break;

            default:
                break;
            }
        }
    }

    protected final DownloadDBOperator mDownloadDBOps;

    private HandlerThread mManagerHandleThread;
    private ManagerTaskHandler mManagerTaskHandler;

    /**
     * getLooper waits until the HandlerThread has prepared its looper, so the handler is never
     * built without one; priority 10 is Thread.MAX_PRIORITY.
     */
    GeneralDownloadManager(Context c) {
        mDownloadDBOps = DownloadDBOperator.getDownloadDBOperator(c);
        mManagerHandleThread = new HandlerThread(c.getPackageName());
        mManagerHandleThread.setPriority(10);
        mManagerHandleThread.start();
        Looper looper = mManagerHandleThread.getLooper();
        mManagerTaskHandler = new ManagerTaskHandler(looper);
    }

    //---------------------------------------------------------< public interface >-----------------------------------------------------------
    public void recoverTasks() {
    	// Posts one RECOVER message per item, so each database lookup runs later on the handler
    	// thread; the list lock does not cover that handling.
    	List<T> objs = getRecoverObjs();

    	synchronized (mDownloadTasks) {
	    	for (T obj : objs) {
	            Message message = mManagerTaskHandler.obtainNewMessage();
	            message.what = STATE_TASK_RECOVER;
	            message.obj = obj;
	            mManagerTaskHandler.sendMessage(message);
	    	}
    	}
    }

	/**
	 * Asynchronous: the outcome arrives later through onCreate, or through onFinish when the file
	 * is already complete.
	 */
	public void createTask(T obj) {

		Log.e(TAG, "createTask");

		Message message = mManagerTaskHandler.obtainNewMessage();
		message.what = STATE_TASK_CREATE;
		message.obj = obj;
		mManagerTaskHandler.sendMessage(message);
	}

    public void startTask(T obj) {
        Log.e(TAG, "startTask");
        Message message = mManagerTaskHandler.obtainNewMessage();
        message.what = STATE_TASK_START;
        // -1 means not forced; only FORCE_START_FLAG (1) changes how taskStart behaves.
        message.arg1 = -1;
        message.obj = obj; 
        mManagerTaskHandler.sendMessage(message);
    }

    /**
     * A forced start calls dt.start(true) directly on the handler thread instead of queuing on the
     * executor, so it does not wait behind earlier create or start jobs.
     */
    public void forceStartTask(T obj) {
        Log.e(TAG, "forceStartTask");
        Message message = mManagerTaskHandler.obtainNewMessage();
        message.what = STATE_TASK_START;
        message.arg1 = FORCE_START_FLAG;
        message.obj = obj; 
        mManagerTaskHandler.sendMessage(message);
    }

    public void pauseTask(T obj) {
        Log.e(TAG, "pauseTask");
        Message message = mManagerTaskHandler.obtainNewMessage();
        message.what = STATE_TASK_PAUSE;
        message.obj = obj;
        mManagerTaskHandler.sendMessage(message);
    }

    public void resumeTask(T obj) {
        Log.e(TAG, "resumeTask");
        Message message = mManagerTaskHandler.obtainNewMessage();
        message.what = STATE_TASK_RESUME;
        message.arg1 = -1;
        message.obj = obj;
        mManagerTaskHandler.sendMessage(message);
    }

    /**
     * Same as forceStartTask, but for resume through dt.resume(true).
     */
    public void forceResumeTask(T obj) {
        Log.e(TAG, "resumeTask");
        Message message = mManagerTaskHandler.obtainNewMessage();
        message.what = STATE_TASK_RESUME;
        message.arg1 = FORCE_START_FLAG;
        message.obj = obj;
        mManagerTaskHandler.sendMessage(message);
    }

    public void stopTask(T obj) {
        Log.e(TAG, "stopTask");
        Message message = mManagerTaskHandler.obtainNewMessage();
        message.what = STATE_TASK_STOP;
        message.obj = obj;
        mManagerTaskHandler.sendMessage(message);
    }

    public void destroyTask(T obj) {
        Log.e(TAG, "destroyTask");
        Message message = mManagerTaskHandler.obtainNewMessage();
        message.what = STATE_TASK_DESTROY;
        message.obj = obj;
        mManagerTaskHandler.sendMessage(message);
    }

    /**
     * Synchronous and callable from any thread; because creation is asynchronous, this can still
     * return null right after createTask.
     */
    public DownloadTask getTask(T obj) {

    	String url = getResURL(obj);
    	if (null == url) {
    		return null;
    	}
    	return getTaskByUrl(url);
    }

    /*
     * returns the task that
     * downloads the given url,
     * or null if there is none.
     */
    private DownloadTask getTaskByUrl(String url) {
    	synchronized (mDownloadTasks) {
	    	for (DownloadTask t : mDownloadTasks) {
	    		if (t.getURL().equals(url)) {
	    			return t;
	    		}
	    	}
    	}
    	return null;
    }

    /**
     * Tasks without an MD5 are skipped, and a null md5 matches nothing.
     */
    private DownloadTask getTaskByMd5(String md5) {
    	if (null == md5) {
    		return null;
    	}
    	synchronized (mDownloadTasks) {
	    	for (DownloadTask t : mDownloadTasks) {
	    		String tmpMd5 = t.getMd5();
	    		if (null != tmpMd5 && t.getMd5().equals(md5)) {
	    			return t;
	    		}
	    	}
    	}
    	return null;
    }

    /**
     * True as soon as any task is running or paused; an empty list gives false.
     */
    public boolean hasActiveDownload() {
        boolean ret = false;
        synchronized (mDownloadTasks) {
            if (!Utils.isEmpty(mDownloadTasks)) {
                for (DownloadTask dt : mDownloadTasks) {
                    int state = dt.getTaskState();
                    switch (state) {
                    // Running and paused tasks both count as active. Task states are the task's own
                    // DownloadTask.DOWNLOADTASK_STATE_* values.
                    case DownloadTask.DOWNLOADTASK_STATE_RUN:
                    case DownloadTask.DOWNLOADTASK_STATE_PAUSE:
                        ret = true;
                        break;
                    default:
                        break;
                    }
                    if (ret) {
                        break;
                    }
                }
            }
        }
       
        return ret;
    }

    /**
     * True while any posted request is still unhandled; otherwise true when a record has res_type
     * other than 2 and res_progress other than 100. A null cursor counts as none, and the cursor
     * is closed in finally.
     */
    public boolean hasDownloadRemaining() {
        boolean ret = false;
        ret = mManagerTaskHandler.hasPendingMsg();
        if (!ret) {
	        String whereSelection = "res_type!=? AND res_progress!=100";  
	        String[] whereArgs = {String.valueOf(2)};
	        Cursor cursor = mDownloadDBOps.getDownloadBySelection(whereSelection, whereArgs);
	        
	        if (null != cursor) {
	        	 try {
					if (cursor.getCount() > 0) {
						ret = true;
					}
				} finally {
					cursor.close();
				}
	        }
        }
        
        return ret;
    }

    /**
     * The hooks do nothing by default; they are called from the handler thread, the executor
     * thread or the thread that runs a task's callback, so an override cannot assume one thread.
     */
    protected void onCreate(T obj, int errorInfo) {
    }

    protected void onStart(T obj, int errorInfo) {
    }

    protected void onPause(T obj, int errorInfo) {
    }

    protected void onResume(T obj, int errorInfo) {
    }

    protected void onStop(T obj, int errorInfo) {
    }

    protected void onDestroy(T obj, int errorInfo) {
    }

    protected void onFinish(T obj, int errorInfo) {
    }

    protected void onRecover(T obj, int errorInfo) {
    }

    protected void onProgress(T obj, int errorInfo, long totalSize, long finisedlen, int speed, int remainTime) {
    }

    /**
     * Maps a URL back to its item; returning null makes the task callbacks drop the report.
     */
    protected abstract T getObj(String url);

    /**
     * The returned id becomes the DownloadTask id and is the key the callbacks match on.
     */
    protected abstract long createTaskRecord(T obj, String filePath, int fileSize);

    protected abstract void deleteRecord(T obj);

    protected abstract void updateRecord(Long taskID, T obj);

    protected abstract FileStat getFileStat(T obj, int size);

    /**
     * Blocks on the shared semaphore, then sends a full GET with a 30 s connect timeout after
     * turning spaces into %20. Only a 200 or 304 response yields a length; any other response or
     * an exception gives 0, and a missing Content-Length gives -1.
     */
    private int getTotalSize(String szurl) {

        try {
            mConnectionSemaphore.acquire();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        int respLen = 0;
        HttpURLConnection conn = null;
        try {
            if (szurl.contains(" ")) {
                szurl = szurl.replace(" ", "%20");
            }

            Log.d(TAG, "get total size, request url:"+szurl );
            URL url = new URL(szurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                respLen = conn.getContentLength();
            }

            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
        }
        mConnectionSemaphore.release();
        return respLen;
    }



    protected abstract String getResURL(T obj);

    protected abstract void setResURL(T obj, String url);

    protected abstract String getStoragePath(T obj);

    /**
     * Returning 0 makes CreateTaskRunnable fall back to the HTTP probe.
     */
    protected abstract int getTotalSize(T obj);

    protected abstract String getMd5(T obj);

    protected abstract List<T> getRecoverObjs();

    protected abstract DownloadPolicy getPolicy(T obj);

    //---------------------------------------------------------< private interface >---------------------------------------------------------

    private void taskCreate(T obj) {
    	// Handed to the executor so the handler thread is not blocked by size probes or file
    	// allocation.
    	mExecutorService.execute(new CreateTaskRunnable(obj));
    }

    /**
     * Failures are reported through onStart: STATE_ERR_INVALID_ARG for a null item or URL,
     * STATE_ERR_TASK_NOT_EXISTED when no task has the URL.
     */
    private void taskStart(int forceFlag, T obj) {
    	if (obj == null) {
    		onStart(obj, STATE_ERR_INVALID_ARG);

    	} else {
    		String url = getResURL(obj);
    		if (url == null) {
    			onStart(obj, STATE_ERR_INVALID_ARG);
    		} else {
    			DownloadTask dt = getTaskByUrl(url);
    			if (null == dt) {
    				onStart(obj, STATE_ERR_TASK_NOT_EXISTED);
    			} else {
    				if (FORCE_START_FLAG == forceFlag) {
    					dt.start(true);
    				} else {
    				    mExecutorService.execute(new StartTaskRunnable(dt, STATE_TASK_START));
    				}
    			}
    		}
    	}
    }

    /**
     * Pauses directly on the handler thread; the task reports the pause back through the shared
     * callback.
     */
    private void taskPause(T obj) {
    	if (obj == null) {
    		onPause(obj, STATE_ERR_INVALID_ARG);
    	} else {
    		String url = getResURL(obj);
    		if (url == null) {
    			onPause(obj, STATE_ERR_INVALID_ARG);
    		} else {
    			DownloadTask dt = getTaskByUrl(url);
    			if (null == dt) {
    				onPause(obj, STATE_ERR_TASK_NOT_EXISTED);
    			} else {
    				dt.pause();
    			}
    		}
    	}
    }

    private void taskResume(int forceFlag, T obj) {
    	if (obj == null) {
    		onResume(obj, STATE_ERR_INVALID_ARG);
    	} else {
    		String url = getResURL(obj);
    		if (url == null) {
    			onResume(obj, STATE_ERR_INVALID_ARG);
    		} else {
    			DownloadTask dt = getTaskByUrl(url);
    			if (null == dt) {
    				onResume(obj, STATE_ERR_TASK_NOT_EXISTED);
    			} else {
    				if (FORCE_START_FLAG == forceFlag) {
    					dt.resume(true);
    				} else {
    				    mExecutorService.execute(new StartTaskRunnable(dt, STATE_TASK_RESUME));
    				}
    			}
    		}
    	}
    }

    /**
     * Stops the listed task but keeps it in the list, so it can be started again.
     */
    private void taskStop(T obj) {
    	if (obj == null) {
    		onStop(obj, GeneralDownloadManager.STATE_ERR_INVALID_ARG);
    	} else {
    		String url = getResURL(obj);
    		if (url == null) {
    			onStop(obj, GeneralDownloadManager.STATE_ERR_INVALID_ARG);
    		} else {
    			DownloadTask dt = getTaskByUrl(url);
    			if (null == dt) {
    				onStop(obj, GeneralDownloadManager.STATE_ERR_TASK_NOT_EXISTED);
    			} else {
    				dt.stop();
    			}
    		}
    	}
    }

    /**
     * Only a listed task is destroyed: it is stopped, detached from the callback and removed, then
     * the final file at the storage path and the database rows for its res_url are deleted before
     * onDestroy reports success.
     */
    private void taskDestroy(T obj) {
    	if (obj == null) {
    		onDestroy(obj, GeneralDownloadManager.STATE_ERR_INVALID_ARG);
    	} else {
    		String url = getResURL(obj);
    		if (url == null) {
    			onDestroy(obj, STATE_ERR_INVALID_ARG);
    		} else {
    			DownloadTask dt = getTaskByUrl(url);
    			if (null == dt) {
    				onDestroy(obj, STATE_ERR_TASK_NOT_EXISTED);
    			} else {
    				if (null != dt) {
    					dt.stop();
    					dt.unregister(mDownloadTasksCallback);
    					synchronized (mDownloadTasks) {
    						mDownloadTasks.remove(dt);
    					}
    				}
    				RemoveFile(getStoragePath(obj));
    				mDownloadDBOps.deleteTaskRecord("res_url", new String[] {url});
    				onDestroy(obj, STATE_ERR_OK);
    			}
    		}
    	}
    }

    /**
     * Rebuilds a task from its database record by URL, attaches the shared callback and lists it
     * without starting it; an already listed URL reports STATE_ERR_TASK_EXISTED.
     */
    private void taskRecover(T obj) {
    	if (obj == null) {
    		onRecover(obj, STATE_ERR_INVALID_ARG);
    	} else {
    		String url = getResURL(obj);
    		if (url == null) {
    			onRecover(obj, STATE_ERR_INVALID_ARG);
    		} else {
    			DownloadTask dt = getTaskByUrl(url);
    			if (null != dt) {
    				onRecover(obj, STATE_ERR_TASK_EXISTED);
    			} else {

    				dt = mDownloadDBOps.recoverTask(url);
    				if (null == dt) {
    					onRecover(obj, STATE_ERR_TASK_NOT_EXISTED);
    				} else {

    			    	dt.registerDownloadTaskCallback(mDownloadTasksCallback);
    			    	synchronized (mDownloadTasks) {
    			    		mDownloadTasks.add(dt);
						}
    			    	onRecover(obj, STATE_ERR_OK);
    				}
    			}
    		}
    	}
    }

    /**
     * Creates or opens the file and sets its length, so 1048576 gives a 1 MiB file; a size of 0 or
     * less returns false without touching the disk.
     */
    private boolean PrepareFile(String path, int size) {
    	boolean ret = false;

    	if (size > 0) {
    		RandomAccessFile randOut = null;
    		try {
    			randOut = new RandomAccessFile(path, "rw");
    			randOut.setLength(size);
    			randOut.close();
    			ret = true;

    		} catch (Exception e)  {
    			e.printStackTrace();
    			if (null != randOut) {
    				try {
						randOut.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
    			}
    		}
    	}
    	return ret;
    }

    /**
     * The result of delete is ignored, so a missing file is not an error.
     */
    private void RemoveFile(String path) {
    	File tmpFile = new File(path);
    	tmpFile.delete();
    }
}
