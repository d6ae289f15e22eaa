/*
 * Lists the installed packages through the PackageManager and sorts them by the system flag into a
 * pair of AppInfo lists.
 */
package net.zenvotro.winbase.mobileinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed apps of the phone.
 */
public class SoftwareInfo {

    private Context mContext;

    public SoftwareInfo(Context context) {
        mContext = context;
    }

    /**
     * Two lists: user apps first, then system apps. Icons are not loaded.
     */
    public List<ArrayList<AppInfo>> getSoftInfo(Context context) {
        // Packages are read through the context argument rather than through mContext.
        ArrayList<AppInfo> userApps = new ArrayList<AppInfo>();
        ArrayList<AppInfo> sysApps = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        // Flags 0 requests only the basic package data.
        for (PackageInfo pi : pm.getInstalledPackages(0)) {
            AppInfo info = new AppInfo();
            info.setPackageName(pi.packageName);
            info.setVersionCode(pi.versionCode);
            // A package without applicationInfo counts as a user app and keeps a null name.
            boolean sys = pi.applicationInfo != null
                    && (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            info.setSysApp(sys);
            if (pi.applicationInfo != null) {
                info.setAppName(pi.applicationInfo.loadLabel(pm).toString());
            }
            (sys ? sysApps : userApps).add(info);
        }
        // Index 0 holds the user list and index 1 the system list, and either list may be empty.
        List<ArrayList<AppInfo>> result = new ArrayList<ArrayList<AppInfo>>();
        result.add(userApps);
        result.add(sysApps);
        return result;
    }
}
