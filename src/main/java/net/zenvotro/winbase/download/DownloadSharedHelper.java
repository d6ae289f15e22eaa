/*
 * Stores and reads download settings in one private SharedPreferences file: a long under the
 * truncate key, an int under the version key, and two path strings under the upgrade and alert
 * keys. Each call opens the file from the given Context. Getters fall back to 0 or null when
 * nothing was saved, and setters write with commit(), which blocks until the value is stored.
 */
package net.zenvotro.winbase.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储助手类
 *
 */
public class DownloadSharedHelper {
    /**
     * Name of the preference file every method here opens.
     */
    public static final String SHARED_PREFERENCE_DOWNLOAD_SHREAD = "download_shared";
    public static final String SHARED_PREFERENCE_KEY_VERSION = "version";
    public static final String SHARED_PREFERENCE_KEY_TRUNCATE = "truncate";
    public static final String SHARED_PREFERENCE_KEY_UPGRADE = "upgrade";
    public static final String SHARED_PREFERENCE_KEY_ALERT = "alert";
    public static final String SHARED_PREFERENCE_KEY_RESOURCE = "bizres";

    /**
     * 获取存储版本号
     *
     * @param context 上下文
     * @return long型返回值 版本号
     */
    public static long getTruncateVersion(Context context) {
        long ret = 0;
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);
        ret = shared.getLong(SHARED_PREFERENCE_KEY_TRUNCATE, 0);

        return ret;
    }

    /**
     * 保存版本号
     *
     * @param context 上下文
     */
    public static void saveTruncateVersion(Context context, long version) {
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);
        // The key must always hold a long, because getLong on a value stored with another type
        // throws ClassCastException.
        shared.edit().putLong(SHARED_PREFERENCE_KEY_TRUNCATE, version).commit();
    }

    /**
     * 保存下载版本号
     *
     * @param context 上下文
     */
    public static void saveDownloadVersion(Context context, int version) {
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);
        // Stored as an int; getDownloadVersion reads it back with getInt, so the put and get types
        // must match.
        shared.edit().putInt(SHARED_PREFERENCE_KEY_VERSION, version).commit();
    }

    /**
     * 获取下载版本号
     *
     * @param context 上下文
     * @return int型返回值版本号
     */
    public static int getDownloadVersion(Context context) {
        int ret = 0;
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);
        // Defaults to 0 when no version has been saved.
        ret = shared.getInt(SHARED_PREFERENCE_KEY_VERSION, 0);

        return ret;
    }

    /**
     * 设置升级路径
     * @param context 上下文
     * @param path 升级路径
     */
    public static void setUpgradePath(Context context,String path) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);
        // Putting a null path removes the key, so getUpgradePath then returns null.
        shared.edit().putString(SHARED_PREFERENCE_KEY_UPGRADE, path).commit();
    }

    /**
     * 获取升级路径
     * @param context 上下文
     * @return String型返回值升级路径
     */
    public static String getUpgradePath(Context context){
        String ret = null;
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);
        // Null when no upgrade path was set.
        ret = shared.getString(SHARED_PREFERENCE_KEY_UPGRADE, null);

        return ret;
    }

    /**
     * 设置弹出信息路径
     * @param context 上下文
     * @param path 路径
     */
    public static void setAlertPath(Context context,String path) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);
        // Same storage rules as setUpgradePath, under the alert key.
        shared.edit().putString(SHARED_PREFERENCE_KEY_ALERT, path).commit();
    }

    /**
     * 获取弹出信息路径
     * @param context 上下文
     * @return String 型返回值路径
     */
    public static String getAlertPath(Context context){
        String ret = null;
        SharedPreferences shared = context.getSharedPreferences(
                SHARED_PREFERENCE_DOWNLOAD_SHREAD, Context.MODE_PRIVATE);
        // Null when no alert path was set.
        ret = shared.getString(SHARED_PREFERENCE_KEY_ALERT, null);

        return ret;
    }

}
