/*
 * Drives one download: it keeps total and completed byte counts and a state from INIT to FINISHED,
 * and maps the unfinished tail of a ".tmp" file into memory. It runs one DownloadRunnable on its
 * own thread and steers it through SetRunnableAction, which fills a shared DownloadJob with an
 * action code: 1 start, 2 pause, 3 resume, 4 stop. The worker answers through mCallback with each
 * chunk or error. Chunks are written to the mapped buffer and counted, while errors and completion
 * close the file, drop the worker entry and end in STOP or FINISHED. Listeners hear of every
 * change through PostState. A static semaphore sized by WinBase.getMaxDownloadThread() caps how
 * many tasks hold a start or resume at once, and two static URL lists track who waits for a permit
 * and who holds one.
 */
package net.zenvotro.winbase.download;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.zenvotro.winbase.WinBase;

public class DownloadTask {
    /**
     * Passed as the buffersize argument of each new DownloadRunnable.
     */
    public static final int DOWNLOADTASK_BUFFER_SIZE = 32768;
    /**
     * Threshold for run events during a download: one is posted only after more than 512 KiB have
     * been written since the last. With 32768-byte chunks, the 17th chunk (557056 bytes) triggers
     * it and the 16th (exactly 524288) does not.
     */
    public static final int DOWNLOADTASK_DB_OPERATION_SIZE = 512 * 1024;
    public static final int DOWNLOADTASK_STATE_NO_INIT = 0x01;      //准备开始或者被重新设定资源信息时的状态
    public static final int DOWNLOADTASK_STATE_INIT = 0x02;      //准备下载但还没有真正启动
    public static final int DOWNLOADTASK_STATE_WAIT = 0x03;      //启动后，真正开始下载前的状态
    public static final int DOWNLOADTASK_STATE_RUN = 0x04;      //下载过程中
    public static final int DOWNLOADTASK_STATE_PAUSE = 0x05;    //下载后暂停
    public static final int DOWNLOADTASK_STATE_STOP = 0x06;      //下载异常或被杀
    public static final int DOWNLOADTASK_STATE_FINISHED = 0x07;    //下载结束
    /**
     * Shared by all tasks. Without policyIgnore, a start or resume holds one permit until a pause
     * or stop action gives it back.
     */
    private static Semaphore mDownloadSemaphore = new Semaphore(WinBase.getMaxDownloadThread());
    /**
     * URLs whose start or resume is waiting for a permit. Both lists are guarded by locking
     * mSemaphoreUris and are keyed by URL, not by task.
     */
    private static ArrayList<String> mWaitingUris = new ArrayList<String>();
    /**
     * URLs currently holding a permit.
     */
    private static ArrayList<String> mSemaphoreUris = new ArrayList<String>();
    private long mId;
    private String mResURL;    //下载资源URL
    private String mStoragePath;    //存储路径
    /**
     * Set by a successful start and set back to null on stop, finish or failure; writes go through
     * mWriteMappedByteBuffer.
     */
    private RandomAccessFile mStorageFile; //存储文件
    private String mMd5;
    private long mTotal;    //总长度
    /**
     * Also the start offset of every job sent to the worker.
     */
    private long mCompleted;    //已完成的长度
    /**
     * Bytes received since the last start or resume; with mLastTimeStamp it gives the speed.
     */
    private long mThisCompleted;    //此次连接已完成的长度
    private int mState;    //当前任务状态
    private long mLastTimeStamp;    //上一次计算的时间
    private long mDBOpSize;    //距上次通知进度后写入的长度
    private DownloadPolicy mDownloadPolicy;
    private List<IDownloadTaskCallback> mStateCallbacks;
    /**
     * Completed count last sent as progress, which lets PostState skip unchanged progress.
     */
    private long historyCompleted = 0;
    //当前仅支持一个runnable做下载
    private MappedByteBuffer mWriteMappedByteBuffer = null;
    /**
     * Holds at most one entry. It is emptied on stop, finish or failure, so the next start creates
     * a new thread.
     */
    List<DownloadThreadRunnbleEntry> mDownloadRunnables;

    /**
     * Starts in INIT, one of the two states start() accepts.
     */
    public DownloadTask(long id, String url, long total, long completed, String path, String md5, DownloadPolicy policy) {
        mStateCallbacks = new LinkedList<IDownloadTaskCallback>();
        mDownloadRunnables = new LinkedList<DownloadTask.DownloadThreadRunnbleEntry>();

        mId = id;
        mResURL = url;
        mMd5 = md5;
        mStoragePath = path;    //存储路径
        mTotal = total;    //总长度
        mCompleted = completed;    //已完成的长度
        mThisCompleted = 0;    //此次连接已完成的长度
        mState = DOWNLOADTASK_STATE_INIT;
        mDBOpSize = 0;
        mDownloadPolicy = policy;
    }

    public long getId() {
        return mId;
    }

    public String getURL() {
        return mResURL;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getPath() {
        return mStoragePath;
    }

    /**
     * Only INIT or STOP may start; any other state gets event 1 with code 3. A task that is
     * already complete finishes at once without opening the file. Without policyIgnore, this call
     * can block until a shared permit is free. Synchronized: the manager runs forced starts on its
     * handler thread and other starts on its executor, so two starts of one task can overlap.
     */
    public synchronized void start(boolean policyIgnore) {
        boolean bExcptStop = false;
        if (DOWNLOADTASK_STATE_INIT != mState && DOWNLOADTASK_STATE_STOP != mState) {
            PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_INITIALIZED, IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_STATE);
        } else if (mTotal == mCompleted) {
            mState = DOWNLOADTASK_STATE_FINISHED;
            PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_FINISH, IDownloadTaskCallback.DOWNLOADTASK_RESULT_OK);
        } else {
            mDBOpSize = 0;
            try {
                if (mStorageFile == null) {
                    // Maps only the unfinished tail: total 1000 and completed 400 map bytes 400 to
                    // 999. Stop and errors set the file to null, so a restart remaps from the new
                    // mCompleted.
                    mStorageFile = new RandomAccessFile(mStoragePath + ".tmp", "rws");
                    mWriteMappedByteBuffer = mStorageFile.getChannel().map(FileChannel.MapMode.READ_WRITE, mCompleted, mTotal - mCompleted);
                }
                if (mDownloadRunnables.size() == 0) {
                    // The runnable reports back through mCallback. Its thread is started under the
                    // list lock, so SetRunnableAction sees the entry.
                    DownloadRunnable runnable = new DownloadRunnable(mCallback, mResURL, DOWNLOADTASK_BUFFER_SIZE);
                    Thread therad = new Thread(runnable);
                    therad.setPriority(4);
                    final DownloadTask.DownloadThreadRunnbleEntry myEntry = new DownloadTask.DownloadThreadRunnbleEntry(runnable, therad);
                    synchronized (mDownloadRunnables) {
                        mDownloadRunnables.add(myEntry);
                        myEntry.getThread().start();
                    }
                }
                PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_INITIALIZED, IDownloadTaskCallback.DOWNLOADTASK_RESULT_OK);
                // RUN is set before the job goes to the worker, which drops chunks in any other state.
                mLastTimeStamp = System.currentTimeMillis();
                mThisCompleted = 0;
                mState = DOWNLOADTASK_STATE_RUN;
                PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_START, IDownloadTaskCallback.DOWNLOADTASK_RESULT_OK);//已经开始下载，仅通知外部，不作为状态改变
                // May block here for a permit while the state already says RUN.
                SetRunnableAction(1, policyIgnore);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                bExcptStop = true;
            } catch (IOException e) {
                e.printStackTrace();
                bExcptStop = true;
            }
            // A failure to open or map closes any opened file and ends in STOP with a file I/O
            // error.
            if (bExcptStop) {
                try {
                    if (mStorageFile != null) {
                        mStorageFile.close();
                        mStorageFile = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mStorageFile = null;
                }
                mState = DOWNLOADTASK_STATE_STOP;
                PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_STOP, IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_FILEIO);
            }
        }
    }

    /**
     * Only RUN can pause. PAUSE is set before the worker is told, so a chunk still arriving is
     * refused by mCallback and reading stops.
     */
    public void pause() {
        if (DOWNLOADTASK_STATE_RUN == mState) {
            mState = DOWNLOADTASK_STATE_PAUSE;
            SetRunnableAction(2, false);
            PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_PAUSE, IDownloadTaskCallback.DOWNLOADTASK_RESULT_OK);
        } else {
            PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_PAUSE, IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_STATE);
        }
    }

    /**
     * Resumes the existing worker with action 3 from mCompleted. The speed window is reset only
     * after SetRunnableAction returns, and that call can block waiting for a permit.
     */
    public void resume(boolean policyIgnore) {
        if (DOWNLOADTASK_STATE_PAUSE == mState) {
            mState = DOWNLOADTASK_STATE_RUN;
            SetRunnableAction(3, policyIgnore);
            PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_RESUME, IDownloadTaskCallback.DOWNLOADTASK_RESULT_OK);//已经开始重新下载，仅通知外部，不作为状态改变
            mLastTimeStamp = System.currentTimeMillis();
            mThisCompleted = 0;
            mDBOpSize = 0;
        } else {
            PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_RESUME, IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_STATE);
        }
    }

    /**
     * Sends action 4, which ends the worker thread when it next takes a job. It then closes the
     * file and drops the entry, so a later start builds a new worker.
     */
    public void stop() {
        if (DOWNLOADTASK_STATE_PAUSE == mState || DOWNLOADTASK_STATE_RUN == mState) {
            mState = DOWNLOADTASK_STATE_STOP;
            SetRunnableAction(4, false);
            PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_STOP, IDownloadTaskCallback.DOWNLOADTASK_RESULT_OK);
            closeStorageFile();
            synchronized (mDownloadRunnables) {
                mDownloadRunnables.clear();
            }
        } else {
            PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_STOP, IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_STATE);
        }
    }

    /**
     * Closes the storage file under its own lock and drops it. The field is read once, so a close
     * on another thread in between cannot leave a lock taken on null.
     */
    private void closeStorageFile() {
        RandomAccessFile storageFile = mStorageFile;
        if (storageFile != null) {
            synchronized (storageFile) {
                try {
                    storageFile.close();
                    mStorageFile = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    mStorageFile = null;
                }
            }
        }
    }

    /**
     * Bytes per second since the last start or resume, in whole seconds: 300000 bytes after 3.5 s
     * gives 300000 / 3 = 100000. It is 0 under one second or outside RUN.
     */
    public int getAverageSpeed() {
        int ret = 0;

        if (DOWNLOADTASK_STATE_RUN == mState) {
            long elapseTime = (System.currentTimeMillis() - mLastTimeStamp) / 1000;
            if (0 != elapseTime) {
                ret = (int) (mThisCompleted / elapseTime);
            }
        }
        return ret;
    }

    public long getTotal() {
        return mTotal;
    }

    public long getCompleted() {
        return mCompleted;
    }

    /**
     * Seconds left at the current speed: 1000000 bytes left at 100000 B/s gives 10. It is 0 when
     * the speed is 0.
     */
    public int getRemainTimes() {
        return getAverageSpeed() == 0 ? 0 : (int) ((mTotal - mCompleted) / getAverageSpeed());
    }

    /**
     * Listeners are called while this list is being iterated. A listener that registers or
     * unregisters from inside notifyProgress or notifyEvent changes the list mid-iteration, which
     * throws ConcurrentModificationException.
     */
    public void registerDownloadTaskCallback(IDownloadTaskCallback callback) {
        synchronized (mStateCallbacks) {
            mStateCallbacks.add(callback);
        }
    }

    public void unregister(IDownloadTaskCallback callback) {
        synchronized (mStateCallbacks) {
            mStateCallbacks.remove(callback);
        }
    }

    public int getTaskState() {
        return mState;
    }

    //进度与事件合并回调：进度有变化时先通知进度，再通知事件
    private void PostState(int action, int errcode) {
        // Runs on whichever thread changes state, including the worker thread through mCallback.
        synchronized (mStateCallbacks) {
            boolean bProgress = (DOWNLOADTASK_STATE_RUN == mState || DOWNLOADTASK_STATE_FINISHED == mState) && getCompleted() != historyCompleted;
            Iterator<IDownloadTaskCallback> iterator = mStateCallbacks.iterator();
            while (iterator.hasNext()) {
                IDownloadTaskCallback callback = iterator.next();
                // Progress is sent only in RUN or FINISHED, and only when the completed count
                // differs from historyCompleted. historyCompleted is set once every callback has
                // been sent progress. The event is always sent afterwards.
                if (bProgress) {
                    callback.notifyProgress(mId, getTotal(), getCompleted(), getAverageSpeed(), getRemainTimes(), true);
                }
                callback.notifyEvent(mId, action, errcode);
            }
            if (bProgress) {
                historyCompleted = getCompleted();
            }
        }
    }

    /**
     * Sends an action code (1 start, 2 pause, 3 resume, 4 stop) to the single worker by filling
     * its shared DownloadJob and calling setDownloadJob. A start or resume without policyIgnore
     * first takes a permit from the shared semaphore. When there is no worker, the call returns
     * without sending anything.
     */
    private void SetRunnableAction(int action, boolean policyIgnore) {
        if ((1 == action || 3 == action) && !policyIgnore) {
            synchronized (mDownloadRunnables) {
                if (1 != mDownloadRunnables.size()) {
                    return;
                }
            }
            try {
                synchronized (mSemaphoreUris) {
                    // Recorded before blocking, so a pause or stop for this URL can cancel the
                    // wait by removing it.
                    mWaitingUris.add(mResURL);
                }
                mDownloadSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If the URL left mWaitingUris while this call was blocked, another
            // call for the same URL, or a pause or stop, removed it. The permit is returned
            // and no job is sent.
            synchronized (mSemaphoreUris) {
                if (mWaitingUris.contains(mResURL)) {
                    mWaitingUris.remove(mResURL);
                    mSemaphoreUris.add(mResURL);
                } else {
                    mDownloadSemaphore.release();
                    return ;
                }
            }
        }
        synchronized (mDownloadRunnables) {
            if (1 == mDownloadRunnables.size()) {
                switch (action) {
                    case 1:
                    case 3:
                        // A forced start removes a waiting entry for the same URL, which makes the
                        // blocked call give its permit back and send nothing.
                        if (policyIgnore) {
                            synchronized (mSemaphoreUris) {
                                if (mWaitingUris.contains(mResURL)) {
                                    mWaitingUris.remove(mResURL);
                                    break;
                                }
                            }
                        }
                        break;
                    case 4:
                    case 2:
                        // Pause and stop cancel a pending wait and return a held permit, which
                        // restores the semaphore count.
                        synchronized (mSemaphoreUris) {
                            mWaitingUris.remove(mResURL);
                            if (mSemaphoreUris.contains(mResURL)) {
                                mSemaphoreUris.remove(mResURL);
                                mDownloadSemaphore.release();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The same DownloadJob object is refilled for every action, under the list lock.
                DownloadTask.DownloadThreadRunnbleEntry myEntry = mDownloadRunnables.get(0);
                DownloadJob myJob = myEntry.getDownloadJob();
                myJob.setAction(action);
                // The job covers everything not yet completed: total 1000 and completed 400 give
                // start 400 and length 600.
                myJob.setStart(mCompleted);
                myJob.setDelay(getDelay());
                myJob.setLength(mTotal - mCompleted);
                // Policy fields go to the worker only when a policy exists and is not ignored. The
                // worker calls isPolicy() before connecting and, when it is true, sends code 3 and
                // ends.
                if (mDownloadPolicy != null && !policyIgnore) {
                    myJob.setPolicy(true);
                    myJob.setDownloadType(mDownloadPolicy.mDownloadType);
                    myJob.setActiveTime(mDownloadPolicy.mActive);
                    myJob.setWindowTime(mDownloadPolicy.mStart, mDownloadPolicy.mEnd);
                    myJob.setNetworkType(mDownloadPolicy.mNetworkType);
                } else {
                    myJob.setPolicy(false);
                }
                myEntry.getRunnable().setDownloadJob(myJob);
            }
        }
    }

    /**
     * Pairs the worker, its thread and the one DownloadJob reused for all its actions.
     */
    private class DownloadThreadRunnbleEntry {
        private DownloadRunnable mDownloadRunnable;
        private Thread mThread;
        DownloadJob mDownloadJob;

        public DownloadThreadRunnbleEntry(DownloadRunnable downloadRunnable, Thread thread) {
            mDownloadJob = new DownloadJob();
            mDownloadRunnable = downloadRunnable;
            mThread = thread;
        }

        public DownloadRunnable getRunnable() {
            return mDownloadRunnable;
        }

        public Thread getThread() {
            return mThread;
        }

        public DownloadJob getDownloadJob() {
            return mDownloadJob;
        }
    }

    /**
     * Zero, so doReceiveData never sleeps between chunks.
     */
    private int getDelay() {
        //目前不做延迟
        int delay = 0;
        return delay;
    }

    /**
     * Runs on the worker thread for every chunk and error. The return value tells the worker
     * whether to keep reading: false after any stop, failure or finish, and whenever the task is
     * not in RUN.
     */
    public IDownloadRunnableCallback mCallback = new IDownloadRunnableCallback() {

        public boolean NotifyResult(DownloadJobResult jobResult) {
            boolean bcont = true;
            switch (jobResult.getRespCode()) {
                case 0:
                    //进行保存工作等
                    if (DOWNLOADTASK_STATE_RUN == mState) {
                        //将数据写入映射文件，全部完成时关闭文件并通知结束
                        if (mStorageFile != null) {
                            synchronized (mStorageFile) {
                                try {
                                    // Holding the file's lock keeps closeStorageFile from closing
                                    // it during the write.
                                    mWriteMappedByteBuffer.put(jobResult.getBuffer(), 0, jobResult.getValidDataLen());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    //写入因意外停止
                                    SetRunnableAction(4, false);
                                    try {
                                        mStorageFile.close();
                                        mStorageFile = null;
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                        mStorageFile = null;
                                    }
                                    synchronized (mDownloadRunnables) {
                                        mDownloadRunnables.clear();
                                    }
                                    mState = DOWNLOADTASK_STATE_STOP;
                                    PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_STOP, IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_FILEIO);
                                    bcont = false;
                                    break;
                                }
                            }
                            mThisCompleted += jobResult.getValidDataLen();
                            mCompleted += jobResult.getValidDataLen();
                            mDBOpSize += jobResult.getValidDataLen();
                            // While bytes remain, run events are throttled by
                            // DOWNLOADTASK_DB_OPERATION_SIZE. The last chunk always posts one, so
                            // final progress is sent before the finish event.
                            if (mTotal > mCompleted) {
                                if (mDBOpSize > DOWNLOADTASK_DB_OPERATION_SIZE) {
                                    PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_RUN, IDownloadTaskCallback.DOWNLOADTASK_RESULT_OK);
                                    mDBOpSize = 0;
                                }
                            } else {
                                //下载完成
                                PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_RUN, IDownloadTaskCallback.DOWNLOADTASK_RESULT_OK);
                                mDBOpSize = 0;
                            }
                            if (mTotal <= mCompleted)    //结束了
                            {
                                // Action 4 sent from the worker thread releases that worker's own
                                // semaphore, so the worker reads action 4 at its next wait and its
                                // thread ends.
                                SetRunnableAction(4, false);
                                closeStorageFile();
                                synchronized (mDownloadRunnables) {
                                    mDownloadRunnables.clear();
                                }
                                mState = DOWNLOADTASK_STATE_FINISHED;
                                PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_FINISH, IDownloadTaskCallback.DOWNLOADTASK_RESULT_OK);
                                bcont = false;
                            }
                        } else {
                            //mStorageFile已不存在，无法记录写入的动作，直接退出此次下载的所有动作
                            SetRunnableAction(4, false);
                            bcont = false;
                        }
                    } else {
                        //不属于预期的状态，不再继续接收
                        bcont = false;
                    }
                    break;
                case 3:
                    //受下载策略限制，停止此次下载
                    SetRunnableAction(4, false);
                    closeStorageFile();
                    synchronized (mDownloadRunnables) {
                        mDownloadRunnables.clear();
                    }
                    mState = DOWNLOADTASK_STATE_STOP;
                    PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_STOP, IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_OTHERS);
                    bcont = false;
                    break;
                case 1:
                case 2:
                    //连接出错或超时，进行错误通知，由外部进行处理
                    SetRunnableAction(4, false);
                    closeStorageFile();
                    synchronized (mDownloadRunnables) {
                        mDownloadRunnables.clear();
                    }
                    mState = DOWNLOADTASK_STATE_STOP;
                    PostState(IDownloadTaskCallback.DOWNLOADTASK_ACTION_STOP, IDownloadTaskCallback.DOWNLOADTASK_RESULT_FAIL_NETWORK);
                    bcont = false;
                    break;
                // Unknown codes change nothing and let reading continue.
                default:
                    break;
            }
            return bcont;
        }
    };
}
