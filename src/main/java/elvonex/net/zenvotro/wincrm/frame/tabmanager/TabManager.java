/*
 * Connects a TabWidget to page content. addTab registers a TabBarInfo by tag and hands the widget
 * an indicator. When the widget reports a click, onTabChanged builds or reuses the tab's
 * controller and adds its layout to the content FrameLayout. Controllers are created on first
 * selection according to the "action" int in the tab's args, and each new one joins a shared list
 * passed to the TabChangeListener. setDataChangeListener must be called before any tab is clicked,
 * because onTabChanged calls the listener without a null check.
 */
package elvonex.net.zenvotro.wincrm.frame.tabmanager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import elvonex.net.zenvotro.wincrm.component.navieng.NaviEngine;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObjAction;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.frame.defaultblank.FCBlankController;
import elvonex.net.zenvotro.wincrm.frame.tabspec.FCWebViewController;
import elvonex.net.zenvotro.wincrm.frame.tabspec.TabSpecInterface;
import elvonex.net.zenvotro.wincrm.frame.xmlparser.TabPageXMLManager;

/**
 * Tab管理类
 *
 * 1.TabManager的维护类
 *
 */
public class TabManager implements TabWidget.OnTabSelectionChanged{

    private final String TAG = TabManager.class.getSimpleName();
    private final HashMap<String, TabBarInfo> mTabs = new HashMap<String, TabBarInfo>();//Tag对应的TabBarInfo
    private final Activity mActivity;//TabActivity
    private final FrameLayout mTabContent;//TabFragment的父类视图
    private final int mContainerId;
    private final TabWidget mTabWidget;
    /**
     * Set after each completed switch and reset to null when building a controller throws, so the
     * next click on any tab, even the same one, runs the full switch again.
     */
    private TabBarInfo mLastTab;//切换Tab后
    private View currentView;
    private final TabPageXMLManager xmlManager;//配置解析
    /**
     * contains keeps one entry per controller instance, and this list itself is what
     * notifyDataChange receives.
     */
    private final List<TabSpecInterface> ifvViews = new ArrayList<TabSpecInterface>();//关联视图
    private TabChangeListener changeListener;//关联回调
    private boolean isHasHomePage = false;//是否有首页


    public TabManager(Activity activity, TabWidget tabs, int containerId) {
        mActivity = activity;
        xmlManager = TabPageXMLManager.getInstance(mActivity);
        mTabWidget = tabs;
        mContainerId = containerId;
        // containerId must refer to a FrameLayout already in the activity's layout, because tab
        // pages are added to it later.
        mTabContent = (FrameLayout) mActivity.findViewById(mContainerId);
        mTabWidget.setOnTabChangedListener(this);
    }

    public void addTab(TabWidget.TabSpec tabSpec, String viewLoaderName, Bundle args) {
        addTab(tabSpec, viewLoaderName, args, false);
    }

    /**
     * Registered like any tab, but TabWidget hides its indicator; isHasHomePage only records that
     * one exists.
     */
    public void addLandingTab(TabWidget.TabSpec tabSpec, String viewLoaderName, Bundle args) {
        addTab(tabSpec, viewLoaderName, args, true);
        isHasHomePage = true;
    }

    public void addWebTab(TabWidget.TabSpec tabSpec, String viewLoaderName, Bundle args){

    }

    public void addAddonTab(TabWidget.TabSpec tabSpec, String viewLoaderName, Bundle args){

    }

    /**
     * @param tabSpec 点击Tab的属性
     * @param viewLoaderName 点击Tab的Fcode
     * @param args 需要传递给tab点击后的参数
     * @param isLanding 是否为首页
     */
    private void addTab(TabWidget.TabSpec tabSpec, String viewLoaderName, Bundle args, boolean isLanding) {
        // Tags from TabWidget.newTabSpec are unique within a widget. Reusing a spec would replace
        // the earlier TabBarInfo in the map but still add a second indicator.
        String tag = tabSpec.getTag();
        TabBarInfo tabInfo = new TabBarInfo(tag, viewLoaderName, args);
        mTabs.put(tag, tabInfo);
        View tabIndicator = tabSpec.mIndicatorStrategy.createIndicatorView();
        InnerTabBarInfo innerBar = new InnerTabBarInfo();
        innerBar.setView(tabIndicator);
        innerBar.setTag(tag);
        innerBar.setFc(viewLoaderName);
        // args must not be null here. The treecode it carries is what TabWidget.notifyTabIcon
        // later matches.
        String treecode = args.getString("treecode");
        innerBar.setTreecode(treecode);
        // Landing and normal tabs append to the same list in TabWidget, so each indicator's index
        // follows the order of addTab calls.
        if (isLanding) {
            mTabWidget.addLandingView(innerBar);
        } else {
            mTabWidget.addNormalView(innerBar);
        }
    }

    public void onTabChanged(Bundle bundleTag) {
        String tabId = bundleTag.getString(TabWidget.BARTAG);
        // A tag not registered through addTab throws before any state changes.
        TabBarInfo newTab = mTabs.get(tabId);
        if (newTab == null) {
            throw new IllegalArgumentException(
                    String.format("Not find tab's tag=%s", tabId));
        }
        // 切换的是相同的Tab，此时正常情况不需要更新tab内容，有两个特殊情况：1、首页存在；2、切换了新的消息参数,在此仅考虑2的情形
        if (mLastTab != newTab || bundleTag.containsKey("chatTag")) {
            // The listener hears about the new page before the old controller is closed or the new
            // one is built.
            changeListener.showCurrentPage(newTab);
            if (mLastTab != null) {
                if (mLastTab.getTable() != null) {
                    mLastTab.getTable().tabClosed();
                }
            }
            if (newTab != null) {
                //有两个特殊情况：1、首页存在；2、切换了新的消息参数,在此仅考虑2的情形
                if (newTab.getTable() == null || bundleTag.containsKey("chatTag")) {
                    if(newTab.getTable()!=null){
                        newTab.getTable().onDestroy();
                    }
                    boolean needTableController = true;
                    TabSpecInterface tabController = null;
                    try{
                        // Bundle.getInt returns 0 when "action" is absent.
                        int action = newTab.getArgs().getInt("action");
                        switch(action){
                            // Add-on tabs pass the click bundle's treecode to NaviEngine and keep
                            // no controller, so the content area is left unchanged.
                            case ResourceObjAction.ADD_ON_TYPE://原生组件
                                String  treecode = bundleTag.getString("treecode");
                                ResourceObject resObj = new ResourceObject(treecode,mActivity);
                                NaviEngine naviEngine= new NaviEngine(null, resObj ,mActivity);
                                naviEngine.doAction();
                                needTableController = false;
                                break;
                            case ResourceObjAction.NORMAL_TYPE://原生
                                tabController = (TabSpecInterface) xmlManager.initViewAndData(newTab.getViewLoaderName());
                                break;
                            case ResourceObjAction.WEB_TYPE://H5
                                tabController = new FCWebViewController();
                                break;
                            case ResourceObjAction.EXECUTE_TYPE:
                                needTableController = false;
                                break;
                            default:
                                break;
                        }
                        // Any case that leaves no controller, other than add-on and execute, falls
                        // back to a blank controller so the tab still shows a page. This includes
                        // a normal tab whose XML init returns null.
                        if(tabController == null && needTableController){
                            Log.e(TAG, "action的类型没有定义呢，稍等...viewLoaderName="+newTab.getViewLoaderName());
                            tabController = new FCBlankController();
                        }

                        // This is the tab's own args bundle, so a chatTag put here stays in it for
                        // every later rebuild of this tab.
                        Bundle mSaveInstance  = newTab.getArgs();
                        if(bundleTag.containsKey("chatTag")){
                            Bundle chatBundle = bundleTag.getBundle("chatTag");
                            mSaveInstance.putBundle("chatTag", chatBundle);
                        }
                        if(tabController!=null){
                            tabController.onCreate(mActivity,mSaveInstance);
                            tabController.setTagId(tabId);
                            newTab.setTable(tabController);
                            if (!ifvViews.contains(tabController)) {
                                ifvViews.add(tabController);
                            }
                            changeListener.notifyDataChange(ifvViews);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        mLastTab = null;
                        return;
                    }
                }
            }
            TabSpecInterface tableController = newTab.getTable();
            if (tableController != null) {
                tableController.tabOpened();
                currentView = newTab.getTable().getLayoutView();
                // A view that already has a parent is not added again. Nothing here removes
                // earlier pages from the frame.
                if (currentView.getParent() == null) {
                    mTabContent.addView(currentView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }

            }
            mLastTab = newTab;
        }
    }

    @Override
    public void onTabSelectionChanged(int tabIndex, Bundle bundleTag) {
        onTabChanged(bundleTag);
    }

    /**
     * Needs a landing tab added through addLandingTab first; hasHomePage tells whether one exists.
     */
    public void showHomePage() {
        mTabWidget.landingPageClick();
    }

    public void showCurrentPage(int pageNumber) {
        mTabWidget.showCurrentPage(pageNumber);
    }

    public void setDataChangeListener(TabChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public boolean hasHomePage() {
        return isHasHomePage;
    }

    public void showPageByFC(String fc) {
        mTabWidget.showPageByFC(fc);
    }

    public void showPageByFC(String fcCode, Bundle bundle) {
        mTabWidget.showPageByFC(fcCode, bundle);
    }

    public void notifyTabIcon(String treecode) {
        mTabWidget.notifyTabIcon(treecode);
    }
}
