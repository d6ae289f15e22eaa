/*
 * Names of the cached push-message table and its three text columns; TbPushMsg also inherits the
 * _ID and _COUNT column names from BaseColumns.
 */
package elvonex.net.zenvotro.wincrm.frame.pushmessage.db;

import android.provider.BaseColumns;

public class PushMsgBaseColumns {

    public static class TbPushMsg implements BaseColumns {
        public final static String TB_NAME = "tb_push_msg_cache";
        
        public final static String ALERT_TIME = "alert_time";
        public final static String MESSAGE = "msg";
        public final static String TREE_CODE = "tree_code";
    }

}
