/*
 * Builds a tab's indicator view from a freshly inflated layout, filling in a label and an icon
 * that change look with the view's selected state. createIndicatorView picks the drawer or the
 * plain tab layout from WinCRMApp.isUseDrawerTab, so one strategy serves both kinds of tab bar.
 * The four-argument constructor leaves the text color as the layout defines it. The six-argument
 * one also sets normal and selected text colors. TabWidget.TabSpec creates one with the
 * four-argument constructor, and TabManager.addTab calls createIndicatorView once per tab.
 */
package elvonex.net.zenvotro.wincrm.frame.tabmanager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;

public class LabelAndIconIndicatorStrategy implements TabWidget.IndicatorStrategy {
    private final CharSequence mLabel;

    private final Drawable norIcon;


    private final Drawable pressedIcon;

    private Context mContext;

    /**
     * Read only when mTxtColorSet is true, which only the six-argument constructor sets.
     */
    private int norColor = -1;

    private int pressedColor = -1;

    private boolean mTxtColorSet = false;

    /**
     * Make indicator strategy which shows only a label and a icon
     * 
     * @param label The label to show on the indicator view
     */
    public LabelAndIconIndicatorStrategy(Context context, CharSequence label,
                                         Drawable norIcon, Drawable pressedIcon) {
        mContext = context;
        mLabel = label;
        this.norIcon = norIcon;
        this.pressedIcon = pressedIcon;
    }

    /**
     * Make indicator strategy which shows only a label and a icon
     * 
     * @param label The label to show on the indicator view
     * @param normal The normal color
     * @param pressed The pressed color
     */
    public LabelAndIconIndicatorStrategy(Context context, CharSequence label,
                                         Drawable norIcon, Drawable pressedIcon,
                                         int normal, int pressed) {
        mContext = context;
        mLabel = label;
        this.norIcon = norIcon;
        this.pressedIcon = pressedIcon;
        this.norColor = normal;
        this.pressedColor = pressed;
        this.mTxtColorSet = true;
    }

    @Override
    public View createIndicatorView() {

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabIndicator;
        if (WinCRMApp.isUseDrawerTab()) {
            tabIndicator = layoutInflater.inflate(
                R.layout.item_cmmn_drawer_tabwidget_layout, null);
        } else {
            tabIndicator = layoutInflater.inflate(
                R.layout.item_cmmn_tabwidget_layout, null);
        }
        TextView tv = (TextView)tabIndicator.findViewById(R.id.tab_name);
        // bindIcon is false only when the layout marks the icon GONE and the label is non-empty.
        // With a GONE icon and label "Home", the icon stays hidden even if norIcon is set. With a
        // GONE icon and an empty label, the icon is made visible below when norIcon is non-null.
        ImageView iconView = (ImageView)tabIndicator.findViewById(R.id.tab_icon);

        // A hidden icon view with a non-empty label means label only
        boolean bindIcon = !((iconView.getVisibility() == View.GONE)
                                && !TextUtils.isEmpty(mLabel));
        String newLabel = "";
        if (mLabel != null) {
            newLabel = mLabel.toString();

            // For the project variants checked here in drawer mode, a label equal to the
            // more_title string is swapped for formated_more_title. The match uses mLabel's own
            // equals against a String.
            if (Project.isPfizerVaccin()
                    || Project.isPfizerVaccinChangSha()) {
                if (WinCRMApp.isUseDrawerTab()
                        && mLabel.equals(mContext.getString(R.string.more_title))) {
                    newLabel = mContext.getString(R.string.formated_more_title);
                }
            }
        }

        tv.setText(newLabel);
        // A null or blank label hides the text view and skips coloring. Otherwise, colors apply
        // only if the six-argument constructor was used.
        if (StringUtils.isBlank(newLabel)) {
            tv.setVisibility(View.GONE);
        }else if (mTxtColorSet) {
            tv.setTextColor(initSelectColor());
        }
        // The icon is shown only when bindIcon allows it and a normal icon exists, so a
        // pressedIcon without a norIcon is never displayed.
        if (bindIcon && norIcon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(initSelectDrawable());
        }
        return tabIndicator;
    }

    /**
     * ColorStateList uses the first state set that matches, so selected views get pressedColor and
     * all others get norColor.
     */
    public ColorStateList initSelectColor() {
        int[][] state = new int[][] {
                new int[] { android.R.attr.state_selected },
                new int[] { -android.R.attr.state_selected } };

        int[] colors = new int[] { pressedColor, norColor };
        return new ColorStateList(state, colors);
    }

    /**
     * pressedIcon is tied to the selected state, matching the setSelected calls in
     * TabWidget.setCurrentTab. A null drawable just leaves its state out, so with no norIcon an
     * unselected tab draws nothing.
     */
    public Drawable initSelectDrawable() {
        StateListDrawable statelistDrawable = new StateListDrawable();
        // 按回顺序一个一个来
        int state_selected = android.R.attr.state_selected;
        if (pressedIcon != null) {
            statelistDrawable.addState(new int[] { state_selected }, pressedIcon);
        }
        if (norIcon != null) {
            statelistDrawable.addState(new int[] { -state_selected }, norIcon);
        }
        return statelistDrawable;
    }

    /**
     * Same construction as initSelectDrawable but keyed on state_pressed, so pressedIcon shows
     * only while a touch is held.
     */
    public Drawable initPressDrawable() {
        StateListDrawable statelistDrawable = new StateListDrawable();
        // 按回顺序一个一个来
        int state_press = android.R.attr.state_pressed;
        if (pressedIcon != null) {
            statelistDrawable.addState(new int[] { state_press }, pressedIcon);
        }
        if (norIcon != null) {
            statelistDrawable.addState(new int[] { -state_press },
                    norIcon);
        }

        return statelistDrawable;
    }

}
