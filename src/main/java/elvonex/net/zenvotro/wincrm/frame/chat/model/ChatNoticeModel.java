/*
 * Column names for chat notice records. The model adds nothing to BaseModel and is stored and read
 * under CHATNOTICE_TAG.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.model;

import android.content.Context;

public final class ChatNoticeModel extends BaseModel {

    public static class ChatNoticeColumns {
        public static final String _targetId = "targetId";
        public static final String _updateTime = "updateTime";
        public static final String _lastestMsgId = "lastestMsgId";
        public static final String _lastestMsgSenderName = "lastestMsgSenderName";
        public static final String _lastestMsgContent = "lastestMsgContent";
        public static final String _sendStatus = "sendStatus";
        public static final String _unreadCount = "unreadCount";
        public static final String _chatType = "chatType";
        public static final String _title = "title";
        public static final String _headUrl = "headUrl";

        /**
         * Lists all ten columns; _4List below is a six-column subset of it that leaves out the
         * message id, unread count, chat type and title.
         */
        public static final String[] _all = new String[]{_targetId, _updateTime, _lastestMsgId,
                _lastestMsgSenderName, _lastestMsgContent, _sendStatus, _unreadCount, _chatType,
                _title, _headUrl
        };
        public static final String[] _4List = new String[]{_targetId, _updateTime,
                _lastestMsgContent, _lastestMsgSenderName, _sendStatus, _headUrl
        };
    }

    public ChatNoticeModel(Context context) {
        super(context);
    }

}
