/*
 * Loads a local image file through Universal Image Loader and passes the bitmap or failure to an
 * ICalendarImageLoader callback. The path becomes a file URI, and the target size is chosen before
 * loading. Start and cancel events do nothing.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.WinUtils;

public class CalendarImgLoader implements ImageLoadingListener{

	private ImageLoader mImageLoader;
	private ICalendarImageLoader mCallback;
	private Context mContext;
	public CalendarImgLoader(Context context,ICalendarImageLoader callback){
		mContext = context;
		mCallback = callback;
		mImageLoader = ImageLoader.getInstance();
	}
	public void loadLocalImg(String url,ImageSize imageSize){
		String loadingurl = WinUtils.getFileUri(url);
		ImageSize localsize = null;
		if(imageSize!=null){
			// A height of 0 means only the width is fixed, so the size is computed from the file
			// for that width.
			if(imageSize.getHeight()==0){
				localsize = WinUtils.getImageSize(mContext.getResources(), imageSize.getWidth(), url);
			}else{
				localsize = imageSize;
			}
		}else{
			// With no size given, the size is computed from the file alone.
			localsize = WinUtils.getImageSize(mContext.getResources(), url);
		}
		
		mImageLoader.loadImage(loadingurl, localsize, this);
	}
	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
		
		
	}
	@Override
	public void onLoadingComplete(String url, View arg1, Bitmap bmp) {
		mCallback.onLoadComplite(url, bmp);
		
	}
	@Override
	public void onLoadingFailed(String url, View arg1, FailReason arg2) {
		mCallback.onLoadFail(url);
		
	}
	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		
		
	}

}
