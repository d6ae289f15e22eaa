/*
 * Stores and reads push messages in the local cache table through one shared PushMsgDBHelper that
 * is bound to the application context. savePushMsgs writes a batch inside one transaction,
 * getPushMsgs returns every row newest alert_time first, and clearMsgs empties the table. Errors
 * in the save and read paths are logged and turned into a false result or a partial list instead
 * of being thrown.
 */
package elvonex.net.zenvotro.wincrm.frame.pushmessage.db;

import static elvonex.net.zenvotro.wincrm.frame.pushmessage.db.PushMsgBaseColumns.TbPushMsg.ALERT_TIME;
import static elvonex.net.zenvotro.wincrm.frame.pushmessage.db.PushMsgBaseColumns.TbPushMsg.MESSAGE;
import static elvonex.net.zenvotro.wincrm.frame.pushmessage.db.PushMsgBaseColumns.TbPushMsg.TREE_CODE;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.Item370PushMsg;
import elvonex.net.zenvotro.wincrm.frame.pushmessage.db.PushMsgBaseColumns.TbPushMsg;

/**
 * 消息栏数据库操作
 *
 */
public class PushMsgDBOperation {

    private static final String TAG = PushMsgDBOperation.class.getSimpleName();
    private static PushMsgDBOperation sInstance;
    private PushMsgDBHelper mDBHelper;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares one helper and one database.
     */
    public static PushMsgDBOperation getInstance() {
        if (sInstance == null) {  
            sInstance = new PushMsgDBOperation();
        }
        return sInstance;
    }

    private PushMsgDBOperation() {
        mDBHelper = new PushMsgDBHelper(WinCRMApp.getApplication());
    }

    /**
     * 删除消息栏中所有数据
     *
     */
    public void clearMsgs() {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete(TbPushMsg.TB_NAME, null, null);
    }

    /**
     * 保存消息的批量接口，只保存，期间所有异常情况处理为返回false
     *
     */
    public boolean savePushMsgs(List<Item370PushMsg> pmis){
        // A null or empty list counts as success and never opens the database.
        if (pmis == null || pmis.isEmpty()) {
            return true;
        }
        boolean isSuccess = true;
        // A single ContentValues is reused for every row and cleared after each insert, so each
        // row carries only its own three columns.
        ContentValues values = new ContentValues();
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // All inserts commit together. If any step throws, setTransactionSuccessful is skipped and
        // endTransaction in the finally block rolls back the whole batch.
        db.beginTransaction();
        try {
            for (Item370PushMsg pmi : pmis) {
                values.put(ALERT_TIME, pmi.getAlertTime());
                values.put(MESSAGE, pmi.getMessage());
                values.put(TREE_CODE, pmi.getTreedCode());
                db.insert(TbPushMsg.TB_NAME, null, values);
                values.clear();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            isSuccess = false;
            Log.e(TAG, e.getMessage());
        } finally {
            db.endTransaction();
        }
        return isSuccess;
    }

    /**
     * 查询所有消息
     *
     */
    public List<Item370PushMsg> getPushMsgs() {
        List<Item370PushMsg> items = new ArrayList<Item370PushMsg>();
        Cursor cursor = null;
        try {
            // Sorts by alert_time descending, so the newest alert comes first.
            String orderBy = ALERT_TIME + " desc";
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            cursor = db.query(TbPushMsg.TB_NAME, null, null, null, null, null, orderBy);
            while (cursor.moveToNext()) {
                Item370PushMsg item = new Item370PushMsg();
                item.setAlertTime(cursor.getString(cursor.getColumnIndex(ALERT_TIME)));
                item.setMessage(cursor.getString(cursor.getColumnIndex(MESSAGE)));
                item.setTreedCode(cursor.getString(cursor.getColumnIndex(TREE_CODE)));
                items.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // The cursor is closed on both the normal path and the error path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

}
