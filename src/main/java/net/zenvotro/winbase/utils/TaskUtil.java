package net.zenvotro.winbase.utils;

public class TaskUtil {

    /**
     * Runs r on the main thread.
     */
    public static void fore(Runnable r) {
        ThreadUtil.getUIHandler().post(r);
    }
}
