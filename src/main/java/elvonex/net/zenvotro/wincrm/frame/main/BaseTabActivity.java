/*
 * Base activity for a bottom-tab home screen. Subclasses supply the layout, and initContentView
 * then finds the tab widget and builds a TabManager over the content container. When the tab icon
 * resources finish loading, onLoadJobComplete turns each resource object into a tab, making
 * FC_0000 the landing tab, and then shows either the home page or a default index. TabManager
 * reports the tab list through notifyDataChange and the shown tab through showCurrentPage.
 * Lifecycle, result, key and state callbacks go to the tab whose tag matches the current tab,
 * while destroy goes to all tabs. Back returns to the home page before leaving.
 */
package elvonex.net.zenvotro.wincrm.frame.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;

import net.zenvotro.winbase.shared.WinBaseShared;

import elvonex.net.zenvotro.wincrm.Project;
import elvonex.net.zenvotro.wincrm.R;
import elvonex.net.zenvotro.wincrm.component.resmgr.ResourceObject;
import elvonex.net.zenvotro.wincrm.component.utils.InputMethodSwitcher;
import elvonex.net.zenvotro.wincrm.frame.ams.AmsModule;
import elvonex.net.zenvotro.wincrm.frame.tabmanager.TabBarInfo;
import elvonex.net.zenvotro.wincrm.frame.tabmanager.TabChangeListener;
import elvonex.net.zenvotro.wincrm.frame.tabmanager.TabManager;
import elvonex.net.zenvotro.wincrm.frame.tabmanager.TabWidget;
import elvonex.net.zenvotro.wincrm.frame.tabspec.FCNormalViewController;
import elvonex.net.zenvotro.wincrm.frame.tabspec.TabSpecInterface;

/**
 * 底部Tab工程首页所继承的Activity.
 */
public abstract class BaseTabActivity extends MainCoreBaseActivity implements TabChangeListener {

    public static final String TAG = BaseTabActivity.class.getSimpleName();

    /** 底部选项卡控件. */
    private TabWidget mWinTabBarHost = null;

    /** 选项卡的管理. */
    private TabManager mTabManager = null;

    /** 选项卡中对应内容的集合. */
    private List<TabSpecInterface> mIfViewList = null;

    /** 当前使用的选项卡. */
    private TabBarInfo mCurrentTabInfo;

    @Override
    protected void initContentView() {
        // The subclass layout must be set first, or findViewById would not find the tab widget.
        setContentView();
        mWinTabBarHost = (TabWidget) findViewById(R.id.tabwidget);
        // Tab contents are hosted in the R.id.realtabcontent container of the layout.
        mTabManager = new TabManager(this, mWinTabBarHost, R.id.realtabcontent);
    }

    protected abstract void setContentView();

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();
        // Only the first tab whose tag equals the current tab's tag receives the call; the break
        // stops the search there.
        if (mIfViewList != null) {
            for (TabSpecInterface ifview : mIfViewList) {
                String tagId = ifview.getTagId();
                if (tagId != null && mCurrentTabInfo.getTag() != null && tagId.equals(mCurrentTabInfo.getTag())) {
                    ifview.onRestart();
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (mIfViewList != null) {
            for (TabSpecInterface ifview : mIfViewList) {
                String tagId = ifview.getTagId();
                if (tagId != null && mCurrentTabInfo.getTag() != null && tagId.equals(mCurrentTabInfo.getTag())) {
                    ifview.onResume();
                    break;
                }
            }
        }
        // Runs on every resume, after the current tab has been resumed.
        if (Project.isAms()) {
            AmsModule.needInputPhone(this);
        }
    
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onResume");
        if (intent != null) {
            // Two independent paths handle the intent. A nested "bundledata" bundle carrying
            // fccode switches the page. Top-level extras containing "chat" switch by fccode and
            // pass along the whole extras bundle. Both can run for the same intent.
            if (intent.getExtras() != null && intent.getExtras().containsKey("bundledata")) {
                Bundle bundle = intent.getExtras().getBundle("bundledata");
                String fccode = bundle.getString("fccode");
                if (fccode != null && mTabManager != null) {
                    mTabManager.showPageByFC(fccode);
                }
            }

            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("chat")) {
                String fccode = bundle.getString("fccode");
                if (fccode != null && mTabManager != null) {
                    mTabManager.showPageByFC(fccode, bundle);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Pause reaches only the current tab, after the activity's own pause.
        super.onPause();
        Log.d(TAG, "onPause");
        if (mIfViewList != null) {
            for (TabSpecInterface ifview : mIfViewList) {
                String tagId = ifview.getTagId();
                if (tagId != null && mCurrentTabInfo.getTag() != null && tagId.equals(mCurrentTabInfo.getTag())) {
                    ifview.onPause();
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unlike the other callbacks, destroy is forwarded to every tab, not just the current one.
        super.onDestroy();
        if (mIfViewList != null) {
            for (TabSpecInterface ifview : mIfViewList) {
                ifview.onDestroy();
            }
        }
    }

    @Override
    public void notifyDataChange(List<TabSpecInterface> mIFviews) {
        // The list replaces the previous one wholesale, and the tabs are re-ranked afterwards.
        this.mIfViewList = mIFviews;
        mWinTabBarHost.rankTabs();
    }

    @Override
    public void showCurrentPage(TabBarInfo mTabInfo) {
        // Every tag-matching loop in this class depends on this value being recorded here.
        mCurrentTabInfo = mTabInfo;
    }

    /**
     * 通过动态的tab获得默认显示的index.
     */
    @SuppressLint("NewApi")
    private int getDefaultPageIndex() {
        // A nonzero mDefaultIndex is returned unchanged. Only zero triggers the scan for the first
        // tab whose args have "dk" equal to "1". For example, dk values null, "0", "1" give index
        // 2.
        int result = mDefaultIndex;
        if (result == 0) {
            if (mIfViewList != null) {
                int index = 0;
                for (TabSpecInterface ifview : mIfViewList) {
                    Bundle args = ifview.getBundleArgs();
                    // Tabs without arguments are skipped but still counted in the index.
                    if (args == null) {
                        index++;
                        continue;
                    }
                    // The landing tab's bundle never gets "dk", so getString yields null and that
                    // tab is only counted.
                    String sindex = args.getString("dk");
                    if ("1".equals(sindex)) {
                        break;
                    }
                    index++;
                }
                // When no tab is marked, the index runs to the list size and falls back to 0. For example, three tabs with none marked give 3, which
                // becomes 0.
                if (mIfViewList.size() == index) {
                    index = 0;
                }
                result = index;
            }
        }

        return result;
    }

    @Override
    protected void checkIndicators() {
        // The stored value holds codes separated by "|". For example, "A||B" splits into "A", ""
        // and "B", and the empty middle entry is skipped.
        String codes = WinBaseShared.getShared(getApplicationContext(), "key_news_treecode");
        if (codes != null) {
            String[] codesString = codes.split("\\|");
            if (codesString != null && codesString.length > 0) {
                for (String code : codesString) {
                    if (!TextUtils.isEmpty(code)) {
                        mTabManager.notifyTabIcon(code);
                    }
                }
            }
        }
        // Tab icons are updated before the superclass runs its own indicator checks.
        super.checkIndicators();
    }

    @Override
    /**
     * 下载完图标的资源后回调，创建选项卡控件.
     */
    protected void onLoadJobComplete(int resultcode) {
        // Tabs are added in list order, and rankTabs reorders them afterwards.
        for (int i = 0; i < mTabBarResObjList.size(); i++) {
            ResourceObject onResObj = mTabBarResObjList.get(i);
            // FC_0000 becomes the landing tab. It has no icons, and its bundle has no "dk" or
            // "url" entries.
            if (onResObj.getFCCode().equals("FC_0000")) {
                Bundle bundleHome = new Bundle();
                bundleHome.putString("fccode", onResObj.getFCCode());
                bundleHome.putString("fvcode", onResObj.getFVCode());
                bundleHome.putString("treecode", onResObj.getTreeCode());
                bundleHome.putString("ignore", onResObj.getResData().getIgnore());
                
                String cache = onResObj.getCache();
                // A debug flag of "1" forces the cache value to "1", whatever the resource says.
                String isDebug = WinBaseShared.getShared(this, "wincrm_debug_flag");
                if ("1".equals(isDebug)) {
                    cache = "1";
                }
                bundleHome.putString("cache", cache);
                bundleHome.putInt("action", onResObj.getAction().getType());
                
                mTabManager.addLandingTab(mWinTabBarHost
                        .newTabSpec(onResObj.getResData().getName(), null, null), onResObj.getFCCode(), bundleHome);
            } else {
                // 获取选项卡未选中时的图片
                Bitmap normalBitmap = getLoadedBitmap(onResObj, 105);
                // 获取选项卡选中时的图片
                Bitmap pressedBitmap = getLoadedBitmap(onResObj, 106);
                Drawable normalDrawable, pressDrawable;
                if (normalBitmap != null) {
                    // With a density of 240, BitmapDrawable scales the image to the screen
                    // density. For example, a 60px-wide bitmap shows 120px wide on a 480dpi
                    // screen.
                    normalBitmap.setDensity(240);
                    normalDrawable = new BitmapDrawable(getResources(), normalBitmap);
                } else {
                    // The built-in drawables stand in when a downloaded bitmap is missing.
                    normalDrawable = getResources().getDrawable(R.drawable.ic_tab_more_nor);
                }
                if (pressedBitmap != null) {
                    pressedBitmap.setDensity(240);
                    pressDrawable = new BitmapDrawable(getResources(), pressedBitmap);
                } else {
                    pressDrawable = getResources().getDrawable(R.drawable.ic_tab_mor_prs);
                }

                // 配置选项卡的每个tab,创建选项卡的tab项
                Bundle bundleMore = new Bundle();
                bundleMore.putString("fccode", onResObj.getFCCode());
                bundleMore.putString("fvcode", onResObj.getFVCode());
                bundleMore.putString("treecode", onResObj.getTreeCode());
                bundleMore.putString("ignore", onResObj.getResData().getIgnore());
                bundleMore.putString("dk", onResObj.getResData().getDefault());
                bundleMore.putString("url", onResObj.getAction().getDownloadUrl());
                
                String cache = onResObj.getCache();
                String isDebug = WinBaseShared.getShared(this, "wincrm_debug_flag");
                if ("1".equals(isDebug)) {
                    cache = "1";
                }
                bundleMore.putString("cache", cache);
                bundleMore.putInt("action", onResObj.getAction().getType());   
                // These tabs are labelled by the action name, while the landing tab uses the
                // resource data name.
                String key = onResObj.getAction().getName();
                mTabManager.addTab(mWinTabBarHost.newTabSpec(key, normalDrawable, pressDrawable), onResObj.getFCCode(),
                        bundleMore);
            }
        }

        // 对选项卡的内容集合进行排序
        mWinTabBarHost.rankTabs();
        // 设置选项卡对应的监听类
        mTabManager.setDataChangeListener(this);
        // 进入选项卡的首页
        if (mTabManager.hasHomePage() && mDefaultIndex == 0) {
            // 进入首页。
            mTabManager.showHomePage();
        } else {
            // A page index the intent asks for wins over the home page.
            int index = getDefaultPageIndex();
            // This path runs when there is no home page or mDefaultIndex is nonzero.
            mTabManager.showCurrentPage(index);
        }
    }

    @Override
    /**
     * 处理back事件.
     */
    public void onBackPressed() {
        // Back is offered first to the current tab's table. The activity acts only when there is
        // no table or the table returns false.
        if (mCurrentTabInfo == null || mCurrentTabInfo.getTable() == null
                || !mCurrentTabInfo.getTable().onBackPressed()) {
            // With a home page, back from any other tab goes home, and only back from the FC_0000
            // tab leaves through the default handling.
            if (mTabManager.hasHomePage()) {
                String fc = mCurrentTabInfo.getArgs().getString("fccode");
                if (!"FC_0000".equals(fc)) {
                    // 进入首页。
                    mTabManager.showHomePage();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result reaches only the current tab.
        super.onActivityResult(requestCode, resultCode, data);
        if (mIfViewList != null) {
            for (TabSpecInterface ifview : mIfViewList) {
                String tagId = ifview.getTagId();
                if (tagId != null && mCurrentTabInfo.getTag() != null && tagId.equals(mCurrentTabInfo.getTag())) {
                    ifview.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only FCNormalViewController tabs can restore state, so any other current tab is skipped.
        if (mIfViewList != null) {
            for (TabSpecInterface ifview : mIfViewList) {
                if (ifview instanceof FCNormalViewController) {
                    String tagId = ifview.getTagId();
                    if (tagId != null && mCurrentTabInfo.getTag() != null && tagId.equals(mCurrentTabInfo.getTag())) {
                        ((FCNormalViewController) ifview).onRestoreInstanceState(savedInstanceState);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same matching as restore: only a current FCNormalViewController writes into outState.
        if (mIfViewList != null) {
            for (TabSpecInterface ifview : mIfViewList) {
                if (ifview instanceof FCNormalViewController) {
                    String tagId = ifview.getTagId();
                    if (tagId != null && mCurrentTabInfo.getTag() != null && tagId.equals(mCurrentTabInfo.getTag())) {
                        ((FCNormalViewController) ifview).onSaveInstanceState(outState);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 当安卓手机按下按键时触发的回调。 调用tab对应子内容的onKeyDown方法.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Locates the current tab. If it is an FCNormalViewController, its return value alone
        // decides the result and super is not called; any other tab, or none, falls back to super.
        TabSpecInterface mCurrentIfview = null;
        if (mIfViewList != null) {
            for (TabSpecInterface ifview : mIfViewList) {
                String tagId = ifview.getTagId();
                if (tagId != null && mCurrentTabInfo.getTag() != null && tagId.equals(mCurrentTabInfo.getTag())) {
                    mCurrentIfview = ifview;
                    break;
                }
            }
        }
        return mCurrentIfview != null && mCurrentIfview instanceof FCNormalViewController ? ((FCNormalViewController) mCurrentIfview)
                .onKeyDown(this, keyCode, event) : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void notifyTabIcon(String code) {
        mTabManager.notifyTabIcon(code);
    }

    @Override
    protected void actionShowHome() {
        if (mTabManager.hasHomePage()) {
            // 进入首页。
            mTabManager.showHomePage();
        } else {
            finish();
        }
    }

    @Override
    protected void actionShowPage(Intent intent) {
        // A missing extra defaults to index 0.
        int index = intent.getIntExtra("elvonex.net.zenvotro.wincrm.ACTION_SHOW_PAGE", 0);
        mTabManager.showCurrentPage(index);
    }
    
    @Override
    protected void actionShowLeftTab() {
        // The keyboard is hidden before the drawer toggles. toggleLeftDrawer does nothing in this
        // class.
        InputMethodSwitcher.hideInputMethod(this);
        toggleLeftDrawer();
    }

    public void toggleLeftDrawer() {
        // To be implemented by the drawer client activity.
    }

    @Override
    public void updateCurrentView() {
    }
    
    /**
     * A successful resource download needs no action at this level.
     */
    @Override
    protected void onResourceDownloadSuccess() {
        
    }
}
