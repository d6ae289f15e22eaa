/*
 * Creates and migrates the SQLite database that stores user, journey, activity, sign-in, coupon
 * and membership-point rows. The constructor fixes the file name and schema version 4. On the
 * first getReadableDatabase or getWritableDatabase call, Android's open-helper base calls onCreate
 * when the file does not exist and onUpgrade when the stored version is lower. onCreate builds all
 * six tables through createTb, while onUpgrade applies the single step that matches the stored
 * version. Both paths share the coupon and point table builders, so a fresh file and a version-2
 * upgrade end with identical definitions for those two tables.
 */
package elvonex.net.zenvotro.wincrm.frame.membermgr.mmbrinfomgr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MmbrInfoDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes the base class call onUpgrade with the stored version on the next open. A
     * matching case must then be added to the switch there, or the default branch records the new
     * number with no schema change.
     */
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "audia3.db";
    private static final String TAG = MmbrInfoDbHelper.class.getSimpleName();

    /**
     * This only stores the open parameters. The file is opened, created or migrated lazily on the
     * first database request. The null argument selects the default cursor factory.
     */
    public MmbrInfoDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs once for a new file, inside the transaction the base class opens. If any CREATE fails,
     * the whole schema is rolled back and version 4 is not recorded.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTb(db);
    }


    /**
     * Applies only the single step for the stored version, with no fall-through. Trace: a
     * version-3 file gets the card-number column added to coupons; a version-2 file gets both
     * newer tables created. Any other stored version, such as 1, changes nothing before the base
     * class records 4.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 2 gets the coupon table already in its current form, so it stops after that step
        switch (oldVersion) {
            case 2:
                upgrade2To3(db);
                oldVersion = 3;
                break;
            case 3:
                // Reaching this step after case 2 would fail. The coupon table created there
                // already has the card-number column, and ALTER TABLE ADD of an existing column
                // raises an SQLite error that aborts the upgrade transaction.
                upgrade3To4(db);
                break;
            default:
                break;
        }
    }

    /**
     * Builds each table with its own CREATE statement and runs them in turn. IF NOT EXISTS turns a
     * rerun on an existing table into a no-op rather than an error.
     */
    private void createTb(SQLiteDatabase db) {

        StringBuffer sql = new StringBuffer();

        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(MmbrInfoColumms.AudiA3UserInfo.TB_NAME).append("(");
        // An INTEGER PRIMARY KEY column becomes the SQLite rowid, so an insert that omits it is
        // given the next free id.
        sql.append(MmbrInfoColumms.AudiA3UserInfo._ID).append(" INTEGER PRIMARY KEY NOT NULL,");
        // Every column of this table is NOT NULL. If an insert leaves any of them missing or null,
        // SQLiteDatabase.insert hits the constraint and returns -1 instead of a row id.
        sql.append(MmbrInfoColumms.AudiA3UserInfo.USER_ID).append(" TEXT NOT NULL,");
        sql.append(MmbrInfoColumms.AudiA3UserInfo.USER_NAME).append(" TEXT NOT NULL,");
        sql.append(MmbrInfoColumms.AudiA3UserInfo.MOBILE_NUMBER).append(" TEXT NOT NULL,");
        sql.append(MmbrInfoColumms.AudiA3UserInfo.IS_BIND).append(" TEXT NOT NULL,");
        sql.append(MmbrInfoColumms.AudiA3UserInfo.BIND_TIME).append(" TEXT NOT NULL,");
        sql.append(MmbrInfoColumms.AudiA3UserInfo.APP_REG_CODE).append(" TEXT NOT NULL,");
        sql.append(MmbrInfoColumms.AudiA3UserInfo.TWO2SRC).append(" TEXT NOT NULL,");
        sql.append(MmbrInfoColumms.AudiA3UserInfo.LAST_UPDATE_TIME).append(" TEXT NOT NULL);");
        db.execSQL(sql.toString());

        StringBuffer sql1 = new StringBuffer();

        sql1.append("CREATE TABLE IF NOT EXISTS ");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.TB_NAME).append("(");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo._ID).append(" INTEGER PRIMARY KEY NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.JOURNEY_ID).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.USER_ID).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.REACH_TIME).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.REACH_AIRLINE_NUMBER).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.HOTLEID).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.HOTEL_NAME).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.HOTEL_ADDRESS).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.HOTEL_STARTUP_TIME).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.HOTEL_STARTUP_POINT).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.STARTUP_AIRLINE_NUMBER).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.ARRIVALADDRESS).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.AIRPORTPICKUPINFO).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.AIRPORTOFFINFO).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.LAST_UPDATE_TIME).append(" TEXT NOT NULL,");
        // These two columns are required here even though the journey projection array lacks them,
        // so inserts must still carry values for both.
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.HOTEL_FREE_SERVICE).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.CONTACT).append(" TEXT NOT NULL,");
        sql1.append(MmbrInfoColumms.AudiA3JournetyInfo.HOTEL_DINER_SERVICE).append(" TEXT NOT NULL);");
        db.execSQL(sql1.toString());

        StringBuffer sql2 = new StringBuffer();

        sql2.append("CREATE TABLE IF NOT EXISTS ");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo.TB_NAME).append("(");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo._ID).append(" INTEGER PRIMARY KEY NOT NULL,");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo.ACTIVITY_ID).append(" TEXT NOT NULL,");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo.USER_ID).append(" TEXT NOT NULL,");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo.AGGREGATE_TIME).append(" TEXT NOT NULL,");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo.GROUND_GROUP_ID).append(" TEXT NOT NULL,");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo.GROUND_INFO).append(" TEXT NOT NULL,");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo.ROAD_GROUP_ID).append(" TEXT NOT NULL,");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo.ROAD_GROUP_INFO).append(" TEXT NOT NULL,");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo.CAR_NUMBER).append(" TEXT NOT NULL,");
        sql2.append(MmbrInfoColumms.AudiA3ActivityInfo.LAST_UPDATE_TIME).append(" TEXT NOT NULL);");

        db.execSQL(sql2.toString());

        StringBuffer sql3 = new StringBuffer();

        sql3.append("CREATE TABLE IF NOT EXISTS ");
        sql3.append(MmbrInfoColumms.AudiA3SingninInfo.TB_NAME).append("(");
        sql3.append(MmbrInfoColumms.AudiA3SingninInfo._ID).append(" INTEGER PRIMARY KEY NOT NULL,");
        sql3.append(MmbrInfoColumms.AudiA3SingninInfo.SIGNIN_ID).append(" TEXT NOT NULL,");
        sql3.append(MmbrInfoColumms.AudiA3SingninInfo.USER_ID).append(" TEXT NOT NULL,");
        sql3.append(MmbrInfoColumms.AudiA3SingninInfo.SIGNIN_STATUS).append(" TEXT NOT NULL,");
        sql3.append(MmbrInfoColumms.AudiA3SingninInfo.SIGNIN_STATION_ID).append(" TEXT NOT NULL,");
        sql3.append(MmbrInfoColumms.AudiA3SingninInfo.SIGNIN_DATE).append(" TEXT NOT NULL,");
        // This is the only INTEGER data column in the schema; every other data column is TEXT.
        sql3.append(MmbrInfoColumms.AudiA3SingninInfo.SIGNIN_TYPE_ID).append(" INTEGER NOT NULL,");
        sql3.append(MmbrInfoColumms.AudiA3SingninInfo.SIGNIN_TYPE_NAME).append(" TEXT NOT NULL);");

        db.execSQL(sql3.toString());

        // The last two tables come from shared builders, so upgrade2To3 creates them with exactly
        // these definitions.
        createCouponTable(db);
        createMmbrShipPointTable(db);
    }

    /**
     * Adds both tables that version 3 introduced. IF NOT EXISTS in each builder leaves an already
     * existing table untouched.
     */
    private void upgrade2To3(SQLiteDatabase db){
        createCouponTable(db);
        createMmbrShipPointTable(db);
    }
    private void upgrade3To4(SQLiteDatabase db){
        // Adds the card-number column as nullable TEXT, so coupon rows already present hold null
        // there. ALTER TABLE ADD has no IF NOT EXISTS form, so this must run only on a table that
        // lacks the column.
        String sql = "ALTER TABLE "+ MmbrInfoColumms.TbCouponInfo.TB_NAME +" ADD "+ MmbrInfoColumms.TbCouponInfo.CARD_NO +" TEXT;";
        db.execSQL(sql);
    }

    /**
     * All columns except _ID are nullable TEXT, so any coupon field may be absent, and the query
     * code compares expiry dates as text.
     */
    private void createCouponTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();

        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(MmbrInfoColumms.TbCouponInfo.TB_NAME).append("(");
        sql.append(MmbrInfoColumms.TbCouponInfo._ID).append(" INTEGER PRIMARY KEY NOT NULL,");
        sql.append(MmbrInfoColumms.TbCouponInfo.COUPON_ID).append(" TEXT,");
        sql.append(MmbrInfoColumms.TbCouponInfo.COUPON_NO).append(" TEXT,");
        sql.append(MmbrInfoColumms.TbCouponInfo.COUPON_NAME).append(" TEXT,");
        sql.append(MmbrInfoColumms.TbCouponInfo.EXPIRE_DATE).append(" TEXT,");
        sql.append(MmbrInfoColumms.TbCouponInfo.CARD_NO).append(" TEXT,");
        sql.append(MmbrInfoColumms.TbCouponInfo.STATUS).append(" TEXT);");
        db.execSQL(sql.toString());
    }

    /**
     * Same pattern as the coupon table: nullable TEXT columns, with the card number as the key the
     * operation class looks up and deletes by.
     */
    private void createMmbrShipPointTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();

        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(MmbrInfoColumms.TbMmbrShipPoint.TB_NAME).append("(");
        sql.append(MmbrInfoColumms.TbMmbrShipPoint._ID).append(" INTEGER PRIMARY KEY NOT NULL,");
        sql.append(MmbrInfoColumms.TbMmbrShipPoint.CARD_NO).append(" TEXT,");
        sql.append(MmbrInfoColumms.TbMmbrShipPoint.CURRENT_CAM_POINT).append(" TEXT,");
        sql.append(MmbrInfoColumms.TbMmbrShipPoint.CURRENT_POINT).append(" TEXT,");
        sql.append(MmbrInfoColumms.TbMmbrShipPoint.CUSTOMER_ID).append(" TEXT,");
        sql.append(MmbrInfoColumms.TbMmbrShipPoint.TOTAL_CAM_POINT).append(" TEXT,");
        sql.append(MmbrInfoColumms.TbMmbrShipPoint.TOTAL_POINT).append(" TEXT);");
        db.execSQL(sql.toString());
    }

}
