/*
 * Stores statistics, error and crash events in the stat_db tables, and reads or deletes them
 * again. It works through one process-wide instance that opens a writable database in its
 * constructor and keeps it. Each add method maps an event's getters onto ContentValues keyed by
 * WinStatDBColumns names and reports whether insert returned a row id. Readers return raw Cursors
 * filtered by event type, optionally capped by a LIMIT. The delete methods remove rows whose start
 * time matches any event in a given list. The error and crash tables are reached through
 * STAT_EVENT_START_TIME and STAT_OBJ_STRING_ID, which share strings with those tables' columns.
 */
package net.zenvotro.winbase.stat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.stat.event.WinStatBaseEvent;
import net.zenvotro.winbase.stat.event.WinStatCrashEvent;
import net.zenvotro.winbase.stat.event.WinStatErrorEvent;
import net.zenvotro.winbase.stat.event.WinStatEvent;

public class WinStatDBOperator {
	public final static String TAG = "WinStatDBOperator";
	/**
	 * Passed to the helper as the schema version; it equals the target of the last onUpgrade step.
	 */
	public static final int DB_VERSION = 9;

	private SQLiteDatabase mDB = null;
	WinStatDBOpenHelper mDBOpenHelper = null;

	/**
	 * getWritableDatabase creates the tables or runs the upgrade steps on the first open, so the
	 * first getInstance call may do schema work.
	 */
	private WinStatDBOperator(Context context) {
		mDBOpenHelper = new WinStatDBOpenHelper(context, DB_VERSION);
		mDB = mDBOpenHelper.getWritableDatabase();
	}

	private static WinStatDBOperator sDbOperator = null;
	/**
	 * Synchronized so two threads cannot each build an instance. Only the context from the first
	 * call reaches the helper; contexts from later calls are ignored.
	 */
	public synchronized static WinStatDBOperator getInstance(Context context) {
		if (sDbOperator == null) {
			sDbOperator = new WinStatDBOperator(context);
		}
		return sDbOperator;
	}

	/**
	 * Extras, tc and ptc are put only when non-null, so when absent those columns stay NULL.
	 * Returns true only for a row id of 0 or more, because SQLiteDatabase.insert returns -1 on
	 * error.
	 */
	private boolean addStatEventWithoutCheck(WinStatEvent event) {
		ContentValues  cv = new ContentValues();

        cv.put(WinStatDBColumns.STAT_OBJ_STRING_ID, event.getObjId());
		cv.put(WinStatDBColumns.STAT_EVENT_TYPE, event.getEventType());
		cv.put(WinStatDBColumns.STAT_EVENT_START_TIME, event.getEventStartTime());
		cv.put(WinStatDBColumns.STAT_EVENT_END_TIME, event.getEventEndTime());
		cv.put(WinStatDBColumns.STAT_OBJ_DESP, event.getDescription());

        if (event.getExtras() != null) {
            cv.put(WinStatDBColumns.STATE_OBJ_EXTRAS, event.getExtras());
        }

		if (event.getTc() != null) {

			cv.put(WinStatDBColumns.STAT_OBJ_TC, event.getTc());

		}

		if (event.getPtc() != null) {

			cv.put(WinStatDBColumns.STAT_OBJ_PTC, event.getPtc());

		}

		long id = mDB.insert(WinStatDBColumns.TABLE_NAME_STAT_INFO, null, cv);
		LOG.D(TAG, "insert new stat event at row: " + id);

		return id >= 0;
	}

	public boolean addStatEvent(WinStatEvent event) {
		return addStatEventWithoutCheck(event);
	}

	/**
	 * Matches rows of the view, click and download types only. The caller owns the returned Cursor
	 * and must close it.
	 */
	public Cursor getAllStatEvents() {
		String selection = WinStatDBColumns.STAT_EVENT_TYPE + "=? OR "
				+ WinStatDBColumns.STAT_EVENT_TYPE + "=? OR "
				+ WinStatDBColumns.STAT_EVENT_TYPE + "=?";

		return mDB.query(
				WinStatDBColumns.TABLE_NAME_STAT_INFO,
				WinStatDBColumns.STAT_TABLE_ALL_COLUMNS,
				selection,
				new String[] {
						String.valueOf(WinStatBaseEvent.EVENT_TYPE_VIEW),
						String.valueOf(WinStatBaseEvent.EVENT_TYPE_CLICK),
						String.valueOf(WinStatBaseEvent.EVENT_TYPE_DOWNLOAD) },
				null, null, null, null);
	}

	/**
	 * maxCount becomes the LIMIT clause; for example, 50 gives LIMIT 50. There is no ORDER BY, so
	 * SQLite decides which rows fill the limit.
	 */
	public Cursor getStatEvents(int maxCount) {
		String selection = WinStatDBColumns.STAT_EVENT_TYPE + "=? OR "
				+ WinStatDBColumns.STAT_EVENT_TYPE + "=? OR "
				+ WinStatDBColumns.STAT_EVENT_TYPE + "=?";

		return mDB.query(
				WinStatDBColumns.TABLE_NAME_STAT_INFO,
				WinStatDBColumns.STAT_TABLE_ALL_COLUMNS,
				selection,
				new String[] {
						String.valueOf(WinStatBaseEvent.EVENT_TYPE_VIEW),
						String.valueOf(WinStatBaseEvent.EVENT_TYPE_CLICK),
						String.valueOf(WinStatBaseEvent.EVENT_TYPE_DOWNLOAD) },
				null, null, null, String.valueOf(maxCount));
	}

	/**
	 * Deletes only rows of the three types the readers return, so rows of any other type stay.
	 */
	public void deleteAllStatEvents() {
		String selection = WinStatDBColumns.STAT_EVENT_TYPE + "=? OR "
				+ WinStatDBColumns.STAT_EVENT_TYPE + "=? OR "
				+ WinStatDBColumns.STAT_EVENT_TYPE + "=?";

		mDB.delete(WinStatDBColumns.TABLE_NAME_STAT_INFO,
				selection,
				new String[] {
						String.valueOf(WinStatBaseEvent.EVENT_TYPE_VIEW),
						String.valueOf(WinStatBaseEvent.EVENT_TYPE_CLICK),
						String.valueOf(WinStatBaseEvent.EVENT_TYPE_DOWNLOAD)});
	}

	/**
	 * Builds one OR term per event. For start times 100 and 200 the clause is
	 * stat_event_start_time=? OR stat_event_start_time=?, with args "100" and "200". Any stored
	 * row with a matching time is removed, even one written for a different event.
	 */
	public void deleteStatEvents(ArrayList<WinStatBaseEvent> eventlist) {

		// an empty where clause would delete every row
		if (eventlist != null && !eventlist.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			String[] args = new String[eventlist.size()];
			for (int i = 0; i < eventlist.size(); ++i) {
				sb.append(WinStatDBColumns.STAT_EVENT_START_TIME + "=?");
				if (i < eventlist.size() - 1) {
					sb.append(" OR ");
				}

				args[i] = String.valueOf(eventlist.get(i).getEventStartTime());
			}

			int deleteRows = mDB.delete(WinStatDBColumns.TABLE_NAME_STAT_INFO,
					sb.toString(), args);
			LOG.D(TAG, "deleted row is:" + deleteRows);
		}
	}

	public Cursor getAllErrorEvents() {
		String selection = WinStatDBColumns.ERR_EVENT_TYPE + "=?";
		return mDB.query(
				WinStatDBColumns.TABLE_NAME_ERR_INFO,
				WinStatDBColumns.ERR_TABLE_ALL_COLUMNS,
				selection,
				new String[] { String.valueOf(WinStatBaseEvent.EVENT_TYPE_ERROR) },
				null, null, null, null);
	}

	public Cursor getErrorEvents(int maxCount) {
		String selection = WinStatDBColumns.ERR_EVENT_TYPE + "=?";
		return mDB.query(
				WinStatDBColumns.TABLE_NAME_ERR_INFO,
				WinStatDBColumns.ERR_TABLE_ALL_COLUMNS,
				selection,
				new String[] { String.valueOf(WinStatBaseEvent.EVENT_TYPE_ERROR) },
				null, null, null, String.valueOf(maxCount));
	}

	/**
	 * Only EVENT_TYPE_ERROR events are stored; any other type returns false without touching the
	 * database.
	 */
	public boolean addErrorEvent(WinStatErrorEvent event) {
		boolean result = false;

		if (event.getEventType() == WinStatBaseEvent.EVENT_TYPE_ERROR) {
			ContentValues cv = new ContentValues();

            // STAT_OBJ_STRING_ID equals ERR_OBJ_ID, so this fills the error table's object id
            // column.
            cv.put(WinStatDBColumns.STAT_OBJ_STRING_ID, event.getObjId());
			cv.put(WinStatDBColumns.ERR_EVENT_TYPE, event.getEventType());
			cv.put(WinStatDBColumns.ERR_EVENT_TIME, event.getEventStartTime());

			cv.put(WinStatDBColumns.ERR_CELL_ID, event.getCellID());
			cv.put(WinStatDBColumns.ERR_CLAT, event.getCurrentLat());
			cv.put(WinStatDBColumns.ERR_CLON, event.getCurrentLon());
			cv.put(WinStatDBColumns.ERR_GPS_ENABLED, event.getGPSEnabled());
			cv.put(WinStatDBColumns.ERR_INET_CONNECTED, event.getInternetConnected());
			cv.put(WinStatDBColumns.ERR_NETWORK_TYPE, event.getNetWorkType());
			cv.put(WinStatDBColumns.ERR_SD_ENABLED, event.getExternalStorageState());
			cv.put(WinStatDBColumns.ERR_SD_FREE_SPS, event.getSdcardFreeSpace());
			cv.put(WinStatDBColumns.ERR_SD_TOTAL_SPS, event.getSdcardTotoalSpace());
			cv.put(WinStatDBColumns.ERR_SYS_FREE_MEM, event.getSystemFreeMemory());
			cv.put(WinStatDBColumns.ERR_SYS_FREE_SPS, event.getSystemFreeSpace());
			cv.put(WinStatDBColumns.ERR_USER_ACCOUNT, event.getUserAccount());
			// The password column is always written as an empty string, whatever the event holds.
			cv.put(WinStatDBColumns.ERR_USER_PWD, "");
			cv.put(WinStatDBColumns.ERR_WIFI_ENABLED, event.getWifiEnabled());
			cv.put(WinStatDBColumns.ERR_APP_VER, event.getAppVersion());
			cv.put(WinStatDBColumns.ERR_OS_VER, event.getOSVersion());
			cv.put(WinStatDBColumns.ERR_DETAIL_INFO, event.getDetailInfo());

			long id = mDB.insert(WinStatDBColumns.TABLE_NAME_ERR_INFO, null, cv);
			LOG.D(TAG, "insert new error event at row: " + id);

			result = id >= 0;
		}

		return result;
	}

	/**
	 * Selects on STAT_EVENT_START_TIME, the same name as ERR_EVENT_TIME, so error rows are matched
	 * by event time. The OR clause is built as in deleteStatEvents.
	 */
	public void deleteErrorEvents(ArrayList<WinStatBaseEvent> eventlist) {

		// an empty where clause would delete every row
		if (eventlist != null && !eventlist.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			String[] args = new String[eventlist.size()];
			for (int i = 0; i < eventlist.size(); ++i) {
				sb.append(WinStatDBColumns.STAT_EVENT_START_TIME + "=?");
				if (i < eventlist.size() - 1) {
					sb.append(" OR ");
				}

				args[i] = String.valueOf(eventlist.get(i).getEventStartTime());
			}

			int deleteRows = mDB.delete(WinStatDBColumns.TABLE_NAME_ERR_INFO,
					sb.toString(), args);
			LOG.D(TAG, "deleted row is:" + deleteRows);
		}
	}

	/**
	 * Sets the log path on every error row whose event time equals eventtime. With zero matches
	 * nothing changes, and only the logged count shows it.
	 */
	public void updateErrorEventWithLogFile(long eventtime, String filepath) {
		ContentValues cv = new ContentValues();
		cv.put(WinStatDBColumns.ERR_LOG_PATH, filepath);

		String selection = WinStatDBColumns.STAT_EVENT_START_TIME + "=?";

		long updatedRows = mDB.update(WinStatDBColumns.TABLE_NAME_ERR_INFO,
				cv, selection, new String[]{String.valueOf(eventtime)});

		LOG.D(TAG, "updated " + updatedRows + " rows value for error event time: " + eventtime);
	}

	/**
	 * Unlike addErrorEvent there is no type check, so an event of any type is stored. The crash
	 * readers, though, return only EVENT_TYPE_CRASH rows.
	 */
	public boolean addCrashEvent(WinStatCrashEvent event) {
		ContentValues cv = new ContentValues();

        cv.put(WinStatDBColumns.STAT_OBJ_STRING_ID, event.getObjId());
		cv.put(WinStatDBColumns.CRASH_EVENT_TYPE, event.getEventType());
		cv.put(WinStatDBColumns.CRASH_EVENT_TIME, event.getEventStartTime());

		cv.put(WinStatDBColumns.CRASH_APP_VER, event.getAppVersion());
		cv.put(WinStatDBColumns.CRASH_OS_VER, event.getOSVersion());
		cv.put(WinStatDBColumns.CRASH_LOG_PATH, event.getCrashLogPath());
		cv.put(WinStatDBColumns.CRASH_PROJECT, event.getProject());
		cv.put(WinStatDBColumns.CRASH_USER_ID, event.getUserId());
		cv.put(WinStatDBColumns.CRASH_USER_NAME, event.getUserName());

		long id = mDB.insert(WinStatDBColumns.TABLE_NAME_CRASH_INFO, null, cv);

		LOG.D(TAG, "insert " + id + " rows value for error crash time: " + event.getEventStartTime());

		return id >= 0;
	}

	/**
	 * Matches crash rows by event time through the shared STAT_EVENT_START_TIME name, with the
	 * same OR clause as the other deletes.
	 */
	public void deleteCrashEvents(ArrayList<WinStatBaseEvent> eventlist) {

		// an empty where clause would delete every row
		if (eventlist != null && !eventlist.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			String[] args = new String[eventlist.size()];
			for (int i = 0; i < eventlist.size(); ++i) {
				sb.append(WinStatDBColumns.STAT_EVENT_START_TIME + "=?");
				if (i < eventlist.size() - 1) {
					sb.append(" OR ");
				}

				args[i] = String.valueOf(eventlist.get(i).getEventStartTime());
			}

			int deleteRows = mDB.delete(WinStatDBColumns.TABLE_NAME_CRASH_INFO,
					sb.toString(), args);
			LOG.D(TAG, "deleted row is:" + deleteRows);
		}
	}

	public Cursor getAllCrashEvents() {
		String selection = WinStatDBColumns.CRASH_EVENT_TYPE + "=?";
		return mDB.query(
				WinStatDBColumns.TABLE_NAME_CRASH_INFO,
				WinStatDBColumns.CRASH_TABLE_ALL_COLUMNS,
				selection,
				new String[] { String.valueOf(WinStatBaseEvent.EVENT_TYPE_CRASH) },
				null, null, null, null);
	}

	/**
	 * Same filter as getAllCrashEvents, with maxCount as the LIMIT and no ORDER BY.
	 */
	public Cursor getCrashEvents(int maxCount) {
		String selection = WinStatDBColumns.CRASH_EVENT_TYPE + "=?";
		return mDB.query(
				WinStatDBColumns.TABLE_NAME_CRASH_INFO,
				WinStatDBColumns.CRASH_TABLE_ALL_COLUMNS,
				selection,
				new String[] { String.valueOf(WinStatBaseEvent.EVENT_TYPE_CRASH) },
				null, null, null, String.valueOf(maxCount));
	}

}
