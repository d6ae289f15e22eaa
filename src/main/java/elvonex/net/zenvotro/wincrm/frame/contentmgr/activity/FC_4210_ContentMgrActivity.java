/*
 * Shows files in a ListView inside the drawer screen. A header holds a top layout with the FV
 * view, and a button opens the download screen. The empty-text view is visible only when both the
 * file list and the FV top part are empty. mTopIsEmpty tracks the top part through the FV
 * callback. Each datasChanged hands the new list to the adapter and starts a fresh ParseIconTask.
 * Icon width is a fixed share of the screen width.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.download.ui.DownloadActivityV2;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextListBrandAdapter;
import elvonex.net.zenvotro.wincrm.frame.common.FVBaseView;

public class FC_4210_ContentMgrActivity extends ContentMgrBaseActivity {
    private ListView mListView;
    private TextView mEmptyView;
    /**
     * On a 1080 px wide screen this makes icons (int)(0.2 * 1080) = 216 px wide.
     */
    private static final float ICON_WIDTH_RATIO = 0.2f;
    /**
     * Static, so it is shared by all instances and recomputed on each onCreate.
     */
    private static int mIconWidth = 0;
    private ParseIconTask mParseIconTask = null;
    private IconTextListBrandAdapter mFileAdapter = null;
    /**
     * Starts as true until the FV callback reports whether the top part has content.
     */
    private boolean mTopIsEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.acvt_cont_fc_4210_has_draw_layout);
        mTopIsEmpty = true;
        mIconWidth = (int) (ICON_WIDTH_RATIO * getResources().getDisplayMetrics().widthPixels);
        initViews();
    }

    private void initViews() {
        mFvView.setFvCallback(fvCallback);
        mTopLayout = (LinearLayout) mInflater.inflate(R.layout.wgt_cont_4210_top_layout, null);
        
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(onListItemClick);
        mListView.setLongClickable(true);
        mListView.setOnItemLongClickListener(onListItemLongClickListener);
        mListView.setOnScrollListener(mPauseOnScrollListener);
        mListView.addHeaderView(mTopLayout);
        mFileAdapter = new IconTextListBrandAdapter(mContext);
        mListView.setAdapter(mFileAdapter);

        mEmptyView = (TextView) findViewById(R.id.empty);

        // The FV view sits inside the header layout, so it scrolls with the list.
        mTopLayout.addView(mFvView.getLayoutView());
        
        Button downloadBtnButton = (Button) findViewById(R.id.fs_dld_center);
        downloadBtnButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startDownloadActivity();
            }
        });
        
    }

    @Override
    protected void datasChanged() {
        // Cancels any task still running for the previous data before starting one for the new
        // list.
        if (mParseIconTask != null) {
            mParseIconTask.cancel(true);
        }
        mParseIconTask = new ParseIconTask();
        mParseIconTask.execute();
        mFileAdapter.setListItems(mFileList);
        showEmptyView();
    }
    
    private FVBaseView.FVCallbackListener fvCallback = new FVBaseView.FVCallbackListener() {
        @Override
        public void onUpdatedView(boolean isEmpty) {
            // Content in the top part refreshes the list icons. An empty top part only rechecks
            // the empty view.
            mTopIsEmpty = isEmpty;
            if (!mTopIsEmpty) {
                notifyIconChanged();
            } else {
                showEmptyView();
            }
        }
    };

    private void startDownloadActivity() {
        Intent intent = new Intent(mContext, DownloadActivityV2.class);
        NaviEngine.doJumpForward(this, intent);
    }

    protected void onResourceDownloadFailed() {
        hideProgressDialog();
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected boolean needListAllFiles() {
        return true;
    }

    @Override
    protected int getIconWidth() {
        return mIconWidth;
    }

    @Override
    protected void notifyIconChanged() {
        showEmptyView();
        mFileAdapter.notifyDataSetChanged();
    }

    @Override
    protected AbsListView getContentView() {
        return mListView;
    }

    private void showEmptyView() {
        // The empty text shows only when there are no files and the top part is also empty.
        if (mFileList.size() == 0 && mTopIsEmpty) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

}
