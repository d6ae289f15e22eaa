/*
 * Shows a downloaded resource's children in a horizontal gallery, with a strip of thumbnails
 * underneath. The selected picture is drawn at a large size and its neighbours smaller. initSize
 * computes every size from the screen and runs again after the resource download succeeds; the
 * adapter is then refreshed. Each selection change appends a LoadSmallImages task to
 * mLoadSmallImgs. The task fetches the selected child's resource and fills the strip with that
 * resource's children, but only the last task in the list may touch the strip. Tapping a thumbnail
 * jumps to the matching child's tree code, and onDestroy releases every task's image loader.
 */
package elvonex.net.zenvotro.wincrm.frame.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.file.FileHelper;
import net.zenvotro.winbase.stat.WinStatUtils;
import net.zenvotro.winbase.task.ForeTask;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviTreecodeJump;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceUtils;
import elvonex.net.zenvotro.wincrm.component.utils.AppUtils;
import elvonex.net.zenvotro.wincrm.component.view.widget.GalleryForOne;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.ecommerce.activity.ResizeableImageView;

public class FV_5200_Gallery extends ResourceDownloaderBaseFVViewv {

    private GalleryAdapter mAdapter;
    private GalleryForOne mGallery;
    private HorizontalScrollView mScrollView;
    private LinearLayout mChilImgLayout;
    private int mMaxWidth, mMaxHeight;// 原图显示的大小
    private int mMinWidth, mMinHeight;// 非视框内图片显示的大小
    private int mChildImgWidth, mChildImgHeight;// 下方缩略图显示的大小
    private static final int CHILD_MARGIN = 2;// 下方缩略图之间间隔
    private static final int SHOWED_CHILD_NUM = 4;// 下方展示缩略图的数量
    private int mIndex = -1;// 当前显示的图片下标
    private View mTotalView;
    /**
     * One entry per selection change and never removed, so the last entry is the current task,
     * which isLatest checks.
     */
    private List<LoadSmallImages> mLoadSmallImgs;

    /**
     * Reselecting the same position does nothing. Otherwise the new index is stored and the
     * adapter redraws, so the old and new positions swap sizes. A thumbnail task starts only when
     * the resource has children.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (mIndex != position) {
                mIndex = position;
                mAdapter.notifyDataSetChanged();
                if (mResObj != null && mResObj.getAllChilds() != null) {
                    LoadSmallImages is = new LoadSmallImages(mIndex);
                    mLoadSmallImgs.add(is);
                    is.load();
                }
            }
        };

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    @Override
    public void onCreate(Activity act, Bundle bun) {
        super.onCreate(act, bun);
        mTotalView = mInflater.inflate(R.layout.acvt_cmmn_fv_5200_gallery_layout, null);
        mTitleBarView = (TitleBarView) mTotalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.GONE);

        mGallery = (GalleryForOne) mTotalView.findViewById(R.id.fv_5200_gallery);
        // With fling callbacks off, selection events arrive when a fling stops, not for every item
        // passed, so one task is created per settled selection.
        mGallery.setCallbackDuringFling(false);
        mGallery.setOnItemSelectedListener(itemSelectedListener);
        mAdapter = new GalleryAdapter();
        mGallery.setAdapter(mAdapter);
        mScrollView = (HorizontalScrollView) mTotalView.findViewById(R.id.fv_5200_scrollView);
        mChilImgLayout = (LinearLayout) mTotalView.findViewById(R.id.fv_5200_child_img_layout);

        // Must follow the lookups above, because initSize reads the scroll view's layout params
        // and the title bar.
        initSize();
        mLoadSmallImgs = new ArrayList<LoadSmallImages>();
    }

    /**
     * Example for a 1080-wide screen: mMaxWidth = 980, mChildImgWidth = (980 - 16) / 4 = 241 and
     * mMinWidth = 880.
     */
    private void initSize() {
        int gap = 50;
        int screenWidth = AppUtils.getScreenWidth(mActivity);
        mMaxWidth = screenWidth - gap * 2;
        mLoadImageWidth = mMaxWidth;

        LinearLayout.LayoutParams lp_sv = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
        lp_sv.width = screenWidth - 10;

        mChildImgWidth = (mMaxWidth - CHILD_MARGIN * SHOWED_CHILD_NUM * 2) / SHOWED_CHILD_NUM;
        // Rounding the ratio plus 0.5 makes the height a multiple of 112: 241 / 145 = 1.66, plus
        // 0.5 rounds to 2, giving 224.
        mChildImgHeight = (int) (112 * Math.round(mChildImgWidth / 145.0f + 0.5));

        int screenHeight = AppUtils.getScreenHeight(mActivity);
        int statusBarHeight = AppUtils.getStatusBarHeight(mActivity);
        int titHeight = 0;
        if (mTitleBarView != null) {
            // A view that has not been measured yet reports 0 here; the sizes are computed again
            // in onResourceDownloadSuccess.
            titHeight = mTitleBarView.getMeasuredHeight();
        }
        // The large box gets the height left after the thumbnail row, status bar, title bar and
        // the strip's vertical margins.
        mMaxHeight = screenHeight - mChildImgHeight - statusBarHeight - titHeight - lp_sv.topMargin
                - lp_sv.bottomMargin;
        mLoadImageHeight = mMaxHeight;
        mMinWidth = screenWidth - gap * 4;
        // Keeps the large box's aspect: with mMaxHeight 1400, 1400 * 880 / 980 = 1257.1, plus 0.5
        // rounds to 1258.
        mMinHeight = (int) Math.round(mMaxHeight * mMinWidth * 1.0 / mMaxWidth + 0.5);
    }

    @Override
    public View getLayoutView() {
        return mTotalView;
    }

    @Override
    public void updateCurrentView() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Sizes are recomputed before the redraw; loadAllChildsImage then loads the gallery
        // images, whose completions reach onLoadImageComplete below.
        initSize();
        mAdapter.notifyDataSetChanged();
        loadAllChildsImage();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Every task is released, including superseded ones whose loaders may still exist.
        for (LoadSmallImages lsi : mLoadSmallImgs) {
            lsi.release();
        }
    }

    @Override
    protected void onLoadImageComplete(int resultcode, String imageUri, Bitmap loadedImage) {
        // Redraw on any result except no network or a busy loader, so getView re-reads the bitmaps
        // that are now available.
        if (resultcode != ResourceImageLoader.RESULT_LOAD_NO_NETWORK && resultcode != ResourceImageLoader.RESULT_LOAD_LOADER_BUSY) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports zero items until a resource with children is present.
     */
    class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            if (mResObj != null && mResObj.getAllChilds() != null) {
                count = mResObj.getAllChilds().size();
            }
            return count;
        }

        @Override
        public ResourceObject getItem(int position) {
            // Only reached for positions below getCount, where mResObj and its children exist.
            return mResObj.getChild(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResizeableImageView image = null;
            if (convertView == null) {
                image = (ResizeableImageView) mInflater.inflate(R.layout.item_cmmn_fv_5200_gallery, null);
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                image = (ResizeableImageView) convertView;
            }

            // A null bitmap clears the image, so a recycled view does not keep a previous picture.
            Bitmap b = FV_5200_Gallery.this.loadBitmapByType(getItem(position), mLoadImageType);
            if (b != null) {
                image.setImageBitmap(b);
            } else {
                image.setImageBitmap(null);
            }

            Gallery.LayoutParams lp = null;
            // Only the selected position gets the large box, so mIndex changes need
            // notifyDataSetChanged to resize items.
            if (position == mIndex) {
                lp = new Gallery.LayoutParams(mMaxWidth, mMaxHeight);
            } else {
                lp = new Gallery.LayoutParams(mMinWidth, mMinHeight);
            }
            image.setLayoutParams(lp);
            return image;
        }
    }

    /**
     * Works in two steps: load() downloads the child resource by tree code.
     * onResourceDownloadFinish then, on the foreground, clears the strip and loads that resource's
     * children at thumbnail size. Each arriving image is appended by onLoadImageComplete.
     */
    class LoadSmallImages implements ResourceImageLoader.ImageLoaderCallback, View.OnClickListener,
            ResourceLoader.ResourceDownloaderCallback {

        private ResourceObject resObj;
        private int index;
        ResourceImageLoader mSmallImgLoader;

        /**
         * Needs a child at index in mResObj, whose tree code is also recorded as a click
         * statistic.
         */
        public LoadSmallImages(int index) {
            resObj = mResObj.getChild(index);
            this.index = index;
            WinStatUtils.AddClickEvent(mActivity, "FC_5200_Switch", resObj.getTreeCode());
        }

        public void onLoadJobComplete(int errcode) {
        }

        /**
         * Compares references, so it is true only for the most recently created task.
         */
        private boolean isLatest() {
            return !mLoadSmallImgs.isEmpty() && mLoadSmallImgs.get(mLoadSmallImgs.size() - 1) == this;
        }

        public void onLoadImageComplete(int errcode, String imgPath, Bitmap bitmap) {
            // Drops images from a task whose index is no longer selected or that a newer task has
            // replaced.
            if (mIndex == index && isLatest()) {
                ImageView img = new ImageView(mActivity);
                String fileName = FileHelper.getNameFromUri(imgPath);
                // The file name tag is how onClick finds which child was tapped.
                img.setTag(fileName);
                img.setImageBitmap(bitmap);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                img.setBackgroundResource(R.drawable.bg_cmmn_fv_5200_small_img);

                // Scales width to keep the bitmap's aspect at the thumbnail height, for example
                // 400x300 at 224 gives 298.67 + 0.5, rounded to 299.
                int width = Math.round((bitmap.getWidth() * mChildImgHeight / (float)bitmap.getHeight()) + 0.5f);
                LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(width, mChildImgHeight);
                lp_img.rightMargin = CHILD_MARGIN;
                lp_img.leftMargin = CHILD_MARGIN;
                img.setLayoutParams(lp_img);
                img.setOnClickListener(this);

                mChilImgLayout.addView(img);
            }

        }

        public void load() {
            ResourceLoader loader = new ResourceLoader(mActivity, resObj.getTreeCode());
            loader.setCallback(this);
            loader.loadResourceObject();
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until the image loader has been created in
            // onResourceDownloadFinish.
            if (v.getTag() == null || mSmallImgLoader == null) {
                return;
            }

            String name = v.getTag().toString();
            // The first child whose URL file name equals the tag wins; with no match nothing
            // happens.
            for (int i = 0; i < resObj.getAllChilds().size(); i++) {
                String url = resObj.getChild(i).getResData().getResUrl();
                String fileName = FileHelper.getNameFromUri(url);
                if (name.equals(fileName)) {
                    NaviTreecodeJump nt = new NaviTreecodeJump(mActivity);
                    nt.doJump(resObj.getChild(i).getTreeCode());
                    return;
                }
            }
        }

        @Override
        public void onResourceDownloadFinish(int errcode, ResourceObject resObj) {
            // Failures and results for an index no longer selected are ignored. The downloaded
            // object replaces the one from the constructor, and its children are loaded.
            if (errcode == ResourceLoader.RESULT_OK && index == mIndex) {
                this.resObj = resObj;
                new ForeTask() {
                    @Override
                    public void onFore() {
                        // Checked again on the foreground because another selection may have
                        // happened since the download finished.
                        if (!isLatest()) {
                            return;
                        }
                        // Clears the previous selection's thumbnails before the new set starts
                        // arriving.
                        mChilImgLayout.removeAllViews();
                        mSmallImgLoader = new ResourceImageLoader(mActivity);
                        mSmallImgLoader.setImageLoaderCallback(LoadSmallImages.this);
                        ImageSize imagesize = new ImageSize(mChildImgWidth, mChildImgHeight);
                        mSmallImgLoader.loadAllChildsImage(LoadSmallImages.this.resObj, ResourceUtils.RES_IMAGE_TYPE_RES, imagesize,
                                getImageLoaderOptions());
                    }
                }.start();
            }
        }

        /**
         * 获取ImageLoader的options参数
         */
        protected DisplayImageOptions getImageLoaderOptions() {
            // Caches on disk, stretches each image to exactly the requested thumbnail size and
            // decodes with ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).build();
            return options;
        }

        /**
         * The loader exists only if this task's download succeeded while it was still selected.
         */
        public void release() {
            if (mSmallImgLoader != null) {
                mSmallImgLoader.release();
            }
        }
    }

}
