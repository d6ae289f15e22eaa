/*
 * Reads and writes single string, int and boolean values in one app-private SharedPreferences file
 * named by SHARED_NAME; every getter and setter goes through getSP, so callers pass only a Context
 * and a key.
 */
package net.zenvotro.winbase.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own SharedPreferences file.
 */
public class WinBaseShared {

    private static final String SHARED_NAME = "winbase_shared";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getShared(Context context, String key) {
        return getSP(context).getString(key, null);
    }

    /**
     * Returns -1 when the key is absent.
     */
    public static int getIntShared(Context context, String key) {
        // A stored -1 cannot be told apart from a missing key, because -1 is also the default
        // returned.
        return getSP(context).getInt(key, -1);
    }

    public static boolean getBooleanShared(Context context, String key, boolean defValue) {
        return getSP(context).getBoolean(key, defValue);
    }

    public static void setShared(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is not passed
        // back to the caller.
        getSP(context).edit().putString(key, value).commit();
    }

    public static void setShared(Context context, String key, int value) {
        getSP(context).edit().putInt(key, value).commit();
    }

    public static void setShared(Context context, String key, boolean value) {
        getSP(context).edit().putBoolean(key, value).commit();
    }
}
