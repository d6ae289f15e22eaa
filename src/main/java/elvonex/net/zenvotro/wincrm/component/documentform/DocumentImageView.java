/*
 * Shows an image form field by loading the picture whose URL is the item's value while the view is
 * built. The picture is displayed once the loader reports that its download job has finished. The
 * field returns no form value and is never required.
 */
package elvonex.net.zenvotro.wincrm.component.documentform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

import net.zenvotro.winbase.utils.ThreadUtil;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.view.widget.LoadProgressImageView;

public class DocumentImageView extends DocumentBaseView<DocumentFormItem> implements ResourceImageLoader.ImageLoaderCallback {

    private LoadProgressImageView mImageView;
    private ResourceImageLoader mResourceImageLoader;
    private String mImageUrl;

    public DocumentImageView(Activity context, DocumentFormItem t) {
        super(context, t);
    }

    @Override
    protected void initView() {

        // The loader gets a one-element list holding the item's value as the URL and a size whose
        // width is the screen width in pixels; this view receives the loader's callbacks.
        mInflater = LayoutInflater.from(getContext());
        mImageView = new LoadProgressImageView(getContext());
        addView(mImageView);
        mLayoutView = mImageView;

        mResourceImageLoader = new ResourceImageLoader(getContext());
        mResourceImageLoader.setImageLoaderCallback(this);
        mImageUrl = mObj.getValue();
        ArrayList<String> imgLists = new ArrayList<String>();
        imgLists.add(mImageUrl);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ImageSize maxSize = new ImageSize(dm.widthPixels, 0);
        mResourceImageLoader.loadImageByUrl(imgLists, maxSize, null);
    }

    @Override
    protected JSONObject getValue() {
        return null;
    }

    @Override
    protected boolean isRequired() {
        return false;
    }

    /**
     * The per-image callback does nothing; display waits for the job-level callback below.
     */
    @Override
    public void onLoadImageComplete(int result, String uri, Bitmap bitmap) {


    }

    @Override
    public void onLoadJobComplete(int result) {

        // Only a finished download job triggers display. The view is updated through the UI
        // handler because views must be touched on the main thread.
        if (result == ResourceImageLoader.RESULT_LOAD_DOWNLOAD_FINISH) {

            ThreadUtil.getUIHandler().post(new Runnable() {

                @Override
                public void run() {
                    // The bitmap is looked up by the same URL that was loaded.
                    Bitmap bmp = mResourceImageLoader.getLoadedImage(mImageUrl);
                    mImageView.displayImage(bmp);
                }
            });
        }
    }

}
