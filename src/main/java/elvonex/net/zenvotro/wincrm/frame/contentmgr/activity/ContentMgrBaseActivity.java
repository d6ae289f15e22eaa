/*
 * Runs a content-manager screen whose categories sit in a left slide-out drawer. The first time
 * the title's left actions are handled, the title's left objects become the drawer menu. Tapping a
 * menu row sets mSelection, and the order, vote-order, filter and title hooks all read that index
 * to rebuild the content. setDrawMenu uses the list and drawer views that initDrawMenuView looks
 * up, so init() must run before the left actions are handled. While the drawer slides, the content
 * panel scrolls sideways with it, and subclasses supply the scrollable view the title bar uses for
 * quick scrolling.
 */
package elvonex.net.zenvotro.wincrm.frame.contentmgr.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.zenvotro.winbase.stat.WinStatUtils;

import org.json.JSONArray;
import org.json.JSONException;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjTitle;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.utils.DialogUtils;

public abstract class ContentMgrBaseActivity extends ContentMgrCore {

    protected DrawerLayout mDrawerLayout;
    protected Button mMenuBtn;
    protected Button mMenuHeader;
    protected ListView mMenuList;
    private View mContentPanelView;

    /**
     * Index into mMenuItems, not a list position: list positions are one higher because of the
     * header row. The default 0 selects the first menu entry.
     */
    protected int mSelection = 0;
    protected ArrayList<ResourceObject> mMenuItems = null;
    /**
     * Makes handleLeftActions build the menu once, so later title reloads don't rebuild the drawer
     * or reset the content.
     */
    private boolean mFirstEnter = true;

    /**
     * Horizontal offset in pixels last applied to the content panel, so each slide event scrolls
     * only by the change since the previous event.
     */
    private int mContentScrollIndex = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // The quick-scroll target is whatever view the subclass returns from getContentView.
        mTitleBarView.setQuickScrollView(getContentView());
        mTitleBarView.setTitleLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtils.showDebugDialog(ContentMgrBaseActivity.this);
                return true;
            }
        });
    }

    @Override
    protected void init(int layoutId) {
        super.init(layoutId);
        initDrawMenuView();
    }

    @Override
    protected void handleLeftActions(ResourceObjTitle title) {
        if (mFirstEnter) {
            super.handleLeftActions(title);
            mMenuItems = title.getLeftObjs();
            if (mMenuItems != null && mMenuItems.size() > 0) {
                // The content is rebuilt for the current selection only when the title supplies at
                // least one menu entry.
                setContentAdapter(true);
            }
            setDrawMenu();
            // Cleared only after the menu is set up, so every later call is skipped.
            mFirstEnter = false;
        }
    }

    @Override
    protected void onResourceDownloadSuccess() {
        super.onResourceDownloadSuccess();
        if (mDrawerLayout != null) {
            // the drawer can only be swiped open when the left action is 2
            if (mResObj.getTitle().getLeftAction() != 2) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    private void initDrawMenuView() {
        mContentPanelView = findViewById(R.id.content_frame);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMenuBtn = (Button) findViewById(R.id.back);
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to an empty label when there is no title, so the click event is
                // always logged with a non-null description.
                String desp = "";
                if (mResObj.getTitle() != null) {
                    desp = mResObj.getTitle().getLeftTitle();
                }
                WinStatUtils.AddClickEvent(mContext, "FC_LEFT_DRAW", desp);
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        mMenuList = (ListView) findViewById(R.id.left_drawer);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                mSelection = position - 1;
                // Checks the raw list position, which includes the header, while mSelection holds
                // the menu index.
                mMenuList.setItemChecked(position, true);
                // The drawer closes after a pick except when the first project check is true and
                // the second is false; then it stays open.
                if (!Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
                    mDrawerLayout.closeDrawer(mMenuList);
                }
                setContentAdapter(true);
                WinStatUtils.AddClickEvent(mContext, "FC_LEFT_DRAW_CHOICE", mMenuItems.get(mSelection).getResData().getName());
            }
        });
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // shift the content panel along with the opening drawer
                int menuWidth = mMenuList.getWidth();

                // Worked example: menu 300 px wide, slideOffset 0.5 gives f = 50.0 and index = 50
                // * 300 / 100 = 150. From 0 the delta is 150, and scrollBy(-150, 0) shifts the
                // content 150 px to the right. Closing back to offset 0 gives a delta of -150,
                // which undoes it. Cutting to whole percents makes the offset move in steps of 1%
                // of the menu width.
                Float f = 100 * slideOffset;
                int index = f.intValue() * menuWidth / 100;
                int delta = index - mContentScrollIndex;
                mContentPanelView.scrollBy(-delta, 0);
                mContentScrollIndex = index;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

        });
    }

    private void setDrawMenu() {
        // mMenuHeader doubles as a marker that the header was already added, so repeated calls add
        // no second header.
        if (mMenuHeader == null) {
            View header = mInflater.inflate(R.layout.wgt_cont_draw_left_layout, null);
            mMenuHeader = (Button) header.findViewById(R.id.draw_left);
            mMenuHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The header button leaves this screen with a flip-from-left animation rather
                    // than opening anything in the drawer.
                    NaviEngine.doJumpBack(ContentMgrBaseActivity.this, NaviEngine.NAVI_ANIMATION_FLIP_FROM_LEFT);
                }
            });

            if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
                mMenuHeader.setText(R.string.back);
            } else if (Project.isLoreal()) {
                mMenuHeader.setText("");
            }

            mMenuList.addHeaderView(header);

            if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
                // Under these project checks the drawer starts open when the menu is first built.
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        }

        mMenuList.setAdapter(mMenuAdapter);
        setMenuListSelection();
    }

    /**
     * Empty hook a subclass can override. It runs after the menu adapter is set.
     */
    public void setMenuListSelection() {
    }

    /**
     * Empty hook a subclass can override. getView calls it with the selected row's position.
     */
    public void setMenuListSelection(int position) {
    }

    /**
     * The ListView wraps this adapter behind its header, so positions here already match
     * mSelection without the minus one.
     */
    private BaseAdapter mMenuAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // A missing menu yields zero rows, so the list can be set before any menu items exist.
            return mMenuItems == null ? 0 : mMenuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old colours and visibility, so both branches below reset
            // every property they touch.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_cont_draw_menu_layout, null);
            }
            TextView txt = (TextView) convertView.findViewById(R.id.draw_menu_txt);
            ImageView imgview = (ImageView) convertView.findViewById(R.id.draw_menu_icon);
            if (position == mSelection) {
                if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
                    txt.setTextColor(getResources().getColor(R.color.fc_4200_leftdraw_select_txtcolor));
                    // Drawing the selected row also stores its name in mTitle as a side effect.
                    mTitle = mMenuItems.get(position).getResData().getName();
                    imgview.setVisibility(View.VISIBLE);
                    setMenuListSelection(position);
                } else {
                    convertView.setBackgroundColor(getResources().getColor(
                            R.color.left_draw_selected_color));
                }

            } else {
                if (Project.isPfizerVaccin() || Project.isPfizerVaccinChangSha()) {
                    txt.setTextColor(getResources().getColor(R.color.fc_4200_leftdraw_unselect_txtcolor));
                    imgview.setVisibility(View.INVISIBLE);
                } else {
                    // Clears a highlight a recycled row may still carry from being selected.
                    convertView.setBackgroundColor(0);
                }
            }
            txt.setText(mMenuItems.get(position).getResData().getName());
            return convertView;
        }
    };

    protected abstract AbsListView getContentView();

    @Override
    protected String getDefaultOrder() {
        // Falls back to the resource's own code when there is no menu or the selection is past its
        // end. With three items, mSelection 3 uses mResObj.
        if (mMenuItems != null && mMenuItems.size() > mSelection) {
            return mMenuItems.get(mSelection).getResData().getSapCode();
        }
        return mResObj.getResData().getSapCode();
    }

    @Override
    protected String getVoteOrder() {
        if (mMenuItems != null && mMenuItems.size() > mSelection) {
            return mMenuItems.get(mSelection).getResData().getOrder();
        }
        return mResObj.getResData().getOrder();
    }

    /**
     * Replaces the filter list with the selected menu entry's filters, which are stored as a JSON
     * array string. A null filter leaves mFileList and mFilter unchanged.
     */
    @Override
    protected void refineFilter() {
        if (mMenuItems != null && mMenuItems.size() > mSelection) {
            String filters = mMenuItems.get(mSelection).getResData().getFilter();
            // Locks on mFileList because the list is cleared here while other code may read it.
            synchronized (mFileList) {
                if (filters != null) {
                    try {
                        mFileList.clear();
                        mFilter.clear();
                        JSONArray jsArray = new JSONArray(filters);
                        for (int i = 0; i < jsArray.length(); i++) {
                            String filter = jsArray.getString(i);
                            // Skips duplicate entries: ["a","b","a"] gives mFilter [a, b].
                            if (!mFilter.contains(filter)) {
                                mFilter.add(filter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void refineTitle() {
        if (mMenuItems != null && mMenuItems.size() > mSelection) {
            String title = mMenuItems.get(mSelection).getResData().getName();
            // The title bar shows the selected menu entry's name, and the title is left alone when
            // there is no valid selection.
            mTitleBarView.setTitle(title);
        }
    }

}
