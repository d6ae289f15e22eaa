package net.zenvotro.winbase;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Process-wide settings of the winbase library. The application sets them once in onCreate,
 * before any other winbase class is used.
 */
public class WinBase {

    // 同时下载的最大任务数
    private static final int MAX_DOWNLOAD_THREAD = 3;

    private static Context sApplication;

    private static String sAppname;
    private static String sPlatform;
    private static String sSrc;
    private static String sGroup;

    // 激活短信的格式
    private static String sActiveMsgContent;
    private static String sActiveMsgAppname;
    private static String[] sActiveMsgArgs;

    public static void setApplication(Context context) {
        sApplication = context;
    }

    public static Context getApplication() {
        return sApplication;
    }

    public static void setResourcesStrings(String appname, String platform, String src, String group) {
        sAppname = appname;
        sPlatform = platform;
        sSrc = src;
        sGroup = group;
    }

    public static void setActiveMsgFormat(String content, String appname, String[] args) {
        sActiveMsgContent = content;
        sActiveMsgAppname = appname;
        sActiveMsgArgs = args;
    }

    public static String getAppnameString() {
        return sAppname;
    }

    public static String getPlatformString() {
        return sPlatform;
    }

    public static String getSrcString() {
        return sSrc;
    }

    public static String getGroupString() {
        return sGroup;
    }

    /**
     * MAC address of the Wi-Fi interface, or null when Wi-Fi is unavailable.
     */
    public static String getWifiMac() {
        WifiManager wm = (WifiManager) sApplication.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wm == null) ? null : wm.getConnectionInfo();
        return (info == null) ? null : info.getMacAddress();
    }

    /**
     * Read in static initializers, so it must not depend on the application.
     */
    public static int getMaxDownloadThread() {
        return MAX_DOWNLOAD_THREAD;
    }
}
