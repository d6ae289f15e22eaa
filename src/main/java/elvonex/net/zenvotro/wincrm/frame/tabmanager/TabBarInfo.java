/*
 * Record of a tab's tag, fc code and argument bundle, fixed at construction by the package-private
 * constructor that TabManager.addTab calls, and kept in TabManager's map under the tag. The
 * controller is the only settable part: TabManager.onTabChanged creates it on the tab's first
 * selection and stores it here so later selections reuse it.
 */
package elvonex.net.zenvotro.wincrm.frame.tabmanager;

import android.os.Bundle;

import elvonex.net.zenvotro.wincrm.frame.tabspec.TabSpecInterface;

/**
 * 定义Tab的基本信息
 *
 * 1.tag: 点击Tab的id
 * 2.viewLoaderName: Tab点击的Fcode
 * 3.args: 需要传递给tab点击后的参数
 * 4.TabController: 回调类
 *
 */
public final class TabBarInfo {
    private final String tag;
    private final String viewLoaderName;
    private final Bundle args;
    private TabSpecInterface table;

    public TabSpecInterface getTable() {
        return table;
    }

    public void setTable(TabSpecInterface table) {
        this.table = table;
    }

    public String getTag() {
        return tag;
    }

    public String getViewLoaderName() {
        return viewLoaderName;
    }

    public Bundle getArgs() {
        return args;
    }

    TabBarInfo(String mTag, String mViewLoaderName, Bundle mArgs) {
        this.tag = mTag;
        this.viewLoaderName = mViewLoaderName;
        this.args = mArgs;
    }
}
