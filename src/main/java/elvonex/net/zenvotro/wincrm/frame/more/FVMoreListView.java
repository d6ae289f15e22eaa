/*
 * Builds a list screen from a downloaded resource object whose children become the rows. onCreate
 * inflates the layout, hides the back button and binds MoreListAdapter to mResObj. Tapping row n
 * builds a NaviEngine for child n of mResObj and runs its action. When the base class reports a
 * finished download, the adapter gets the new data and the child images are loaded.
 * updateCurrentView only redraws the existing rows.
 */
package elvonex.net.zenvotro.wincrm.frame.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceBaseAdapter;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceImageLoader;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.view.widget.TitleBarView;
import elvonex.net.zenvotro.wincrm.frame.common.ResourceDownloaderBaseFVViewv;

public class FVMoreListView extends ResourceDownloaderBaseFVViewv {

    private ListView mListView;
    private MoreListAdapter mAdapter;
    private View totalView;

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);

        setUseCache(false);
        totalView = mInflater.inflate(R.layout.acvt_more_list_layout, null);

        mListView = (ListView) totalView.findViewById(R.id.list);
        mTitleBarView = (TitleBarView) totalView.findViewById(R.id.title_bar);
        mTitleBarView.setBackBtnVisiable(View.GONE);
        // The adapter shares mResObj, the base class image loader and mLoadImageType, so the row
        // images follow the same loading mode as the rest of the view.
        mAdapter = new MoreListAdapter(mResObj, getResourceImageLoader(),
                mLoadImageType, mActivity);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row position is used directly as the child index. This holds because no
                // header views are added to the list.
                NaviEngine navieng = new NaviEngine(mResObj,
                        mResObj.getChild(position), mActivity);
                navieng.doAction();
            }
        });
    }

    @Override
    public View getLayoutView() {
        return totalView;
    }

    @Override
    public void updateCurrentView() {
        if (mAdapter != null) {
            // The null check skips the redraw when onCreate has not yet built the adapter.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        // Unlike updateCurrentView, this uses mAdapter without a check, so it relies on onCreate
        // having run first.
        mAdapter.setDataSource(mResObj);
        loadAllChildsImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    View.OnClickListener mOnClickLisenter = new View.OnClickListener() {

        @Override
        @SuppressLint("ParserError")
        public void onClick(View v) {
            int pos = (Integer) v.getTag();

            NaviEngine navieng = new NaviEngine(mResObj,
                    mResObj.getChild(pos), mActivity);
            navieng.doAction();
        }
    };

    /**
     * Adapter over the children of mResObj. The base class supplies the row titles and loaded
     * bitmaps by position.
     */
    public class MoreListAdapter extends ResourceBaseAdapter {
        Context mContext;

        public MoreListAdapter(ResourceObject resobj,
                ResourceImageLoader imageloader, int loadtype, Context context) {
            super(resobj, imageloader, loadtype);
            mContext = context;
            // mInflater is obtained from the enclosing view's activity rather than from the
            // context argument.
            mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemlayout = convertView;
            // Recycled rows are reused as they are. Both the image and the title are set again on
            // every call, so no stale content from an earlier position remains.
            if (itemlayout == null) {
                itemlayout = mInflater.inflate(
                        R.layout.item_more_layout_list_layout, null);
            }
            ImageView imgView = (ImageView) itemlayout
                    .findViewById(R.id.more_listview_img);
            imgView.setImageBitmap(getLoadedImage(position));
            // Tagging the image with its position lets a click handler read the row index back
            // from the view.
            imgView.setTag(position);

            TextView textView = (TextView) itemlayout.findViewById(R.id.more_listview_info);
            textView.setText(getItemTitle(position));

            return itemlayout;
        }
    }
}
