package net.zenvotro.winbase.utils.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper with whole-table helpers; subclasses create their tables.
 */
public abstract class SQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHelper.class.getSimpleName();

    public SQLiteHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Every row of the table; the caller closes the cursor.
     */
    public Cursor queryTable(String table) {
        return getReadableDatabase().query(table, null, null, null, null, null, null);
    }

    /**
     * Deletes every row of the table.
     */
    public int delete(String table) {
        return getWritableDatabase().delete(table, null, null);
    }

    /**
     * Inserts the row, replacing a row with the same primary key.
     */
    public long insertOrReplace(String table, ContentValues values) {
        return getWritableDatabase().replace(table, null, values);
    }

    /**
     * Runs c in one transaction; an exception rolls it back and is only logged.
     */
    public void transaction(VoidCallable c) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            c.call();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "transaction failed", e);
        } finally {
            db.endTransaction();
        }
    }
}
