/*
 * Builds the chat database from a SQL script stored as a raw resource, running it one statement at
 * a time inside a single transaction. The same script runs again on any version increase, and
 * downgrades are only logged. The helper keeps its Context so it can reach resources when SQLite
 * asks it to create or upgrade.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import elvonex.net.zenvotro.wincrm.R;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "WIN_IM";

    /**
     * Raising this value makes the next open call onUpgrade with the stored version and this one.
     */
    private static final int DB_VERSION = 9;

    private final static String TAG = DatabaseHelper.class.getSimpleName();

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BufferedReader reader = null;
        db.beginTransaction();
        try {
            InputStream in = context.getResources().openRawResource(R.raw.new_schema);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            String statment = "";
            // Lines are trimmed and joined with a space until the buffer ends with a semicolon.
            // For example, "CREATE TABLE a (" then "id TEXT);" runs as " CREATE TABLE a ( id
            // TEXT);". Text after the last semicolon is never executed.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() != 0) {
                    statment += " " + line;
                }
                if (statment.endsWith(";")) {
                    statment = statment.replaceAll("\t", " ");
                    db.execSQL(statment);
                    statment = "";
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // On any failure the transaction is not marked successful, so endTransaction rolls
            // back every statement already run, and the error is only logged.
            Log.e(getClass().getName(), "Create Database Failed! ", e);
        } finally {
            db.endTransaction();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Each name becomes one ALTER TABLE ADD statement with type TEXT.
     */
    private void addColumns(SQLiteDatabase db, String table_name, String[] s) {
        for (String string : s) {
            db.execSQL("ALTER TABLE " + table_name + " ADD " + string + " TEXT;");
        }
    }

    private void delColumns(SQLiteDatabase db, String table_name, String[] s) {
        for (String string : s) {
            db.execSQL("ALTER TABLE " + table_name + " DELETE " + string + ";");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade database from version " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any increase re-runs the whole script rather than stepping through versions.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }

}
