/*
 * Configures the JSON pack helper with message columns picked by mode: 0 gives the chat-list
 * columns and 1 gives every column.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.pack;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.MessageModel;

/**
 * @Description 消息包装类
 */
public class MessagePack extends JSONPackHelper {
    
    public MessagePack(int mode){
        super();
        switch (mode) {
            case 0:
                // 聊天记录列表显示需要的参数
                setUnpackParams(MessageModel.MessageColumns._4List);
                break;
            case 1:
                // 一般消息需要的参数
                setUnpackParams(MessageModel.MessageColumns._all);
                break;
            // Any other mode leaves the unpack params unset, so the caller must set them before
            // unpacking.
            default:
                break;
        }
    }

}
