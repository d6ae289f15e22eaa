/*
 * Shows the base activity's file list in a ListView with the same row view as the 4220 screen. It
 * uses a different layout and has no title or menu selection handling. The base class calls
 * datasChanged when mFileList changes, and the adapter and empty-text view follow that list.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.FC4220ItemView;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;

public class FC_4230_ContentMgrActivity extends ContentMgrBaseActivity {


    private TextView mEmptyView;
    private ListView mContentListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// initView looks up views in the layout passed here, so it has to come after this call.
    	super.onCreate(savedInstanceState,R.layout.acvt_cont_fc_4230_list_layout);

        initView();
    }

    @Override
    protected Context getContext()
    {
        return this;
    }

    @Override
    protected void datasChanged()
    {
        // The adapter is notified before the empty view is toggled; the empty view is visible only
        // for a list of size zero.
        mContentAdapter.notifyDataSetChanged();
        if (mFileList.size()==0)
        {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads mFileList on every call, so getCount and getItem always match the list's current
     * contents; the position is used as the id.
     */
    private BaseAdapter mContentAdapter = new BaseAdapter()
    {
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FC4220ItemView result = null;
            // Recycled rows are reused after an unchecked cast, which holds because only
            // FC4220ItemView rows are ever returned.
            if (convertView != null)
            {
                result = (FC4220ItemView)convertView;
            }
            else
            {
                result = (FC4220ItemView)mInflater.inflate(R.layout.item_cont_4220_layout, parent,false);
            }

            IconTextBrand item = mFileList.get(position);
            result.bindView(item);

            return result;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public Object getItem(int position)
        {
            return mFileList.get(position);
        }

        @Override
        public int getCount()
        {
            return mFileList.size();
        }
    };

    private void initView()
    {
        mTopLayout = (LinearLayout) findViewById(R.id.top_layout);
		// mFvView's header view goes into the top layout before the list is set up.
		mTopLayout.addView(mFvView.getLayoutView());

        mEmptyView = (TextView)findViewById(R.id.empty);

        // The list gets the inherited scroll, click and long-click listeners, so taps and scroll
        // pausing are handled by the base class.
        mContentListView = (ListView)findViewById(R.id.list);
        mContentListView.setOnScrollListener(mPauseOnScrollListener);
        mContentListView.setOnItemClickListener(onListItemClick);
        mContentListView.setOnItemLongClickListener(onListItemLongClickListener);
        mContentListView.setAdapter(mContentAdapter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected boolean needListAllFiles()
    {
        return false;
    }

    @Override
    protected AbsListView getContentView()
    {
        return mContentListView;
    }

    @Override
    protected int getIconWidth()
    {
        // Icons are sized to the full screen width.
        return getScreenWidth();
    }

    @Override
    protected void notifyIconChanged()
    {

    }

}
