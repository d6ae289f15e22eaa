/*
 * Shows a horizontal progress dialog for one DownloadRequest and registers itself with the shared
 * DownloadManager as its progress listener. Progress and event callbacks whose actual download URL
 * matches replace the stored request and post UPDATE_PROGRESS to mHandler. The handler then sets
 * max and progress and calls dealButton. dealButton switches the positive button from a
 * background-download label, which only dismisses, to an install label, which opens the stored
 * file before dismissing, once completed bytes equal a nonzero total.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadProgressListener;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;

import elvonex.net.zenvotro.wincrm.R;

public class WinDownloadProgress extends ProgressDialog implements DownloadProgressListener,
        DownloadEventListener {
    private static final int UPDATE_PROGRESS = 0;

    private DownloadManager mDownloadManager;
    private DownloadRequest mDownloadRequest;
    private boolean mDownloaded = false;
    private Button mButton;

    public WinDownloadProgress(Context context, DownloadRequest request) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setProgressDrawable(context.getResources().getDrawable(R.drawable.layer_cmmn_progressbar));
        setIcon(R.drawable.ic_launcher);
        // The maximum is the total byte count cast to int; when the size is unknown (0), 100 is
        // used.
        if (request.getSizeTotal() != 0) {
            setMax((int) request.getSizeTotal());
        } else {
            setMax(100);
        }
        if (request.getModel().mInfo == null) {
            setMessage(context.getString(R.string.app_name));
        } else {
            setMessage(request.getModel().mInfo);
        }
        mDownloadManager = DownloadManager.getDownLoadManager(context.getApplicationContext());
        mDownloadRequest = request;
        mDownloadManager.addDownloadProgressListener(request, this);
        dealButton();
    }



    @Override
    public void onStart() {
        super.onStart();
        // Pushes the current counts once when the dialog is shown. The button is fetched here so
        // that later dealButton calls relabel the existing button instead of defining it again.
        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, (int)mDownloadRequest.getByteCompleted(), (int)mDownloadRequest.getSizeTotal()));
        mButton = getButton(DialogInterface.BUTTON_POSITIVE);
    }


    private void dealButton() {
        long total = mDownloadRequest.getSizeTotal();
        long completed = mDownloadRequest.getByteCompleted();
        // Finished means a nonzero total with all bytes completed; an unknown total of 0 never
        // counts as finished.
        if (total != 0 && total == completed) {
            mDownloaded = true;
        }
        String btnText;
        if (mDownloaded) {
            btnText = getContext().getString(R.string.app_install_label);
        } else {
            btnText = getContext().getString(R.string.app_background_download);
        }
        // Before onStart mButton is null, so setButton defines the button with its click action;
        // afterwards only the label of the shown button changes.
        if (mButton == null) {
            setButton(
                    BUTTON_POSITIVE, btnText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDownloaded) {
                                FileHelper.openFile(getContext(), mDownloadRequest.getStoredFilePath());
                            }
                            dismiss();
                        }
                    });
        } else {
            mButton.setText(btnText);
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the dialog, so progress and button
     * changes run there whatever thread the download callbacks arrive on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_PROGRESS: {
                int progress = msg.arg1;
                int total = msg.arg2;
                // A total of 0 keeps the previous maximum, so only the progress value moves.
                if (total != 0) {
                    setMax(total);
                }
                setProgress(progress);
                dealButton();
                break;
            }
            }
        }
    };

    @Override
    public void updateProgress(DownloadRequest request, long bytesTotal, long bytesCompleted, long speed, long remainTimes) {
        // Ignores callbacks for other downloads; keeping the newest request lets dealButton read
        // current counts.
        if (request.getActualDownloadURL().equals(mDownloadRequest.getActualDownloadURL())) {
            mDownloadRequest = request;
            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, (int)bytesCompleted, (int)bytesTotal));
        }
    }

    @Override
    public void onReceiveDownloadEvent(DownloadRequest request, int action, int result) {
        if (request.getActualDownloadURL().equals(mDownloadRequest.getActualDownloadURL())) {
            mDownloadRequest = request;
            switch (action) {
            // Only this action value causes a refresh, using the counts carried on the request.
            case 8:
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_PROGRESS, (int)request.getByteCompleted(), (int)request.getSizeTotal()));
                break;
            }
        }

    }

}
