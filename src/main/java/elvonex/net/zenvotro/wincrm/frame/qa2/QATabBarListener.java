/*
 * Receives a QATabBar selection change as the tab's position and its id tag.
 */
package elvonex.net.zenvotro.wincrm.frame.qa2;

public interface QATabBarListener {
    void onSelect(int index, String tag);
}
