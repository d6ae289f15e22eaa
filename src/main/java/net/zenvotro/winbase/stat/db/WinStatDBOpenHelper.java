/*
 * Creates and migrates the SQLite database stat_db, which holds the statistics, error and crash
 * tables. A fresh install gets the full current schema from onCreate, which joins column names
 * from WinStatDBColumns with SQL type fragments through cat. An existing database is moved forward
 * by onUpgrade, which runs one step per version in order; each step raises oldVersion so the next
 * check fires. The step into version 8 drops all three tables and rebuilds them through onCreate.
 * Downgrades are only logged.
 */
package net.zenvotro.winbase.stat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import net.zenvotro.winbase.log.LOG;

/**
 * The database helper class for the statistics tables.
 */
public class WinStatDBOpenHelper extends SQLiteOpenHelper {
	private final static String TAG = "WinStatDBOpenHelper";
    private final static String WINSTAT_DB_NAME = "stat_db";

	/**
	 * dbVer goes straight to SQLiteOpenHelper. The operator passes 9, which is also the target of
	 * onUpgrade's last step, so raising it needs a new step.
	 */
	public WinStatDBOpenHelper(Context context, int dbVer) {
		super(context, WINSTAT_DB_NAME, null, dbVer);
	}

	public String getDBName() {
		return WINSTAT_DB_NAME;
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// This call passes 22 pieces, so cat presizes its builder to 22 << 3 = 176 chars.
    	// AUTOINCREMENT stops _id values of deleted rows from being handed out again.
    	String sql_create_table = cat("CREATE TABLE ",
    			WinStatDBColumns.TABLE_NAME_STAT_INFO,
    			" (",
    			BaseColumns._ID,
    			" INTEGER PRIMARY KEY AUTOINCREMENT, ",
    			WinStatDBColumns.STAT_OBJ_STRING_ID,
    			" TEXT, ",
    			WinStatDBColumns.STAT_OBJ_TC,
    			" TEXT, ",
    			WinStatDBColumns.STAT_OBJ_PTC,
    			" TEXT, ",
    			WinStatDBColumns.STAT_OBJ_DESP,
    			" TEXT, ",
    			WinStatDBColumns.STAT_EVENT_TYPE,
    			" INTEGER, ",
    			WinStatDBColumns.STAT_EVENT_START_TIME,
    			" INTEGER, ",
    			WinStatDBColumns.STAT_EVENT_END_TIME,
    			" TEXT, ",
                WinStatDBColumns.STATE_OBJ_EXTRAS,
    			" TEXT ",
    			");");

    	db.execSQL(sql_create_table);

        sql_create_table = cat("CREATE TABLE ",
                WinStatDBColumns.TABLE_NAME_ERR_INFO,
                " (",
                BaseColumns._ID,
                " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                WinStatDBColumns.ERR_OBJ_ID,
                " INTEGER, ",
                WinStatDBColumns.ERR_EVENT_TYPE,
                " INTEGER, ",
                WinStatDBColumns.ERR_EVENT_TIME,
                " INTEGER, ",
                WinStatDBColumns.ERR_OS_VER,
                " TEXT, ",
                WinStatDBColumns.ERR_APP_VER,
                " TEXT, ",
                WinStatDBColumns.ERR_CLON,
                " FLOAT, ",
                WinStatDBColumns.ERR_CLAT,
                " FLOAT, ",
                WinStatDBColumns.ERR_GPS_ENABLED,
                " INTEGER, ",
                WinStatDBColumns.ERR_CELL_ID,
                " INTEGER, ",
                WinStatDBColumns.ERR_USER_ACCOUNT,
                " TEXT, ",
                WinStatDBColumns.ERR_USER_PWD,
                " TEXT, ",
                WinStatDBColumns.ERR_NETWORK_TYPE,
                " TEXT, ",
                WinStatDBColumns.ERR_INET_CONNECTED,
                " INTEGER, ",
                WinStatDBColumns.ERR_WIFI_ENABLED,
                " INTEGER, ",
                WinStatDBColumns.ERR_SYS_FREE_MEM,
                " INTEGER, ",
                WinStatDBColumns.ERR_SYS_FREE_SPS,
                " INTEGER, ",
                WinStatDBColumns.ERR_SD_ENABLED,
                " INTEGER, ",
                WinStatDBColumns.ERR_SD_FREE_SPS,
                " INTEGER, ",
                WinStatDBColumns.ERR_SD_TOTAL_SPS,
                " INTEGER, ",
                WinStatDBColumns.ERR_DETAIL_INFO,
                " TEXT, ",
                WinStatDBColumns.ERR_LOG_PATH,
                " TEXT ",
                ");");

    	db.execSQL(sql_create_table);

        // The time column is named through ERR_EVENT_TIME, the same string as CRASH_EVENT_TIME, so
        // the crash table gets stat_event_start_time.
        sql_create_table = cat("CREATE TABLE ",
                WinStatDBColumns.TABLE_NAME_CRASH_INFO,
                " (",
                BaseColumns._ID,
                " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                WinStatDBColumns.CRASH_OBJ_ID,
                " INTEGER, ",
                WinStatDBColumns.CRASH_EVENT_TYPE,
                " INTEGER, ",
                WinStatDBColumns.ERR_EVENT_TIME,
                " INTEGER, ",
                WinStatDBColumns.CRASH_OS_VER,
                " TEXT, ",
                WinStatDBColumns.CRASH_APP_VER,
                " TEXT, ",
                WinStatDBColumns.CRASH_USER_ID,
                " TEXT, ",
                WinStatDBColumns.CRASH_USER_NAME,
                " TEXT, ",
                WinStatDBColumns.CRASH_PROJECT,
                " TEXT, ",
                WinStatDBColumns.CRASH_LOG_PATH,
                " TEXT ",
                ");");

    	db.execSQL(sql_create_table);
    }

    /**
     * Joins the pieces in order. The guess of 8 chars per piece only sizes the first buffer, and
     * StringBuilder grows when the SQL is longer.
     */
    String cat(String...strs) {
    	StringBuilder sb = new StringBuilder(strs.length << 3);
    	for (String str : strs)
    		sb.append(str);
    	return sb.toString();
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. This override only logs, so opening with a
     * lower version succeeds and the tables are left untouched.
     */
    @Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade database from version " + oldVersion + " to " + newVersion);
	}

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LOG.D(TAG, "onUpgrade: oldVersion: " + oldVersion + " >> newVersion: " + newVersion);
		// Each block checks oldVersion and then advances it, so a database at version 3 passes
		// through every later block in one call: 3→4→5→6→7, then the rebuild.
		if(oldVersion == 3) {
			upgradeTo4Version(db);

			oldVersion = 4;
		}

		if(oldVersion == 4) {
			upgradeTo5Version(db);

			oldVersion = 5;
		}

		if(oldVersion == 5) {
			upgradeTo6Version(db);

			oldVersion = 6;
		}

		if(oldVersion == 6) {
			upgradeTo7Version(db);

			oldVersion = 7;
		}

		// The rebuild replaces all tables with the current onCreate schema, which already has the
		// extras column. So oldVersion jumps to 9 and the version 8 step is skipped, since its
		// ALTER TABLE ADD on the new table would fail on a duplicate column.
		if(oldVersion == 7) {
			upgradeTo8Version(db);

			oldVersion = 9;
		}

        if(oldVersion == 8) {
            upgradeTo9Version(db);
        }
    }

	private void upgradeTo4Version(SQLiteDatabase db) {

		// ADD COLUMN gives every existing row NULL in the new column.
		db.execSQL("ALTER TABLE " + WinStatDBColumns.TABLE_NAME_ERR_INFO + " ADD " + WinStatDBColumns.ERR_DETAIL_INFO + " TEXT;");
	}

	private void upgradeTo5Version(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE " + WinStatDBColumns.TABLE_NAME_STAT_INFO + " ADD " + WinStatDBColumns.STAT_OBJ_STRING_ID + " TEXT;");
	}

	private void upgradeTo6Version(SQLiteDatabase db) {

		// Three statements, because SQLite's ALTER TABLE adds only one column per statement.
		db.execSQL("ALTER TABLE " + WinStatDBColumns.TABLE_NAME_CRASH_INFO + " ADD " + WinStatDBColumns.CRASH_USER_ID + " TEXT;");
		db.execSQL("ALTER TABLE " + WinStatDBColumns.TABLE_NAME_CRASH_INFO + " ADD " + WinStatDBColumns.CRASH_USER_NAME + " TEXT;");
		db.execSQL("ALTER TABLE " + WinStatDBColumns.TABLE_NAME_CRASH_INFO + " ADD " + WinStatDBColumns.CRASH_PROJECT + " TEXT;");
	}

	private void upgradeTo7Version(SQLiteDatabase db) {

		db.execSQL("ALTER TABLE " + WinStatDBColumns.TABLE_NAME_STAT_INFO + " ADD " + WinStatDBColumns.STAT_OBJ_TC + " TEXT;");
		db.execSQL("ALTER TABLE " + WinStatDBColumns.TABLE_NAME_STAT_INFO + " ADD " + WinStatDBColumns.STAT_OBJ_PTC + " TEXT;");
	}

	/**
	 * Every stored stat, error and crash row is lost here, and the tables come back empty.
	 */
	private void upgradeTo8Version(SQLiteDatabase db) {

		try {

			db.execSQL("DROP TABLE IF EXISTS " + WinStatDBColumns.TABLE_NAME_CRASH_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + WinStatDBColumns.TABLE_NAME_ERR_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + WinStatDBColumns.TABLE_NAME_STAT_INFO);

			onCreate(db);

		} catch (Exception e) {

			// The failure is logged and not rethrown, so onUpgrade returns normally and the helper
			// still records the new version.
			Log.e(TAG, "deal with the navi table error", e);
		}

	}

    private void upgradeTo9Version(SQLiteDatabase db) {

        db.execSQL("ALTER TABLE " + WinStatDBColumns.TABLE_NAME_STAT_INFO + " ADD " + WinStatDBColumns.STATE_OBJ_EXTRAS + " TEXT;");
    }

}
