/*
 * Requests group details with GET_TYPE_324_GROUP_DETAIL; before execute, callers pass a map to
 * setRqsParams(Map), which adds the user name when known and always adds usertype internal.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.task;

import android.content.Context;

import java.util.Map;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.ParserConstants;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;

/**
 * @Description 进入群详情
 */
public class GroupDetailTask extends BaseHttpRqs {

    public GroupDetailTask(Context context, BaseModel model, IHttpRqsCallback callback, JSONPackHelper helper,
            String showMessage) {
        super(context, model, callback, helper, showMessage);
        setInterfaceNum();
    }

    /**
     * Does nothing; rqsParams is set only by the Map overload below.
     */
    @Override
    public void setRqsParams() {

    }

    @Override
    public void setInterfaceNum() {
        this.interfaceNum = ParserConstants.GET_TYPE_324_GROUP_DETAIL;
    }

    public void setRqsParams(Map<String, String> params) {
        AccountHelper account = AccountHelper.getInstance(mContext);
        String user = account.getUserName();

        if (user != null) {
            params.put("user", user);
        }
        params.put("usertype", "internal");
        rqsParams = params;
    }

}
