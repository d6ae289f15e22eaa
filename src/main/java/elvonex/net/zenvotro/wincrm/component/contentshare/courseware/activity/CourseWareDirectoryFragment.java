/*
 * Fragment version of the course page list. The rows, thumbnail loading and soft-referenced
 * caching match the directory activity, but the inputs come from fragment arguments and the host
 * must be a FragmentContainerActivity. onAttach stores that host, which then serves as the context
 * for the course lookup in onCreate and as the source of the content-screen intent. Views are
 * wired in onViewCreated. The back button asks the host to remove this fragment, and onDetach
 * releases thumbnails and stops the image loader.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import elvonex.net.zenvotro.wincrm.component.fragment.FragmentContainerActivity;

public class CourseWareDirectoryFragment extends ListFragment {

    private final static String TAG = "DirectoryFragment";

    private LayoutInflater inflater;
    private String mCacheKey;
    private String mContentDir;
    private List<CourseWarePage> mCourseWareModelPages;
    private DirectoryAdapter mDirectoryAdapter;
    private List<ItemData> mItemDatas;
    private Button mBackBtn;
    private TextView mTitle;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so it is already
     * available when the course model is fetched.
     */
    private FragmentContainerActivity mParent;
    private ImageLoader mImageLoader;
    private int mIconWidth = 0;
    /**
     * Thumbnail URI to row position, filled by getView and read by the loader listener to find the
     * row to update.
     */
    private Map<String, Integer> mThumbnailIndexs = new HashMap<String, Integer>();

    /**
     * Thumbnail edge as a share of screen width; a 720-pixel-wide screen gives (int)(720 * 0.16) =
     * 115 pixels.
     */
    private static final float N = 0.16f;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mItemDatas stays null and the list shows no rows.
        if (getArguments() != null){

            mContentDir = (String)getArguments().get("contentdir");

            mCacheKey = (String)getArguments().get("cachekey");

            // Uses the host activity as the context for the shared course file manager and takes
            // the pages of the model stored under the cache key.
            CourseWareModel courseWareModel = CourseWareFileManager.getInstance(mParent).getCourseWare(mCacheKey);
            mCourseWareModelPages = courseWareModel.getPages();
            // Pages are copied in order, so row position equals page index.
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

        mImageLoader = ImageLoader.getInstance();
        // Calling getResources here works because the fragment is already attached by the time
        // onCreate runs.
        mIconWidth = (int)(getResources().getDisplayMetrics().widthPixels * N);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast fails with a ClassCastException if the host is any other activity type.
        mParent = (FragmentContainerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Kept so the adapter can inflate rows with the same inflater the framework supplied.
        this.inflater = inflater;
        return inflater.inflate(R.layout.acvt_cont_courseware_list_layout, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mBackBtn = (Button)view.findViewById(R.id.back);
        mTitle = (TextView)view.findViewById(R.id.title);

        mTitle.setText(R.string.catalog);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing is delegated to the host instead of finishing an activity.
                mParent.removeFragment();
            }
        });

        mDirectoryAdapter = new DirectoryAdapter();
        // The adapter is installed only after the list view exists, which is why it is built here
        // rather than in onCreate.
        getListView().setAdapter(mDirectoryAdapter);
    }

    @Override
    public void onListItemClick( ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Same extras as the activity version: cache key, content directory and the tapped
        // position as "contentposition".
        Intent intent = new Intent(mParent, CourseWareContentActivity.class);

        Bundle argBunlde = new Bundle();
        argBunlde.putString("cachekey", mCacheKey);
        argBunlde.putString("contentdir", mContentDir);
        argBunlde.putInt("contentposition", position);
        intent.putExtras(argBunlde);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleanup runs on detach, and afterwards the listener's size check ignores any late loads.
        if (mItemDatas != null) {
            for (ItemData itemData : mItemDatas){
                itemData.setThumbnailsIcon(null);
            }
            mItemDatas.clear();
        }
        mThumbnailIndexs.clear();
        // Cancels outstanding thumbnail loads on the shared loader.
        mImageLoader.stop();
    }

    /**
     * Reads mItemDatas on every call, so the row count and items reflect the list's current
     * contents.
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

            if (convertView != null){
                layout = (LinearLayout)convertView;
            } else {
                layout = (LinearLayout)inflater.inflate(R.layout.item_courseware_dir_layout, null);
            }

            TextView textView = (TextView)layout.findViewById(R.id.dirtext);
            textView.setText(mItemDatas.get(position).getTitle());

            Bitmap thumbnails = null;
            // A missing reference (never loaded) and a cleared one (collected) are handled alike:
            // show the placeholder and request the file again.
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
                // The directory string is joined directly with the page name to form the thumbnail
                // file path.
                File thumbnailsFile = new File(mContentDir + mItemDatas.get(position).getName());
                String uri = Uri.fromFile(thumbnailsFile).toString();
                // Recorded before the asynchronous request so the completion callback can locate
                // this row.
                mThumbnailIndexs.put(uri, position);
                mImageLoader.loadImage(uri,new ImageSize(mIconWidth, mIconWidth), mImageLoadingListener);

            } else {
                drawable =  new BitmapDrawable(getResources(),thumbnails);
            }
            // Explicit bounds are required with setCompoundDrawables, which does not use intrinsic
            // sizes; every icon is drawn as an mIconWidth square.
            drawable.setBounds(0, 0, mIconWidth, mIconWidth);
            textView.setCompoundDrawables(drawable, null, null, null);

            return layout;
        }
    }

    /**
     * Holds a page's name, title and sound, plus a thumbnail behind a soft reference that getView
     * checks before loading again.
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
     * Failures are only logged; success stores the bitmap for the matching row and redraws the
     * list.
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
            // The index must still fit the current list, which onDetach may already have emptied.
            if (index != null && index < mItemDatas.size()) {
                ItemData itemData = mItemDatas.get(index);
                itemData.setThumbnailsIcon(new SoftReference<Bitmap>(bitmap));
            }
            // Redraw so the row picks up the stored bitmap on its next getView.
            mDirectoryAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };
}
