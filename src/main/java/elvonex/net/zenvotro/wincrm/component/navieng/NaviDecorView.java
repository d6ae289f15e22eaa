/*
 * Callback that receives the decor view of an activity embedded through a LocalActivityManager.
 */
package elvonex.net.zenvotro.wincrm.component.navieng;

import android.view.View;

/**
 * 获取将要启动的activity的decorview
 */
public interface NaviDecorView {
    void setDecorView (View decorView);
}
