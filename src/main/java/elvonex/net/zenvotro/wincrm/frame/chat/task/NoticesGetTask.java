/*
 * Requests the notice list with GET_TYPE_320_MESSAGE_LIST and builds its parameters in the
 * constructor, so it can be executed right away.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.task;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.ParserConstants;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;

/**
 * @Description 通过网络获取到通告列表
 */
public class NoticesGetTask extends BaseHttpRqs {
    public NoticesGetTask(Context context, BaseModel model, IHttpRqsCallback callback, JSONPackHelper helper,
            String showMessage) {
        super(context, model, callback, helper, showMessage);
        setRqsParams();
        setInterfaceNum();
    }

    public void setRqsParams() {
        Map<String, String> params = new HashMap<String, String>();
        AccountHelper account = AccountHelper.getInstance(mContext);
        String user = account.getUserName();

        // With no user name, no parameters are sent at all, not even usertype.
        if (user != null) {
            params.put("user", user);
            params.put("usertype", "internal");
        }
        rqsParams = params;
    }

    public void setInterfaceNum() {
        interfaceNum = ParserConstants.GET_TYPE_320_MESSAGE_LIST;
    }
}
