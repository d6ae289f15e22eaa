/*
 * Requests the contact list with GET_TYPE_322_CONTACT_LIST; the constructor builds the parameters
 * itself, so the task can be executed right away.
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
 * @Description 通过网络获取到组对象，装入本地数据库中
 */
public class ContactsGetTask extends BaseHttpRqs {
    
    

    public ContactsGetTask(Context context, BaseModel model, IHttpRqsCallback callback, JSONPackHelper helper,
            String showMessage) {
        super(context, model, callback, helper, showMessage);
        setRqsParams();
        setInterfaceNum();
    }

    public void setRqsParams() {
        Map<String, String> params = new HashMap<String, String>();
        AccountHelper account = AccountHelper.getInstance(mContext);
        String user = account.getUserName();
        // With no user name the map stays empty, and unlike the detail tasks, usertype is not sent
        // either.
        if (user != null) {
            params.put("user", user);
            params.put("usertype", "internal");
        }
        rqsParams = params;
    }

    public void setInterfaceNum() {
        interfaceNum = ParserConstants.GET_TYPE_322_CONTACT_LIST;
    }

}
