package net.zenvotro.winbase.download;

import android.util.Log;

import java.util.List;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.network.NetworkUtils;

/**
 * Downloads the thumbnails of one download item into DEFAULT_TMB_DIR on its own thread, records
 * each finished one in download_thumbnails and reports the count through the callback.
 */
public class DownloadImageTask {

    private static final String TAG = DownloadImageTask.class.getSimpleName();

    private final String mUrl;
    private final List<String> mThumbnails;
    private final DownloadDBOperator mDBOperator;
    private IThumbnailDownloadTaskCallback mListener;
    private Thread mThread;
    private volatile boolean mStopped;

    public DownloadImageTask(String url, List<String> thumbnails, DownloadDBOperator dbOperator) {
        mUrl = url;
        mThumbnails = thumbnails;
        mDBOperator = dbOperator;
    }

    public void setListener(IThumbnailDownloadTaskCallback listener) {
        mListener = listener;
    }

    /**
     * Starts a download thread unless one is still running.
     */
    public synchronized void start() {
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        mStopped = false;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        mThread.start();
    }

    /**
     * Stops after the thumbnail being fetched; no result is reported then.
     */
    public synchronized void stop() {
        mStopped = true;
    }

    private void download() {
        int total = mThumbnails.size();
        // thumbnails done earlier count as completed
        List<String> todo = mDBOperator.getUnCompletedThumbnails(mUrl);
        int completed = total - todo.size();
        for (String thumb : todo) {
            if (mStopped) {
                return;
            }
            String path = DirConstants.DEFAULT_TMB_DIR + FileHelper.getNameFromUri(thumb);
            if (NetworkUtils.download(thumb, path)) {
                mDBOperator.updateThumbnails(thumb, path);
                completed++;
            } else {
                Log.w(TAG, "failed to download thumbnail: " + thumb);
            }
        }
        if (!mStopped && mListener != null) {
            mListener.notify(mUrl, total, completed);
        }
    }
}
