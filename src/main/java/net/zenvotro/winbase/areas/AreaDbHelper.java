/*
 * Wraps a SQLite database (default "winarea.db", version 2) holding the province and city tables.
 * Each constructor opens the database at once. The data methods are synchronized on the helper and
 * pass through to SQLiteDatabase on a fixed table, and every insert replaces on conflict. The bulk
 * adds run inside a single transaction, and the SOURCE column lets rows from several area files
 * share the tables.
 */
package net.zenvotro.winbase.areas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * Database access for the province and city tables.
 */
public class AreaDbHelper {

	private static final String TAG = AreaDbHelper.class.getSimpleName();
	private MyDBOpenHelper mDBOpenHelper;
	private SQLiteDatabase mSQLiteDB;
	/**
	 * Default file name, replaced only when the second constructor gets a non-empty name.
	 */
	private String mDBName = "winarea.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version.
	 */
	public static final int DB_VERSION = 2;
	private final Context mContext;

	public AreaDbHelper(Context context) {
		mContext = context;
		open();
	}

	public AreaDbHelper(Context context, String dbName) {
		mContext = context;
		if (!TextUtils.isEmpty(dbName)) {
			mDBName = dbName;
		}
		open();
	}

	private AreaDbHelper open() {
		mDBOpenHelper = new MyDBOpenHelper(mContext, mDBName, null, DB_VERSION);
		// getWritableDatabase creates or migrates the file through MyDBOpenHelper, so onCreate or
		// onUpgrade may run inside the constructor.
		mSQLiteDB = mDBOpenHelper.getWritableDatabase();
		return this;
	}

	void close() {
		mDBOpenHelper.close();
	}

	/**
	 * successCount counts the entries handed to insert. If an exception occurs,
	 * setTransactionSuccessful is never reached, so endTransaction rolls back every insert and the
	 * count is reset to 0. For example, 34 entries with no exception return 34.
	 */
	synchronized int addProvinces(List<ContentValues> provinces) {
		int successCount = 0;
		mSQLiteDB.beginTransaction();
		try {
			for (ContentValues cv : provinces) {
				successCount++;
				mSQLiteDB.insertWithOnConflict(AreaColumns.PROVINCE_TABLE_NAME, "", cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			mSQLiteDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "failed insert province", e);
			successCount = 0;
		} finally {
			mSQLiteDB.endTransaction();
		}
		return successCount;
	}

	/**
	 * Same transaction and count rules as addProvinces, applied to the city table.
	 */
	synchronized int addCities(List<ContentValues> cities) {
		int successCount = 0;
		mSQLiteDB.beginTransaction();
		try {
			for (ContentValues cv : cities) {
				successCount++;
				mSQLiteDB.insertWithOnConflict(AreaColumns.CITY_TABLE_NAME, "", cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			mSQLiteDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "failed insert cities", e);
			successCount = 0;
		} finally {
			mSQLiteDB.endTransaction();
		}
		return successCount;
	}

	synchronized long addProvince(ContentValues values) {
		return mSQLiteDB.insertWithOnConflict(AreaColumns.PROVINCE_TABLE_NAME, "",
				values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	synchronized Cursor getProvince(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy) {

		return mSQLiteDB.query(AreaColumns.PROVINCE_TABLE_NAME, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	synchronized int updateProvince(ContentValues values, String whereClause, String[] whereArgs) {

		return mSQLiteDB.update(AreaColumns.PROVINCE_TABLE_NAME, values, whereClause, whereArgs);
	}

	synchronized int deleteProvince(String whereClause, String[] whereArgs) {

		return mSQLiteDB.delete(AreaColumns.PROVINCE_TABLE_NAME, whereClause, whereArgs);
	}

	synchronized long addCity(ContentValues values) {
		return mSQLiteDB.insertWithOnConflict(AreaColumns.CITY_TABLE_NAME, "", values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	synchronized Cursor getCity(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy) {

		return mSQLiteDB.query(AreaColumns.CITY_TABLE_NAME, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	synchronized int updateCity(ContentValues values, String whereClause, String[] whereArgs) {

		return mSQLiteDB.update(AreaColumns.CITY_TABLE_NAME, values, whereClause, whereArgs);
	}

	synchronized int deleteCity(String whereClause, String[] whereArgs) {

		return mSQLiteDB.delete(AreaColumns.CITY_TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * Public transaction controls let a caller group several calls into one transaction.
	 */
	public void beginTransaction() {
		mSQLiteDB.beginTransaction();
	}

	public void endTransaction() {
		// Calling endTransaction with no open transaction does nothing, because of this check.
		if (mSQLiteDB.inTransaction()) {
			mSQLiteDB.endTransaction();
		}
	}

	public void setTransactionSuccessful() {
		mSQLiteDB.setTransactionSuccessful();
	}

	/**
	 * Deletes rows from both tables whose source equals the argument. For example,
	 * "/afiles/province_city.txt" clears only the rows loaded from that file.
	 */
	public synchronized void cleanDatabase(String source) {
		String whereClause = AreaColumns.SOURCE + "=?";
		String[] whereArgs = new String[]{source};
		mSQLiteDB.delete(AreaColumns.PROVINCE_TABLE_NAME, whereClause, whereArgs);
		mSQLiteDB.delete(AreaColumns.CITY_TABLE_NAME, whereClause, whereArgs);
	}

	private class MyDBOpenHelper extends SQLiteOpenHelper {

		public MyDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Both tables have an autoincrement _id. code is INTEGER, and the city table's province
		 * column is an INTEGER holding the province code.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			// One for province
			String CREATE_TABLE = cat("CREATE TABLE ",
					AreaColumns.PROVINCE_TABLE_NAME, " (", AreaColumns._ID,
					" INTEGER PRIMARY KEY AUTOINCREMENT, ", AreaColumns.CODE,//pcode
					" INTEGER, ", AreaColumns.NAME, // pname
					" TEXT, ", AreaColumns.PINYIN, // pinyin
					" TEXT, ", AreaColumns.SOURCE,
					" TEXT ", ");");
			db.execSQL(CREATE_TABLE);

			// One for cities
			CREATE_TABLE = cat("CREATE TABLE ", AreaColumns.CITY_TABLE_NAME,
					" (",
					AreaColumns._ID,
					" INTEGER PRIMARY KEY AUTOINCREMENT, ",
					AreaColumns.CODE,
					" INTEGER, ",
					AreaColumns.NAME,
					" TEXT, ",
					AreaColumns.PROVINCE, // pid
					" INTEGER, ",
					AreaColumns.PINYIN,
					" TEXT, ",
					AreaColumns.SOURCE,
					" TEXT ",
					");");

			db.execSQL(CREATE_TABLE);
		}


		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Overriding this keeps SQLiteOpenHelper's default downgrade handling, which throws,
			// from running; a downgrade is only logged.
			Log.d(TAG, String.format("downgrade database from version %d to %d", oldVersion, newVersion));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "onUpgrade: " + oldVersion + " >> " + newVersion);
			// Only version 1 is migrated. Its rows have no source value, so both tables are
			// emptied after the column is added.
			if (1 == oldVersion) {
				upgradeToVersion2(db);
			}
		}

		private void upgradeToVersion2(SQLiteDatabase db) {
			db.execSQL("ALTER TABLE ProvinceTable ADD source TEXT;");
			db.execSQL("ALTER TABLE CitiesTable ADD source TEXT;");
			db.delete(AreaColumns.PROVINCE_TABLE_NAME, null, null);
			db.delete(AreaColumns.CITY_TABLE_NAME, null, null);
		}

		/**
		 * Joins the pieces in order; the builder starts with room for 8 characters per piece.
		 */
		String cat(String ... ins) {
			StringBuilder outs = new StringBuilder(ins.length << 3);

			for (String in : ins) {
				outs.append(in);
			}
			return outs.toString();
		}
	}
}
