package net.zenvotro.winbase.task;

import net.zenvotro.winbase.utils.ThreadUtil;

/**
 * Work for the main thread: start() posts onFore() there.
 */
public abstract class ForeTask {

    public abstract void onFore();

    public void start() {
        ThreadUtil.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                onFore();
            }
        });
    }
}
