/*
 * Configures the JSON pack helper with group columns picked by the constructor tag: 0 for the list
 * set and 1 for the full set.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.pack;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupModel;

/**
 * @Description 组(扩展自联系人基类)包装类
 */
public class GroupPack extends JSONPackHelper {

    public GroupPack(int tag) {
        switch (tag) {
        case 0:
            // 群信息列表需要的字段
            setUnpackParams(GroupModel.GroupColumns._4List);
            break;
        case 1:
            // 完整的字段
            setUnpackParams(GroupModel.GroupColumns._all);
            break;
        // Any other tag leaves the unpack params unset.
        default:
            break;
        }
    }

}
