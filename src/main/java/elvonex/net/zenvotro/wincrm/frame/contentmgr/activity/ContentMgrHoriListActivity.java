/*
 * Base for content screens that show files as image tiles. The adapter binds each item either to
 * its icon or to a cover image loaded in the background. Decoded covers are cached by URI in a
 * weak map. Because the shared load listener is given no row, bindView tags the row's image and
 * progress views with the URI, and the listener finds them again by tag. onDestroy recycles the
 * cached bitmaps and nulls the map, and the listener checks for null so loads that finish after
 * that are ignored.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.WinUtils;

import java.util.WeakHashMap;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;

public abstract class ContentMgrHoriListActivity extends ContentMgrCore {
    /**
     * Keys are URI strings in a WeakHashMap. An entry can disappear once nothing else references
     * its key, and the cover is then loaded again.
     */
    private WeakHashMap<String, Bitmap> mBitmaps = new WeakHashMap<String, Bitmap>();
    protected BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A reused row already carries its holder, so the child views are looked up only when
            // a row is first inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.item_cont_4260_layout, parent, false);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.fc_4260_iv);
                holder.loadv = (ProgressBar) convertView.findViewById(R.id.fc_4260_loading);
                convertView.setTag(holder);
            }
            IconTextBrand item = mFileList.get(position);
            bindView(item, holder);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mFileList.get(position);
        }

        @Override
        public int getCount() {
            return mFileList.size();
        }
    };

    @Override
    protected boolean needListAllFiles() {
        return false;
    }

    @Override
    protected void refineFilter() {
    }

    @Override
    protected void refineTitle() {
    }

    @Override
    protected String getDefaultOrder() {
        return mResObj.getResData().getSapCode();
    }

    @Override
    protected String getVoteOrder() {
        return mResObj.getResData().getOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are recycled before the map is dropped, so their pixel memory is freed right
        // away.
        for (Bitmap b : mBitmaps.values()) {
            b.recycle();
        }
        mBitmaps.clear();
        // A null map tells mLoadingListener the screen is gone.
        mBitmaps = null;
    }

    /**
     * Sets the content view's height to one row, measured unconstrained with measure(0, 0), or to
     * 0 when there are no files.
     */
    protected void resetListViewHeight() {
        ViewGroup.LayoutParams lp = getContentView().getLayoutParams();
        if (mFileList.size() == 0) {
            lp.height = 0;
        } else {
            View view = mAdapter.getView(0, null, getContentView());
            view.measure(0, 0);
            lp.height = view.getMeasuredHeight();
        }
    }

    private void bindView(IconTextBrand item, ViewHolder holder) {
        String cover = item.getCovnerPath();
        // Clears tags left over from a recycled row, so a load finishing for an old URI can't find
        // and overwrite this row.
        holder.iv.setTag(null);
        holder.loadv.setTag(null);
        if (TextUtils.isEmpty(cover)) {
            holder.loadv.setVisibility(View.GONE);
            holder.iv.setImageDrawable(item.getIcon());
        } else {
            String url = WinUtils.getFileUri(cover);
            if (mBitmaps.containsKey(url)) {
                holder.loadv.setVisibility(View.GONE);
                holder.iv.setImageBitmap(mBitmaps.get(url));
            } else {
                holder.loadv.setVisibility(View.VISIBLE);
                holder.iv.setTag(url);
                // The "load:" prefix keeps the progress bar's tag distinct from the image's tag
                // for the same URI.
                holder.loadv.setTag("load:" + url);
                ImageSize imgSize = WinUtils.getImageSize(getResources(), holder.iv.getWidth(),
                        cover);
                // RGB_565 uses half the memory of ARGB_8888, and power-of-two sampling decodes a
                // smaller bitmap when the target size allows.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .build();
                mImageLoader.loadImage(url, imgSize, options, mLoadingListener);
            }
        }
    }

    private ImageLoadingListener mLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
            if (mBitmaps == null) {
                return;
            }
            // Looks up the views by the tags bindView set. If the row was recycled in the
            // meantime, nothing matches, but the bitmap is still cached for the next bind.
            View pv = getContentView().findViewWithTag("load:" + uri);
            if (pv != null) {
                pv.setVisibility(View.GONE);
            }
            ImageView iv = (ImageView) getContentView().findViewWithTag(uri);
            if (iv != null) {
                iv.setImageBitmap(bitmap);
            }
            mBitmaps.put(uri, bitmap);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    protected abstract AdapterView<?> getContentView();

    class ViewHolder {
        ImageView iv;
        ProgressBar loadv;
    }
}
