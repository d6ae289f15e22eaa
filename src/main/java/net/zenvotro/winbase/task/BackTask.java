package net.zenvotro.winbase.task;

/**
 * Work for the background: start() runs onBack() on a new thread.
 */
public abstract class BackTask {

    public abstract void onBack();

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onBack();
            }
        }, "BackTask").start();
    }
}
