/*
 * A process-wide singleton keeps one writable database open and stores questionnaire state per
 * file path and page index. Inserts add rows, while updates and queries find rows by that pair.
 * Nothing in the schema stops duplicate pairs, and query reads only the first match.
 */
package elvonex.net.zenvotro.wincrm.component.contentshare.courseware.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class QuestionnaireDBOperator {
	/**
	 * 数据库版本
	 */
	public static final int DB_VERSION = 1;

	// the following codes are for singleton pattern
	private static QuestionnaireDBOperator sDbOperator = null;

	// SQLite Database
	QuestionnaireDBOpenHelper mDBOpenHelper;
	private SQLiteDatabase mDB = null;

	private QuestionnaireDBOperator(Context ctx) {
		mDBOpenHelper = new QuestionnaireDBOpenHelper(ctx, DB_VERSION);
		// The database is opened once here and kept open for the singleton's lifetime.
		mDB = mDBOpenHelper.getWritableDatabase();
	}

	/**
	 * Singleton pattern to use database
	 */
	public static synchronized QuestionnaireDBOperator getInstance(Context ctx) {
		// The context is used only on the first call; later calls return the existing instance.
		if (sDbOperator == null) {
			sDbOperator = new QuestionnaireDBOperator(ctx);
		}
		return sDbOperator;
	}

	/**
	 * 插入一条记录
	 */
	public boolean insert(String filepath, int pageindex, boolean finished,
			String answers) {
		ContentValues cv = new ContentValues();
		cv.put(QuestionnaireDBColumns.FILEPATH, filepath);
		cv.put(QuestionnaireDBColumns.PAGEINDEX, pageindex);
		cv.put(QuestionnaireDBColumns.FINISHED, finished);
		cv.put(QuestionnaireDBColumns.ANSWERS, answers);
		// SQLiteDatabase.insert returns -1 on error, which is mapped to false.
		long result = mDB
				.insert(QuestionnaireDBColumns.QUESTIONNAIRE_TABLE, null, cv);
		if (result < 0) {
			return false;
		}
		return true;
	}

	/**
	 * 更新某一条记录
	 */
	public boolean update(String filepath, int pageindex, boolean finished,
			String answers) {
		ContentValues cv = new ContentValues();
		// Only the finished flag and the answers change; the file path and page index serve just
		// as the match keys.
		cv.put(QuestionnaireDBColumns.FINISHED, finished);
		cv.put(QuestionnaireDBColumns.ANSWERS, answers);
		String selection = QuestionnaireDBColumns.PAGEINDEX + "=? AND "
				+ QuestionnaireDBColumns.FILEPATH + "=?";
		String[] selectionArgs = new String[] { String.valueOf(pageindex), filepath };
		long result = mDB.update(
				QuestionnaireDBColumns.QUESTIONNAIRE_TABLE, cv, selection, selectionArgs);
		// The value is the count of matched rows, so 0 rows still returns true.
		if (result >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 查询某一条记录
	 */
	public QuestionnaireDBItem query(String filepath, int pageindex) {
		QuestionnaireDBItem dbitem = null;
		String selection = QuestionnaireDBColumns.PAGEINDEX + "=? AND "
				+ QuestionnaireDBColumns.FILEPATH + "=?";
		String[] selectionArgs = new String[] { String.valueOf(pageindex), filepath };
		Cursor cursor = mDB.query(
				QuestionnaireDBColumns.QUESTIONNAIRE_TABLE,
				QuestionnaireDBColumns.ALL_COLUMNS, selection, selectionArgs, null,
				null, null);
		// Returns null when no row matches; with duplicates, only the first row is read.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			dbitem = new QuestionnaireDBItem();
			dbitem.filepath = cursor.getString(cursor
					.getColumnIndex(QuestionnaireDBColumns.FILEPATH));
			dbitem.pageindex = cursor.getInt(cursor
					.getColumnIndex(QuestionnaireDBColumns.PAGEINDEX));
			dbitem.finished = cursor.getInt(cursor
					.getColumnIndex(QuestionnaireDBColumns.FINISHED)) == 1 ? true
					: false;
			dbitem.answer = cursor.getString(cursor
					.getColumnIndex(QuestionnaireDBColumns.ANSWERS));
			dbitem.answerTime = cursor.getString(cursor
					.getColumnIndex(QuestionnaireDBColumns.ADDTIME));
		}
		if (cursor != null) {
			cursor.close();
		}
		return dbitem;
	}
}
