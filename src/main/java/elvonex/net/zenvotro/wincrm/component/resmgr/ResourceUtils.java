/*
 * Maps a resource node and an image type to one of its image URLs, and turns a URL into a local
 * file path from the URL's last path segment. A cached image is looked for first in the prebuilt
 * resource directory through FileHelper, then in the business resource directory through
 * java.io.File. When neither holds the file the result is null.
 */
package elvonex.net.zenvotro.wincrm.component.resmgr;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import net.zenvotro.winbase.constant.DirConstants;
import net.zenvotro.winbase.file.FileHelper;

import elvonex.net.zenvotro.wincrm.WinCRMApp;

public class ResourceUtils {

    /**
     * 99 means no type; 100 to 106 select URL fields. RES_IMAGE_TYPE_ALL (104) and 99 have no case
     * in getImageUrl, so both yield null.
     */
    public static final int RES_IMAGE_TYPE_NOTYPE = 99;
    public static final int RES_IMAGE_TYPE_BASE = 100;
    public static final int RES_IMAGE_TYPE_RES = RES_IMAGE_TYPE_BASE;
    public static final int RES_IMAGE_TYPE_RESSUB = RES_IMAGE_TYPE_BASE + 1;
    public static final int RES_IMAGE_TYPE_SHOW = RES_IMAGE_TYPE_BASE + 2;
    public static final int RES_IMAGE_TYPE_SHOW2 = RES_IMAGE_TYPE_BASE + 3;
    public static final int RES_IMAGE_TYPE_ALL = RES_IMAGE_TYPE_BASE + 4;
    public static final int RES_IMAGE_TYPE_ACTION_NORMAL = RES_IMAGE_TYPE_BASE + 5;
    public static final int RES_IMAGE_TYPE_ACTION_PRESSED = RES_IMAGE_TYPE_BASE + 6;

    /**
     * The four data types read the data part without a null check, while the two action types
     * return null when the node has no action.
     */
    public String getImageUrl(ResourceObject resobj, int imagetype) {

        if (resobj == null) return null;
        String url = null;
        ResourceObjAction action = null;

        switch (imagetype) {
            case RES_IMAGE_TYPE_RES:
                url = resobj.getResData().getResUrl();
                break;
            case RES_IMAGE_TYPE_RESSUB:
                url = resobj.getResData().getResSubUrl();
                break;
            case RES_IMAGE_TYPE_SHOW:
                url = resobj.getResData().getShowUrl();
                break;
            case RES_IMAGE_TYPE_SHOW2:
                url = resobj.getResData().getGuideUrl();
                break;
            case RES_IMAGE_TYPE_ACTION_NORMAL:
                action = resobj.getAction();
                if (action != null) url = action.getNormalUrl();
                break;
            case RES_IMAGE_TYPE_ACTION_PRESSED:
                action = resobj.getAction();
                if (action != null) url = action.getPressedUrl();
                break;

        }

        return url;
    }

    private String getPreImagePath(ResourceObject resobj, int imagetype) {
        String url = getImageUrl(resobj, imagetype);
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        if (name != null) name = DirConstants.DEFAULT_PREBUILD_BIZRES_DIR + name;
        return name;
    }

    private String getImagePath(ResourceObject resobj, int imagetype) {
        String url = getImageUrl(resobj, imagetype);
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        if (name != null) name = DirConstants.DEFAULT_BUSINESS_RES_DIR + name;
        return name;
    }

    private String getPreImagePath(String url) {

        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        if (name != null) name = DirConstants.DEFAULT_PREBUILD_BIZRES_DIR + name;
        return name;
    }

    public String getImagePath(String url) {
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        if (name != null) name = DirConstants.DEFAULT_BUSINESS_RES_DIR + name;

        return name;
    }

    /**
     * A null URL returns null at once. A prebuilt hit is returned as built, while a business
     * directory hit is returned as an absolute path; if neither file exists the result is null.
     */
    public String getCachedImagePath(ResourceObject resobj, int imagetype) {
        String filepath = null;
        if (getImageUrl(resobj, imagetype) == null) return null;
        filepath = getPreImagePath(resobj, imagetype);

        if (!FileHelper.isFileExist(WinCRMApp.getApplication(), filepath)) {
            filepath = getImagePath(resobj, imagetype);
            if (!TextUtils.isEmpty(filepath)) {
                File fimage = new File(filepath);
                if (fimage.exists()) filepath = fimage.getAbsolutePath();
                else filepath = null;
            } else {
                filepath = null;
            }
        }
        return filepath;
    }

    /**
     * Same lookup order as the object version, starting from a raw URL.
     */
    public String getCachedImagePath(String url) {
        String filepath = null;
        filepath = getPreImagePath(url);

        if (!FileHelper.isFileExist(WinCRMApp.getApplication(), filepath)) {
            filepath = getImagePath(url);
            if (!TextUtils.isEmpty(filepath)) {
                File fimage = new File(filepath);
                if (fimage.exists()) filepath = fimage.getAbsolutePath();
                else filepath = null;
            } else {
                filepath = null;
            }
        }
        return filepath;
    }

    /**
     * Takes the text after the last "/", so with no slash the whole string comes back because
     * lastIndexOf gives -1. Unlike getImagePath it keeps any query: "h/c.png?v=2" gives
     * "c.png?v=2". A null URL gives "".
     */
    public String getFileName(String url) {
        return (url == null) ? "" : url.substring(url.lastIndexOf("/") + 1, url.length());
    }
}
