/*
 * A downloadable grid tile showing a resizable image, a name, a video marker, an optional vote
 * count, a button and a progress bar. bindView drops listeners when the tile is rebound to another
 * row, takes the new request and row id, sizes the image from the panel width, and for items not
 * yet downloaded shows the bar and button, registers listeners and posts updates. The vote row
 * depends on the project and the jump argument.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget.icontext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ResizeableImageView;

public class FC4240ItemView extends DownloadableLayout {

	private ResizeableImageView mImage;
	private TextView mText;
    private ImageView mVideoImage;
	
    private TextView mVoteCount;
    private ViewGroup mVoteLayout;

	public FC4240ItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FC4240ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FC4240ItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mImage = (ResizeableImageView) findViewById(R.id.image);
		mText = (TextView) findViewById(R.id.image_name);
		mText.setTextColor(this.getResources().getColor(R.color.fc4210_item_text));
		
		mVideoImage = (ImageView) findViewById(R.id.vedio_icon);
		
		mVoteCount = (TextView)findViewById(R.id.voteCount);
        mVoteLayout = (ViewGroup)findViewById(R.id.voteLayout);

		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		mDownloadButton = (Button) findViewById(R.id.download_button);
	}
	
	@Override
	protected boolean hasDownload() {
		return true;
	}

	public void bindView(IconTextBrand item, int panelWidth, String jump) {
		// a recycled view bound to another row drops its old listeners
		boolean removeFlag = false;
		// mRowId is 0 before the first bind, so only a rebind to a different row removes
		// listeners.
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
		
		mText.setText(item.getName());
		
		// The icon must be a BitmapDrawable for this cast; a null icon skips the image and its
		// sizing.
		BitmapDrawable bmpDraw = (BitmapDrawable) item.getIcon();
		
		if(bmpDraw != null){
			Bitmap bmp = bmpDraw.getBitmap();
			mImage.setImageBitmap(bmp);
			// Award projects get a square of panelWidth by panelWidth; others keep the bitmap's
			// pixel height with panelWidth as the width.
			if (Project.isAmsAwards()) {
                mImage.setSize(panelWidth, panelWidth);
			} else {
                mImage.setSize(panelWidth, bmp.getHeight());
			}		
		}
		String path = item.getPath();
		setVideoIcon(mVideoImage, path);

        // The vote row shows only on Ams or Vguide projects and only when jump is non-empty by
        // Utils.notEmpty; otherwise it is GONE.
        if ((Project.isAms() || Project.isVguide()) && Utils.notEmpty(jump)) {
            mVoteLayout.setVisibility(View.VISIBLE);
		    mVoteCount.setText(""+item.getVoteCount());
        } else {
            mVoteLayout.setVisibility(View.GONE); 
		}
	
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
