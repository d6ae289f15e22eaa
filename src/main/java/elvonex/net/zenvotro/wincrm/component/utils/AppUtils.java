/*
 * Static helpers used across the app: screen size and dip/sp to pixel conversion, string lookup by
 * resource name, short toasts, app and apk versions, network and memory checks, a recursive copy
 * of the app's data directory, bitmap decoding scaled down by powers of two, and setting view
 * sizes. Some methods pass straight through to the winbase library's helpers; the rest work
 * directly on the Context's resources, package manager and system services.
 */
package elvonex.net.zenvotro.wincrm.component.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.network.NetworkUtils;
import net.zenvotro.winbase.utils.Utils;

import elvonex.net.zenvotro.wincrm.R;

/**
 * 应用通用工具类（屏幕尺寸、单位换算、版本、图片解码等）
 */
public class AppUtils {

    /**
     * Reads widthPixels from the resources' display metrics; getScreenHeight reads heightPixels
     * the same way.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度(px)，取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        // The dimen is looked up by name because it is not in the public R class; getIdentifier
        // gives 0 when it is absent, which is why only a positive id is used.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dip at
        // density 1.5 gives 15.5 and so 15, while 3dip gives 4.5 + 0.5 = 5.0 and so 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Rounds the same way as dip2px but uses scaledDensity, which also takes in the user's
        // font size setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 按名字取R.string的值，名字中的'-'换成'_'（"FC-4210-ClickShare" -> R.string.FC_4210_ClickShare）；
     * 没有该资源时返回名字本身
     */
    public static String getStringByName(Context context, String name) {
        // name must not be null, because replace is called on it directly; getIdentifier returns 0
        // when no string of that name exists in this package.
        int id = context.getResources().getIdentifier(name.replace('-', '_'), "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public static void toastShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean appIsRunning(Context context) {
        // The fully qualified name points to the winbase AppUtils, which has the same simple name
        // as this class.
        return net.zenvotro.winbase.utils.AppUtils.appIsRunning(context);
    }

    public static String getApplicationVersion(Context context) {
        return net.zenvotro.winbase.utils.AppUtils.getApplicationVersion(context);
    }

    /**
     * apk文件的versionName，读不到时为null
     */
    public static String getApkVersion(Context context, String apkPath) {
        // getPackageArchiveInfo reads the apk file without installing it, and flags 0 asks for no
        // extra parts of the package info.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.versionName;
    }

    public static boolean isNetworkConnected() {
        // Uses the application from WinBase, so callers don't need to pass a Context.
        return NetworkUtils.isNetworkConnected(WinBase.getApplication());
    }

    /**
     * 设备总内存(MB)
     */
    public static int getTotalMemMB() {
        // totalMem is in bytes.
        ActivityManager am = (ActivityManager) WinBase.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Integer division by 1024*1024 truncates to whole MB: 3,000,000,000 bytes gives 2861.
        return (int) (mi.totalMem / (1024 * 1024));
    }

    /**
     * 调试用：把应用的私有数据目录（数据库、配置等）复制到 DirConstants.DEFAULT_DIR/data/
     */
    public static void copyFiles(Context context) {
        // The source is the private directory from ApplicationInfo.dataDir, and the copy goes into
        // a folder named data under DirConstants.DEFAULT_DIR.
        copyDir(new File(context.getApplicationInfo().dataDir), new File(DirConstants.DEFAULT_DIR, "data"));
    }

    private static void copyDir(File src, File dst) {
        // listFiles returns null when src is not a readable directory, so the recursion stops
        // there.
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        // mkdirs creates dst and any missing parents before files are written into it. Each
        // subdirectory recurses into a child of dst with the same name, so the tree keeps its
        // shape.
        dst.mkdirs();
        for (File f : files) {
            if (f.isDirectory()) {
                copyDir(f, new File(dst, f.getName()));
            } else {
                Utils.copy(f, new File(dst, f.getName()));
            }
        }
    }

    /**
     * 解码图片，缩小到不超过width x height（按2的幂采样）；width或height为0时按原尺寸解码。失败时返回null
     */
    public static Bitmap loadBitmap(InputStream is, int width, int height) {
        // The whole stream is read into memory first because the bytes are decoded twice, once for
        // the bounds and once for the pixels, and an InputStream cannot be rewound between the
        // two.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.copy(is, out);
        byte[] data = out.toByteArray();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no bitmap
            // is allocated.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            // Doubles the sample size until both scaled sides fit. A 4000x3000 image limited to
            // 1000x1000 goes 1, then 2 (2000x1500), then 4 (1000x750), so inSampleSize is 4.
            while (opts.outWidth / sample > width || opts.outHeight / sample > height) {
                sample *= 2;
            }
            // Bounds mode has to be switched off, otherwise the second decode would again return
            // no bitmap.
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
        }
        // When there is no size limit, opts keeps its defaults and the image is decoded at full
        // size.
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    public static Bitmap loadBitmapFromFile(File file, int width, int height) {
        try {
            // Any exception, such as a missing file, gives null.
            return loadBitmap(new FileInputStream(file), width, height);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setViewSize(View view, int width, int height) {
        // Changing the fields does not by itself trigger a new layout; calling setLayoutParams
        // below does.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * 设置标题栏左右按钮的宽度(dip)。参数为TitleBarView（按其布局中的back和rightbtn查找按钮）
     */
    public static void setTitleBarButtonWidth(Context context, View titleBar, int leftDip, int rightDip) {
        // Both buttons are looked up inside titleBar, and the widths are converted from dip with
        // dip2px.
        setWidth(titleBar.findViewById(R.id.back), dip2px(context, leftDip));
        setWidth(titleBar.findViewById(R.id.rightbtn), dip2px(context, rightDip));
    }

    /**
     * Changes only the width and leaves the height in the view's params as it was.
     */
    private static void setWidth(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
    }
}
