/*
 * Creates and opens the SQLite database that stores account rows keyed by URL; onCreate builds the
 * one table from the shared column names, and version changes are only logged.
 */
package net.zenvotro.winbase.account.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AccountDBOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = AccountDBOpenHelper.class.getSimpleName();

	private static final String ACCOUNT_DB_NAME = "act.db";
	public static int DB_VERSION = 1;

	public AccountDBOpenHelper(Context context, int version) {
		super(context, ACCOUNT_DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds columns in this order: _id as the autoincrement key, url, name and token as TEXT,
		// and expires as INTEGER in milliseconds.
		String sql_create_table = cat("CREATE TABLE ", AccoutDBColumns.TABLE_NAME_ACCOUNT," (",AccoutDBColumns._ID," INTEGER PRIMARY KEY AUTOINCREMENT, ",AccoutDBColumns.URL," TEXT, ",AccoutDBColumns.NAME," TEXT, ",AccoutDBColumns.TOKEN," TEXT, ",AccoutDBColumns.EXPIRES," INTEGER ",");");
		db.execSQL(sql_create_table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "upgrade database from version " + oldVersion + " to "
				+ newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "downgrade database from version " + oldVersion + " to "
				+ newVersion);
	}

	/**
	 * Appends the pieces in order; the capacity of eight chars per piece is only a start, so the
	 * thirteen pieces above begin at 104 and the builder grows as needed.
	 */
	String cat(String... ss) {
		StringBuilder sb = new StringBuilder(ss.length << 3);
		for (String s : ss) {
			sb.append(s);
		}
		return sb.toString();
	}
}
