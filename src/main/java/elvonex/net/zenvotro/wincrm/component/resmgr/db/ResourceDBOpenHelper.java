package elvonex.net.zenvotro.wincrm.component.resmgr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The resource tree database: "res_main" holds one row per node and points by id to its rows in
 * "res_action", "res_title", "res_data" and "res_para".
 */
public class ResourceDBOpenHelper extends SQLiteOpenHelper {

    private static final String RES_DB_NAME = "wincrm_res.db";

    private static final int RES_DB_VERSION = 1;

    /**
     * The data columns, in the order of ResourceObjData's keys.
     */
    public static final String[] DATA_COLUMNS = {
        "treecode", "resname", "resdesc", "reslongdesc", "sapcode", "prodcode", "resurl",
        "ressuburl", "showurl", "guideurl", "tmallurl", "res_filter", "spec", "guide", "mix",
        "serial", "serialdesc", "category", "discount", "res_order", "jump", "media", "dk",
        "ignore_flag", "bgcolor", "bgimage", "titlecolor", "titlebtncolor", "price", "quantity",
        "leaf"
    };

    public ResourceDBOpenHelper(Context context) {
        super(context, RES_DB_NAME, null, RES_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ptitle_id and ptitle_type mark a node that is a left (1) or right (2) object of the
        // title row ptitle_id; plain tree nodes keep -1 and 0.
        db.execSQL("CREATE TABLE res_main (_id INTEGER PRIMARY KEY AUTOINCREMENT, fc_code TEXT, "
                + "fv_code TEXT, treecode TEXT, ptreecode TEXT, cache TEXT, title_id INTEGER, "
                + "action_id INTEGER, res_id INTEGER, para_id INTEGER, ptitle_id INTEGER DEFAULT -1, "
                + "ptitle_type INTEGER DEFAULT 0);");
        db.execSQL("CREATE INDEX res_main_treecode ON res_main (treecode);");
        db.execSQL("CREATE INDEX res_main_ptreecode ON res_main (ptreecode);");
        db.execSQL("CREATE TABLE res_action (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, "
                + "name TEXT, normal_url TEXT, pressed_url TEXT, package TEXT, url TEXT);");
        db.execSQL("CREATE TABLE res_title (_id INTEGER PRIMARY KEY AUTOINCREMENT, centertitle TEXT, "
                + "lefttitle TEXT, righttitle TEXT, leftaction INTEGER);");
        StringBuilder sb = new StringBuilder("CREATE TABLE res_data (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : DATA_COLUMNS) {
            sb.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sb.append(");").toString());
        db.execSQL("CREATE TABLE res_para (_id INTEGER PRIMARY KEY AUTOINCREMENT, params TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
