package net.zenvotro.winbase.constant;

import net.zenvotro.winbase.WinBase;

/**
 * Broadcast actions of the library, prefixed with the app's package name.
 */
public class WinBaseConstant {

    // navi 信息变化
    private static final String ACTION_NAVI_CHANGE = ".ACTION_NAVI_CHANGE";
    // 初始化完成
    private static final String ACTION_INIT_DONE = ".ACTION_INIT_DONE";

    public static String getNaviChangeAction() {
        return WinBase.getApplication().getPackageName() + ACTION_NAVI_CHANGE;
    }

    public static String getInitDoneAction() {
        return WinBase.getApplication().getPackageName() + ACTION_INIT_DONE;
    }
}
