/*
 * Shows the base activity's file list (mFileList) in a ListView, with the header view from mFvView
 * placed in the top layout and an empty-text view shown whenever the list has no entries. The base
 * class drives it through overridden hooks: datasChanged refreshes the rows, and getContentView,
 * getIconWidth and needListAllFiles report the list, full-screen icon width and a false flag. For
 * the two Pfizer vaccine project variants it also changes the title bar and, when the first menu
 * entry is the birth entry, checks a menu row and shows a hint built from the first child's
 * details.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfo;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.UserInfoWithChilds;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.FC4220ItemView;
import elvonex.net.zenvotro.wincrm.component.view.widget.icontext.IconTextBrand;
import elvonex.net.zenvotro.wincrm.frame.calendar.logic.GrowthLogLogic;

public class FC_4220_ContentMgrActivity extends ContentMgrBaseActivity {


    private TextView mEmptyView;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to the base onCreate, and initViews then looks up views by id in that
        // layout, so it must run after this call.
        super.onCreate(savedInstanceState,R.layout.acvt_cont_fc_4210_has_draw_layout);

        initViews();
    }

    @Override
    public void onBackPressed()
    {
        // The base back handling always runs first; only the Herborist project variant also calls
        // NaviEngine.doJumpBack.
        super.onBackPressed();
        if (Project.isHerborist())
        {
            NaviEngine.doJumpBack(this);
        }
    }

    @Override
    protected void datasChanged()
    {
        // The adapter reads mFileList directly, so notifying it is enough to redraw. The empty
        // view is shown only when the list size is exactly zero.
        mAdapter.notifyDataSetChanged();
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
     * Count, items and rows all come straight from mFileList. The position doubles as the item id,
     * so ids are not stable when the list changes.
     */
    private BaseAdapter mAdapter = new BaseAdapter()
    {
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FC4220ItemView itemView = null;

            // Recycled rows are cast without a check; this holds because this adapter only ever
            // hands out FC4220ItemView rows.
            if (convertView != null)
            {
                itemView = (FC4220ItemView)convertView;
            }
            else
            {
                // Inflating with the parent but attachToRoot false gives the row the list's layout
                // params without adding it to the list twice.
                itemView = (FC4220ItemView)mInflater.inflate(R.layout.item_cont_4220_layout, parent,false);
            }

            IconTextBrand item = mFileList.get(position);
            itemView.bindView(item);

            return itemView;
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

    /**
     * Connects the list to the click, long-click and pause-on-scroll listeners inherited from the
     * base class, then places mFvView's header view in the top layout.
     */
    private void initViews()
    {
        mTopLayout = (LinearLayout) findViewById(R.id.top_layout);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnItemClickListener(onListItemClick);
        mListView.setOnItemLongClickListener(onListItemLongClickListener);
        mListView.setOnScrollListener(mPauseOnScrollListener);
        mListView.setAdapter(mAdapter);

        mEmptyView = (TextView)findViewById(R.id.empty);

		mTopLayout.addView(mFvView.getLayoutView());

        Button downloadBtnButton = (Button)findViewById(R.id.fs_dld_center);
        downloadBtnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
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
    protected AbsListView getContentView()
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
    protected void handleLeftActions(ResourceObjTitle t)
    {
        super.handleLeftActions(t);

        // Only for the two Pfizer vaccine variants: after the base handling, the back title is
        // blanked and the title is replaced with mTitle when that is not empty.
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha())
        {
            mTitleBarView.setBackTitle("");

            if (!TextUtils.isEmpty(mTitle))
            {
                mTitleBarView.setTitle(mTitle);
            }
        }
    }

    /**
     * Does something only for the two Pfizer vaccine variants, and only if the first menu entry is
     * named like the calendar_born string, a user is logged in, and child info holds at least one
     * child. It uses the first child, stores the chosen row in mSelection, checks it, rebuilds
     * content with setContentAdapter(true) and shows the hint. If any step fails, nothing changes.
     */
    @Override
    public void setMenuListSelection()
    {
        if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha())
        {
			int position=0;
			if (mMenuItems.get(position).getResData().getName().equals(getString(R.string.calendar_born)))
			{
				UserInfo user = mUserMgr.getUserInfo();
				if (user != null)
				{
					UserInfoWithChilds uwc = mUserMgr.getUserChild();
					if (null!=uwc)
					{
						List<UserInfoWithChilds.Child> childs = uwc.getChilds();
						if (null!=childs&&!childs.isEmpty())
						{
							UserInfoWithChilds.Child c = childs.get(0);
							GrowthLogLogic mgmtLogic = GrowthLogLogic.getInstance();
							if (mMenuItems.get(position).getResData().getName().equals(getString(R.string.calendar_born)))
							{
								// The child's age in months becomes the menu index and the number
								// in the hint. For example, age 7 checks row 7; ages beyond the
								// last menu entry check the last entry.
								int ageMonth = mgmtLogic.getAgeMonth(mgmtLogic.getDayOf(c.getBirthday(), null));
								position = Math.min(ageMonth, mMenuItems.size() - 1);
								mSelection=position;
								mMenuList.setItemChecked(position, true);
								setContentAdapter(true);
								TextView top_text=(TextView)findViewById(R.id.top_text);
								top_text.setVisibility(View.VISIBLE);
								// The hint shows the raw month count, not the clamped row. For
								// example, age 20 with 13 menu entries checks row 12 but still
								// shows 20.
								top_text.setText(getString(R.string.calendar_fc4200_top_text_hint, c.getName(), ageMonth));
							}
						}
					}
				}
			}
        }
    }

    /**
     * Unlike the no-argument version, this one has no project or user check and does not call
     * setContentAdapter. The hint uses the checked menu entry's name instead of a month number.
     * Both mMenuItems.get(0) and get(position) need a non-empty menu and a position within range.
     */
    @Override
    public void setMenuListSelection(int position)
    {
        if (mMenuItems.get(0).getResData().getName().equals(getString(R.string.calendar_born)))
        {
            mMenuList.setItemChecked(position, true);

            UserInfoWithChilds uwc = mUserMgr.getUserChild();

            if (null!=uwc)
            {
                List<UserInfoWithChilds.Child> childs = uwc.getChilds();

                if ( null!=childs && !childs.isEmpty() )
                {
                    UserInfoWithChilds.Child c = childs.get(0);
                    TextView top_text = (TextView) findViewById(R.id.top_text);
                    top_text.setVisibility(View.VISIBLE);
                    String monthOfBaby = mMenuItems.get(position).getResData().getName();
                    top_text.setText(getString(R.string.calendar_fc4200_top_text_hint, c.getName(), monthOfBaby));
                }
            }

        }
    }

}
