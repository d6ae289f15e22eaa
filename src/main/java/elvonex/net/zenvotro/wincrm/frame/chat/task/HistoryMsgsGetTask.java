/*
 * Requests history messages for one contact or one group with GET_TYPE_325_HISTORY_MESSAGE and a
 * size of 50; callers must call setRqsParams(BaseModel) before execute.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.task;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.ParserConstants;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.ContactModel;
import elvonex.net.zenvotro.wincrm.frame.chat.model.GroupModel;

/**
 * @Description 获取联系人或群的历史消息
 */
public class HistoryMsgsGetTask extends BaseHttpRqs {

    public HistoryMsgsGetTask(Context context, BaseModel model,
            IHttpRqsCallback callback, JSONPackHelper helper, String showMessage) {
        super(context, model, callback, helper, showMessage);
        setInterfaceNum();
    }

    @Override
    public void setRqsParams() {

    }

    @Override
    public void setInterfaceNum() {
        this.interfaceNum = ParserConstants.GET_TYPE_325_HISTORY_MESSAGE;
    }

    public void setRqsParams(BaseModel model) {
        Map<String, String> params = new HashMap<String, String>();
        AccountHelper account = AccountHelper.getInstance(mContext);
        String user = account.getUserName();

        // Every parameter, including the contact or group selector, is sent only when a user name
        // is known; otherwise the map stays empty.
        if (user != null) {
            params.put("user", user);
            params.put("usertype", "internal");
            // 当前的时间戳
            params.put("timestamp", System.currentTimeMillis() + "");
            params.put("size", "50");

            // 单独查一个联系人
            if (model instanceof ContactModel) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", model.getField("id"));
                map.put("name", model.getField("name"));
                // The selector is the output of HashMap.toString, such as {id=7, name=x} with the
                // keys in no set order, not JSON.
                params.put("contact", map.toString());
            }
            // 单独查一个群
            if (model instanceof GroupModel) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", model.getField("id"));
                params.put("discussion", map.toString());

            }
        }
        rqsParams = params;
    }


}
