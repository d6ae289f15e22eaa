/*
 * Shows a fixed four-item member-center grid and highlights the item clicked most recently.
 * onCreate builds four MemberCenterInfo entries that share one icon but have different titles,
 * then hands them to a MemberCenterGridAdapter. On each click, the previously highlighted view
 * gets its saved background back, and the clicked view gets a fresh copy of the selector drawable.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.frame.adapter.MemberCenterGridAdapter;
import elvonex.net.zenvotro.wincrm.frame.adapter.MemberCenterInfo;
import elvonex.net.zenvotro.wincrm.frame.fvview.GridFVView;

public class FVMemberCenterGridView extends GridFVView {

    private Drawable backDrawable;
    private List<MemberCenterInfo> memberInfos;
    /**
     * The currently highlighted item, and the background it had before highlighting, which is put
     * back when a different item is clicked.
     */
    private View selectedView;
    private Drawable selectedViewBg;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // Loaded once: each clicked item gets its own copy of this Drawable, and the previously
        // clicked item's background is restored.
        backDrawable = activity.getResources().getDrawable(R.drawable.selector_bg_mmbr_fv_member_grid_item_bg);

        memberInfos = new ArrayList<MemberCenterInfo>();
        MemberCenterInfo memberItem = new MemberCenterInfo();
        memberItem.setMemberItemIcon(activity.getResources().getDrawable(R.drawable.ic_tab_more_nor));
        memberItem.setMemberItemTitle(activity.getString(R.string.title_member));
        memberInfos.add(memberItem);
        
        memberItem = new MemberCenterInfo();
        memberItem.setMemberItemIcon(activity.getResources().getDrawable(R.drawable.ic_tab_more_nor));
        memberItem.setMemberItemTitle(activity.getString(R.string.title_luck_draw));
        memberInfos.add(memberItem);
        
        memberItem = new MemberCenterInfo();
        memberItem.setMemberItemIcon(activity.getResources().getDrawable(R.drawable.ic_tab_more_nor));
        memberItem.setMemberItemTitle(activity.getString(R.string.title_integral_query));
        memberInfos.add(memberItem);
        
        memberItem = new MemberCenterInfo();
        memberItem.setMemberItemIcon(activity.getResources().getDrawable(R.drawable.ic_tab_more_nor));
        memberItem.setMemberItemTitle(activity.getString(R.string.title_member_enjoy));
        memberInfos.add(memberItem);

        
        MemberCenterGridAdapter memberCenterGridAdapter = new MemberCenterGridAdapter(activity);
        memberCenterGridAdapter.setAdapterData(memberInfos);
        setGridAdapter(memberCenterGridAdapter);
    }

    @Override
    protected void onGridItemClick(GridView g, View v, int position, long id) {
        super.onGridItemClick(g, v, position, id);
        // This cast assumes each grid item view is a LinearLayout; any other type throws
        // ClassCastException.
        LinearLayout mLinear = (LinearLayout) v;
        // Clicking the same item again skips the save, so its original background stays recorded
        // instead of being overwritten by the highlight copy.
        if (selectedView != v) {
            if (selectedView != null) {
                // The first click finds no earlier selection, so there is nothing to restore.
                selectedView.setBackgroundDrawable(selectedViewBg);
            }
            selectedViewBg = v.getBackground();
            selectedView = v;
        }
        mLinear.setBackgroundDrawable(backDrawable.getConstantState().newDrawable());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
