/*
 * Builds and manages a row of equal-width text tabs inside a given LinearLayout, with at most one
 * tab selected. Each tab is keyed by an id stored as its view tag, and addTab either creates a tab
 * or relabels an existing one. A click, select(int) and select(String) all lead into the private
 * select(TextView), which restyles every tab and notifies the QATabBarListener with the tab's
 * index and id. Selecting the tab that is already selected does nothing, so the listener fires
 * only on a change.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;

public class QATabBar {

    private Context context;
    private LinearLayout tabBarView;
    /**
     * Tabs in display order; a tab's index here is the index reported to the listener.
     */
    private List<TextView> children = new ArrayList<TextView>();
    private TextView selected;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the id set in addTab, so a click passes through the same
            // unchanged-selection check as select(String).
            select((String) v.getTag());
        }
    };
    private QATabBarListener listener;

    public QATabBar(Context context, LinearLayout layout) {
        this.context = context;
        this.tabBarView = layout;
    }

    public void removeAll() {
        // The selection is cleared as well, so getSelected never returns a view that has already
        // been removed.
        selected = null;
        children.clear();
        tabBarView.removeAllViews();
    }

    public void addTab(String text) {
        addTab(text, text);
    }

    public void addTab(String id, String text) {
        if (Utils.isEmpty(id)) {
            throw new IllegalArgumentException("tab id can not be empty.");
        }

        // An existing id is relabelled in place instead of being added twice; a new tab is
        // appended with width 0 and weight 1, so all tabs share the bar width equally.
        TextView tab = findTab(id);
        if (tab == null) {
            tab = (TextView) LayoutInflater.from(context).inflate(R.layout.wgt_qa2_tab_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            tabBarView.addView(tab, tabBarView.getChildCount(), lp);
            children.add(tab);
        }

        tab.setTag(id);
        tab.setText(text);
        tab.setOnClickListener(clickListener);
        // Restyles every tab, so a new tab starts in the normal style and the selected one keeps
        // its highlight.
        updateStates();
    }

    public String getSelected() {
        return selected != null ? (String) selected.getTag() : null;
    }

    private TextView findTab(String id) {
        TextView ret = null;
        for (TextView tv : children) {
            if (Utils.equal(id, tv.getTag())) {
                ret = tv;
                break;
            }
        }
        return ret;
    }

    private void updateStates() {
        for (TextView tv : children) {
            updateState(tv, selected == tv);
        }
    }

    private int getSelectedTextColor() {
        return context.getResources().getColor(R.color.fv_3000_sel_txt_color);
    }


    private int getNormalTextColor() {
        return context.getResources().getColor(R.color.fv_3000_nor_txt_color);
    }

    private void updateState(TextView tv, boolean sel) {
        if (sel) {
            tv.setTextColor(getSelectedTextColor());
            tv.setBackgroundResource(R.drawable.bg_qa_tab_prs);
        } else {
            tv.setTextColor(getNormalTextColor());
            tv.setBackgroundResource(R.drawable.bg_qa_tab_nor);
        }
    }


    public void select(int index) {
        // Out-of-range indexes, including any index on an empty bar, are ignored.
        if (index < 0 || index >= children.size()) {
            return;
        }
        TextView v = children.get(index);
        if (!Utils.equal(v.getTag(), getSelected())) {
            select(v);
        }
    }

    public void select(String id) {
        if (Utils.equal(getSelected(), id)) {
            return;
        }
        TextView tab = findTab(id);
        if (tab == null) {
            return;
        }
        select(tab);
    }

    private void select(TextView v) {
        // The field is set before updateStates so that the check selected == tv highlights the new
        // tab, and the listener then sees the updated state.
        this.selected = v;
        updateStates();
        if (listener != null) {
            listener.onSelect(children.indexOf(v), (String) v.getTag());
        }
    }


    public void setTabBarListener(QATabBarListener listener) {
        this.listener = listener;
    }
}
