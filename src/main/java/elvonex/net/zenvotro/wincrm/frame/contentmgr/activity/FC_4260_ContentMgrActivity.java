/*
 * Shows the base activity's items in a HorizontalListView through the adapter inherited from
 * ContentMgrHoriListActivity, with mFvView's header in the top layout. On each data change it
 * notifies that adapter and then calls resetListViewHeight. It reports icons at full screen width
 * and a false flag for needListAllFiles.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.view.widget.HorizontalListView;

public class FC_4260_ContentMgrActivity extends ContentMgrHoriListActivity {


    private HorizontalListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.acvt_cont_fc_4260_layout);

        initViews();
    }

    @Override
    protected void datasChanged()
    {
        // The adapter is notified first, so that resetListViewHeight works on the updated items.
        mAdapter.notifyDataSetChanged();
        resetListViewHeight();
    }


    private void initViews()
    {
        mTopLayout = (LinearLayout) findViewById(R.id.top_layout);
        mListView = (HorizontalListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(onListItemClick);
        mListView.setAdapter(mAdapter);
		// Unlike the vertical list screens, only item clicks are wired here, with no long-click or
		// scroll listener.
		mTopLayout.addView(mFvView.getLayoutView());

    }

    @Override
    protected Context getContext()
    {
        return this;
    }

    @Override
    protected boolean needListAllFiles()
    {
        return false;
    }

    @Override
    protected AdapterView<?> getContentView()
    {
        return mListView;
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
