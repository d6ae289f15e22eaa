/*
 * Shows one download, picked by the "url" intent extra, with its title, thumbnails, info,
 * description, progress and one action button. onCreate resolves the DownloadRequest in
 * startLoading. It tries the download manager first, then the database, then a newly created
 * confirmed task, and loading fills the views from the result. Manager callbacks reach the two
 * inner listeners, which match by actual download URL, adopt the newer request object and post
 * messages to mHandler, whose callback updates the progress text and the status. setStatus turns a
 * manager state code into one of five button statuses kept in mStatus, and the button's click
 * handler acts on that status.
 */
package elvonex.net.zenvotro.wincrm.component.download.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import net.zenvotro.winbase.download.DownloadDBOperator;
import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadProgressListener;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.parser.model.DownloadItemModel;
import net.zenvotro.winbase.utils.DateUtils;
import net.zenvotro.winbase.utils.ImageTools;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;

public class DownloadDetailActivity extends Activity {

    private static final String TAG = DownloadDetailActivity.class.getSimpleName();

    /**
     * Button statuses used by setStatus and the click handler; they are not the manager's state
     * codes that setStatus takes as input.
     */
    private static final int STATUS_IDLE             = 0;
    private static final int STATUS_WAITING         = 1;
    private static final int STATUS_DOWNLOADING     = 2;
    private static final int STATUS_PAUSE             = 3;
    private static final int STATUS_DONE             = 4;

    /**
     * what codes for messages the two listeners post to mHandler.
     */
    private static final int MESSAGE_UPDATE_PROGRESS    = 0;
    private static final int MESSAGE_UPDATE_STATUS         = 1;
    private static final int MESSAGE_UPDATE_THUMB         = 2;

    private boolean DEBUG = true;

    private String                    mDownloadUrl;
    private DownloadManager         mDownloadManager;
    private ProgressDialog             mLoadingDialog;
    /**
     * Holds one of the STATUS_ constants, written only by setStatus, and decides what a click on
     * mActionButton does.
     */
    private int                     mStatus;
    /**
     * Each matching listener callback replaces this with the request object the manager passes in,
     * so speed and remaining time are read from the latest one.
     */
    private DownloadRequest         mRequest;
    private Handler                 mHandler;
    private DownloadDBOperator        mDbHelper;

    private Button        mBackButton;
    private TextView      mTitle;

    private LinearLayout  mGallery;
    private TextView      mName;
    private TextView      mInformation;
    private TextView      mDescription;
    private TextView      mDownloadInfo;
    private ProgressBar    mDownloadProgress;
    private Button        mActionButton;
    private EventListener mEventListener = new EventListener();
    private ProgressListener mProgressListener = new ProgressListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (DEBUG) {
            Log.d(TAG, TAG + ".onCreate");
        }
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_cmmn_download_detail_layout);

        Intent intent = getIntent();
        if (intent != null) {
            // A null intent or a missing extra leaves mDownloadUrl null, and the page then ends
            // just below.
            mDownloadUrl = intent.getStringExtra("url");
        }

        // finish() does not end this method, so return explicitly.
        if (null == mDownloadUrl) {
            // just for return
            this.finish();
            return;
        }

        mBackButton = (Button)findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NaviEngine.doJumpBack(DownloadDetailActivity.this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
            }
        });

        mTitle = (TextView)findViewById(R.id.title);
        mName = (TextView)findViewById(R.id.dld_item_name);
        mGallery = (LinearLayout)findViewById(R.id.dld_item_gallery);
        mInformation = (TextView)findViewById(R.id.dld_item_info);
        mDescription = (TextView)findViewById(R.id.dld_item_desc);
        mDownloadInfo = (TextView)findViewById(R.id.dld_item_speed);
        mDownloadProgress = (ProgressBar)findViewById(R.id.dld_item_progress);
        mActionButton = (Button)findViewById(R.id.dld_item_act_btn);
        mActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    Log.d(TAG, "request: " + mRequest.getActualDownloadURL() + "status: " + mStatus);
                }
                // STATUS_WAITING has no case here, so a click while waiting does nothing.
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
                    // Once done, the stored file is handed to FileHelper to open.
                    FileHelper.openFile(DownloadDetailActivity.this, new File(mRequest.getStoredFilePath()));
                    break;
                default:
                    break;
                }
            }
        });

        // Both helpers must be set before startLoading, which looks the request up through them.
        mDownloadManager = DownloadManager.getDownLoadManager(getApplicationContext());
        mDbHelper = DownloadDBOperator.getDownloadDBOperator(this);
        startLoading();

        // The handler is created on the thread running onCreate. Messages the listeners post, from
        // whatever thread the manager calls them on, are therefore handled on that thread, where
        // the views may be touched.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                // obj holds bytesTotal and bytesCompleted as longs from ProgressListener. Equal
                // positive values mean the download is finished, and state 8 maps to STATUS_DONE.
                case MESSAGE_UPDATE_PROGRESS: {
                    long[] bytes = (long[]) msg.obj;
                    long size = bytes[0];
                    long downloaded = bytes[1];
                    if (size > 0 && size == downloaded) {
                        setStatus(8);
                    }
                    // Speed and remaining time come from mRequest, which ProgressListener replaced
                    // with the reporting request just before posting this message.
                    DownloadInfo info = new DownloadInfo();
                    info.mSpeed = mRequest.getSpeed();
                    info.mRemains = mRequest.getRemainTimes();
                    String dldInfo = String.format(getString(R.string.download_item_info), info.getSpeed(), info.getRemains());
                    mDownloadInfo.setText(dldInfo);
                    mDownloadProgress.setMax(100);
                    // Percent uses integer division, e.g. 250 of 1000 bytes gives 25; an unknown
                    // size of 0 shows 0 instead of dividing by zero.
                    mDownloadProgress.setProgress(size > 0 ? (int) ((100 * downloaded) / size) : 0);
                    } break;
                case MESSAGE_UPDATE_STATUS:
                    // arg1 carries the action from EventListener, used here as the state code.
                    setStatus(msg.arg1);
                    break;
                default:
                    break;
                }
                return true;
            }
        });

        // The listener is registered only after mHandler exists, because EventListener posts to
        // it.
        mDownloadManager.addDownloadEventListener(mEventListener);
        // loading dismisses the dialog that startLoading showed and fills the views from mRequest.
        loading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a page finished for want of a url never set mDownloadManager or mRequest
        DownloadManager.getDownLoadManager(getApplicationContext()).removeDownloadEventListener(mEventListener);
        DownloadManager.getDownLoadManager(getApplicationContext()).removeDownloadProgressListener(mRequest, mProgressListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows a loading dialog that a touch outside cannot cancel, then resolves mRequest. It first
     * asks the manager for a live request for the URL, then uses the first database row for it,
     * and last creates a confirmed task typed by FileHelper.getFileType.
     */
    private void startLoading() {
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setTitle(R.string.app_full_name);
        mLoadingDialog.setMessage(getString(R.string.download_item_loading_msg));
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();

        mRequest = mDownloadManager.getDownloadRequestByUrl(mDownloadUrl);

        // not managed by the download manager: fall back to the database record
        if (null == mRequest) {
            Log.d(TAG, "fatal error that the download request is not managed by the download manager now...");
            Cursor c = mDbHelper.getDownloadItemWithoutPolicy(mDownloadUrl);
            if (null != c) {
                // Only the first matching row is mapped, and the cursor is closed either way.
                if (true == c.moveToFirst()) {
                    mRequest = mDbHelper.mappingToRequest(c);
                }
                c.close();
            }
            // if still null, construct a confirmed task here...
            if (null == mRequest) {
                int appCode = FileHelper.getFileType(this, mDownloadUrl);
                mRequest = mDownloadManager.createConfirmedTask(mDownloadUrl, appCode, null);
            }
        }
    }

    /**
     * Dismisses the loading dialog, registers mProgressListener on mRequest, and fills the title,
     * thumbnails, progress, status, info and description from the request and its model. With no
     * request it jumps back instead.
     */
    private void loading() {

        // loading dialog process..
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (null != mRequest) {
            // A false return is only logged; status events still arrive through mEventListener.
            boolean rtn = mDownloadManager.addDownloadProgressListener(mRequest, mProgressListener);
            if (!rtn) {
                Log.d(TAG, "failed to add the addDownloadProgressListener");
            }

            DownloadItemModel model = mRequest.getModel();
            String title = model.mUrl.substring(model.mUrl.lastIndexOf("/")+1);
            mTitle.setText(title);
            mName.setText(title);

            // Thumbnails are read from the database by model.mDbId only when the model lists some.
            // Each one becomes a padded ImageView appended to mGallery.
            if (model.mThumbnails.size() > 0) {
                List<String> thumbs = mDbHelper.getDownloadItemThumbnails(model.mDbId, null);
                if (thumbs.size() > 0) {
                    for (String thumb : thumbs) {
                        ImageView imageView = new ImageView(this);
                        imageView.setPadding(5, 5, 5, 5);
                        Bitmap bitmap = ImageTools.loadJustBitmap(-1, thumb);
                        imageView.setImageBitmap(bitmap);
                        mGallery.addView(imageView);
                    }
                }
            }

            // set the progress to an original status
            mDownloadProgress.setMax(0);
            mDownloadProgress.setProgress(100);
            long total = mRequest.getSizeTotal();
            long downloaded = mRequest.getByteCompleted();
            // The counts are used only when both are positive. A full download (total <=
            // downloaded) shows as done through state 8; otherwise the request's own state
            // decides. E.g. total 4000 and downloaded 1000 give progress 25.
            if (total > 0 && downloaded > 0) {
                if (total <= downloaded) {
                    setStatus(8);
                } else {
                    setStatus(mRequest.getState());
                }
                int max = 100;
                int progress = (int) ((100 * downloaded) / total);
                mDownloadProgress.setMax(max);
                mDownloadProgress.setProgress(progress);
            } else {
                // With no bytes known yet, state 1 shows the waiting label.
                setStatus(1);
            }

            mInformation.setText(model.mInfo);
            mDescription.setText(model.mDesc);
        } else {
            NaviEngine.doJumpBack(this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
        }
    }

    // maps a download state reported by the manager to a button status
    private void setStatus(int result) {

        // Unlisted codes, such as 6, fall through to STATUS_IDLE and the start label.
        int status = STATUS_IDLE;

        switch (result) {
        case 0:
        case 1:
            status = STATUS_WAITING;
            break;
        case 2:
        case 3:
            status = STATUS_DOWNLOADING;
            break;
        case 4:
            status = STATUS_PAUSE;
            break;
        case 5:
            status = STATUS_DOWNLOADING;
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
     * Formats a speed and a remaining time for the download_item_info string; each progress
     * message fills a new instance.
     */
    private class DownloadInfo {
        private static final float KBYTES = 1024.0f;
        private static final float MEGAS = KBYTES * KBYTES;

        private static final String KPS = "KB/s";
        private static final String MPS = "MB/s";

        public long mSpeed;
        public long mRemains;
        private DecimalFormat df = new DecimalFormat("0.00");

        public String getSpeed() {
            // Values strictly above 1024×1024 switch to MB/s. 2,097,152 gives 2.00MB/s, while
            // 1,048,576 gives 1024.00KB/s and 512 gives 0.50KB/s.
            if (mSpeed > MEGAS) {
                return df.format(mSpeed / MEGAS) + MPS;
            } else {
                return df.format(mSpeed / KBYTES) + KPS;
            }

        }

        public String getRemains() {
            // mRemains is multiplied by 1000 before it is passed to DateUtils.getHHmmssBetween.
            return DateUtils.getHHmmssBetween(mRemains * 1000);
        }
    }

    /**
     * The manager may report any request to this listener, but only one whose actual download URL
     * equals that of mRequest is acted on.
     */
    private class ProgressListener implements DownloadProgressListener {
        @Override
        public void updateProgress(DownloadRequest request, long bytesTotal,
                long bytesCompleted, long speed, long remainTimes) {

            boolean rtn = request.getActualDownloadURL().equals(mRequest.getActualDownloadURL());
            if (rtn) {
                if (DEBUG) {
                    Log.d(TAG, "updateProgress: bytesTotal" + bytesTotal + " bytesCompleted:" + bytesCompleted + " speed:" + speed + " remainTimes:" + remainTimes);
                }
                mRequest = request;
                // The long byte counts are passed whole in obj before the handler compares them.
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_UPDATE_PROGRESS, new long[] {bytesTotal, bytesCompleted}));
            } else {
                if (DEBUG) {
                    Log.d(TAG, "DownloadProgress, not me, ignore it");
                }
            }
        }
    }

    private class EventListener implements DownloadEventListener {

        @Override
        public void onReceiveDownloadEvent(DownloadRequest request, int action,
                int result) {
            // mRequest must already be set; startLoading sets it before this listener is
            // registered in onCreate.
            boolean rtn = request.getActualDownloadURL().equals(mRequest.getActualDownloadURL());
            if (rtn) {
                mRequest = request;
                if (DEBUG) {
                    Log.d(TAG, "download event: result" + result + " action:" + action);
                }

                // Only events with result 0 change the status; the others only replace mRequest.
                if (result == 0) {
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_UPDATE_STATUS, action, result));
                }

                // Action 10 posts MESSAGE_UPDATE_THUMB whatever the result.
                if (10 == action) {
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_THUMB);
                }
            }
        }
    }
}
