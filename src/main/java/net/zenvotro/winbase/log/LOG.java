/*
 * Logs each line into the in-memory buffer of LogFileHelper, prefixed with its tag. It echoes the
 * line to the system log only after logToSystem() has set a process-wide switch. The static
 * methods log every time. The LOG_* instance methods first check that instance's own enabled flag,
 * so one owner can silence its lines without affecting other owners. The varargs forms d and e
 * build the message from their arguments and append a stack trace when one argument is a
 * Throwable.
 */
package net.zenvotro.winbase.log;

import android.util.Log;

/**
 * Log wrapper. Every line is kept by LogFileHelper for error reports; it reaches the system log
 * only after logToSystem() is called. The instance methods can be switched off per owner.
 */
public class LOG {

    private static final String TAG = "LOG";

    /**
     * Static, so one call to logToSystem() affects every caller, and nothing in this class turns
     * it off again.
     */
    private static boolean sLogToSystem = false;

    private boolean mEnabled = true;

    public static void logToSystem() {
        sLogToSystem = true;
    }

    public static void D(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void W(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void E(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    /**
     * Joins the arguments with spaces; a Throwable among them is logged with its stack trace.
     */
    public static void d(Object... args) {
        print(Log.DEBUG, TAG, join(args), findThrowable(args));
    }

    public static void e(Object... args) {
        print(Log.ERROR, TAG, join(args), findThrowable(args));
    }

    public static void dIf(boolean condition, Object... args) {
        if (condition) {
            // args is passed on as the same array and is not wrapped again, so d sees the original
            // arguments.
            d(args);
        }
    }

    public void enableLog() {
        mEnabled = true;
    }

    public void disableLog() {
        mEnabled = false;
    }

    public void LOG_D(String tag, String msg) {
        LOG_D(tag, msg, null);
    }

    public void LOG_D(String tag, String msg, Throwable tr) {
        if (mEnabled) print(Log.DEBUG, tag, msg, tr);
    }

    public void LOG_V(String tag, String msg) {
        LOG_V(tag, msg, null);
    }

    public void LOG_V(String tag, String msg, Throwable tr) {
        if (mEnabled) print(Log.VERBOSE, tag, msg, tr);
    }

    public void LOG_I(String tag, String msg) {
        LOG_I(tag, msg, null);
    }

    public void LOG_I(String tag, String msg, Throwable tr) {
        if (mEnabled) print(Log.INFO, tag, msg, tr);
    }

    public void LOG_W(String tag, String msg) {
        LOG_W(tag, msg, null);
    }

    public void LOG_W(String tag, String msg, Throwable tr) {
        if (mEnabled) print(Log.WARN, tag, msg, tr);
    }

    public void LOG_E(String tag, String msg) {
        LOG_E(tag, msg, null);
    }

    public void LOG_E(String tag, String msg, Throwable tr) {
        if (mEnabled) print(Log.ERROR, tag, msg, tr);
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            // Throwables are left out of the text because findThrowable adds them as a stack trace
            // instead; for example d("load", 3, ex) gives "load 3". A null element prints as
            // "null", and if every argument is a Throwable the text is empty.
            if (o instanceof Throwable) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(o);
        }
        return sb.toString();
    }

    private static Throwable findThrowable(Object... args) {
        for (Object o : args) {
            // Only the first Throwable is used, and any later ones are dropped.
            if (o instanceof Throwable) return (Throwable) o;
        }
        return null;
    }

    private static void print(int level, String tag, String msg, Throwable tr) {
        if (tr != null) {
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        LogFileHelper.getInstance().append(tag + ": " + msg);
        if (sLogToSystem) {
            // String.valueOf turns a null message into "null" before it reaches the system log.
            Log.println(level, tag, String.valueOf(msg));
        }
    }
}
