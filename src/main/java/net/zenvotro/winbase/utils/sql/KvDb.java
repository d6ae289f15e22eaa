/*
 * Opens a named SQLite database at version 1 with no schema of its own; each table comes from tab,
 * whose Table creates it if missing.
 */
package net.zenvotro.winbase.utils.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A database of key/value tables, each made on first use.
 */
public class KvDb extends SQLiteHelper {

    public KvDb(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each call builds a new Table, which runs its create statement again; the name must be a
     * plain SQL identifier.
     */
    public Table tab(String name) {
        return new Table(this, name);
    }
}
