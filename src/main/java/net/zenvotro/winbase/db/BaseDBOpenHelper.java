/*
 * Builds the CREATE TABLE statements for InfoTable and ActionTable from BaseDBColumns names with
 * cat and runs them. SQLiteOpenHelper calls onCreate only when winbase.db has not been created
 * yet. It calls onUpgrade when the caller passes a higher version than the file holds.
 */
package net.zenvotro.winbase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates InfoTable and ActionTable for BaseDBOperator.
 */
public class BaseDBOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = BaseDBOpenHelper.class.getSimpleName();

	private static final String BASE_DB_NAME = "winbase.db";

	/**
	 * The caller supplies the version; raising it runs onUpgrade on the next open instead of
	 * onCreate.
	 */
	public BaseDBOpenHelper(Context context, int version) {

		super(context, BASE_DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// One row per reply type: addInfoRecord inserts with CONFLICT_REPLACE, so a newer reply
		// of the same type replaces the cached one and readers take the first row of a type.
		String sql = cat(
			"CREATE TABLE ",                  BaseDBColumns.INFO_TABLE,
			" (",                             BaseDBColumns._ID,
			" INTEGER PRIMARY KEY AUTOINCREMENT, ",
			BaseDBColumns.INFO_TYPE,          " INTEGER UNIQUE, ",
			BaseDBColumns.INFO_VERSION,       " TEXT, ",
			BaseDBColumns.INFO_ERROR,         " INTEGER, ",
			BaseDBColumns.INFO_CTLEN,         " INTEGER, ",
			BaseDBColumns.INFO_CONTENT,       " TEXT, ",
			BaseDBColumns.INFO_FLLEN,         " INTEGER, ",
			BaseDBColumns.INFO_FILE,          " TEXT, ",
			BaseDBColumns.INFO_UPLOAD,        " TEXT, ",
			BaseDBColumns.INFO_TIMESTAMP,     " INTEGER, ",
			BaseDBColumns.INFO_HASHCODE,      " TEXT ",
			");");
		// execSQL runs one statement per call, so each table gets its own call.
		db.execSQL(sql);

		sql = cat(
			"CREATE TABLE ",                  BaseDBColumns.ACTION_TABLE,
			" (",                             BaseDBColumns._ID,
			" INTEGER PRIMARY KEY AUTOINCREMENT, ",
			BaseDBColumns.ACTION_TYPE,        " INTEGER, ",
			BaseDBColumns.ACTION_EXE,         " INTEGER DEFAULT 0, ",
			BaseDBColumns.ACTION_ID,          " TEXT, ",
			BaseDBColumns.ACTION_DELAY,       " INTEGER, ",
			BaseDBColumns.ACTION_EXTRAS,      " TEXT, ",
			BaseDBColumns.ACTION_PERIOD,      " INTEGER, ",
			BaseDBColumns.ACTION_MSG,         " TEXT, ",
			BaseDBColumns.ACTION_PAGE,        " TEXT, ",
			BaseDBColumns.ACTION_PAGETYPE,    " TEXT, ",
			BaseDBColumns.ACTION_PRIORITY,    " INTEGER, ",
			BaseDBColumns.ACTION_REPLACE_TXT, " TEXT, ",
			BaseDBColumns.ACTION_DATE,        " TEXT, ",
			BaseDBColumns.ACTION_EXPIRY_DATE, " TEXT, ",
			BaseDBColumns.ACTION_TIMESTAMP,   " INTEGER, ",
			BaseDBColumns.ACTION_HASHCODE,    " TEXT ",
			");");
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only logs: on a version change both tables keep the schema they were created with.
		Log.d(TAG, "upgrade database from version " + oldVersion + " to " + newVersion);
	}

	String cat(String... ss) {

		// The capacity guesses eight characters per piece, and the builder grows past it; the 26
		// pieces of InfoTable start it at 208.
		StringBuilder sb = new StringBuilder(ss.length << 3);
		for (String s : ss) {
			sb.append(s);
		}
		return sb.toString();
	}
}
