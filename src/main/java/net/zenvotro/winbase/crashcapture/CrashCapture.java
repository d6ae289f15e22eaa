/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the one it
 * replaced. getInstance builds the single instance and initCrashCapture sets the folder;
 * enableCapture should come after both, so that a crash finds mLogDir set.
 */
package net.zenvotro.winbase.crashcapture;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import net.zenvotro.winbase.stat.WinStatUtils;

/**
 * Uncaught-exception handler: writes the stack trace to "crash_<ms>.log" in the log folder,
 * records a crash event with that path, then hands the exception to the previous handler.
 */
public class CrashCapture implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashCapture.class.getSimpleName();

    private static CrashCapture sInstance;

    private Context mContext;
    private File mLogDir;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashCapture(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized CrashCapture getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrashCapture(context);
        }
        return sInstance;
    }

    public void initCrashCapture(File logDir) {
        mLogDir = logDir;
    }

    public void enableCapture() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed keeps mDefaultHandler from pointing at this object,
        // which would make uncaughtException call itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        long ms = System.currentTimeMillis();
        FileOutputStream out = null;
        try {
            // If initCrashCapture was never called, mLogDir is null and this throws; the catch
            // logs it and the exception is still passed on below.
            mLogDir.mkdirs();
            File file = new File(mLogDir, "crash_" + ms + ".log");
            out = new FileOutputStream(file);
            out.write(("thread: " + thread.getName() + "\r\n" + Log.getStackTraceString(ex)).getBytes("UTF-8"));
            out.close();
            // Closing before the event is recorded means the recorded path names a complete file;
            // clearing out stops the finally block from closing it twice.
            out = null;
            WinStatUtils.AddCrashEvent(mContext, file.getAbsolutePath(), ms);
        } catch (Throwable e) {
            Log.e(TAG, "save crash failed", e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }

        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
