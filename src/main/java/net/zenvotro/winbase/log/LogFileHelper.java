package net.zenvotro.winbase.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

import net.zenvotro.winbase.utils.DateUtils;

/**
 * Keeps the most recent LOG lines in memory and writes them to "<ms>.log" in the log folder when
 * an error event asks for them.
 */
public class LogFileHelper {

    private static final String TAG = LogFileHelper.class.getSimpleName();
    private static final int MAX_LINES = 500;

    private static LogFileHelper sInstance;

    private final LinkedList<String> mLines = new LinkedList<String>();
    private File mLogDir;

    public static synchronized LogFileHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LogFileHelper();
        }
        return sInstance;
    }

    public synchronized void initLogfileHelper(File logDir) {
        mLogDir = logDir;
    }

    synchronized void append(String line) {
        mLines.add(DateUtils.getyyyyMMddHHmmss(System.currentTimeMillis()) + " " + line);
        if (mLines.size() > MAX_LINES) {
            mLines.removeFirst();
        }
    }

    /**
     * Writes the kept lines to "<ms>.log"; ms is the start time of the error event it belongs to.
     */
    public synchronized void saveLogToFile(long ms) {
        if (mLogDir == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            mLogDir.mkdirs();
            out = new FileOutputStream(new File(mLogDir, ms + ".log"));
            for (String line : mLines) {
                out.write((line + "\r\n").getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Log.e(TAG, "save log failed", e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }
}
