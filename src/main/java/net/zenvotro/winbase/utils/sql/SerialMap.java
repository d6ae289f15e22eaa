/*
 * Keeps string pairs in one table of a KvDb that the constructor opens. Typed setters store
 * String.valueOf of the value, and typed getters parse that text back. A key with no row gives the
 * supplied default, and close closes the KvDb.
 */
package net.zenvotro.winbase.utils.sql;

import android.content.Context;

/**
 * A persistent string map kept in one table of a KvDb; numbers and booleans are stored as text.
 */
public class SerialMap {

    private final KvDb mDb;
    private final Table mTab;

    public SerialMap(Context context, String dbName, String table) {
        mDb = new KvDb(context, dbName);
        mTab = mDb.tab(table);
    }

    /**
     * Returns null when the key has no row, as Table.get does.
     */
    public String get(String key) {
        return mTab.get(key);
    }

    public String get(String key, String defValue) {
        String v = mTab.get(key);
        return v == null ? defValue : v;
    }

    public boolean getBool(String key, boolean defValue) {
        String v = mTab.get(key);
        // parseBoolean gives true only for "true" in any letter case, so any other stored text
        // reads as false.
        return v == null ? defValue : Boolean.parseBoolean(v);
    }

    public int getInt(String key, int defValue) {
        String v = mTab.get(key);
        // For text that is not a decimal int this throws NumberFormatException, for example
        // 3000000000 stored with putLong.
        return v == null ? defValue : Integer.parseInt(v);
    }

    public long getLong(String key, long defValue) {
        String v = mTab.get(key);
        return v == null ? defValue : Long.parseLong(v);
    }

    public void put(String key, String value) {
        mTab.put(key, value);
    }

    public void putBool(String key, boolean value) {
        // Stores the same "true"/"false" text that getBool parses.
        mTab.putBool(key, value);
    }

    public void putInt(String key, int value) {
        mTab.put(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        mTab.put(key, String.valueOf(value));
    }

    public void remove(String key) {
        mTab.remove(key);
    }

    public void clear() {
        mTab.clear();
    }

    public void close() {
        mDb.close();
    }
}
