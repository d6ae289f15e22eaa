/*
 * Binds one key and a default to a SharedPreferences file so a single boolean can be read and
 * written without repeating them.
 */
package net.zenvotro.winbase.utils.property;

import android.content.SharedPreferences;

/**
 * One boolean kept under a key of a SharedPreferences file.
 */
public class StoreBool {

    private final SharedPreferences mSp;
    private final String mKey;
    private final boolean mDefault;

    public StoreBool(SharedPreferences sp, String key, boolean defValue) {
        mSp = sp;
        mKey = key;
        mDefault = defValue;
    }

    public Boolean get() {
        return get(mDefault);
    }

    public Boolean get(boolean defValue) {
        return mSp.getBoolean(mKey, defValue);
    }

    public void set(boolean value) {
        // commit writes synchronously, and its result is dropped.
        mSp.edit().putBoolean(mKey, value).commit();
    }
}
