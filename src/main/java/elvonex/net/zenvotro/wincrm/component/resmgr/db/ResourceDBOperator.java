package elvonex.net.zenvotro.wincrm.component.resmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The process-wide access to the resource tree database (see ResourceDBOpenHelper). Cursors are
 * returned open and the caller closes them.
 */
public class ResourceDBOperator {

    private static final String TABLE_MAIN = "res_main";
    private static final String TABLE_ACTION = "res_action";
    private static final String TABLE_TITLE = "res_title";
    private static final String TABLE_DATA = "res_data";
    private static final String TABLE_PARA = "res_para";

    /**
     * Plain tree nodes come before title objects that share their tree code.
     */
    private static final String ORDER = "ptitle_type, _id";

    private static ResourceDBOperator sResourceDBOperator;

    private SQLiteDatabase mDB;

    public static synchronized ResourceDBOperator getInstance(Context context) {
        if (sResourceDBOperator == null) {
            sResourceDBOperator = new ResourceDBOperator(context);
        }
        return sResourceDBOperator;
    }

    private ResourceDBOperator(Context context) {
        mDB = new ResourceDBOpenHelper(context.getApplicationContext()).getWritableDatabase();
    }

    /**
     * "column=?" with the value added to args, or "column IS NULL" for a null value.
     */
    private static String eq(String column, String value, ArrayList<String> args) {
        if (value == null) {
            return column + " IS NULL";
        }
        args.add(value);
        return column + "=?";
    }

    private Cursor queryMain(String selection, ArrayList<String> args) {
        return mDB.query(TABLE_MAIN, null, selection, args.toArray(new String[args.size()]), null, null, ORDER);
    }

    /**
     * The rows of this tree code.
     */
    public Cursor getResourceObject(String treecode) {
        ArrayList<String> args = new ArrayList<String>();
        return queryMain(eq("treecode", treecode, args), args);
    }

    /**
     * The rows of this tree code under this parent. A null tree code matches every child of the
     * parent, a null parent every row of the tree code.
     */
    public Cursor getResourceObject(String treecode, String ptreecode) {
        if (ptreecode == null) {
            return getResourceObject(treecode);
        }
        ArrayList<String> args = new ArrayList<String>();
        String selection = treecode == null ? "" : eq("treecode", treecode, args) + " AND ";
        return queryMain(selection + eq("ptreecode", ptreecode, args), args);
    }

    /**
     * The children of a node in the order they were first saved, without title objects.
     */
    public Cursor getResourceAllChild(String ptreecode) {
        ArrayList<String> args = new ArrayList<String>();
        return queryMain(eq("ptreecode", ptreecode, args) + " AND ptitle_type=0", args);
    }

    /**
     * The nodes saved as left (type 1) or right (type 2) objects of a title row.
     */
    public Cursor getTitleObjects(long titleid, int type) {
        return mDB.query(TABLE_MAIN, null, "ptitle_id=? AND ptitle_type=?",
                new String[] {String.valueOf(titleid), String.valueOf(type)}, null, null, "_id");
    }

    public boolean isExisted(String table, String treecode, String ptreecode) {
        ArrayList<String> args = new ArrayList<String>();
        String selection = eq("treecode", treecode, args) + " AND " + eq("ptreecode", ptreecode, args);
        Cursor cursor = mDB.query(table, new String[] {"_id"}, selection,
                args.toArray(new String[args.size()]), null, null, null);
        boolean existed = cursor.getCount() > 0;
        cursor.close();
        return existed;
    }

    public boolean isExistedById(String table, long id) {
        Cursor cursor = getById(table, id);
        boolean existed = cursor.getCount() > 0;
        cursor.close();
        return existed;
    }

    private Cursor getById(String table, long id) {
        return mDB.query(table, null, "_id=?", new String[] {String.valueOf(id)}, null, null, null);
    }

    private long updateById(String table, ContentValues values, long id) {
        return mDB.update(table, values, "_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * @return the new row id, or -1
     */
    public long insertResourceObject(ContentValues values) {
        return mDB.insert(TABLE_MAIN, null, values);
    }

    /**
     * @return the number of rows updated
     */
    public long updateResourcObject(ContentValues values, String treecode, String ptreecode) {
        ArrayList<String> args = new ArrayList<String>();
        String selection = eq("treecode", treecode, args) + " AND " + eq("ptreecode", ptreecode, args);
        return mDB.update(TABLE_MAIN, values, selection, args.toArray(new String[args.size()]));
    }

    public Cursor getAction(int id) {
        return getById(TABLE_ACTION, id);
    }

    public long insertAction(ContentValues values) {
        return mDB.insert(TABLE_ACTION, null, values);
    }

    public long updateAction(ContentValues values, long id) {
        return updateById(TABLE_ACTION, values, id);
    }

    public Cursor getTitle(long id) {
        return getById(TABLE_TITLE, id);
    }

    public long insertTitle(ContentValues values) {
        return mDB.insert(TABLE_TITLE, null, values);
    }

    public long updateTitle(ContentValues values, long id) {
        return updateById(TABLE_TITLE, values, id);
    }

    public Cursor getResData(long id) {
        return getById(TABLE_DATA, id);
    }

    public long insertResData(ContentValues values) {
        return mDB.insert(TABLE_DATA, null, values);
    }

    public long updateResData(ContentValues values, long id) {
        return updateById(TABLE_DATA, values, id);
    }

    public Cursor getPara(long id) {
        return getById(TABLE_PARA, id);
    }

    public long insertPara(ContentValues values) {
        return mDB.insert(TABLE_PARA, null, values);
    }

    public long updatePara(ContentValues values, long id) {
        return updateById(TABLE_PARA, values, id);
    }

    public void beginTransaction() {
        mDB.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDB.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDB.endTransaction();
    }

    /**
     * Empties every table of the resource tree.
     */
    public void clearDB() {
        mDB.beginTransaction();
        try {
            for (String table : new String[] {TABLE_MAIN, TABLE_ACTION, TABLE_TITLE, TABLE_DATA, TABLE_PARA}) {
                mDB.delete(table, null, null);
            }
            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }
    }
}
