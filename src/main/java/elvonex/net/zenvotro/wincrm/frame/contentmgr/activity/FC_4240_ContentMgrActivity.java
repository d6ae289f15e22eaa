/*
 * Shows the base activity's files in a GridView whose column count can come from the resource's
 * spec field. The grid reads mFillItems, a copy of mFileList that two project variants pad with
 * placeholder cells. Each datasChanged restarts the icon parsing task, toggles the empty view and
 * rebuilds mFillItems. For the Ams and Vguide variants it also loads "like" vote counts from the
 * local download database, and once per tree code fetches them over the network with
 * WinProtocal387. Those results are stored in the database and the grid is redrawn on the UI
 * handler.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocal387;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.protocol.datemodel.VoteItem;
import net.zenvotro.winbase.utils.StrBuilder;
import net.zenvotro.winbase.utils.ThreadUtil;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbase.utils.property.StoreBool;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.download.ui.DownloadActivityV2;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.FC4240ItemView;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;

public class FC_4240_ContentMgrActivity extends ContentMgrBaseActivity {


    /**
     * mFillItems, not mFileList, is what the grid adapter shows. It is set to null in onDestroy,
     * which the late network callbacks check for.
     */
    private GrideAdapter mFileAdapter;
    private GridView mGridView;
    private ContentMgrCore.ParseIconTask mParseIconTask = null;
    private TextView mEmptyView;

    /**
     * Taken from the resource data in setContentAdapter and passed to every cell's bindView.
     */
    private String mJump;

    /**
     * Static, so it is shared by all instances. It is computed in setContentAdapter and returned
     * by getIconWidth.
     */
    private static int mImageWidth;
    /**
     * Starts at 3 and is static. When a later screen's spec is empty or not a number, the last
     * column count parsed is kept.
     */
    private static int mColumnNum = 3;
    private List<IconTextBrand> mFillItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.acvt_cont_fc_4240_gride_layout);
        // The list and adapter are created before initViews, because initViews attaches the
        // adapter and the adapter reads mFillItems.
        mFillItems = new ArrayList<>();
        mFileAdapter = new GrideAdapter();

        initViews();
    }

    @Override
    protected void setContentAdapter(boolean force)
    {
         // Columns and image width are set before super.setContentAdapter, so any getIconWidth
         // call made during that call already returns the new width.
         mJump = mResObj.getResData().getJump();
         String spec = mResObj.getResData().getSpec();
         if(!TextUtils.isEmpty(spec))
         {
             try
             {
                 // A spec that is not a number throws here; the exception is printed and
                 // mColumnNum keeps its previous value.
                 mColumnNum = Integer.parseInt(spec);
             }
             catch (Exception e)
             {
                 e.printStackTrace();
             }
         }


        mGridView.setNumColumns(mColumnNum);
        // Multiplying by 10 and dividing by mColumnNum*10 gives the same result as dividing by
        // mColumnNum. For example, width 1080 with 3 columns gives (1080-25)*10/30 = 10550/30 =
        // 351 after integer division.
        mImageWidth = (getScreenWidth() - 25 * 1) * 10/(mColumnNum * 10);

        super.setContentAdapter(force);
    }

    private void initViews()
    {
        mTopLayout = (LinearLayout) findViewById(R.id.top_layout);
        mGridView= (GridView)findViewById(R.id.gv_images);
        mGridView.setOnItemClickListener(onListItemClick);

        // Long clicks are enabled explicitly before the inherited long-click listener is attached.
        mGridView.setLongClickable(true);
        mGridView.setOnItemLongClickListener(onListItemLongClickListener);
        mGridView.setOnScrollListener(mPauseOnScrollListener);
        mGridView.setAdapter(mFileAdapter);

		mTopLayout.addView(mFvView.getLayoutView());

        Button downloadBtnButton = (Button)findViewById(R.id.fs_dld_center);
        // The download button opens DownloadActivityV2 through NaviEngine.doJumpForward.
        downloadBtnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startDownloadActivity();
            }
        });

        mEmptyView = (TextView)findViewById(R.id.empty);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After clearing, the list is set to null; the UI runnable posted in updateFavCount checks
        // for null and skips the refresh.
        mFillItems.clear();
        mFillItems = null;
    }

    private void startDownloadActivity()
    {
        Intent intent = new Intent(this.mContext, DownloadActivityV2.class);
        NaviEngine.doJumpForward(this, intent);
    }


    @Override
    protected Context getContext()
    {
        return this;
    }

    @Override
    protected void datasChanged()
    {
        // For Ams and Vguide, vote counts from the local database are copied onto the items before
        // the grid is rebuilt below.
        if (Project.isAms() || Project.isVguide())
        {
            refreshVoteCount();
        }
        // Any earlier icon task is cancelled before a new one is executed with no arguments, so a
        // change does not leave two tasks started from here running.
        if( mParseIconTask != null)
        {
            mParseIconTask.cancel(true);
        }

        mParseIconTask = new ContentMgrCore.ParseIconTask();
        mParseIconTask.execute(new String[0]);

        if (mFileList.size() == 0)
        {
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            mEmptyView.setVisibility(View.GONE);
        }

        resetFillList();

        // Any network vote fetch happens after the grid has been rebuilt from the local counts.
        if (Project.isAms() || Project.isVguide())
            updateAllVotes();
    }

    /**
     * Clears mFillItems, copies all of mFileList into it, pads it for two variants, then redraws
     * the grid. With 2 files, 4 placeholders are added; with 6 or more, none are added. Each
     * placeholder decodes the loading bitmap again and has a null first argument.
     */
    private void resetFillList(){
        mFillItems.clear();
        mFillItems.addAll(mFileList);
        if(Project.isAmsAwards()||Project.isAudiA3())
        {
            // pad the grid with placeholder items up to six cells
            while (mFillItems.size() < 6)
            {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_cont_loadingpic );
                Drawable db = new BitmapDrawable(getResources(), bitmap);

                IconTextBrand emptyItem = new IconTextBrand(null, db);
                emptyItem.setDownloaded(true);
                mFillItems.add(emptyItem);
            }
        }
        mFileAdapter.notifyDataSetChanged();
    }


    private void updateAllVotes()
    {
        // The flag is stored in WinCRMApp.SP_FILE under "ams.votes.all" plus mTreeCode and
        // defaults to false. It is set to true before any request is sent, so later calls for the
        // same tree code never fetch again, whatever the responses are.
        StoreBool flag = new StoreBool(WinCRMApp.SP_FILE, "ams.votes.all" + mTreeCode, false);
        if (!flag.get())
        {
            flag.set(true);
            for (int i = 0; i < mFileList.size(); i++)
            {
                IconTextBrand adapterItem = mFileList.get(i);
                updateFavCount(adapterItem);
            }
        }
    }

    /**
     * Reads "like" votes for all current items in one query and sets each item's vote count. An
     * empty list skips this, so the IN clause is never empty.
     */
    private void refreshVoteCount()
    {
        if (!Utils.isEmpty(mFileList))
        {
            StrBuilder where = new StrBuilder(256);
            where.append("download_id", " IN (");
            for (IconTextBrand f : mFileList)
            {
                where.append(f.getRowId() + ",");
            }
            where.setLength(where.length() - 1);
            where.append(")", " AND ", "type", "=?");

            String[] selectionArgs = new String[]{ "like" };

            Cursor c = mDownloadDBOperator.getDownloadVotes(null, where.toString(), selectionArgs, null, null, "num");
            Map<Long, Integer> votes = new HashMap<Long, Integer>();
            while (c.moveToNext())
            {
                long downloadId = c.getLong(c.getColumnIndex("download_id"));
                int voteCount = c.getInt(c.getColumnIndex("num"));
                // If a download id appears in more than one row, the later row's count replaces
                // the earlier one.
                votes.put(downloadId, voteCount);
            }

            Utils.close(c);

            // Each count is given to the first item whose row id matches; items with no matching
            // row keep their current count.
            Iterator<Map.Entry<Long, Integer>> iter = votes.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<Long, Integer> entry = iter.next();
                for (IconTextBrand f : mFileList)
                {
                    if (f.getRowId() == entry.getKey())
                    {
                        f.setVoteCount(entry.getValue());
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean needListAllFiles()
    {
        return false;
    }


    @Override
    protected int getIconWidth()
    {
        return mImageWidth;
    }

    @Override
    protected void notifyIconChanged()
    {
        resetFillList();
    }

    /**
     * Serves mFillItems, so placeholder cells count as grid cells. The position is used as the id.
     */
    private class GrideAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mFillItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mFillItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            FC4240ItemView result = null;
            if (convertView != null)
            {
                result = (FC4240ItemView)convertView;
            } else
            {

                // Inflated without a parent, so the cell gets no layout params from the grid.
                result = (FC4240ItemView)mInflater.inflate(R.layout.item_cont_4240_layout, null);

            }
            IconTextBrand item = mFillItems.get(position);
            // Each cell is bound with the shared image width and the resource's jump value.
            result.bindView(item, mImageWidth, mJump);
            return result;
        }
    }

    /**
     * Skipped when the item has no item id. On error 0, the first "like" vote's count is used, and
     * if none exists nothing is stored. On error 38701 the count is zeroed. In both cases, when a
     * count was set, the protocol's vote items are saved under its content id and the item's db
     * id. Whatever the result, a grid rebuild is posted to the UI handler.
     */
    private void updateFavCount(IconTextBrand adapterItem) {
        String itemId = adapterItem.getRequest().getModel().mItemId;
        if (!Utils.isEmpty(itemId)) {
            final WinProtocal387 protocol = new WinProtocal387(this, itemId, "1");
            protocol.setCallback(new WinProtocolBase.onResultCallback() {
                @Override
                public void onProtocolResult(int type, Response response, String obj) {
                    boolean flush = false;
                    if (response.mError == 0)
                    {
                        List<VoteItem> votes = protocol.getVoteItems();
                        for (VoteItem item : votes)
                        {
                            if (Utils.equal("like", item.getType()))
                            {
                                adapterItem.setVoteCount(item.getNum());
                                flush = true;
                                break;
                            }
                        }
                    }
                    else if(response.mError == ErrorInfoConstants.ERROR_CODE_38701)
                    {
                        // no votes yet for this item
                        adapterItem.setVoteCount(0);
                        flush = true;
                    }
                    if (flush)
                    {
                        mDownloadDBOperator.addDownloadVotes(protocol.getmContentId(),
                                adapterItem.getRequest().getModel().mDbId,
                                protocol.getVoteItems(), 0);
                    }

                    ThreadUtil.getUIHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Skipped once onDestroy has nulled mFillItems, so a late response
                            // does not touch a destroyed screen.
                            if (mFileAdapter != null && mFillItems != null)
                            {
                                resetFillList();
                            }
                        }
                    });
                }
            });
            protocol.sendRequest(true);
        }
    }

    @Override
    protected AbsListView getContentView()
    {
        return mGridView;
    }

}
