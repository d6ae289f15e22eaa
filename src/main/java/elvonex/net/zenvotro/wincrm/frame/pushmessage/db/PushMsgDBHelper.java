/*
 * Opens the SQLite database push_msg.db with one message cache table. Its columns come from
 * TbPushMsg: an autoincrement id plus alert time, message and tree code, all stored as text.
 */
package elvonex.net.zenvotro.wincrm.frame.pushmessage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elvonex.net.zenvotro.wincrm.frame.pushmessage.db.PushMsgBaseColumns.TbPushMsg;

/**
 * 消息栏缓存数据库，只有一张表 tb_push_msg_cache
 */
public class PushMsgDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "push_msg.db";

    private static final int DB_VERSION = 1;

    public PushMsgDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TbPushMsg.TB_NAME + " (" + TbPushMsg._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TbPushMsg.ALERT_TIME + " TEXT, "
                + TbPushMsg.MESSAGE + " TEXT, " + TbPushMsg.TREE_CODE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so cached messages are
        // discarded, not migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TbPushMsg.TB_NAME);
        onCreate(db);
    }
}
