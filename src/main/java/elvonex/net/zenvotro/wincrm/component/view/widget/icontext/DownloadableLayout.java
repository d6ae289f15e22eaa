/*
 * A LinearLayout base that ties one download request to a progress bar and a start, continue or
 * pause button. Subclasses find the button and bar after inflation, set mRequest and mRowId when
 * binding, then call registerListeners, updateAction and updateProgress. Event callbacks from the
 * shared download manager are matched by row id and progress callbacks by actual download URL;
 * both replace mRequest and post a runnable to the UI handler, which reads the request's state and
 * byte counts. hasDownload lets a subclass turn both runnables off. Listener removal is keyed by
 * the current mRequest, so it must run before mRequest is replaced.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.icontext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.download.DownloadEventListener;
import net.zenvotro.winbase.download.DownloadManager;
import net.zenvotro.winbase.download.DownloadProgressListener;
import net.zenvotro.winbase.download.DownloadRequest;
import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.utils.ThreadUtil;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;

public abstract class DownloadableLayout extends LinearLayout {

	protected DownloadManager mDownloadManager;
	protected ProgressBar mProgressBar;
	protected Button mDownloadButton;
	protected DownloadRequest mRequest;

	/**
	 * Database id of the bound row; event callbacks are kept only when their request's model id
	 * equals it. Some subclasses treat 0 as not yet bound.
	 */
	protected long mRowId = 0;

	protected abstract boolean hasDownload();

	private View.OnClickListener mDownloadClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
            // When Project.isDihonet() holds and the device is on a mobile connection, the
            // download starts only after the user confirms the dialog; in every other case it
            // starts at once, always with the same true argument.
            if (Project.isDihonet()) {
                if (NetworkUtils.isMOBILEConnected(WinBase.getApplication())) {
                    DialogUtils.confirmDlg(getContext(),
                            getContext().getString(R.string.file_download_confirm), new Runnable() {
                                @Override
                                public void run() {
                                    mDownloadManager.startDownloadRequest(mRequest, true);
                                }
                            });
                } else {
                    mDownloadManager.startDownloadRequest(mRequest, true);
                }
            } else {
                mDownloadManager.startDownloadRequest(mRequest, true);
            }
		}
	};

	private View.OnClickListener mPauseClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mDownloadManager.stopDownloadRequest(mRequest);
		}
	};

	private DownloadEventListener mDownloadEventListener = new DownloadEventListener() {

		@Override
		public void onReceiveDownloadEvent(DownloadRequest request,
				int action, int result) {
			// The manager is shared, so events for other rows arrive here too and are dropped; a
			// matching event replaces mRequest so the button reflects the newest request state.
			if (request.getModel().mDbId == mRowId) {
				mRequest = request;
				updateAction();
			} 
		}
	};

	private DownloadProgressListener mDownloadProgressListener = new DownloadProgressListener() {
		@Override
		public void updateProgress(DownloadRequest request, long total,
				long completed, long downlodSpeed, long liveTime) {
			// Progress is matched by actual download URL, not by row id, and mRequest has to be
			// set before any progress arrives.
			if (request.getActualDownloadURL().equals(mRequest.getActualDownloadURL())) {
				mRequest = request;
				DownloadableLayout.this.updateProgress();
			}
		}
	};

	public DownloadableLayout(Context context) {
		super(context);
	}

	public DownloadableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public DownloadableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The marker is shown only when FileHelper reports type 1 and is otherwise made INVISIBLE,
	 * keeping its space; a null or empty path leaves the visibility as it was.
	 */
	protected void setVideoIcon(View video, String path){
		if(!TextUtils.isEmpty(path)){
			int type = FileHelper.getFileType(getContext(), path);
			boolean isVideo = 1 == type ? true:false;
			if(isVideo){
				video.setVisibility(View.VISIBLE);
			}else{
				video.setVisibility(View.INVISIBLE);
			}
		}
	}

    protected int mStartIcon;
    protected int mStopIcon;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The manager is fetched with the application context; subclasses may change mStartIcon
		// and mStopIcon after this super call.
		mDownloadManager = DownloadManager.getDownLoadManager(getContext()
				.getApplicationContext());
		mStartIcon = R.drawable.selector_btn_download;
		mStopIcon = R.drawable.selector_btn_pause;
	}

	protected void unregisterListeners() {
		mDownloadManager.removeDownloadEventListener(mDownloadEventListener);
		// The progress listener is removed through mRequest, so this must run while mRequest still
		// holds the request that was registered.
		mDownloadManager.removeDownloadProgressListener(mRequest);
	}

	protected void registerListeners() {
		mDownloadManager.addDownloadEventListener(mDownloadEventListener);
		mDownloadManager.addDownloadProgressListener(mRequest,
				mDownloadProgressListener);
	}

	protected void updateAction() {
        // Posting to the UI handler lets download callbacks call this from any thread while the
        // button is only touched on the main thread.
        ThreadUtil.getUIHandler().post(new ActionRunnable());
	}

	protected void updateProgress() {
        ThreadUtil.getUIHandler().post(new ProgressRunnable());
	}

	protected class ProgressRunnable implements Runnable {
		@Override
		public void run() {
			if (hasDownload()) {
				// Byte counts are scaled down by the same shift until the total fits in an int.
				long total = mRequest.getSizeTotal();
				int shift = 0;
				// Example: a total of 5,000,000,000 bytes exceeds Integer.MAX_VALUE after one
				// shift (2,500,000,000) but not after two, so shift is 2 and the max becomes
				// 1,250,000,000.
				while ((total >> shift) > Integer.MAX_VALUE) {
					shift++;
				}
				mProgressBar.setMax((int) (total >> shift));
				mProgressBar.setProgress((int) (mRequest.getByteCompleted() >> shift));
				// Once completed equals total, both bar and button are removed from layout; this
				// also happens when both counts are 0.
				if (mRequest.getSizeTotal() == mRequest.getByteCompleted()) {
					mProgressBar.setVisibility(View.GONE);
					mDownloadButton.setVisibility(View.GONE);
				}
			}
		}
	}

	protected class ActionRunnable implements Runnable {
		@Override
		public void run(){
			if (hasDownload()) {
				// States 0, 1, 4, 6 and 9 show a start or continue button that starts the
				// download; 2, 3 and 5 show a pause button that stops it; any other state leaves
				// the button unchanged.
				switch (mRequest.getState()) {
				case 0:
				case 1:
				case 4:
				case 6:
				case 9:
					initDownLoadView(mRequest);
					mDownloadButton.setOnClickListener(mDownloadClickListener);
					break;
				case 2:
				case 3:
				case 5:
					setStopBtn();
					mDownloadButton.setOnClickListener(mPauseClickListener);
					break;
				default:
					break;
				}
			}
		};
	}

	private void initDownLoadView(DownloadRequest request) {
		// Any completed bytes mean a partial download, so the label reads continue instead of
		// start.
		if (request.getByteCompleted() != 0) {
			setContinueBtn();
		} else {
			setStartBtn();
		}
	}

	private void setStartBtn(){
		mDownloadButton.setBackgroundResource(mStartIcon);
		mDownloadButton.setText(R.string.download_start_label);
	}
	
	private void setStopBtn(){
		mDownloadButton.setBackgroundResource(mStopIcon);
		mDownloadButton.setText(R.string.download_pause_label);
	}
	
	private void setContinueBtn(){
		mDownloadButton.setBackgroundResource(mStartIcon);
		mDownloadButton.setText(R.string.download_continue_label);
	}
}
