/*
 * A LinearLayout that holds tab indicators. In drawer mode it inflates its own layout with a main
 * list and a bottom slot; otherwise it lays indicators out itself with equal widths. addNormalView
 * and addLandingView append to childTabBar and bind each view to a TabClickListener that carries
 * its list index. rankTabs must run after all tabs are added, because only it puts the views on
 * screen. A click marks the tab selected, clears any news badge, and passes the tab's tag bundle
 * to the OnTabSelectionChanged listener. The showPage methods call performClick, so they take the
 * same path as a user tap.
 */
package elvonex.net.zenvotro.wincrm.frame.tabmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.download.ui.DownloadActivityV2;
import elvonex.net.zenvotro.wincrm.frame.debug.DebugCatalogActivity;

/**
 * TabWidget
 */
public class TabWidget extends LinearLayout {
    public final static String TAG = TabWidget.class.getSimpleName();

    /**
     * Static, so the quadruple-tap count is shared by every widget and tab in the process.
     */
    private static int preIndex = -1;

    private static int clickCount = 0;

    private static long clicktime = 0;

    // BAR的TAG值，传递给回调函数
    public static final String BARTAG = "tag";

    // 正常显示的页面列表
    private List<InnerTabBarInfo> childTabBar;

    // 首页，独立显示的页面
    private View landingPage = null;

    private ViewGroup mContainerView;// 容纳Tab的父容器

    private ViewGroup mBottomItemView;// 容纳底部Tab的父容器

    // 页面的TAG值
    private int tabTagPix = 0;

    //点击监听器
    private OnTabSelectionChanged tabChangeListener;

    private int mSelectedTab = -1;// 当前所在的TAB索引值，-1表示初始值

    private LinearLayout.LayoutParams mLp;

    /**
     * Indexes of tabs currently showing the news badge, each held at most once.
     */
    private LinkedList<Integer> notifyTabIndex = new LinkedList<Integer>();

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (WinCRMApp.isUseDrawerTab()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(
                R.layout.wgt_cmmn_drawer_tabwidget_layout, this);
            mContainerView = (ViewGroup)findViewById(R.id.drawer_tabwidget_main);
            mBottomItemView = (ViewGroup)findViewById(R.id.drawer_tabwidget_bottom_item);

            mLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mLp.setMargins(0, 1, 0, 1);

            View drawerImgView = findViewById(R.id.drawer_tabwidget_img);
            if (Project.isPfizerVaccin()
                    || Project.isPfizerVaccinChangSha()) {
                drawerImgView.setVisibility(View.VISIBLE);
            } else {
                drawerImgView.setVisibility(View.GONE);
            }

        } else {
            mContainerView = this;
            // Zero width with weight 1 gives every indicator an equal share of the bar.
            mLp = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        }
    }

    public void addNormalView(final InnerTabBarInfo innerBar) {
        // Only views without layout params get mLp, and all of them share that one object.
        if (innerBar.getView().getLayoutParams() == null) {
            innerBar.getView().setLayoutParams(mLp);
        }

        if (null == childTabBar) {
            childTabBar = new ArrayList<InnerTabBarInfo>();
        }
        childTabBar.add(innerBar);
        innerBar.getView().setFocusable(true);
        innerBar.getView().setClickable(true);
        Bundle bundle = new Bundle();
        bundle.putString(BARTAG, innerBar.getTag());
        // getTabCount is read after the add, so the index is this view's position in childTabBar;
        // the third view added gets 2.
        innerBar.getView().setOnClickListener(
                new TabClickListener(getTabCount() - 1, bundle));

        // Long-press opens the download screen. Returning false leaves the press unconsumed, so
        // the click listener can still run on release.
        innerBar.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(getContext(), DownloadActivityV2.class);
                getContext().startActivity(intent);
                return false;
            }
        });
    }

    /**
     * The landing view is hidden but kept clickable, so it opens only through landingPageClick's
     * performClick. If several are added, landingPage holds the last one.
     */
    public void addLandingView(InnerTabBarInfo innerBar) {
        innerBar.getView().setVisibility(View.GONE);
        innerBar.getView().setFocusable(true);
        innerBar.getView().setClickable(true);
        if (null == childTabBar) {
            childTabBar = new ArrayList<InnerTabBarInfo>();
        }
        childTabBar.add(innerBar);
        Bundle bundle = new Bundle();
        bundle.putString(BARTAG, innerBar.getTag());
        innerBar.getView().setOnClickListener(
                new TabClickListener(getTabCount() - 1, bundle));
        landingPage = innerBar.getView();
    }

    /**
     * Rebuilds the visible bar from childTabBar in order. In drawer mode with
     * DRAWER_TAB_LAST_IN_BOTTOM set to "1", the last tab goes to the bottom slot, so five tabs put
     * indexes 0 to 3 in the main container and 4 at the bottom.
     */
    public void rankTabs() {
      //add LinearLayout
        int count = getTabCount();
        if (count == 0) {
            return;
        }

        mContainerView.removeAllViews();

        if (count == 1) {
            mContainerView.addView(childTabBar.get(0).getView());
        } else {
            for (int i = 0; i < count - 1; i++) {
                mContainerView.addView(childTabBar.get(i).getView());
            }

            if (WinCRMApp.isUseDrawerTab() && showLastInBottom()) {
                // mBottomItemView 只有一条
                View view = childTabBar.get(count - 1).getView();

                // A copy with zero margins is used so the shared mLp keeps its 1-pixel margins for
                // the other tabs.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.getLayoutParams());
                lp.setMargins(0, 0, 0, 0);
                view.setLayoutParams(lp);


                if (mBottomItemView != null) {
                    // Cleared first because the slot holds exactly one view and rankTabs may run
                    // again.
                    mBottomItemView.removeAllViews();
                    mBottomItemView.addView(view);
                    mBottomItemView.setVisibility(VISIBLE);
                }
            } else {
                mContainerView.addView(childTabBar.get(count - 1).getView());
            }
        }
    }

    /**
     * 设置外部监听
     *
     * @param listener
     */
    public void setOnTabChangedListener(OnTabSelectionChanged listener) {
        tabChangeListener = listener;
    }

    /**
     * 设置当前的TAB索引值
     *
     * @param index
     *            当前页面
     */
    private void setCurrentTab(int index) {
        // Out-of-range or already selected indexes are ignored. Otherwise the old view is
        // deselected before the new one is selected, which drives the selected-state icons and
        // colors.
        if (index < 0 || index >= getTabCount()) {
            return;
        }

        if (index == mSelectedTab) {
            return;
        }

        if (mSelectedTab != -1) {
            childTabBar.get(mSelectedTab).getView().setSelected(false);
        }
        mSelectedTab = index;
        childTabBar.get(mSelectedTab).getView().setSelected(true);
    }

    /**
     * 点击首页
     */
    public void landingPageClick() {
        // Goes through TabClickListener, so it counts toward the quadruple-tap trigger like a real
        // tap.
        landingPage.performClick();
    }

    public int getTabCount() {
        return childTabBar.size();
    }

    public TabSpec newTabSpec(CharSequence tabName,
            Drawable normalIcon,
                              Drawable pressedIcon) {
        // Tags run tab0, tab1 and so on in creation order, unique within this widget.
        final String tabTag = "tab" + (tabTagPix++);// 建立唯一标志
        return new TabSpec(tabTag, tabName, normalIcon, pressedIcon);
    }

    public void showCurrentPage(int pageNumber) {
        // pageNumber is a childTabBar index, so a landing tab takes up the index it was added at.
        if (pageNumber < 0 || pageNumber >= getTabCount()) {
            throw new IllegalArgumentException(
                    "Not valid number,must between 0 and " + getTabCount());
        }
        View mTempChild = childTabBar.get(pageNumber).getView();
        if (mTempChild == null) {
            throw new IllegalArgumentException(
                    "int the pageNumber ,can't find childView");
        }

        mTempChild.performClick();
    }

    /**
     * 根据字符串定位到相应的tab，select
     *
     * @param fc
     */
    public void showPageByFC(String fc) {
        for (int i = 0; i < childTabBar.size(); i++) {
            // Picks the first tab whose fc matches; if none matches, nothing happens.
            if (childTabBar.get(i).getFc().equals(fc)) {
                View mTempChild = childTabBar.get(i).getView();
                if (mTempChild == null) {
                    throw new IllegalArgumentException(
                            "int the pageNumber ,can't find childView");
                }

                mTempChild.performClick();
                break;
            }
        }
    }

    public void showPageByFC(String fcCode, Bundle bundle) {
        for (int i = 0; i < childTabBar.size(); i++) {
            if (childTabBar.get(i).getFc().equals(fcCode)) {
                View mTempChild = childTabBar.get(i).getView();
                if (mTempChild == null) {
                    throw new IllegalArgumentException(
                            "int the pageNumber ,can't find childView");
                }

                // TabClickListener reads this view tag and adds it to the click bundle as chatTag.
                // The tag is not cleared, so later taps on this tab send it again.
                mTempChild.setTag(bundle);

                mTempChild.performClick();
                break;
            }
        }
    }

    /**
     * Shows the badge on the first tab whose treecode matches and records its index, so the next
     * tap on that tab hides the badge.
     */
    public void notifyTabIcon(String treecode) {
        if (null != childTabBar) {
            for (int i = 0; i < childTabBar.size(); i++) {
                if (childTabBar.get(i).getTreecode().equals(treecode)) {
                    View mTempChild = childTabBar.get(i).getView();
                    if (mTempChild == null) {
                        throw new IllegalArgumentException(
                                "int the pageNumber ,can't find childView");
                    }
                    ImageView news_image = (ImageView)mTempChild.findViewById(R.id.news_icon);
                    news_image.setVisibility(VISIBLE);
                    if(!notifyTabIndex.contains(i)) {
                        notifyTabIndex.add(i);
                    }
                    break;
                }
            }
        }
    }

    private class TabClickListener implements OnClickListener {

        private final int mTabIndex;

        private final Bundle mBundleTag;

        private TabClickListener(int tabIndex, Bundle bundleTag) {
            mTabIndex = tabIndex;
            mBundleTag = bundleTag;
        }

        @Override
        public void onClick(View view) {
            // A tap on the same tab within one second of the last tap raises the count; another
            // tab or a longer gap restarts it at 1. Taps at 0, 400, 800 and 1100 ms reach 4 and
            // open the debug catalog instead of selecting the tab.
            long clicktimes = System.currentTimeMillis();
            if (mTabIndex == preIndex && (clicktimes-clicktime)<1000 ) {
                clickCount++;
            } else {
                preIndex = mTabIndex;
                clickCount = 1;
            }
            clicktime = clicktimes;

            if(clickCount>=4){
                Intent i = new Intent(WinCRMApp.getApplication(),
                        DebugCatalogActivity.class);
                // NEW_TASK is required because the start uses the application context, not an
                // activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WinCRMApp.getApplication().startActivity(i);
                return;
            }

            setCurrentTab(mTabIndex);
            // mBundleTag is one object per listener, so a chatTag put into it stays for every
            // later click on this tab.
            Object tagObj = view.getTag();
            if(tagObj != null) {
                Bundle chatBundle = (Bundle)tagObj;
                mBundleTag.putBundle("chatTag", chatBundle);
            }
            if(notifyTabIndex.size()>0) {
                if(notifyTabIndex.contains(mTabIndex)) {
                    ImageView news_image = (ImageView)view.findViewById(R.id.news_icon);
                    news_image.setVisibility(View.GONE);
                    // The cast makes LinkedList remove the Integer value rather than the element
                    // at that position.
                    notifyTabIndex.remove((Integer)mTabIndex);
                    String code = childTabBar.get(mTabIndex).getTreecode();
                    // Clearing the badge also removes this treecode from the "|"-separated stored
                    // string. With "|A1|A12" and code "A1", the stored string becomes "|A12".
                    String codes = WinBaseShared.getShared(getContext(), "key_news_treecode");
                    if (null != code && null != codes) {
                        // Padding both sides with "|" lets the first and last codes match as whole
                        // entries, and substring strips the padding back off.
                        if (("|" + codes + "|").contains("|" + code + "|")){
                            codes = ("|" + codes + "|").replace("|" + code + "|", "|");
                            codes = codes.substring(1, codes.length() - 1);
                            WinBaseShared.setShared(getContext(), "key_news_treecode", codes);
                        }
                    }
                }
            }
            // The listener must be set before any tap, because it is called without a null check.
            tabChangeListener.onTabSelectionChanged(mTabIndex, mBundleTag);
        }
    }

    public interface IndicatorStrategy {
        public View createIndicatorView();
    }

    public interface OnTabSelectionChanged {
        /**
         * @param tabIndex
         *            点击Tab的下标
         * @param bundleTag
         *            点击Tab后兄弟组件监听的参数
         */
        void onTabSelectionChanged(int tabIndex, Bundle bundleTag);
    }

    /**
     * TAB属性封装
     */
    public class TabSpec {

        private final String mTag;

        /**
         * Public and assignable, so a caller may swap in another IndicatorStrategy before passing
         * the spec to TabManager.addTab.
         */
        public IndicatorStrategy mIndicatorStrategy;

        private TabSpec(String tag, CharSequence label, Drawable norIcon,
                Drawable pressedIcon) {
            mTag = tag;
            mIndicatorStrategy = new LabelAndIconIndicatorStrategy(
                    getContext(), label, norIcon, pressedIcon);
        }

        public String getTag() {
            return mTag;
        }
    }

    /**
     * Read on every rankTabs call. Only the exact value "1" enables the bottom slot, so a missing
     * parameter leaves it off.
     */
    private boolean showLastInBottom() {
        String val = WinProperty.getInstance().getParameter(
                "DRAWER_TAB_LAST_IN_BOTTOM");
        return "1".equals(val);
    }
}
