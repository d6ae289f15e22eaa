/*
 * Answers questions about the running app through Android system services: whether its own process
 * is in the foreground, its version name, and the intent that launches it. The first two use the
 * caller's Context, while getAppIntent takes the application object from WinBase instead.
 */
package net.zenvotro.winbase.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

import net.zenvotro.winbase.WinBase;

public class AppUtils {

    /**
     * True when the app's process is in the foreground.
     */
    public static boolean appIsRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String pkg = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // Only the process whose name equals the package name counts, so a second process of
            // the app with a suffixed name is ignored; a matching process that is not
            // IMPORTANCE_FOREGROUND gives false.
            if (pkg.equals(p.processName)
                    && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * versionName of the app, or null if it cannot be read.
     */
    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The launcher intent of the app.
     */
    public static Intent getAppIntent() {
        Context app = WinBase.getApplication();
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }
}
