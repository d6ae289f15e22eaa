/*
 * Gives one shared entry point to navi.db. getInstance creates a single NaviDBOperator on the
 * first call, which opens a writable database at schema version 3 and keeps it open. saveNavi
 * parses navigation JSON through NaviModel and stores it as a row keyed by url. readNavi rebuilds
 * a NaviModel from such a row, and the other methods update the message column or list urls.
 */
package net.zenvotro.winbase.parser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zenvotro.winbase.parser.model.NaviModel;

import org.json.JSONObject;

public class NaviDBOperator {

	private static final String TAG = NaviDBOperator.class.getSimpleName();

	private static final int DB_VERSION = 3;

	/** Open DB instance */
	private SQLiteDatabase mDB = null;
	private NaviDBOpenHelper mDBOpenHelper;

	private static NaviDBOperator sNaviDBOperator;

	/**
	 * Synchronized so concurrent first calls create only one instance. Only the first caller's
	 * context is used; later contexts are ignored.
	 */
	public static synchronized NaviDBOperator getInstance(final Context ctx) {

		if (null == sNaviDBOperator) {
			sNaviDBOperator = new NaviDBOperator(ctx);
		}
		return sNaviDBOperator;
	}

	/**
	 * Get database instance, SQLiteDatabase
	 * 
	 * @param context
	 */
	private NaviDBOperator(final Context context) {

		mDBOpenHelper = new NaviDBOpenHelper(context, DB_VERSION);
		// Opening here runs onCreate or onUpgrade on first use, so schema errors surface from
		// getInstance.
		mDB = mDBOpenHelper.getWritableDatabase();
	}

	/**
	 * Replaces the message column of every row whose url equals formerUrl. If no row matches,
	 * nothing changes.
	 */
	public void saveWsUrl(String formerUrl, String latestWsUrl) {

		ContentValues values = new ContentValues();
		values.put(NaviDBColumns.MESSAGE, latestWsUrl);

		String selection = NaviDBColumns.URL + "=?";
		String[] selectionArgs = new String[] {formerUrl};

		mDB.update(NaviDBColumns.TABLE_NAME_NAVI, values, selection, selectionArgs);
	}

    public List<String> getAllNaviAddrs() {

        // The immutable empty list is returned when the query gives no cursor or no rows.
        // Otherwise the result is a new ArrayList of urls in cursor order.
        List<String> addrs = Collections.emptyList();
        Cursor cursor = mDB.query(NaviDBColumns.TABLE_NAME_NAVI,
                                  NaviDBColumns.NAVI_TABLE_ALL_COLUMNS,
                                  null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                addrs = new ArrayList<String>();
                for (cursor.moveToFirst(); (! cursor.isAfterLast()); cursor.moveToNext()) {
                    addrs.add(cursor.getString(cursor.getColumnIndex(NaviDBColumns.URL)));
                }
            }
            cursor.close();
        }
        return addrs;
    }

	/**
	 * Upserts by url: readNavi decides between update and insert. Any exception, including one
	 * from NaviModel.instance, is logged and nothing is written.
	 */
	public void saveNavi(String url, String info) {

		try {

			NaviModel model = new NaviModel();
			model.instance(info);

			ContentValues values = new ContentValues();

			values.put(NaviDBColumns.URL, url);
			values.put(NaviDBColumns.PLATFORM, model.mPlatform);
			values.put(NaviDBColumns.VERSION, model.mVer);
			values.put(NaviDBColumns.LOGIN, model.mLogin);
			values.put(NaviDBColumns.MESSAGE, model.mMessage);
			values.put(NaviDBColumns.QUERY, model.mQuery);
			values.put(NaviDBColumns.UPLOAD, model.mUpload);
			values.put(NaviDBColumns.LONG_TIME_OUT, model.mLongTimeout);
			values.put(NaviDBColumns.SHORT_TIME_OUT, model.mShortTimeout);
			values.put(NaviDBColumns.ENCODE, model.mEncode);
			values.put(NaviDBColumns.SALT, model.mSalt);
			values.put(NaviDBColumns.SYNC, model.mSync);
			values.put(NaviDBColumns.SMSR, model.mSmsr);
			values.put(NaviDBColumns.LOGINTYPE, model.mLoginType);
			values.put(NaviDBColumns.SUBURLS, model.mSubUrls);
			values.put(NaviDBColumns.DISTFAC, model.mDistFac);
			values.put(NaviDBColumns.DVER, Long.valueOf(model.mDver));
			values.put(NaviDBColumns.NSMSR, model.mNsmsr);

			NaviModel oldNavi = readNavi(url);
			if (null != oldNavi) {
				String selection = NaviDBColumns.URL + "=?";
				String[] selectionArgs = new String[] {url};

				mDB.update(NaviDBColumns.TABLE_NAME_NAVI, values, selection, selectionArgs);
			} else {
				mDB.insertWithOnConflict(NaviDBColumns.TABLE_NAME_NAVI, null,
					values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
		catch (Exception e) {
			Log.d(TAG, "failed to set the model", e);
		}
	}

	/**
	 * A null url means no selection, so the first row of the whole table is read. When several
	 * rows match, only the first is used.
	 */
	public NaviModel readNavi(String url) {

		NaviModel model = null;

		String selection = null;
		String[] selectionArgs = null;
		if (null != url) {
			selection = NaviDBColumns.URL + "=?";
			selectionArgs = new String[] {url};
		}

		Cursor cursor = mDB.query(
			NaviDBColumns.TABLE_NAME_NAVI,
			NaviDBColumns.NAVI_TABLE_ALL_COLUMNS,
			selection, selectionArgs, null, null, null);

		if (cursor != null) {

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				try {

					JSONObject json = new JSONObject();
					// Every column is read as a string, including the integer ones such as _id and
					// sync. NaviModel.instance therefore receives JSON keyed by column names.
					for (String key : NaviDBColumns.NAVI_TABLE_ALL_COLUMNS) {
						json.put(
							key,
							cursor.getString(cursor.getColumnIndex(key))
							);
					}

					model = new NaviModel();
					model.instance(json.toString());
				}
				catch (Exception e) {

					Log.e(TAG, "failed to read the navi", e);
				}
			}

			cursor.close();
		}

		return model;
	}
}
