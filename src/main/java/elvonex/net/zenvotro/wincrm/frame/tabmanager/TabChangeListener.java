package elvonex.net.zenvotro.wincrm.frame.tabmanager;

import java.util.List;

import elvonex.net.zenvotro.wincrm.frame.tabspec.TabSpecInterface;

/**
 * 监听Tab变化
 *
 * 1.提供了一个Tab点击接口及一个TabView数据转化接口
 *
 */
public interface TabChangeListener {

    /**
     * 点击Tab后的页面显示
     * @param barInfo
     */
    public void showCurrentPage(TabBarInfo barInfo);

    /**
     * 相应的TabView发生变化时数据的回调
     * @param viewList
     */
    public void notifyDataChange(List<TabSpecInterface> viewList);

}
