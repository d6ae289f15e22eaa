/*
 * Requests contact details with interface code GET_TYPE_323_CONTACT_DETAIL; before execute, the
 * caller must pass its own parameter map to setRqsParams(Map), which adds the user name when known
 * and always adds usertype internal.
 */
package elvonex.net.zenvotro.wincrm.frame.chat.task;

import android.content.Context;

import java.util.Map;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.ParserConstants;

import elvonex.net.zenvotro.wincrm.frame.chat.helper.JSONPackHelper;
import elvonex.net.zenvotro.wincrm.frame.chat.model.BaseModel;

/**
 * 获得联系人详细信息和最新头像
 * 
 */
public class ContactDetailTask extends BaseHttpRqs {

    public ContactDetailTask(Context context, BaseModel model, IHttpRqsCallback callback, JSONPackHelper helper,
            String showMessage) {
        super(context, model, callback, helper, showMessage);
        setInterfaceNum();
    }

    /**
     * Does nothing; rqsParams is set only by the Map overload, so calling just this method leaves
     * it null.
     */
    @Override
    public void setRqsParams() {

    }

    @Override
    public void setInterfaceNum() {
        this.interfaceNum = ParserConstants.GET_TYPE_323_CONTACT_DETAIL;
    }

    public void setRqsParams(Map<String, String> params) {
        AccountHelper account = AccountHelper.getInstance(mContext);
        String user = account.getUserName();
        if (user != null) {
            // The caller's map gets these entries and is then kept as rqsParams itself.
            params.put("user", user);
        }
        params.put("usertype", "internal");
        rqsParams = params;
    }

}
