/*
 * Shows one downloaded image in a TouchImageView. When the base class reports that the resource
 * download succeeded, the image at the resource URL is loaded at screen width and placed on the
 * view. The progress dialog is hidden after the image arrives, or at once when there is no
 * resource object or its URL is empty.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.TouchImageView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseActivity;

public class FC_ShowBigPhotoTouchActivity extends ResourceDownloaderBaseActivity {
	private TouchImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wgt_sun100_touch_image);
		imageView = (TouchImageView) findViewById(R.id.image);

	}

	@Override
	public void updateCurrentView() {

	}

	@Override
	protected void onResourceDownloadSuccess() {
		// mResObj comes from the base class. Without it, or without a URL, nothing is loaded, but
		// the dialog is still hidden so it does not stay on screen.
		if (null!=mResObj)
		{
			if(!TextUtils.isEmpty(mResObj.getResData().getResUrl()))
			{
				ResourceImageLoader mBgImageLoader = new ResourceImageLoader(this);
				mBgImageLoader.setImageLoaderCallback(mBgImageLoadCallback);
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(mResObj.getResData().getResUrl());
				// Passes a list holding one URL, with the screen width as the target width and 0
				// as the height.
				mBgImageLoader.loadImageByUrl(urls, new ImageSize(AppUtils.getScreenWidth(this),0),null);
			}
			else
			{
				hideProgressDialog();
			}
		}
		else
		{
			hideProgressDialog();
		}
	}
	private ResourceImageLoader.ImageLoaderCallback mBgImageLoadCallback = new ResourceImageLoader.ImageLoaderCallback()
	{

		@Override
		public void onLoadJobComplete(int resultcode) {

		}

		@Override
		public void onLoadImageComplete(int resultcode, String imageUri,
										Bitmap loadedImage) {
			// Wraps the loaded bitmap as a drawable for the view, then hides the dialog.
			BitmapDrawable bm = new BitmapDrawable(loadedImage);
			imageView.setImageDrawable(bm);

			hideProgressDialog();

		}
	};
	@Override
	protected void onLoadImageComplete(int resultcode, String imageUri,
									   Bitmap loadedImage) {
		// Only defers to the base class; the displayed image comes from mBgImageLoadCallback
		// instead.
		super.onLoadImageComplete(resultcode, imageUri, loadedImage);
	}
}
