package net.zenvotro.winbase.mobileinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

/**
 * Screen, device id, storage and memory of the phone.
 */
public class HardwareInfo {

    private Context mContext;

    public HardwareInfo(Context context) {
        mContext = context;
    }

    public int getScreenHeigth() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public int getScreenWidth() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * The telephony device id (IMEI on GSM phones).
     */
    public String getDeviceID() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public String getIMEI() {
        return getDeviceID();
    }

    /**
     * Free bytes of internal storage (the partition of the app's files dir).
     */
    public long getFreeRomSize() {
        return mContext.getFilesDir().getUsableSpace();
    }

    /**
     * Size of internal storage, formatted, e.g. "8.00 GB".
     */
    public String getRomSize() {
        return Formatter.formatFileSize(mContext, mContext.getFilesDir().getTotalSpace());
    }

    /**
     * Total memory, formatted.
     */
    public String getRamSize() {
        return Formatter.formatFileSize(mContext, getMemoryInfo().totalMem);
    }

    /**
     * Free memory in bytes.
     */
    public long getAvailMemory() {
        return getMemoryInfo().availMem;
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
