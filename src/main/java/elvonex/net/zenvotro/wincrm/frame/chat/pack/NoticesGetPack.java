/*
 * Configures the JSON pack helper once, in the constructor, with every column in
 * NoticesGetModel.NoticesGetColumns._all.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.pack;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.NoticesGetModel;

/**
 * @Description 获取通告列表模型对应包装类
 */
public class NoticesGetPack extends JSONPackHelper {

    public NoticesGetPack() {
        super();
        setUnpackParams(NoticesGetModel.NoticesGetColumns._all);
    }
}
