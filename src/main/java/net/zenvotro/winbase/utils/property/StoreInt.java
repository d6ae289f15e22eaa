/*
 * Wraps one SharedPreferences key as an int: get reads it through getInt with a fallback, and set
 * writes it with a synchronous commit.
 */
package net.zenvotro.winbase.utils.property;

import android.content.SharedPreferences;

/**
 * One int kept under a key of a SharedPreferences file.
 */
public class StoreInt {

    private final SharedPreferences mSp;
    private final String mKey;
    private final int mDefault;

    public StoreInt(SharedPreferences sp, String key, int defValue) {
        mSp = sp;
        mKey = key;
        mDefault = defValue;
    }

    /**
     * Uses the fallback fixed in the constructor while the key is unset.
     */
    public Integer get() {
        return get(mDefault);
    }

    public Integer get(int defValue) {
        return mSp.getInt(mKey, defValue);
    }

    public void set(int value) {
        // commit writes before returning, so a get right after sees the value; its boolean result
        // is dropped.
        mSp.edit().putInt(mKey, value).commit();
    }
}
