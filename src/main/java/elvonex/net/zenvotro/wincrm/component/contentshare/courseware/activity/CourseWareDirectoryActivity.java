/*
 * Lists the pages of a cached course as rows, each with the page title and a square thumbnail
 * loaded in the background from the content directory. Tapping a row opens the content screen at
 * that page. onCreate reads the "contentdir" and "cachekey" extras, looks up the course model,
 * copies each page into an ItemData and then builds the list adapter. When a row has no live
 * bitmap, getView shows a placeholder and asks the shared ImageLoader for the image. The loader's
 * listener finds the row again through mThumbnailIndexs, stores the bitmap behind a soft reference
 * and refreshes the list. onDestroy drops the bitmaps and stops the loader.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.CourseWareFileManager;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWareModel;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.model.CourseWarePage;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;

public class CourseWareDirectoryActivity extends ListActivity {

    private final static String TAG = "CourseWareDirectoryActivity";
    private LayoutInflater inflater;
    private String mCacheKey;
    private String mContentDir;
    private List<CourseWarePage> mCourseWareModelPages;
    private DirectoryAdapter mDirectoryAdapter;
    private ArrayList<ItemData> mItemDatas;
    private Button mBackBtn;
    private TextView mTitle;
    private ImageLoader mImageLoader;
    private int mIconWidth;
    /**
     * Maps a thumbnail file URI string to the row position that last asked for it, so a completed
     * load can be matched back to its row; a second request for the same URI overwrites the stored
     * position.
     */
    private Map<String, Integer> mThumbnailIndexs = new HashMap<String, Integer>();

    /**
     * Fraction of the screen width used as the thumbnail edge: on a 1080-pixel-wide screen,
     * (int)(1080 * 0.16) = 172 pixels square.
     */
    private static final float N = 0.16f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acvt_cont_courseware_list_layout);

        Bundle bundle = getIntent().getExtras();
        // Rows are built only when extras are present and non-empty; otherwise mItemDatas stays
        // null and the adapter reports zero rows.
        if (bundle != null && bundle.size() != 0){

            mContentDir = (String)bundle.get("contentdir");

            mCacheKey = (String)bundle.get("cachekey");

            CourseWareModel courseWareModel = CourseWareFileManager.getInstance(this).getCourseWare(mCacheKey);
            mCourseWareModelPages = courseWareModel.getPages();
            // The list keeps page order, so a row position is also the page index that the content
            // screen receives on click.
            if (mItemDatas == null) {
                mItemDatas = new ArrayList<ItemData>(mCourseWareModelPages.size());
            } else {
                mItemDatas.clear();
            }
            for (CourseWarePage courseWarePage : mCourseWareModelPages) {
                ItemData itemData = new ItemData(courseWarePage);
                mItemDatas.add(itemData);
            }
        }

        inflater = LayoutInflater.from(this);
        mImageLoader = ImageLoader.getInstance();
        // Computed once in onCreate and used for both the decode size and the drawn bounds of
        // every thumbnail.
        mIconWidth = (int)(getResources().getDisplayMetrics().widthPixels * N);

        // Must run after setContentView, because it looks up views in that layout. It must also
        // run after inflater is set, because the adapter it installs inflates rows with it.
        findAndSetValue();
    }

    private void findAndSetValue(){
        mBackBtn = (Button)findViewById(R.id.back);
        mTitle = (TextView)findViewById(R.id.title);

        mTitle.setText(R.string.catalog);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NaviEngine.doJumpBack(CourseWareDirectoryActivity.this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
            }
        });

        mDirectoryAdapter = new DirectoryAdapter();
        getListView().setAdapter(mDirectoryAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the soft references and the list means any load that finishes later finds no
        // row to update.
        if (mItemDatas != null) {
            for (ItemData itemData : mItemDatas){
                itemData.setThumbnailsIcon(null);
            }
            mItemDatas.clear();
        }
        mThumbnailIndexs.clear();
        // Halts the shared loader's pending and running tasks when the screen goes away.
        mImageLoader.stop();

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Passes on the same cache key and content directory, plus the tapped position as
        // "contentposition", so the content screen opens at that page.
        Intent intent = new Intent(this, CourseWareContentActivity.class);

        Bundle argBunlde = new Bundle();
        argBunlde.putString("cachekey", mCacheKey);
        argBunlde.putString("contentdir", mContentDir);
        argBunlde.putInt("contentposition", position);
        intent.putExtras(argBunlde);
        NaviEngine.doJumpForward(this, intent);
    }

    /**
     * Adapter backed directly by mItemDatas; a null list gives zero rows and null items.
     */
    private class DirectoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {

            int count = 0;
            if (mItemDatas != null){
                count = mItemDatas.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {

            Object object = null;
            if (mItemDatas != null){
                object = mItemDatas.get(position);
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout layout = null;

            // Recycled rows are reused as is; only the title and icon are reset below.
            if (convertView != null){
                layout = (LinearLayout)convertView;
            } else {
                layout = (LinearLayout)inflater.inflate(R.layout.item_courseware_dir_layout, null);
            }

            TextView textView = (TextView)layout.findViewById(R.id.dirtext);
            textView.setText(mItemDatas.get(position).getTitle());

            Bitmap thumbnails = null;
            // A bitmap counts as missing both before its first load and after the garbage
            // collector clears the soft reference; in either case the row falls back to the
            // placeholder and loads again.
            if (mItemDatas.get(position).getThumbnailsIcon() == null){
                thumbnails = null;
            }else {
                thumbnails = mItemDatas.get(position).getThumbnailsIcon().get();
            }
            Drawable drawable = null;
            if (thumbnails == null){
                // show the default icon and load the page thumbnail in the background
                drawable = getResources()
                        .getDrawable(R.drawable.ic_cont_ppt_icon_large);
                // The path is a plain string join, so mContentDir is expected to end with a path
                // separator before the page name is appended.
                File thumbnailsFile = new File(mContentDir + mItemDatas.get(position).getName());
                String uri = Uri.fromFile(thumbnailsFile).toString();
                // The position is recorded before the request starts, so the listener can map the
                // finished URI back to this row.
                mThumbnailIndexs.put(uri, position);
                // Asynchronous. The image is decoded toward an mIconWidth square, and the result
                // arrives through mImageLoadingListener rather than being bound to this view.
                mImageLoader.loadImage(uri,new ImageSize(mIconWidth, mIconWidth), mImageLoadingListener);

            } else {
                drawable =  new BitmapDrawable(getResources(),thumbnails);
            }
            // setCompoundDrawables draws using the drawable's own bounds, so both the placeholder
            // and the loaded bitmap are given the same mIconWidth square to the left of the text.
            drawable.setBounds(0, 0, mIconWidth, mIconWidth);
            textView.setCompoundDrawables(drawable, null, null, null);

            return layout;
        }
    }

    /**
     * Copy of a page's name, title and sound, with a null fourth constructor argument. It adds a
     * thumbnail held by a soft reference, so the bitmap can be reclaimed under memory pressure and
     * reloaded later.
     */
    public class ItemData extends CourseWarePage {

        private SoftReference<Bitmap> thumbnailsIcon;

        public ItemData(CourseWarePage courseWarePage){
            super(courseWarePage.getName(),courseWarePage.getTitle(),courseWarePage.getSound(), null);
        }

        public SoftReference<Bitmap> getThumbnailsIcon() {
            return thumbnailsIcon;
        }

        public void setThumbnailsIcon(SoftReference<Bitmap> thumbnailsIcon) {
            this.thumbnailsIcon = thumbnailsIcon;
        }
    }

    /**
     * Only failures and completions are acted on; start and cancel events are ignored.
     */
    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            Log.d(TAG, "the imageUri " + s + " failed loaded, reason:" + failReason);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            Integer index = mThumbnailIndexs.get(s);
            // The bounds check covers loads that finish after onDestroy has cleared the list. An
            // unknown URI leaves every row unchanged.
            if (index != null && index < mItemDatas.size()) {
                ItemData itemData = mItemDatas.get(index);
                itemData.setThumbnailsIcon(new SoftReference<Bitmap>(bitmap));
            }
            // Refreshing makes getView run again, and the row now finds the stored bitmap instead
            // of starting another load.
            mDirectoryAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };
}
