/*
 * Keeps one lazily created instance built on the application context, wrapping MmbrPointDbHelper.
 * Callers use it to store coupon records from M429ResponseItem objects and to read them back
 * sorted by deadline. coupon2ContentValues converts on the way in and cursor2CouponDetail on the
 * way out, and both must use the same four column constants.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M429ResponseItem;

/** 
 *  积分数据操作类
 */
public class MmbrPointDbOperation {

	private static final String TAG = MmbrPointDbOperation.class.getSimpleName();
	private static MmbrPointDbOperation instance = null;
	/**
	 * Static and assigned in the constructor; because getInstance builds the object once, one
	 * helper serves the whole process.
	 */
	private static MmbrPointDbHelper mHelper = null;

	private MmbrPointDbOperation(Context context) {
		mHelper=new MmbrPointDbHelper(context);
	}

	/**
	 * get Instance
	 * 
	 */
	public static MmbrPointDbOperation getInstance() {
		if (instance == null) {
			instance = new MmbrPointDbOperation(WinCRMApp.getApplication());
		}
		return instance;
	}


	private Cursor query( String table, String[] columns, String selection,String[] selectionArgs, String orderBy,String limit){
		SQLiteDatabase db=mHelper.getReadableDatabase();
		// Grouping and having are always null; limit is passed as text such as "10".
		return db.query(table, columns,selection, selectionArgs,null,null, orderBy, limit);
	}
	
	private long insert(String table, ContentValues values){
		SQLiteDatabase db=mHelper.getWritableDatabase();
		return db.insert(table, null, values);
	}
	
	private long deleteInfoRecord(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db=mHelper.getWritableDatabase();
		return db.delete(tableName, whereClause, whereArgs);
	}
	
	private  int update(String tbName, ContentValues values, String whereClause, String... whereArgs) {
		SQLiteDatabase db =mHelper.getWritableDatabase();
		return db.update(tbName, values, whereClause, whereArgs);
	}
	
	/**
	 * userId is not put, so SQLite assigns it. A null field breaks a NOT NULL column, and
	 * SQLiteDatabase.insert then returns -1 instead of throwing.
	 */
	private ContentValues coupon2ContentValues(M429ResponseItem coupon){
		ContentValues values = new ContentValues();
		values.put(MmbrPointDbHelper.STATUS, coupon.status);
        values.put(MmbrPointDbHelper.CONTENTID, coupon.itemid);
        values.put(MmbrPointDbHelper.DEADLINETIME, coupon.deadlinetime);
        values.put(MmbrPointDbHelper.SCORE, coupon.score);
		return values;
	}
	
	private M429ResponseItem cursor2CouponDetail(Cursor cursor){
		M429ResponseItem cd = new M429ResponseItem();
		cd.status=cursor.getString(cursor.getColumnIndex(MmbrPointDbHelper.STATUS));
		cd.deadlinetime=cursor.getString(cursor.getColumnIndex(MmbrPointDbHelper.DEADLINETIME));
		cd.score=cursor.getString(cursor.getColumnIndex(MmbrPointDbHelper.SCORE));
		cd.itemid=cursor.getString(cursor.getColumnIndex(MmbrPointDbHelper.CONTENTID));
		return cd;
	}
	
	public void saveCouponDetail(M429ResponseItem coupon) {
		// The insert result is discarded, so the caller cannot tell whether the row was stored.
		insert(MmbrPointDbHelper.TAB_NAME, coupon2ContentValues(coupon));
	}
	
	public List<M429ResponseItem> getCouponDetails() {
		List<M429ResponseItem> details = new ArrayList<M429ResponseItem>();
		Cursor cursor = null;
		try {
			// deadlinetime is a TEXT column, so the ascending order follows string comparison: "9"
			// sorts after "10".
			cursor = query(MmbrPointDbHelper.TAB_NAME, null, null, null, MmbrPointDbHelper.DEADLINETIME+" asc", null);
			while (cursor.moveToNext()) {
				details.add(cursor2CouponDetail(cursor));
			}
		} catch (Exception e) {
			Log.e(TAG, "getCouponDetails failed", e);
			// On any failure the list is emptied, so callers get either every row or none, never a
			// partial list.
			details.clear();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return details;
	}
}
