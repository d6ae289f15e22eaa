/*
 * Configures the JSON pack helper with notice columns picked by mode: 0 for the list, 1 for every
 * column and 2 for the detail screen.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.pack;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.NoticeModel;

/**
 * @Description 通告包装类
 */
public class NoticePack extends JSONPackHelper {

    public NoticePack(int mode) {
        super();
        switch (mode) {
        case 0:
            // 列表显示需要的字段
            setUnpackParams(NoticeModel.NoticeColumns._4List);
            break;
        case 1:
            // 所有字段
            setUnpackParams(NoticeModel.NoticeColumns._all);
            break;
        case 2:
            // 通告详情需要的字段
            setUnpackParams(NoticeModel.NoticeColumns._4Details);
            break;
        // Any other mode, e.g. 3, leaves the unpack params unset.
        default:
            break;
        }
    }

}
