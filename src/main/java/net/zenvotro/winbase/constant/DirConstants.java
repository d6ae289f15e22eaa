package net.zenvotro.winbase.constant;

import android.os.Environment;

/**
 * Folders the app keeps on external storage. Every value ends in "/".
 */
public class DirConstants {

    // 根目录
    public static final String DEFAULT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wincrm/";

    public static final String DEFAULT_IMG_DIR = DEFAULT_DIR + "image/";
    public static final String DEFAULT_VIDEO_DIR = DEFAULT_DIR + "video/";
    public static final String DEFAULT_AUDIO_DIR = DEFAULT_DIR + "audio/";
    public static final String DEFAULT_FILES_DIR = DEFAULT_DIR + "files/";
    // 下载的 apk
    public static final String DEFAULT_APP_DIR = DEFAULT_DIR + "apps/";
    // 缩略图
    public static final String DEFAULT_TMB_DIR = DEFAULT_DIR + "thumbnail/";
    // 解压后的业务资源包
    public static final String DEFAULT_BUSINESS_RES_DIR = DEFAULT_DIR + "bizres/";
    public static final String DEFAULT_BUSINESS_RESTMP_DIR = DEFAULT_DIR + "bizrestmp/";
    public static final String DEFAULT_WEB_DIR = DEFAULT_DIR + "web/";
    // 日志和崩溃记录
    public static final String DEFAULT_JMDNSLOG_DIR = DEFAULT_DIR + "log/";

    // 随 apk 发布的业务资源, 在 assets/bizres 下
    public static final String DEFAULT_PREBUILD_BIZRES_DIR = "assets://bizres/";
}
