/*
 * Process-wide singleton that keeps one writable database open and reads, writes and deletes
 * account rows keyed by URL. saveAccount first calls getAccount for the URL, so saving again for
 * the same URL updates the existing row instead of inserting. getAccount returns only the first
 * matching row.
 */
package net.zenvotro.winbase.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zenvotro.winbase.account.WinAccount;

public class AccountDBOperator {

	static private AccountDBOperator sAccountDBOperator = null;

	private SQLiteDatabase mDB = null;
	private AccountDBOpenHelper mAccountDBOpenHelper = null;

	/**
	 * getWritableDatabase runs the helper's onCreate on first use, so the table exists before any
	 * query.
	 */
	private AccountDBOperator(Context c) {
		mAccountDBOpenHelper = new AccountDBOpenHelper(c, AccountDBOpenHelper.DB_VERSION);
		mDB = mAccountDBOpenHelper.getWritableDatabase();
	}

	public synchronized static AccountDBOperator getInstance(Context c) {
		if (sAccountDBOperator == null) {
			sAccountDBOperator = new AccountDBOperator(c);
		}

		return sAccountDBOperator;
	}

	/**
	 * Returns the count of updated rows when a row for the URL exists, otherwise the new row id,
	 * or -1 if the insert fails.
	 */
	public long saveAccount(String url, String name, String token, long expiresTime) {
		long l = -1;

		ContentValues cv = new ContentValues();
		cv.put(AccoutDBColumns.URL, url);
		cv.put(AccoutDBColumns.NAME, name);
		cv.put(AccoutDBColumns.TOKEN, token);
		cv.put(AccoutDBColumns.EXPIRES, expiresTime);

		if(getAccount(url) != null){
			String where = AccoutDBColumns.URL+"=?";
			String[] selectionArgs = new String[]{url};
			l = mDB.update(AccoutDBColumns.TABLE_NAME_ACCOUNT, cv, where, selectionArgs);
		} else {
			l = mDB.insert(AccoutDBColumns.TABLE_NAME_ACCOUNT, null, cv);
		}
		return l;
	}

	public void delAccount(String url, String name) {
		// Both URL and name must match, so a row stored under a different name for the same URL is
		// kept.
		String where = AccoutDBColumns.URL+"=?"+" AND "+AccoutDBColumns.NAME+"=?";
		String[] whereArgs = new String[]{url,name};
		mDB.delete(AccoutDBColumns.TABLE_NAME_ACCOUNT, where, whereArgs);
	}
	
	public WinAccount getAccount(String url){
		String selection = null;
		String[] selectionArgs = null;
		WinAccount act = null;
		
		// With a null URL the query has no filter, and the first row of the whole table is
		// returned.
		if(url != null){
			selection = AccoutDBColumns.URL + "=?";
			selectionArgs = new String[]{url};
		}
		Cursor c = mDB.query(AccoutDBColumns.TABLE_NAME_ACCOUNT, AccoutDBColumns.ACCOUNT_TABLE_ALL_COLUMNS, selection, selectionArgs, null, null, null);
		// Returns null when nothing matches; the cursor is closed on both paths.
		if(c != null){
			if(c.getCount() >0){
				act = new WinAccount();
				c.moveToFirst();
				act.mName = c.getString(c.getColumnIndex(AccoutDBColumns.NAME));
				act.mToken = c.getString(c.getColumnIndex(AccoutDBColumns.TOKEN));
				act.mExpires = c.getLong(c.getColumnIndex(AccoutDBColumns.EXPIRES));
			}
			c.close();
		}
		return act;
	}
}
