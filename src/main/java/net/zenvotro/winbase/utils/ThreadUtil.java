/*
 * Hands out two lazily created shared Handlers, one bound to the main looper and one bound to a
 * single background HandlerThread, so work posted to the queue handler runs one task at a time in
 * post order.
 */
package net.zenvotro.winbase.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Shared handlers: one on the main thread, one on a single background queue thread.
 */
public class ThreadUtil {

    private static Handler sUIHandler;
    private static Handler sQueueHandler;

    public static synchronized Handler getUIHandler() {
        if (sUIHandler == null) {
            sUIHandler = new Handler(Looper.getMainLooper());
        }
        return sUIHandler;
    }

    public static synchronized Handler getQueueHandler() {
        if (sQueueHandler == null) {
            HandlerThread thread = new HandlerThread("winbase-queue");
            // The thread must be started before getLooper, which then waits until its looper
            // exists.
            thread.start();
            sQueueHandler = new Handler(thread.getLooper());
        }
        return sQueueHandler;
    }
}
