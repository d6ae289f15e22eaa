/*
 * Opens the calendar SQLite database through SQLiteOpenHelper, builds the version 4 schema on a
 * new file and migrates older files one version at a time. onUpgrade falls through the per-version
 * steps, so a version 1 file runs all three in order. Version 2 derives vaccine alert rows from
 * action records. Version 3 copies the vaccination tables into the calendar tables and drops them.
 * Version 4 trims alert descriptions to their first line. The cat, createIndex, dropIndex and
 * dropTb helpers build the SQL text, and createIndex and dropIndex share one index naming scheme.
 */
package elvonex.net.zenvotro.wincrm.frame.calendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.db.BaseDBOperator;

public class CalendarDbHelper extends SQLiteOpenHelper {

    /**
     * Changing this name makes the helper open a different file, leaving existing data behind.
     */
    private static final String DB_NAME = "win_caledar.db";

    /**
     * Raising this needs a matching new case at the end of the switch in onUpgrade, because
     * SQLiteOpenHelper calls onUpgrade with the file's stored version and this value.
     */
    private static final int DB_VERSION = 4;

    /**
     * Kept so that upgrade1To2 can reach BaseDBOperator, whose action records are read during that
     * step.
     */
    private Context mContext;

    private static final String TAG = CalendarDbHelper.class.getSimpleName();

    /**
     * The database is not opened here; SQLiteOpenHelper creates or upgrades it on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public CalendarDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    /**
     * Runs only for a file with no schema yet and builds the version 4 layout directly. A new
     * install therefore never has the deprecated vaccine tables, and none of the upgrade steps run
     * on it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // Each piece of column text ends with a comma and a space, so the next appended column
        // follows directly.
        sql.append(cat("CREATE TABLE IF NOT EXISTS ", CalendarColumns.TbGrowthLog.TB_NAME, "("));
        sql.append(cat(BaseColumns._ID, " INTEGER PRIMARY KEY NOT NULL, "));
        sql.append(cat(CalendarColumns.TbGrowthLog.RECORD_TIME,
                " TEXT NOT NULL, "));// 时间
        sql.append(cat(CalendarColumns.TbGrowthLog.ADD_TIME,
                " TEXT NOT NULL, "));// 创建时间
        sql.append(cat(CalendarColumns.TbGrowthLog.CONTENT,
                " TEXT, "));// 内容
        sql.append(cat(CalendarColumns.TbGrowthLog.DAY_OF,
                " INTEGER NOT NULL, "));// 距离生日天数
        sql.append(cat(CalendarColumns.TbGrowthLog.HEIGHT,
                " FLOAT, "));// 身高
        sql.append(cat(CalendarColumns.TbGrowthLog.WEIGHT,
                " FLOAT, "));// 体重
        sql.append(cat(CalendarColumns.TbGrowthLog.IMG_URL,
                " TEXT, "));// 图片地址
        sql.append(cat(CalendarColumns.TbGrowthLog.S_ID,
                " TEXT, "));
        sql.append(cat(CalendarColumns.TbGrowthLog.CHILD,
                " TEXT NOT NULL, "));// 小孩
        sql.append(cat(CalendarColumns.TbGrowthLog.STATUS,
                " INTEGER NOT NULL, "));// 状态

        // This is the last column, so its text has no trailing comma before the closing
        // parenthesis appended next.
        sql.append(cat(CalendarColumns.TbGrowthLog.SYNC_STATUS,
                " INTEGER NOT NULL ")); // 同步状态

        sql.append(" );");
        db.execSQL(sql.toString());

        // 创建索引
        createIndex(db, CalendarColumns.TbGrowthLog.TB_NAME,
                CalendarColumns.TbGrowthLog.RECORD_TIME);
        // Together with the call above, this yields the indexes growth_log_record_time and
        // growth_log_child through createIndex's naming.
        createIndex(db, CalendarColumns.TbGrowthLog.TB_NAME,
                CalendarColumns.TbGrowthLog.CHILD);

        // These are the same three builders that upgrade2To3 calls, so new and upgraded files end
        // with the same calendar tables.
        createTbCalendarItem(db);

        createTbCalendarAlert(db);

        createTbCalendarDetail(db);
    }

    /**
     * Overriding this only logs, so opening a file written by a newer version does not throw as
     * the SQLiteOpenHelper default does, and the schema is left as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "downgrade database from version "
                + oldVersion + " to " + newVersion);
    }

    /**
     * Example: a file at version 2 enters at case 2 and runs upgrade2To3 and then upgrade3To4; a
     * file at version 1 runs upgrade1To2 before both.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 逐级升级：各分支有意贯穿执行
        switch (oldVersion) {
            case 1:
                upgrade1To2(db);
            case 2:
                upgrade2To3(db);
            case 3:
                upgrade3To4(db);

        }
    }

    /**
     * 创建接种记录表
     */
    @Deprecated
    private void createTbVaccination(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        // 表名
        sql.append(CalendarColumns.TbVaccination.TB_NAME).append("(");
        sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY NOT NULL,");
        // 所属小孩
        sql.append(CalendarColumns.TbVaccination.CHILD).append(" TEXT,");
        // 标题
        sql.append(CalendarColumns.TbVaccination.TITLE).append(" TEXT,");
        // 简介
        sql.append(CalendarColumns.TbVaccination.INFO).append(" TEXT,");
        // 提醒开始时间
        sql.append(CalendarColumns.TbVaccination.S_DATE).append(" TEXT,");
        // 提醒结束时间
        sql.append(CalendarColumns.TbVaccination.E_DATE).append(" TEXT,");
        // 去医院类型记录中的对应ID，（选中去医院之后，去医院记录闹钟，会同时在日历中提醒）
        sql.append(CalendarColumns.TbVaccination.ACTION_ID).append(" TEXT,");
        // 去医院类型
        sql.append(CalendarColumns.TbVaccination.ACTION_TYPE).append(" TEXT,");
        // 0 所有接种计划，1 体检时间,4 疫苗接种记录(由于不确定是仅有疫苗记录，因此把4新增类型)
        sql.append(CalendarColumns.TbVaccination.VACC_TYPE)
                .append(" INTEGER NOT NULL,");
        // 疫苗ID
        sql.append(CalendarColumns.TbVaccination.S_ID).append(" TEXT NOT NULL,");
        // 记录，释放已经接种 ,已 NULL,否 0 ,是 1
        sql.append(CalendarColumns.TbVaccination.VACCINATED).append(" INTEGER,");
        // 接种日期
        sql.append(CalendarColumns.TbVaccination.VACCINATE_DATE).append(" TEXT ");

        sql.append(");");
        // 创建数据
        db.execSQL(sql.toString());
        // 创建索引

        createIndex(db, CalendarColumns.TbVaccination.TB_NAME,
                CalendarColumns.TbVaccination.S_DATE);
        createIndex(db, CalendarColumns.TbVaccination.TB_NAME,
                CalendarColumns.TbVaccination.E_DATE);
        createIndex(db, CalendarColumns.TbVaccination.TB_NAME,
                CalendarColumns.TbVaccination.CHILD);
    }

    /**
     * 创建疫苗明细
     */
    @Deprecated
    private void createTbVaccine(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(CalendarColumns.TbVaccine.TB_NAME).append("(");
        sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY NOT NULL,");
        sql.append(CalendarColumns.TbVaccine.VACCINE_ID).append(" TEXT NOT NULL,");
        sql.append(CalendarColumns.TbVaccine.DESCRIPTION).append(" TEXT NOT NULL ");
        sql.append(");");
        db.execSQL(sql.toString());
        // 创建索引

        createIndex(db, CalendarColumns.TbVaccine.TB_NAME,
                CalendarColumns.TbVaccine.VACCINE_ID);
    }

    /**
     * 创建提醒记录表
     */
    private void createTbVaccalerts(SQLiteDatabase db) {
        // Has no NOT NULL constraints and no indexes; upgrade2To3 drops the table once its rows
        // are copied.
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(CalendarColumns.TbVaccAlerts.TB_NAME).append("(");

        sql.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY NOT NULL,");

        sql.append(CalendarColumns.TbVaccAlerts.ALERT_DATE).append(" TEXT,");//alert_date

        sql.append(CalendarColumns.TbVaccAlerts.ALERT_DES).append(" TEXT,");//alert_des

        sql.append(CalendarColumns.TbVaccAlerts.EXE_TIMES).append(" INTEGER,");//exe_times

        sql.append(CalendarColumns.TbVaccAlerts.VACC_ID).append(" INTEGER,");//vacc_id

        sql.append(CalendarColumns.TbVaccAlerts.VACC_NAME).append(" TEXT,");//vacc_name

        sql.append(CalendarColumns.TbVaccAlerts.EVENT_ID).append(" LONG,"); //event_id

        sql.append(CalendarColumns.TbVaccAlerts.REMIND_ID).append(" LONG");//remind_id

        sql.append(");");
        //创建数据
        db.execSQL(sql.toString());
    }

    /**
     * Every column after _id is TEXT and none is NOT NULL, including _status and completed_time,
     * so migrated rows with null old values insert without error.
     */
    private void createTbCalendarItem(SQLiteDatabase db) {
        String sql = cat("CREATE TABLE IF NOT EXISTS ",
                CalendarColumns.TbCalendarItem.TB_NAME,
                "(",
                BaseColumns._ID, " INTEGER PRIMARY KEY NOT NULL,",
                CalendarColumns.TbCalendarItem.ACTION_ID,
                " TEXT, ",// 关联ID（用于关联是否是同一件事业）
                CalendarColumns.TbCalendarItem.ACTION_TYPE,
                " TEXT, ",// 关联类型
                CalendarColumns.TbCalendarItem.COMPLETED_TIME,
                " TEXT, ",
                CalendarColumns.TbCalendarItem.CUSTOM_TYPE,
                " TEXT, ",
                CalendarColumns.TbCalendarItem.E_DATE,
                " TEXT, ",// 提醒过期时间 （该记录提醒的有效时间）
                CalendarColumns.TbCalendarItem.INFO,
                " TEXT, ",
                CalendarColumns.TbCalendarItem.OWNER,
                " TEXT, ",
                CalendarColumns.TbCalendarItem.S_DATE,
                " TEXT, ",// 提醒开始时间
                CalendarColumns.TbCalendarItem.S_ID,
                " TEXT, ",
                CalendarColumns.TbCalendarItem.STATUS,
                " TEXT, ",
                CalendarColumns.TbCalendarItem.TITLE,
                " TEXT, ",
                CalendarColumns.TbCalendarItem.TYPE,
                " TEXT ",
                ");");
        db.execSQL(sql);
    }

    /**
     * Every column after _id is TEXT; upgrade2To3 fills it from vacc_alert, where exe_times and
     * event_id had numeric types.
     */
    private void createTbCalendarAlert(SQLiteDatabase db) {
        String sql = cat("CREATE TABLE IF NOT EXISTS ",
                CalendarColumns.TbCalendarAlert.TB_NAME, "(",
                BaseColumns._ID, " INTEGER PRIMARY KEY NOT NULL,",
                CalendarColumns.TbCalendarAlert.ALERT_DATE, " TEXT, ",// 提醒日期
                CalendarColumns.TbCalendarAlert.ALERT_DES, " TEXT, ",// 提醒内容（如果体检的时候使用该  提醒时间点）
                CalendarColumns.TbCalendarAlert.CALENDAR_ID, " TEXT, ",
                CalendarColumns.TbCalendarAlert.EVENT_ID, " TEXT, ",// 事件唯一值
                CalendarColumns.TbCalendarAlert.EXE_TIMES, " TEXT, ",// 执行次数
                CalendarColumns.TbCalendarAlert.REMIND_ID, " TEXT, ",
                CalendarColumns.TbCalendarAlert.TITLE, " TEXT ",
                ");");
        db.execSQL(sql);
    }

    /**
     * Holds description text keyed by calendar_S_id; during migration it is filled from the
     * vaccine table.
     */
    private void createTbCalendarDetail(SQLiteDatabase db) {
        String sql = cat("CREATE TABLE IF NOT EXISTS ",
                CalendarColumns.TbCalendarDetail.TB_NAME, "(",
                BaseColumns._ID, " INTEGER PRIMARY KEY NOT NULL,",
                CalendarColumns.TbCalendarDetail.CALENDAR_S_ID, " TEXT, ",
                CalendarColumns.TbCalendarDetail.DESCRIPTION, " TEXT ",
                ");");
        db.execSQL(sql);
    }

    /**
     * Joins the pieces in order with no separator, so every space, comma and parenthesis must be
     * inside the arguments. The starting capacity is eight characters per argument, e.g. 24 for
     * three pieces, and the builder grows past that as needed.
     */
    String cat(String... args) {
        StringBuilder buffer = new StringBuilder(args.length << 3);
        for (String s : args) {
            buffer.append(s);
        }
        return buffer.toString();
    }

    /**
     * The index is named table_column, e.g. growth_log_record_time, and covers a single column. IF
     * NOT EXISTS lets the call repeat on a file that already has the index.
     */
    private void createIndex(SQLiteDatabase db, String tbName, String indexName) {
        StringBuffer sql = new StringBuffer();

        sql.append("CREATE INDEX IF NOT EXISTS ");

        sql.append(tbName).append("_").append(indexName).append(" ON ");

        sql.append(tbName).append("(").append(indexName).append(");");
        db.execSQL(sql.toString());
    }

    /**
     * Must build the same table_column name as createIndex to find the index; IF EXISTS makes the
     * call do nothing when the index is already gone.
     */
    private void dropIndex(SQLiteDatabase db, String tbName, String indexName) {
        StringBuffer sql = new StringBuffer();

        sql.append("DROP INDEX IF EXISTS ");

        sql.append(tbName).append("_").append(indexName).append(";");
        db.execSQL(sql.toString());
    }

    /**
     * IF EXISTS keeps this from failing when the table is absent; SQLite removes the table's
     * indexes along with it.
     */
    private void dropTb(SQLiteDatabase db, String tbName) {
        String sql = "DROP TABLE IF EXISTS " + tbName;
        db.execSQL(sql);
    }

    /**
     * Adds four columns to vaccination, creates vacc_alert and fills it by matching action records
     * to vaccinations by title. The action records are queried through BaseDBOperator rather than
     * on db. A record becomes an alert only if its relpace_txt equals a vaccination title. For
     * example, a record whose relpace_txt equals the title of vaccination row 7 yields an alert
     * with vacc_id 7.
     */
    private void upgrade1To2(SQLiteDatabase db) {
        // SQLite sets each added column to null on every existing vaccination row.
        db.execSQL("ALTER TABLE vaccination ADD action_id TEXT;");
        db.execSQL("ALTER TABLE vaccination ADD action_type TEXT;");
        db.execSQL("ALTER TABLE vaccination ADD vaccinated INTEGER;");
        db.execSQL("ALTER TABLE vaccination ADD vaccinate_date TEXT;");

        createTbVaccalerts(db);

        String[] colums = new String[]{"exe", "actionDate", "msg", "relpace_txt"};

        // Keeps records whose msg contains the fixed phrase in the pattern; type is bound to the
        // argument 507 below.
        String selection = "type=? and actionId=-1 and msg like '%参考接种时间%'";

        String[] selectionArgs = new String[]{Integer.toString(507)};

        Cursor cursor = BaseDBOperator.getInstance(mContext).getActionRecord(colums, selection, selectionArgs,
                null, null, null);

        // Each entry is {relpace_txt, exe as text, actionDate, msg}; exe is read as an int and
        // parsed back to an int when inserted.
        List<String[]> tmp507 = new ArrayList<String[]>();

        while (cursor.moveToNext()) {
            String[] tmp = new String[4];
            tmp[0] = cursor.getString(cursor.getColumnIndex("relpace_txt"));
            tmp[1] = String.valueOf(cursor.getInt(cursor.getColumnIndex("exe")));
            tmp[2] = cursor.getString(cursor.getColumnIndex("actionDate"));
            tmp[3] = cursor.getString(cursor.getColumnIndex("msg"));
            tmp507.add(tmp);
        }
        cursor.close();

        String[] colums1 = new String[]{"_id", "title"};

        cursor = db.query("vaccination", colums1, null, null, null, null, null);

        // Maps each title to its _id. If two vaccinations share a title, the one read last
        // overwrites the other, so alerts link to that row.
        Map<String, Integer> vTmps = new HashMap<String, Integer>();

        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            vTmps.put(title, id);
        }

        // One ContentValues is reused without clearing, which works because each insert puts the
        // same five keys and overwrites the previous row's values. event_id and remind_id are
        // never set, so they stay null.
        ContentValues values = new ContentValues();

        for (String[] tmp : tmp507) {
            // A record whose relpace_txt matches no title is skipped and gets no alert row.
            if (vTmps.containsKey(tmp[0])) {
                values.put(CalendarColumns.TbVaccAlerts.ALERT_DATE, tmp[2]);
                values.put(CalendarColumns.TbVaccAlerts.ALERT_DES, tmp[3]);
                values.put(CalendarColumns.TbVaccAlerts.EXE_TIMES, Integer.parseInt(tmp[1]));
                values.put(CalendarColumns.TbVaccAlerts.VACC_NAME, tmp[0]);
                values.put(CalendarColumns.TbVaccAlerts.VACC_ID, vTmps.get(tmp[0]));
                db.insert(CalendarColumns.TbVaccAlerts.TB_NAME, null, values);
            }
        }

        // The vaccination cursor stays open through the inserts and is closed only here.
        cursor.close();
        tmp507.clear();
        vTmps.clear();
    }

    /**
     * 升级到3
     */
    private void upgrade2To3(SQLiteDatabase db) {

        // Creates the calendar tables first so the copy loops below have somewhere to insert; IF
        // NOT EXISTS keeps this from failing if the tables already exist.
        createTbCalendarItem(db);

        createTbCalendarAlert(db);

        createTbCalendarDetail(db);

        Cursor cursor = null;

        try {
            // Each vaccination row is copied into calendar_item and keeps its _id, so alerts that
            // refer to it through vacc_id still match after the move.
            cursor = db.query(CalendarColumns.TbVaccination.TB_NAME, null, null, null, null, null, null);


            ContentValues values = new ContentValues();

            while (cursor.moveToNext()) {

                values.put(BaseColumns._ID, cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));

                values.put(CalendarColumns.TbCalendarItem.ACTION_ID,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.ACTION_ID)));

                values.put(CalendarColumns.TbCalendarItem.ACTION_TYPE,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.ACTION_TYPE)));

                values.put(CalendarColumns.TbCalendarItem.COMPLETED_TIME,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.VACCINATE_DATE)));

                // vacc_type and vaccinated are integers in the old table but are read with
                // getString into TEXT columns, so 1 becomes "1" and null stays null.
                values.put(CalendarColumns.TbCalendarItem.CUSTOM_TYPE,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.VACC_TYPE)));

                values.put(CalendarColumns.TbCalendarItem.E_DATE,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.E_DATE)));

                values.put(CalendarColumns.TbCalendarItem.INFO,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.INFO)));

                values.put(CalendarColumns.TbCalendarItem.OWNER,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.CHILD)));

                values.put(CalendarColumns.TbCalendarItem.S_DATE,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.S_DATE)));

                values.put(CalendarColumns.TbCalendarItem.S_ID,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.S_ID)));

                values.put(CalendarColumns.TbCalendarItem.STATUS,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.VACCINATED)));

                values.put(CalendarColumns.TbCalendarItem.TITLE,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccination.TITLE)));

                // Every migrated row gets the same fixed type string, whatever its vacc_type;
                // vacc_type itself goes to custom_type.
                values.put(CalendarColumns.TbCalendarItem.TYPE, "4accine");

                // If a row with the same _id already exists, insert returns -1 without throwing,
                // and that row is not copied.
                db.insert(CalendarColumns.TbCalendarItem.TB_NAME, null, values);

                // Cleared after each insert so that no value carries over into the next row.
                values.clear();

            }

            // Closed before the variable is reused for the next table; setting it to null keeps
            // the finally block from closing it a second time.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            // Rows from vaccine go to calendar_detail with vaccine_id as calendar_S_id, again
            // keeping _id.
            cursor = db.query(CalendarColumns.TbVaccine.TB_NAME, null, null, null, null, null, null);

            while (cursor.moveToNext()) {

                values.put(BaseColumns._ID,
                        cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));

                values.put(CalendarColumns.TbCalendarDetail.CALENDAR_S_ID,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccine.VACCINE_ID)));

                values.put(CalendarColumns.TbCalendarDetail.DESCRIPTION,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccine.DESCRIPTION)));

                db.insert(CalendarColumns.TbCalendarDetail.TB_NAME, null, values);
                values.clear();
            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            // Rows from vacc_alert go to calendar_alert; vacc_id becomes calendar_id and vacc_name
            // becomes title.
            cursor = db.query(CalendarColumns.TbVaccAlerts.TB_NAME, null, null, null, null, null, null);

            while (cursor.moveToNext()) {

                values.put(BaseColumns._ID,
                        cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));

                values.put(CalendarColumns.TbCalendarAlert.ALERT_DATE,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccAlerts.ALERT_DATE)));

                values.put(CalendarColumns.TbCalendarAlert.ALERT_DES,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccAlerts.ALERT_DES)));

                values.put(CalendarColumns.TbCalendarAlert.CALENDAR_ID,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccAlerts.VACC_ID)));

                values.put(CalendarColumns.TbCalendarAlert.EVENT_ID,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccAlerts.EVENT_ID)));

                values.put(CalendarColumns.TbCalendarAlert.EXE_TIMES,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccAlerts.EXE_TIMES)));

                values.put(CalendarColumns.TbCalendarAlert.REMIND_ID,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccAlerts.REMIND_ID)));

                values.put(CalendarColumns.TbCalendarAlert.TITLE,
                        cursor.getString(cursor.getColumnIndex(CalendarColumns.TbVaccAlerts.VACC_NAME)));

                db.insert(CalendarColumns.TbCalendarAlert.TB_NAME, null, values);
                values.clear();
            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The old tables are kept, so rows not yet copied are not lost.
            return;
        } finally {
            // Closes whichever cursor was open when an exception was thrown; after a normal run it
            // is already null.
            if (cursor != null) {

                cursor.close();
            }
        }

        // The old tables are dropped only after the copy above finished, since any exception
        // during the copy returns first.
        dropTb(db, CalendarColumns.TbVaccination.TB_NAME);

        // dropTb has already removed the vaccination indexes together with the table, so these
        // calls find nothing and rely on IF EXISTS.
        dropIndex(db, CalendarColumns.TbVaccination.TB_NAME, CalendarColumns.TbVaccination.S_DATE);

        dropIndex(db, CalendarColumns.TbVaccination.TB_NAME, CalendarColumns.TbVaccination.E_DATE);

        dropIndex(db, CalendarColumns.TbVaccination.TB_NAME, CalendarColumns.TbVaccination.CHILD);

        dropTb(db, CalendarColumns.TbVaccAlerts.TB_NAME);

        dropTb(db, CalendarColumns.TbVaccine.TB_NAME);

        // The drops run outside the try, so an exception here propagates out of onUpgrade instead
        // of being printed.
        dropIndex(db, CalendarColumns.TbVaccine.TB_NAME, CalendarColumns.TbVaccine.VACCINE_ID);
    }

    /**
     * 升级至4
     */
    private void upgrade3To4(SQLiteDatabase db) {
        Cursor cursor = null;
        try {

            // Only _id and alert_des are read. Each description containing a newline is cut to the
            // text before the first one, e.g. A, a newline, then B becomes A.
            String[] colums = {BaseColumns._ID, CalendarColumns.TbCalendarAlert.ALERT_DES};

            cursor = db.query(CalendarColumns.TbCalendarAlert.TB_NAME, colums, null, null, null, null, null);

            ContentValues values = new ContentValues();

            while (cursor.moveToNext()) {
                String des = cursor.getString(cursor.getColumnIndex(CalendarColumns.TbCalendarAlert.ALERT_DES));
                // Null descriptions and descriptions without a newline are left unchanged and
                // cause no update.
                if (des != null) {
                    int index = des.indexOf("\n");

                    // 只保留第一行提醒内容
                    if (index != -1) {
                        // Each change is written by _id, one row at a time, while the query cursor
                        // is still open.
                        int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                        des = des.substring(0, index);
                        values.clear();
                        values.put(CalendarColumns.TbCalendarAlert.ALERT_DES, des);
                        db.update(CalendarColumns.TbCalendarAlert.TB_NAME,
                                values,
                                BaseColumns._ID + "=?",
                                new String[]{String.valueOf(id)});
                    }
                }

            }

        } catch (Exception e) {
            // Any exception is printed and swallowed, so rows already updated keep their change
            // and onUpgrade returns normally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
