package net.zenvotro.winbase.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.mobileinfo.AppInfo;

/**
 * File helpers: file types by extension, store directories, names, and reading files that may
 * live in the assets ("assets://x", "/assets://x" or "/assets/x").
 */
public class FileHelper {

    private static final String TAG = FileHelper.class.getSimpleName();

    private static final String ASSETS_SCHEME = "assets://";
    private static final String ASSETS_DIR = "assets/";

    /**
     * 文件类型: 0 apk, 1 视频, 2 音频, 3 图片, 4 txt, 5 doc, 6 xls, 7 ppt, 8 pdf, 9 html,
     * 11 课件包(zpt), 12 网页包(zip), 99 未知. 10 is the apk type of upgrade requests.
     */
    private static final String[][] TYPE_EXTENSIONS = {
        {"apk"},
        {"mp4", "3gp", "avi", "mkv", "mov", "rm", "rmvb", "flv", "wmv", "mpg", "mpeg", "m4v", "ts", "webm"},
        {"mp3", "wav", "amr", "aac", "m4a", "ogg", "wma", "flac", "mid", "midi"},
        {"jpg", "jpeg", "png", "gif", "bmp", "webp"},
        {"txt"},
        {"doc", "docx"},
        {"xls", "xlsx"},
        {"ppt", "pptx"},
        {"pdf"},
        {"htm", "html"},
        {},
        {"zpt"},
        {"zip"}
    };

    public static int getFileType(Context context, Uri uri) {
        if (uri == null) {
            return 99;
        }
        String path = uri.getPath();
        return getFileType(context, path != null ? path : uri.toString());
    }

    public static int getFileType(Context context, String path) {
        String ext = getExtensionFromUri(path);
        if (ext != null) {
            ext = ext.toLowerCase();
            for (int type = 0; type < TYPE_EXTENSIONS.length; type++) {
                if (Arrays.asList(TYPE_EXTENSIONS[type]).contains(ext)) {
                    return type;
                }
            }
        }
        return 99;
    }

    /**
     * Directory a file of this type is stored in; every value ends in "/".
     */
    public static String getStorePathByType(int type) {
        switch (type) {
            case 0:
            case 10:
                return DirConstants.DEFAULT_APP_DIR;
            case 1:
                return DirConstants.DEFAULT_VIDEO_DIR;
            case 2:
                return DirConstants.DEFAULT_AUDIO_DIR;
            case 3:
                return DirConstants.DEFAULT_IMG_DIR;
            default:
                return DirConstants.DEFAULT_FILES_DIR;
        }
    }

    /**
     * The text after the last '/', without a query: "http://h/a/b.jpg?x=1" gives "b.jpg".
     */
    public static String getNameFromUri(String uri) {
        if (uri == null) {
            return null;
        }
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        return query < 0 ? name : name.substring(0, query);
    }

    /**
     * The extension of the name, without the dot and in its own case; "" when there is none.
     */
    public static String getExtensionFromUri(String uri) {
        String name = getNameFromUri(uri);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Maps "/assets://x", "assets://x" and "/assets/x" to the asset name "x".
     */
    public static String getAssetsFilePath(String path) {
        int i = path.indexOf(ASSETS_SCHEME);
        if (i >= 0) {
            return path.substring(i + ASSETS_SCHEME.length());
        }
        i = path.indexOf(ASSETS_DIR);
        return i >= 0 ? path.substring(i + ASSETS_DIR.length()) : path;
    }

    private static boolean isAssetsPath(String path) {
        return path.startsWith(ASSETS_SCHEME) || path.startsWith("/" + ASSETS_SCHEME)
                || path.startsWith("/" + ASSETS_DIR);
    }

    /**
     * Opens a file or an asset; null when it cannot be opened.
     */
    public static InputStream getFileInputStream(Context context, String path) {
        if (path == null) {
            return null;
        }
        try {
            if (isAssetsPath(path)) {
                return context.getAssets().open(getAssetsFilePath(path));
            }
            return new FileInputStream(path);
        } catch (IOException e) {
            Log.w(TAG, "can't open " + path);
            return null;
        }
    }

    public static boolean isFileExist(Context context, String path) {
        if (path == null) {
            return false;
        }
        if (isAssetsPath(path)) {
            InputStream is = getFileInputStream(context, path);
            close(is);
            return is != null;
        }
        return new File(path).exists();
    }

    /**
     * Length of a file or an asset; 0 when it cannot be read.
     */
    public static long getFileLength(Context context, String path) {
        if (path != null && !isAssetsPath(path)) {
            return new File(path).length();
        }
        long length = 0;
        InputStream is = getFileInputStream(context, path);
        if (is != null) {
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) > 0) {
                    length += len;
                }
            } catch (IOException e) {
                length = 0;
            } finally {
                close(is);
            }
        }
        return length;
    }

    /**
     * Copies a file or an asset to dst and returns the number of bytes copied, 0 on failure.
     */
    public static int copyFile(Context context, String src, String dst) {
        InputStream is = getFileInputStream(context, src);
        if (is == null) {
            return 0;
        }
        OutputStream os = null;
        int total = 0;
        try {
            File file = new File(dst);
            file.getParentFile().mkdirs();
            os = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
                total += len;
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to copy " + src + " to " + dst, e);
            total = 0;
        } finally {
            close(is);
            close(os);
        }
        return total;
    }

    /**
     * Reads an apk file that need not be installed. name is shown when the apk has no icon.
     * Throws when the file is not a valid apk.
     */
    public static AppInfo getAppInfo(Context context, File file, String name) throws Exception {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (info == null || info.applicationInfo == null) {
            throw new Exception("not a valid apk: " + file.getAbsolutePath());
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // 指向apk本身，才能从未安装的包里读取图标和名称
        appInfo.sourceDir = file.getAbsolutePath();
        appInfo.publicSourceDir = file.getAbsolutePath();
        AppInfo ai = new AppInfo();
        ai.setPackageName(info.packageName);
        ai.setVersionCode(info.versionCode);
        ai.setSysApp(false);
        ai.setLocalFilePath(file.getAbsolutePath());
        ai.setAppIcon(appInfo.loadIcon(pm));
        CharSequence label = appInfo.loadLabel(pm);
        ai.setAppName(label != null ? label.toString() : name);
        return ai;
    }

    /**
     * A VIEW intent for the file with the MIME type of its extension.
     */
    public static Intent getOpenIntent(Context context, String path) {
        String mime;
        switch (getFileType(context, path)) {
            case 0:
            case 10:
                mime = "application/vnd.android.package-archive";
                break;
            case 1:
                mime = "video/*";
                break;
            case 2:
                mime = "audio/*";
                break;
            case 3:
                mime = "image/*";
                break;
            default:
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        getExtensionFromUri(path).toLowerCase());
                if (mime == null) {
                    mime = "*/*";
                }
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), mime);
        return intent;
    }

    public static void openFile(Context context, String path) {
        try {
            context.startActivity(getOpenIntent(context, path));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no application can open " + path);
        }
    }

    public static void openFile(Context context, File file) {
        openFile(context, file.getAbsolutePath());
    }

    /**
     * Opens the file for a result; name goes in the "contentName" extra.
     */
    public static void openFile(Activity activity, int requestCode, String path, String name) {
        Intent intent = getOpenIntent(activity, path);
        intent.putExtra("contentName", name);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no application can open " + path);
        }
    }

    /**
     * Size with a unit, e.g. 1536 gives "1.50KB".
     */
    public static String getSizeString(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format("%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.2fMB", size / (1024.0 * 1024));
        }
        return String.format("%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * Makes a thumbnail of the video and saves it as DEFAULT_TMB_DIR + name + ".jpg"; kind is a
     * MediaStore.Video.Thumbnails kind. Returns null when no frame can be read.
     */
    public static Bitmap getVedioThumbnail(File file, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), kind);
        if (bitmap != null) {
            OutputStream os = null;
            try {
                File thumb = new File(DirConstants.DEFAULT_TMB_DIR + file.getName() + ".jpg");
                thumb.getParentFile().mkdirs();
                os = new FileOutputStream(thumb);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            } catch (IOException e) {
                Log.e(TAG, "failed to save the thumbnail of " + file, e);
            } finally {
                close(os);
            }
        }
        return bitmap;
    }

    /**
     * Decodes every image in an assets folder, in name order.
     */
    public static List<Bitmap> getImageFromAssetsFile(Context context, String dir) throws IOException {
        List<Bitmap> list = new ArrayList<Bitmap>();
        String[] names = context.getAssets().list(dir);
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                InputStream is = context.getAssets().open(dir + "/" + name);
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if (bitmap != null) {
                        list.add(bitmap);
                    }
                } finally {
                    close(is);
                }
            }
        }
        return list;
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
