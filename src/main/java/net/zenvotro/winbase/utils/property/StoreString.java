/*
 * Wraps one SharedPreferences key as a string: get reads it with the constructor's fallback, which
 * may be null, and set writes it through a synchronous commit.
 */
package net.zenvotro.winbase.utils.property;

import android.content.SharedPreferences;

/**
 * One string kept under a key of a SharedPreferences file.
 */
public class StoreString {

    private final SharedPreferences mSp;
    private final String mKey;
    private final String mDefault;

    public StoreString(SharedPreferences sp, String key, String defValue) {
        mSp = sp;
        mKey = key;
        mDefault = defValue;
    }

    public String get() {
        return mSp.getString(mKey, mDefault);
    }

    public void set(String value) {
        // A null value makes putString remove the key, so a later get returns the fallback.
        mSp.edit().putString(mKey, value).commit();
    }
}
