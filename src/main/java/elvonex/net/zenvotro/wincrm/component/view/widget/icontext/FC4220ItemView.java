/*
 * A downloadable grid tile with a cover image, video marker, button and progress bar. bindView
 * drops the old listeners when a recycled tile is bound to a different row, takes the new request
 * and row id, shows the cover path or else the icon, and for items not yet downloaded shows the
 * bar and button, registers listeners and posts updates.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.icontext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.LoadProgressImageView;

public class FC4220ItemView extends DownloadableLayout {

	private LoadProgressImageView mImage;
	
	private ImageView mVideoImage;

	public FC4220ItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FC4220ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FC4220ItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mImage = (LoadProgressImageView) findViewById(R.id.image);
		mVideoImage = (ImageView) findViewById(R.id.vedio_icon);
		
		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);

		mDownloadButton = (Button) findViewById(R.id.download_button);
	}
	
	@Override
	protected boolean hasDownload() {
		return true;
	}

	public void bindView(IconTextBrand item) {
		// a recycled view bound to another row drops its old listeners
		boolean removeFlag = false;
		// mRowId is 0 before the first bind, so that bind removes nothing.
		if (0 != mRowId) {
			if (item.getRowId() != mRowId) {
				removeFlag = true;
			}
		}

		// listeners are removed by the old request, so before mRequest changes
		if (removeFlag) {
			unregisterListeners();
		}
		mRequest = item.getRequest();
		mRowId = item.getRowId();

		String cover = item.getCovnerPath();
		// With no cover path the model's icon drawable is shown instead.
		if (TextUtils.isEmpty(cover)) {
			mImage.displayImage(item.getIcon());
		} else {
			mImage.displayImage(cover);
		}
		setVideoIcon(mVideoImage, item.getPath());	

		// A downloaded item leaves bar and button visibility as the previous binding on this tile
		// set it.
		if (!item.isDownloaded()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mDownloadButton.setVisibility(View.VISIBLE);
			registerListeners();
			updateAction();
			updateProgress();
		}
	}
}
