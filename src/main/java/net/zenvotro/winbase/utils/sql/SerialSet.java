package net.zenvotro.winbase.utils.sql;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A persistent set of strings kept in a table of a KvDb.
 */
public class SerialSet {

    private final KvDb mDb;
    private Table mTab;

    public SerialSet(Context context, String dbName, String table) {
        mDb = new KvDb(context, dbName);
        mTab = mDb.tab(table);
    }

    /**
     * Switches to another table of the same database.
     */
    public void useTable(String table) {
        mTab = mDb.tab(table);
    }

    public void add(String value) {
        mTab.put(value, value);
    }

    public void remove(String value) {
        mTab.remove(value);
    }

    /**
     * Every element in insertion order.
     */
    public List<String> getAll() {
        List<String> all = new ArrayList<String>();
        for (RowItem row : mTab.queryAll()) {
            all.add(row.key);
        }
        return all;
    }

    public void clear() {
        mTab.clear();
    }
}
