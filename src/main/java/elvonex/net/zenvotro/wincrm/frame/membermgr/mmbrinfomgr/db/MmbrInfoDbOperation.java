/*
 * Gives the app one shared access point to the database. getInstance builds it on the first call,
 * and the constructor stores the open helper in a static field that every method reads. The four
 * public wrappers pass straight through to SQLiteDatabase: each call opens it readable or
 * writable, and none closes the handle, so later calls reuse it. The coupon and membership-point
 * methods sit on top. They map model objects to ContentValues for inserts, map cursor rows back to
 * model objects, and filter by card number.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.utils.DateUtils;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.CouponDetail;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.MmbrShipPoint;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrInfoColumms.TbCouponInfo;
import elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db.MmbrInfoColumms.TbMmbrShipPoint;

/**
 * mmbr member
 */
public class MmbrInfoDbOperation {
    private static final String TAG = MmbrInfoDbOperation.class.getSimpleName();
    private static MmbrInfoDbOperation instance = null;
    private static MmbrInfoDbHelper mHelper = null;

    /**
     * Builds the instance on the first call and returns the same one afterwards, so all callers
     * share one helper and one open database.
     */
    public static MmbrInfoDbOperation getInstance() {
        if (instance == null) {
            instance = new MmbrInfoDbOperation(WinCRMApp.getApplication());
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to create an instance. The static helper is set
     * here, before any query method can run.
     */
    private MmbrInfoDbOperation(Context context) {
        mHelper = new MmbrInfoDbHelper(context);
    }
    /**
     * limit is passed as the LIMIT clause: "10" returns at most ten rows, and null means no
     * limit. The caller owns the returned cursor and must close it.
     */
    public Cursor query(String table, String[] colums, String selection,
                        String[] selectionArgs, String sortOrder,  String limit) {
        // Opening for read first runs onCreate or onUpgrade if the file is new or older than
        // version 4.
        SQLiteDatabase db = mHelper.getReadableDatabase();

        // A null colums array selects every column. groupBy and having are always passed as null.
        return db.query(table,colums, selection, selectionArgs, null,
                null, sortOrder,limit);

    }


    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example on a NOT NULL or
     * primary-key conflict. SQLiteDatabase.insert does not throw to the caller in that case.
     */
    public long insert(String table, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db.insert(table, null, values);

    }

    /**
     * Returns the number of rows removed, widened from int. A null selection removes every row of
     * the table.
     */
    public long deleteInfoRecord(String name, String selection,String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db.delete(name, selection, selectionArgs);
    }

    /**
     * The whereArgs varargs fill the ? placeholders in order. The result is the count of rows
     * changed, which is 0 when none match.
     */
    public int update(String table, ContentValues values ,String whereClause ,String... whereArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db.update(table,values,whereClause,whereArgs);
    }

    /**
     * Leaves _ID out, so each saved coupon gets a fresh row id and saving the same coupon twice
     * stores two rows.
     */
    private ContentValues coupon2ContentValues(CouponDetail couponDetail){
        ContentValues cv = new ContentValues();
        cv.put(TbCouponInfo.COUPON_ID,couponDetail.getCouponId());
        cv.put(TbCouponInfo.COUPON_NO,couponDetail.getCouponNo());
        cv.put(TbCouponInfo.COUPON_NAME, couponDetail.getCouponName());
        cv.put(TbCouponInfo.EXPIRE_DATE, couponDetail.getExpireDate());
        cv.put(TbCouponInfo.STATUS,couponDetail.getStatus());
        cv.put(TbCouponInfo.CARD_NO, couponDetail.getCardNo());
        return cv;
    }

    /**
     * Reads each needed column by name, so the cursor must include them all. The card number is
     * not copied back, and the row id comes from _ID.
     */
    private CouponDetail cursor2CouponDetail(Cursor c){
        CouponDetail cd = new CouponDetail();
        cd.setCouponId(c.getString(c.getColumnIndex(TbCouponInfo.COUPON_ID)));
        cd.setCouponNo(c.getString(c.getColumnIndex(TbCouponInfo.COUPON_NO)));
        cd.setCouponName(c.getString(c.getColumnIndex(TbCouponInfo.COUPON_NAME)));
        cd.setRowId(c.getLong(c.getColumnIndex(TbCouponInfo._ID)));
        cd.setStatus(c.getString(c.getColumnIndex(TbCouponInfo.STATUS)));
        cd.setExpireDate(c.getString(c.getColumnIndex(TbCouponInfo.EXPIRE_DATE)));
        return cd;
    }

    /**
     * Removes only rows whose card number equals the argument. Rows with a null card number never
     * satisfy the equality test.
     */
    public void deleteCouponDetails(String cardNo){
        SQLiteDatabase db = mHelper.getWritableDatabase();

        String selection = " "+TbCouponInfo.CARD_NO+"=? " ;
        String[] selectionArgs = {cardNo};
        db.delete(TbCouponInfo.TB_NAME, selection, selectionArgs);
    }

    /**
     * Clears the coupon table for every card, because delete with a null where clause removes all
     * rows.
     */
    public void deleteCoupons(){
        SQLiteDatabase db = mHelper.getWritableDatabase();

        db.delete(TbCouponInfo.TB_NAME, null, null);
    }

    /**
     * The row id or -1 from insert is discarded, so a rejected row gives the caller no signal.
     */
    public void saveCouponDetail(CouponDetail couponDetail){
        insert(TbCouponInfo.TB_NAME, coupon2ContentValues(couponDetail));
    }

    /**
     * Returns coupons for one card, earliest expiry first. The first status literal matches rows
     * that are past expiry or carry that status. The second matches that status only. Any other
     * value matches rows with that status that have not yet expired. On an exception it logs and
     * returns an empty list.
     */
    public List<CouponDetail> getCouponDetails(String cardNo, String status){
        List<CouponDetail> details = new ArrayList<CouponDetail>();
        Cursor c = null;
        try{
            String selection;
            String[] selectionArgs;
            // "\u5df2\u8fc7\u671f" = expired, "\u5df2\u4f7f\u7528" = used
            if("\u5df2\u8fc7\u671f".equals(status)){
                // Expiry is tested by text comparison of expire_date against DateUtils.getNow().
                // Both strings must share one format ordered from year down for that order to
                // match time order.
                selection = " "+TbCouponInfo.CARD_NO+"=? and ("+TbCouponInfo.EXPIRE_DATE
                        +"<? or " +TbCouponInfo.STATUS +"=? )";
                // Three placeholders, filled in order: card number, current time, status.
                selectionArgs = new String[]{cardNo, DateUtils.getNow(),status};
            }else if("\u5df2\u4f7f\u7528".equals(status)){
                selection = " "+TbCouponInfo.CARD_NO+"=? and " +TbCouponInfo.STATUS +"=? ";
                selectionArgs = new String[]{cardNo,status};
            }else{
                selection = " "+TbCouponInfo.CARD_NO+"=? and " +TbCouponInfo.EXPIRE_DATE
                        +">=? and " +TbCouponInfo.STATUS +"=?";
                selectionArgs = new String[]{cardNo,DateUtils.getNow(),status};
            }

            // A null projection returns all columns, which cursor2CouponDetail reads. Sorting by
            // expire_date ascending puts the soonest-expiring coupon first.
            c = query(TbCouponInfo.TB_NAME, null,selection,selectionArgs,TbCouponInfo.EXPIRE_DATE+" asc",null);

            while(c.moveToNext()){
                details.add(cursor2CouponDetail(c));
            }
        }catch (Exception e){
            Log.e(TAG,"getCouponDetails failed",e);
            // Clearing also drops rows read before the failure, so the caller gets all matching
            // rows or none.
            details.clear();
        }finally {
            // Closed on every path, including after an exception, because this method owns the
            // cursor it opened.
            if(c!=null)
                c.close();
        }

        return details;
    }

    /**
     * Deletes every point row stored under that card number, not just the first.
     */
    public void deleteMmbrShipPoint(String cardNo){
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String selection = " "+TbMmbrShipPoint.CARD_NO+"=? " ;
        String[] selectionArgs = {cardNo};
        db.delete(TbMmbrShipPoint.TB_NAME, selection, selectionArgs);
    }

    public void deleteMmbrShipPoints(){
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete(TbMmbrShipPoint.TB_NAME, null, null);
    }

    private ContentValues mmbrShipPoint2ContentValues(MmbrShipPoint point){
        ContentValues cv = new ContentValues();
        cv.put(TbMmbrShipPoint.CARD_NO,point.getCardNo());
        cv.put(TbMmbrShipPoint.CURRENT_CAM_POINT,point.getCurrentCamPoint());
        cv.put(TbMmbrShipPoint.CURRENT_POINT, point.getCurrentPoint());
        cv.put(TbMmbrShipPoint.CUSTOMER_ID, point.getCustomerId());
        cv.put(TbMmbrShipPoint.TOTAL_CAM_POINT,point.getTotalCamPoint());
        cv.put(TbMmbrShipPoint.TOTAL_POINT, point.getTotalPoint());
        // Unlike the coupon mapping, this writes the object's row id into _ID. If that id is
        // already in the table, the primary key rejects the row and insert returns -1.
        cv.put(TbMmbrShipPoint._ID, Long.valueOf(point.getRowId()));
        return cv;
    }

    private MmbrShipPoint cursor2MmbrShipPoint(Cursor c){
        MmbrShipPoint point = new MmbrShipPoint();
        point.setCardNo(c.getString(c.getColumnIndex(TbMmbrShipPoint.CARD_NO)));
        point.setCurrentCamPoint(c.getString(c.getColumnIndex(TbMmbrShipPoint.CURRENT_CAM_POINT)));
        point.setCurrentPoint(c.getString(c.getColumnIndex(TbMmbrShipPoint.CURRENT_POINT)));
        point.setCustomerId(c.getString(c.getColumnIndex(TbMmbrShipPoint.CUSTOMER_ID)));
        point.setRowId(c.getLong(c.getColumnIndex(TbMmbrShipPoint._ID)));
        point.setTotalCamPoint(c.getString(c.getColumnIndex(TbMmbrShipPoint.TOTAL_CAM_POINT)));
        point.setTotalPoint(c.getString(c.getColumnIndex(TbMmbrShipPoint.TOTAL_POINT)));
        return point;
    }

    public void saveMmbrShipPoint(MmbrShipPoint point){
        // The result of insert is discarded, so after a row-id clash the old row stays and the
        // caller gets no sign of it.
        insert(TbMmbrShipPoint.TB_NAME,mmbrShipPoint2ContentValues(point));
    }

    /**
     * Returns the first stored row for the card, or null when there is none or the query throws.
     * With no sort order, which row comes first among several is not defined.
     */
    public MmbrShipPoint getMmbrShipPoint(String cardNo){
        MmbrShipPoint msp = null;
        Cursor c = null;
        try{
            String selection = " "+ TbMmbrShipPoint.CARD_NO+"=?";
            String[] selectionArgs = {cardNo};
            c = query(TbMmbrShipPoint.TB_NAME,null,selection,selectionArgs,null,null);
            // moveToFirst is false on an empty result, which leaves msp null.
            if(c.moveToFirst()){
                msp = cursor2MmbrShipPoint(c);
            }
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
        }finally {
            if(c!=null)
                c.close();
        }
        return msp;
    }
}
