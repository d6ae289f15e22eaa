/*
 * A list row view for one DownloadRequest: an icon, a progress bar, a size-and-percent line, an
 * info line and an action button that starts, pauses, resumes or opens the download depending on
 * mStatus. bind attaches a request, moves the progress listener onto it and fills every view.
 * unbind drops queued messages and clears the request, so later callbacks and handler messages are
 * ignored. The two inner listeners filter manager callbacks by actual download URL and post to
 * mHandler, whose callback updates the row through setStatus and setSizePercentInfo.
 * onFinishInflate must run before bind, since bind and the listeners use the views and the
 * mHandler it creates.
 */
package elvonex.net.zenvotro.wincrm.component.download.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadProgressListener;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.utils.ImageTools;

import elvonex.net.zenvotro.wincrm.R;

public class DownloadListItem extends RelativeLayout {

    private static final String TAG = DownloadListItem.class.getSimpleName();

    private boolean DEBUG = true;

    /**
     * These are public so callers can compare getRequestStatus against them; they differ from the
     * manager state codes passed to setStatus.
     */
    public static final int STATUS_IDLE             = 0;
    public static final int STATUS_WAITING             = 1;
    public static final int STATUS_DOWNLOADING         = 2;
    public static final int STATUS_PAUSE             = 3;
    public static final int STATUS_DONE             = 4;

    private static final int MESSAGE_UPDATE_PROGRESS    = 0;
    private static final int MESSAGE_UPDATE_STATUS         = 1;
    private static final int MESSAGE_UPDATE_THUMB         = 2;

    /**
     * Byte units used by getSizeString.
     */
    private static final float KBYTES = 1024.0f;
    private static final float MEGAS = KBYTES * KBYTES;

    private ImageView mIcon;
    private ProgressBar mProgress;
    private TextView mSizePercent;
    private TextView mInfo;
    private Button mActionButton;

    private int mStatus = STATUS_IDLE;
    private Handler mHandler;
    private DownloadRequest mRequest;
    private DownloadManager mDownloadManager;
    private EventListener mEventListener;
    private ProgressListener mProgressListener;

    public DownloadListItem(Context context) {
        this(context, null);
    }

    public DownloadListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDownloadManager = DownloadManager.getDownLoadManager(context.getApplicationContext());
        mEventListener = new EventListener();
        // Every instance listens to all manager events from construction until it is detached.
        // EventListener filters by URL and ignores events until bind() sets mRequest.
        mDownloadManager.addDownloadEventListener(mEventListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = (ImageView)findViewById(R.id.download_item_icon);
        mProgress = (ProgressBar)findViewById(R.id.download_progress);
        mSizePercent = (TextView)findViewById(R.id.download_percent);
        mInfo = (TextView)findViewById(R.id.download_info);
        mActionButton = (Button)findViewById(R.id.download_button);
        // STATUS_WAITING has no case, so a click while waiting does nothing; a request must be
        // bound, since mRequest is dereferenced first.
        mActionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "request: " + mRequest.getActualDownloadURL() + " status: " + mStatus);
                }
                switch (mStatus) {
                case STATUS_IDLE:
                    mDownloadManager.startTask(mRequest);
                    break;
                case STATUS_DOWNLOADING:
                    mDownloadManager.pauseTask(mRequest);
                    break;
                case STATUS_PAUSE:
                    mDownloadManager.resumeTask(mRequest);
                    break;
                case STATUS_DONE:
                    FileHelper.openFile(getContext(), new File(mRequest.getStoredFilePath()));
                    break;
                default:
                    break;
                }
            }
        });

        // Created after the views are found, so handled messages can update them on the thread
        // that inflated the row.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // After unbind, messages already in flight are dropped here.
                if (null == mRequest) {
                    return true;
                }
                switch (msg.what) {
                case MESSAGE_UPDATE_PROGRESS: {
                    // ProgressListener, the only sender of this message, always puts 100 in arg1
                    // and the percent in arg2, so equality means 100%.
                    int size = msg.arg1;
                    int downloaded = msg.arg2;
                    if (size == downloaded) {
                        // a complete progress is treated as finished
                        setStatus(8);
                    }
                    mProgress.setMax(size);
                    mProgress.setProgress(downloaded);
                    setSizePercentInfo(downloaded, size, mRequest.getSizeTotal());
                    } break;
                case MESSAGE_UPDATE_STATUS:
                    // Refreshes the percent text from the bar's current values before the new
                    // status is applied.
                    setSizePercentInfo(mProgress.getProgress(), mProgress.getMax(), mRequest.getSizeTotal());

                    int event = msg.arg1;
                    int result = msg.arg2;
                    // arg1 is the manager event, used here as the state code.
                    setStatus(event);
                    if (result != 0) {
                        String[] failReasons = getContext().getResources().getStringArray(R.array.download_fail_item);
                        int index = (failReasons.length > result)?result:(failReasons.length-1);
                    }
                    break;
                case MESSAGE_UPDATE_THUMB:
                    // Only the first thumbnail path is used, shown through a file URI.
                    List<String> icons = mDownloadManager.getTaskThumbnails(mRequest.getModel().mDbId, mRequest.getActualDownloadURL());
                    if (null != icons && icons.size() > 0) {
                        String sdThumb = icons.get(0);
                        File f = new File(sdThumb);
                        mIcon.setImageURI(Uri.fromFile(f));
                    }
                    break;
                default:
                    break;
                }
                return true;
            }
        });
    }

    /**
     * The manager outlives the download centre, so a row listens only while it is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDownloadManager.addDownloadEventListener(mEventListener);
        // mRequest and mProgressListener are whatever the last bind set.
        mDownloadManager.addDownloadProgressListener(mRequest, mProgressListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both listeners are removed before the view leaves the window.
        mDownloadManager.removeDownloadEventListener(mEventListener);
        mDownloadManager.removeDownloadProgressListener(mRequest, mProgressListener);
        super.onDetachedFromWindow();
    }

    /**
     * Expects onFinishInflate to have run. A previously bound request with another URL is only
     * logged, not rejected.
     */
    public final void bind(Context context, DownloadRequest request) {
        if (null != mRequest) {
            boolean rtn = mRequest.getActualDownloadURL().equals(request.getActualDownloadURL());
            if (!rtn) {
                // something is wrong, the pre one is not be unbinded with the DownloadListItem is not the one binding to
                Log.d(TAG, "pre: " + mRequest.getActualDownloadURL() + " new: " + request.getActualDownloadURL());
            }
        }

        // Remove before add, so a rebound row keeps one listener, on its new request only.
        mDownloadManager.removeDownloadProgressListener(mRequest, mProgressListener);
        mRequest = request;

        // add the progress listener to the current request
        mProgressListener = new ProgressListener();
        mDownloadManager.addDownloadProgressListener(mRequest, mProgressListener);

        boolean thumbSet = false;
        // Uses the first thumbnail that decodes through loadJustBitmap with 2500. If none decodes,
        // the icon comes from the stored file's type below.
        List<String> icons = mDownloadManager.getTaskThumbnails(mRequest.getModel().mDbId, mRequest.getActualDownloadURL());
        if (null != icons && icons.size() > 0) {
            for (String sdThumb: icons) {
                Bitmap icon = ImageTools.loadJustBitmap(2500, sdThumb);
                if (null != icon) {
                    thumbSet = true;
                    mIcon.setImageBitmap(icon);
                    break;
                }
            }
        }

        if (!thumbSet) {
            String path = request.getStoredFilePath();
            int type = FileHelper.getFileType(getContext(), path);
            // Types 1, 2 and 3 each pick their own drawable; any other type gets ic_app.
            switch (type) {
            case 1:
                mIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video));
                break;
            case 2:
                mIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_audio));
                break;
            case 3:
                mIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_image));
                break;
            default:
                mIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_app));
                break;
            }
        }

        mProgress.setMax(100);
        mProgress.setProgress(0);
        long total = request.getSizeTotal();
        long downloaded = request.getByteCompleted();
        // The bar moves only when both counts are positive, e.g. 750 of 3000 bytes gives 25;
        // otherwise it stays at 0 of 100.
        if (total > 0 && downloaded > 0) {
            int progress = (int) ((100 * downloaded) / total);
            mProgress.setProgress(progress);
        }

        // current downloading status
        setStatus(request.getState());
        // The text shows the total bytes and the bar's percent.
        setSizePercentInfo(mProgress.getProgress(), mProgress.getMax(), total);
        String info = request.getModel().mReplace;
        mInfo.setText(info);
    }

    public final void unbind(Context context, DownloadRequest request) {
        // Queued updates are dropped, and the row stops following its request.
        mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        mHandler.removeMessages(MESSAGE_UPDATE_STATUS);
        mHandler.removeMessages(MESSAGE_UPDATE_THUMB);
        mRequest = null;
    }

    /**
     * Returns the last status set by setStatus, which is STATUS_IDLE before any bind.
     */
    public int getRequestStatus() {
        return mStatus;
    }

    public DownloadRequest getDownloadRequest() {
        return mRequest;
    }

    // maps a download state reported by the manager to a button status
    private void setStatus(int result) {

        // Starts from the current status, so an unlisted code leaves the status and label as they
        // were. Unlike the detail page, codes 0, 1 and 6 map to idle and code 2 maps to waiting.
        int status = mStatus;

        switch (result) {
        case 0:
        case 1:
            status = STATUS_IDLE;
            break;
        case 2:
            status = STATUS_WAITING;
            break;
        case 3:
            status = STATUS_DOWNLOADING;
            break;
        case 4:
            status = STATUS_PAUSE;
            break;
        case 5:
            status = STATUS_DOWNLOADING;
            break;
        case 6:
            status = STATUS_IDLE;
            break;
        case 7:
            status = STATUS_DONE;
            break;
        case 8:
            status = STATUS_DONE;
            break;
        default:
            break;
        }
        mStatus = status;

        switch (status) {
        case STATUS_IDLE:
            mActionButton.setText(R.string.download_start_label);
            break;
        case STATUS_WAITING :
            mActionButton.setText(R.string.download_wait_label);
            break;
        case STATUS_PAUSE:
            mActionButton.setText(R.string.download_resume_label);
            break;
        case STATUS_DOWNLOADING:
            mActionButton.setText(R.string.download_pause_label);
            break;
        case STATUS_DONE:
            mActionButton.setText(R.string.download_view_label);
            break;
        default:
            break;
        }
    }

    /**
     * downloaded and total are progress-bar units, turned into a percent by integer division, e.g.
     * 25 of 100 shows 25%. size is the byte count that getSizeString formats.
     */
    private void setSizePercentInfo(int downloaded, int total, long size) {
        String sb = getSizeString(size);
        String info = getContext().getString(R.string.download_item_info_format);
        info = String.format(info, sb, (downloaded * 100 / total) + "%");
        mSizePercent.setText(info);
    }

    /**
     * Sizes strictly above 1024×1024 bytes use MB. 3,145,728 gives 3.00MB, while exactly 1,048,576
     * gives 1024.00KB.
     */
    private String getSizeString(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size > MEGAS) {
            return df.format(size / MEGAS) + "MB";
        } else {
            return df.format(size / KBYTES) + "KB";
        }
    }

    /**
     * bind creates a new instance for each bound request and registers it on that request only.
     */
    private class ProgressListener implements DownloadProgressListener {
        @Override
        public void updateProgress(DownloadRequest request, long bytesTotal,
                long bytesCompleted, long speed, long remainTimes) {
            if (null == mRequest) {
                /* should not enter this case */
                return;
            }
            boolean rtn = request.getActualDownloadURL().equals(mRequest.getActualDownloadURL());
            if (rtn) {
                if (DEBUG) {
                    Log.d(TAG, "updateProgress: bytesTotal" + bytesTotal + " bytesCompleted:" + bytesCompleted + " speed:" + speed + " remainTimes:" + remainTimes);
                }
                mRequest = request;
                int total = 100;
                // Converted to a percentage here; an unknown total of zero reports 0. For example, 750
                // of 3000 gives 25.
                int completed = bytesTotal > 0 ? (int) ((100 * bytesCompleted) / bytesTotal) : 0;
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_UPDATE_PROGRESS, total, completed));
            } else {
                if (DEBUG) {
                    Log.d(TAG, "DownloadProgress, not me, ignore it");
                }
            }
        }
    }

    /**
     * Unlike the detail page, every matching event is posted whatever its result, with the event
     * in arg1 and the result in arg2.
     */
    private class EventListener implements DownloadEventListener {

        @Override
        public void onReceiveDownloadEvent(DownloadRequest request, int event, int result) {
            if (null == mRequest) {
                /* should not enter this case */
                return;
            }
            boolean rtn = request.getActualDownloadURL().equals(mRequest.getActualDownloadURL());
            if (rtn) {
                if (DEBUG) {
                    Log.d(TAG, "download event: result" + result + " action:" + event);
                }
                mRequest = request;
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_UPDATE_STATUS, event, result));

                // Event 10 also reloads the row icon from the manager's thumbnails.
                if (10 == event) {
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_THUMB);
                }
            }
        }
    }
}
