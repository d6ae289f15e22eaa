/*
 * Shows one image in a RelativeLayout that holds a ResizeableImageView and a ProgressBar. The
 * image can come from a Drawable, a Bitmap, a resource ID, a file path or a Uri. The resource,
 * path and Uri forms turn their source into a URI string, store it in mLoadingUri and start an
 * asynchronous ImageLoader request. mLoadingListener then shows or hides the progress bar and sets
 * the result only while the callback's URI still equals mLoadingUri, so a newer request turns
 * older callbacks into no-ops. Bitmaps received through displayImage(Bitmap) or the listener are
 * kept in mBitmap, recycled by recycleBitmap before the next image replaces them, and shown at
 * mDisplayWidth with the source aspect ratio kept.
 */
package elvonex.net.zenvotro.wincrm.component.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.WinUtils;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ResizeableImageView;

/**
 * 显示Loading进度的自定义图片View
 */
public class LoadProgressImageView extends RelativeLayout {
    private static final float DISPLAY_WIDTH_RATION = 1.0f; // 显示宽度占屏幕的比例
    private static final float LOAD_WIDTH_RATION = 5.0f / 7.0f; // 加载图片宽度占屏幕的比例
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    private ResizeableImageView mImageView;
    private ProgressBar mLoadingProgressBar;
    /**
     * mLoadWidth is the width passed when requesting a decode; mDisplayWidth is the width the view
     * is resized to once a bitmap arrives.
     */
    private int mLoadWidth, mDisplayWidth; // 指定图片Load的宽度
    private Bitmap mBitmap;
    private String mLoadingUri;
    private int mScreenWidth;
    private ImageSize mImageSize;
    private View mView;

    public LoadProgressImageView(Context context) {
        this(context, null);
    }

    /**
     * Runs the attribute constructor first, so the view is already inflated, then replaces both
     * screen-based widths with the given width.
     */
    public LoadProgressImageView(Context context, int width) {
        this(context, null);
        mLoadWidth = width;
        mDisplayWidth = width;
    }

    public LoadProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example on a 1080 px wide screen: load width 1080 * 71 / 100 = 766, display width 1080.
        mLoadWidth = mScreenWidth * 71 / 100;
        mDisplayWidth = mScreenWidth * 100 / 100;
        initView();
    }

    private void initView() {
        // With this view as root, the layout's children are attached here and inflate returns this
        // view itself, so the lookups below search this view's own children.
        mView = mInflater.inflate(R.layout.wgt_widget_loading_image_layout, this);
        mImageView = (ResizeableImageView) mView.findViewById(R.id.load_image);
        mLoadingProgressBar = (ProgressBar) mView.findViewById(R.id.load_progress);
    }

    /**
     * 清空ImageView的Bitmap
     *
     * @return void
     */
    public void emptyBitmap() {
        // Leaves mBitmap and mLoadingUri as they are, so a following displayImage for the same URI
        // is skipped, and the held bitmap is recycled only at the next image change.
        mImageView.setImageBitmap(null);
    }

    /**
     * 回收ImageView Bitmap内存
     *
     * @return void
     */
    private void recycleBitmap() {
        // The view is cleared before recycling so it never draws a recycled bitmap, which would
        // throw.
        mImageView.setImageBitmap(null);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            Log.d("LoadProgressImageView", "recycle bit map");
            mBitmap = null;
        }
    }

    /**
     * 显示本地的Drawable
     *
     * @param drawable 要显示本地的Drawable
     * @return void
     */
    public void displayImage(Drawable drawable) {
        // A Drawable is not tracked in mBitmap, so it is never recycled here. mLoadingUri is
        // cleared, so a later request for any URI loads again and an earlier load is ignored.
        recycleBitmap();
        mLoadingUri = null;
        mImageView.setImageDrawable(drawable);
    }

    /**
     * 显示本地的Bitmap
     *
     * @param bitmap 要显示的Bitmap
     */
    public void displayImage(Bitmap bitmap) {
        // A null argument always takes this branch: the old bitmap is recycled and the view is
        // left empty without resizing.
        if (bitmap == null || !bitmap.equals(mBitmap)) {
            recycleBitmap();
            mBitmap = bitmap;
            mLoadingProgressBar.setVisibility(View.GONE);
            mImageView.setImageBitmap(mBitmap);
            if (bitmap != null) {
                // Height keeps the source aspect ratio; e.g. display width 1080 and a 400 x 300
                // bitmap give 1080 * 300 / 400 = 810.
                int height = mDisplayWidth * bitmap.getHeight() / bitmap.getWidth();
                mImageView.setSize(mDisplayWidth, height);
            }
        }
    }

    /**
     * 加载显示Resource ID指定的图片
     *
     * @param resId 指定图片的Resource ID
     * @return void
     */
    public void displayImage(int resId) {
        String uri = WinUtils.getResourcesUri(resId);

        // A repeat call with the same URI does nothing, even after a failed or cancelled load,
        // until another image is shown or mLoadingUri is cleared.
        if (!uri.equals(mLoadingUri)) { // 进行重用的验证
            recycleBitmap();
            mLoadingUri = uri;
            mImageSize = WinUtils.getImageSize(getResources(), mLoadWidth, resId);
            displayImage();
        }
    }

    /**
     * 加载显示Path指定的图片
     *
     * @param path 指定图片的Path
     * @return void
     */
    public void displayImage(String path) {
        String uri = WinUtils.getFileUri(path);
        if (!uri.equals(mLoadingUri)) { // 进行重用的验证
            recycleBitmap();
            mLoadingUri = uri;
            mImageSize = WinUtils.getImageSize(getResources(), mLoadWidth, path);
            displayImage();
        }
    }

    /**
     * 加载显示Uri指定的图片
     *
     * @param uri 指定图片的Uri
     * @return void
     */
    public void displayImage(Uri uri) {
        String uriStr = uri.toString();
        if (!uriStr.equals(mLoadingUri)) { // 进行重用的验证
            recycleBitmap();
            mLoadingUri = uriStr;
            // Only the width is given here; the height passed is 0.
            mImageSize = new ImageSize(mLoadWidth, 0);
            displayImage();
        }
    }

    private void displayImage() {
        // RGB_565 stores two bytes per pixel without alpha, and IN_SAMPLE_POWER_OF_2 decodes with
        // a power-of-two subsample, keeping memory below a full ARGB decode.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        // loadImage does not bind the result to a view, so only mLoadingListener puts the bitmap
        // on screen.
        mImageLoader.loadImage(mLoadingUri, mImageSize, options, mLoadingListener);
    }

    private ImageLoadingListener mLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // This URI check, repeated in every callback, makes events for superseded requests
            // change nothing.
            if (imageUri.equals(mLoadingUri)) {
                mLoadingProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (imageUri.equals(mLoadingUri)) {
                mLoadingProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (imageUri.equals(mLoadingUri)) {
                // Stored so the next image change recycles it.
                mBitmap = loadedImage;
                mLoadingProgressBar.setVisibility(View.GONE);
                mImageView.setImageBitmap(mBitmap);
                if (loadedImage != null) {
                    int height = mDisplayWidth * loadedImage.getHeight() / loadedImage.getWidth();
                    mImageView.setSize(mDisplayWidth, height);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (imageUri.equals(mLoadingUri)) {
                mLoadingProgressBar.setVisibility(View.GONE);
            }
        }
    };

}
