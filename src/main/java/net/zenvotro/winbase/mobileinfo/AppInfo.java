/*
 * Plain holder of one app's name, package, version code, icon, system flag and apk path, filled
 * through setters; SoftwareInfo fills it for installed packages.
 */
package net.zenvotro.winbase.mobileinfo;

import android.graphics.drawable.Drawable;

/**
 * An installed app or an apk file.
 */
public class AppInfo {

    private String mAppName;
    private String mPackageName;
    private int mVersionCode;
    /**
     * SoftwareInfo leaves this null because it never loads icons.
     */
    private Drawable mAppIcon;
    /**
     * True when the package carries ApplicationInfo.FLAG_SYSTEM, as set by SoftwareInfo.
     */
    private boolean mSysApp;
    /**
     * Stays null for entries built by SoftwareInfo, which never sets it.
     */
    private String mLocalFilePath;

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        mAppIcon = appIcon;
    }

    public boolean isSysApp() {
        return mSysApp;
    }

    public void setSysApp(boolean sysApp) {
        mSysApp = sysApp;
    }

    // apk 文件的路径
    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        mLocalFilePath = localFilePath;
    }
}
