/*
 * Copies each .apk under the assets apps folder to DEFAULT_APP_DIR, then opens the system
 * installer for it when that package is absent or installed at a lower versionCode. A per-file
 * flag kept by mark and isMark skips archives already judged not installable, so later calls
 * neither copy nor prompt for them again. Files handed to the installer stay unmarked and are
 * reconsidered on each call.
 */
package elvonex.net.zenvotro.wincrm.component.installer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.utils.Utils;
import net.zenvotro.winbase.utils.property.StoreInt;

import elvonex.net.zenvotro.wincrm.WinCRMApp;

public class AppInstaller {

    private static Context getContext() {
        return WinCRMApp.getApplication();
    }

    /**
     * The key is built from the file name, so two archives with different names are tracked
     * separately even when they hold the same package.
     */
    private static void mark(String app) {
        StoreInt flag = new StoreInt(WinCRMApp.SP_FILE,
                "assets.apps.install_flag." + app,
                0);
        flag.set(1);
    }

    private static boolean isMark(String app) {
        StoreInt flag = new StoreInt(WinCRMApp.SP_FILE,
                "assets.apps.install_flag." + app,
                0);
        return flag.get() == 0 ? false : true;
    }

    /**
     * Always returns true; any exception, such as a failed asset listing, is printed and ends the
     * loop early.
     */
    public static boolean installApps() {

        Context context = getContext();
        AssetManager am = context.getAssets();
        try {
            String[] appsFileName = am.list("apps");

            for (String fileName : appsFileName) {

                if (fileName.endsWith(".apk")
                        && !isMark(fileName)) {

                    LOG.d(fileName);
                    InputStream in = am.open("apps/" + fileName);
                    File out = new File(DirConstants.DEFAULT_APP_DIR, fileName);
                    try {
                    // Copies again only when the target is missing, is not a regular file, or has
                    // a length that differs from in.available(); otherwise the existing copy is
                    // reused.
                    if (!out.isFile() || !out.exists()
                            || (out.length() != in.available())) {
                        if (out.exists())
                            out.delete();
                        OutputStream os = new FileOutputStream(out);
                        if (!Utils.copy(in, os)) {
                            LOG.e("copy failed");
                            // A failed copy skips this archive without marking it, so it is tried
                            // again on the next call; the finally block still closes the input.
                            continue;
                        }
                    }
                    } finally {
                        in.close();
                    }

                    PackageManager pm = context.getPackageManager();
                    PackageInfo info = pm.getPackageArchiveInfo(
                            out.getAbsolutePath(),
                            PackageManager.GET_ACTIVITIES);
                    // An archive the PackageManager cannot parse is marked so that it is not tried
                    // again.
                    if (info == null) {
                        mark(fileName);
                        continue;
                    }

                    if (canInstall(pm, info.packageName, info.versionCode)) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the context is the application,
                        // not an activity.
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.setDataAndType(
                                Uri.fromFile(out),
                                "application/vnd.android.package-archive");
                        context.startActivity(install);
                    } else {
                        mark(fileName);
                        continue;
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }

    /**
     * True when the package manager knows the package; NameNotFoundException means it is not
     * installed.
     */
    public static boolean isInstall(final PackageManager pm,
                                    final String packageName) {
        boolean result = false;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    /**
     * Example: an installed versionCode of 5 with an archive at 5 gives false, and an archive at 6
     * gives true; a package that is not installed gives true.
     */
    private static boolean canInstall(final PackageManager pm,
                                      final String packageName, int versionCode) {
        boolean result = true;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null
                    && packageInfo.versionCode >= versionCode) {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }
}
