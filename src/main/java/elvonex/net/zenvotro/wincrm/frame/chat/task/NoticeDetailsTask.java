/*
 * Fetches one notice's details with GET_TYPE_321_MESSAGE_DETAIL; before execute,
 * setRqsParams(String) must be called with the notice id, which builds a new map holding the user
 * name when known, usertype internal and the id.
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
 * @Description 通过网络获取通告详情
 */
public class NoticeDetailsTask extends BaseHttpRqs {

    public NoticeDetailsTask(Context context, BaseModel model, IHttpRqsCallback callback, JSONPackHelper helper,
            String showMessage) {
        super(context, model, callback, helper, showMessage);
        setInterfaceNum();

    }

    /**
     * Does nothing; only the overload that takes an id sets rqsParams.
     */
    @Override
    public void setRqsParams() {

    }

    @Override
    public void setInterfaceNum() {
        this.interfaceNum = ParserConstants.GET_TYPE_321_MESSAGE_DETAIL;
    }

    public void setRqsParams(String id) {
        AccountHelper account = AccountHelper.getInstance(mContext);
        String user = account.getUserName();
        Map<String, String> params = new HashMap<String, String>();
        if (user != null) {
            params.put("user", user);
        }
        params.put("usertype", "internal");
        params.put("id", id);
        rqsParams = params;
    }

}
