/*
 * Gives string get, put, remove and clear over a two-column SQLite table (_key text primary key,
 * _value text) held by a SQLiteHelper. The constructor creates the table if it is missing, so a
 * Table can be used as soon as it is built. put relies on the primary key, so replacing overwrites
 * an existing key.
 */
package net.zenvotro.winbase.utils.sql;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * One key/value table of a KvDb; the key is unique.
 */
public class Table {

    private static final String KEY = "_key";
    private static final String VALUE = "_value";

    private final SQLiteHelper mDb;
    private final String mName;

    Table(SQLiteHelper db, String name) {
        mDb = db;
        mName = name;
        // Runs on every construction, and "if not exists" turns repeats into no-ops.
        mDb.getWritableDatabase().execSQL("create table if not exists " + name + " (" + KEY
                + " text primary key, " + VALUE + " text)");
    }

    /**
     * Rows in insertion order.
     */
    public List<RowItem> queryAll() {
        List<RowItem> list = new ArrayList<RowItem>();
        Cursor c = mDb.queryTable(mName);
        while (c.moveToNext()) {
            // Columns are looked up by name because the query selects every column.
            list.add(new RowItem(c.getString(c.getColumnIndex(KEY)), c.getString(c.getColumnIndex(VALUE))));
        }
        c.close();
        return list;
    }

    /**
     * The value of key, or null.
     */
    public String get(String key) {
        // The key is bound as an argument, and since _key is the primary key at most one row
        // matches.
        Cursor c = mDb.getReadableDatabase().query(mName, new String[] { VALUE }, KEY + "=?",
                new String[] { key }, null, null, null);
        // An absent key and a stored null value both give null.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    public void put(String key, String value) {
        ContentValues values = new ContentValues(2);
        values.put(KEY, key);
        values.put(VALUE, value);
        // SQLite replace deletes any row with the same _key, then inserts this one.
        mDb.insertOrReplace(mName, values);
    }

    /**
     * Stored as "true" or "false".
     */
    public void putBool(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void remove(String key) {
        // A missing key deletes zero rows.
        mDb.getWritableDatabase().delete(mName, KEY + "=?", new String[] { key });
    }

    public void clear() {
        // Deletes all rows but keeps the table, so later puts need no re-create.
        mDb.delete(mName);
    }
}
