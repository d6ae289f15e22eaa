/*
 * Builds broadcast action names by putting the app package name in front of fixed suffixes. The
 * package name is read once from WinBase.getApplication(), so the application must be set before
 * the first action getter is called. It also holds the intent extra keys and a check that parses
 * download JSON into a G398DownloadModel to read its category.
 */
package net.zenvotro.winbase.download;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.parser.model.G398DownloadModel;

public class DownloadConstants {
    
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";
    public static final String EXTRA_ENABLE = "extra_enable";
    
    /**
     * Cached without synchronization; two threads calling first at the same time both store the
     * same package name.
     */
    private static String PACKAGE_NAME = null;
    // 资源文件下载成功
    private static final String ACTION_RESOURCE_DOWNLOAD	= ".ACTION_RES_DOWNLOADED";
    // 新闻过滤
    private static final String ACTION_NEWS_FILTER = ".ACTION_NEWS_FILTER";
    // 下载文件
    private static final String ACTION_NEW_DOWNLOAD = ".ACTION_NEW_DOWNLOAD";
    // 下载完成
    private static final String ACTION_DOWNLOAD_FINISHED = ".ACTION_DOWNLOAD_DONE";
    // 解压缩升级包
    private static final String ACTION_UNZIP_PKG = ".ACTION_UNZIP_PKG";
    // 后台下载服务
    private static final String ACTION_DOWNLOAD_SERVICE = ".ACTION_DOWNLOAD_SERVICE";
    // 定时下载
    private static final String ACTION_TIME_DOWNLOAD = ".TIME_DOWNLOAD";

    /**
     * 返回下载成功的action
     */
    public static String getResourceDownloadAction()
    {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }

        // Example: package "a.b" gives "a.b.ACTION_RES_DOWNLOADED".
        return PACKAGE_NAME + ACTION_RESOURCE_DOWNLOAD;
    }

    /**
     * 返回新闻过滤的Action
     */
    public static String getNewsFilterAction()
    {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }

        return PACKAGE_NAME + ACTION_NEWS_FILTER;
    }

    /**
     * 返回新请求文件的action
     */
    public static String getNewDownloadAction()
    {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }

        return PACKAGE_NAME + ACTION_NEW_DOWNLOAD;
    }

    /**
     * 返回完成的action
     */
    public static String getDownloadFinishedAction()
    {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }

        return PACKAGE_NAME + ACTION_DOWNLOAD_FINISHED;
    }

    /**
     * 返回解压缩的action
     */
    public static String getUnzipPkgAction()
    {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }

        return PACKAGE_NAME + ACTION_UNZIP_PKG;
    }

    /**
     * 返回后台下载服务action
     */
    public static String  getDownloadServiceAction()
    {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }

        return PACKAGE_NAME + ACTION_DOWNLOAD_SERVICE;
    }

    /**
     * 返回定时下载的Action
     */
    public static String getTimeDownloadAction()
    {
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = WinBase.getApplication().getPackageName();
        }

        return PACKAGE_NAME + ACTION_TIME_DOWNLOAD;
    }
    
    /**
     * DownloadBoxService puts each download's JSON text under this key.
     */
    public final static String EXTRA_DOWNLOAD_MODEL	= "model";
    public final static String EXTRA_TYPE = "type";
    public final static String EXTRA_SRC_URL = "url";
    public static final String EXTRA_RESOURCE_PATH = "path";
    public final static String EXTRA_TAGS = "tags";
    public final static String EXTRA_RESOURCE_VERSION = "ver";

    /**
     * 判断内容的分类是否为资源
     */
    public static boolean isResourceDownloadable(String content)
    {
        // Returns true only when the parsed category equals "resource". A null category gives
        // false. DownloadBoxService forwards the items for which this returns false.
        boolean is = false;
        G398DownloadModel model = new G398DownloadModel();
        model.instance(content);
        
        if ("resource".equals(model.mCategory)) {
            is = true;
        }
        
        return is;
    }
}
