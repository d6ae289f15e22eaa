/*
 * Creates and migrates the SQLite file navi.db, which holds the navi table whose column names
 * NaviDBColumns defines. onCreate builds the full current schema in one statement, so a new
 * database never runs the upgrade steps. onUpgrade adds columns introduced after version 1 to
 * existing files. The schema version comes from the constructor argument.
 */
package net.zenvotro.winbase.parser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NaviDBOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = NaviDBOpenHelper.class.getSimpleName();

	private static final String NAVI_DB_NAME = "navi.db";

	public NaviDBOpenHelper(Context context, int version) {

		super(context, NAVI_DB_NAME, null, version);
	}

	/** Create all the Table of db **/
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Create Table navi
		String sql_create_table = cat(
			"CREATE TABLE ",              NaviDBColumns.TABLE_NAME_NAVI,
			" (",                         NaviDBColumns._ID,
			" INTEGER PRIMARY KEY AUTOINCREMENT, ",
			NaviDBColumns.URL,            " TEXT, ",
			NaviDBColumns.PLATFORM,       " TEXT, ",
			NaviDBColumns.VERSION,        " TEXT, ",
			NaviDBColumns.LOGIN,          " TEXT, ",
			NaviDBColumns.MESSAGE,        " TEXT, ",
			NaviDBColumns.QUERY,          " TEXT, ",
			NaviDBColumns.UPLOAD,         " TEXT, ",
			NaviDBColumns.LONG_TIME_OUT,  " TEXT, ",
			NaviDBColumns.SHORT_TIME_OUT, " TEXT, ",
			NaviDBColumns.ENCODE,         " TEXT, ",
			NaviDBColumns.SALT,           " TEXT, ",
			NaviDBColumns.SYNC,           " INTEGER, ",
			NaviDBColumns.SMSR,           " TEXT, ",
			NaviDBColumns.LOGINTYPE,      " TEXT, ",
			NaviDBColumns.SUBURLS,        " TEXT, ",
			NaviDBColumns.DISTFAC,        " INTEGER, ",
			NaviDBColumns.DVER,           " INTEGER, ",
			NaviDBColumns.NSMSR,          " TEXT ",
			");");

		db.execSQL(sql_create_table);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Downgrades are only logged and the schema is left as is. Overriding this avoids the base
		// helper's default exception on downgrade.
		Log.d(TAG, "downgrade database from version " + oldVersion + " to " + newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// case 1 has no break. A version-1 database therefore runs upgradeToVersion2 and then
		// upgradeToVersion3, adding url, then dver and nsmsr. Version 2 runs only the second step,
		// and any other old version changes nothing.
		switch (oldVersion) {
			case 1:
				// update to version 2
				upgradeToVersion2(db);
			case 2:
				// update to version 3
				upgradeToVersion3(db);
				break;
			default:
				break;
		}
	}

	private void upgradeToVersion2(SQLiteDatabase db) {

		String sql = "ALTER TABLE " + NaviDBColumns.TABLE_NAME_NAVI +
			" ADD " + NaviDBColumns.URL + " TEXT;";
		db.execSQL(sql);
	}

	private void upgradeToVersion3(SQLiteDatabase db) {

		String sql;

		sql = "ALTER TABLE " + NaviDBColumns.TABLE_NAME_NAVI +
			" ADD " + NaviDBColumns.DVER + " INTEGER;";
		db.execSQL(sql);

		sql = "ALTER TABLE " + NaviDBColumns.TABLE_NAME_NAVI +
			" ADD " + NaviDBColumns.NSMSR + " TEXT;";
		db.execSQL(sql);
	}

	String cat(String... ss) {

		// Starts with room for eight characters per argument; the builder grows as needed.
		StringBuilder sb = new StringBuilder (ss.length << 3);
		for (String s : ss) {
			sb.append (s);
		}
		return sb.toString();
    }
}
