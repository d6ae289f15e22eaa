package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.WinCRMApp;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;
import elvonex.net.zenvotro.wincrm.component.usermgr.UserManager;

/**
 * Base for JSON protocols. A subclass fills the shared request object in onRequestArgs, and
 * callers may add more fields through addArg. getRequestInfo serializes that object. onResult
 * turns the response's error code into a message via ErrorInfoConstants and passes it to
 * onJsonResult. The constructor's flag alone picks POST or GET.
 */
public abstract class MyProtocol extends WinProtocolBase {
    
     /**
      * Lives as long as the protocol instance, so addArg values and earlier onRequestArgs writes
      * persist across calls. A repeated put on the same key overwrites the value.
      */
     private JSONObject reqJson = new JSONObject();
     
     private boolean ispost = false;


    /**
     * Static so the constructor can hand the application context to super before any instance
     * field exists.
     */
    public static Context getContext() {
        return WinCRMApp.getApplication();
    }

    public MyProtocol(int protocoltype,boolean post) {
        super(getContext());
        PROTOCOL_ID = protocoltype;
        ispost = post;
    }

    protected abstract void onRequestArgs(JSONObject json) throws Exception;
    
    /**
     * The protocol id argument is ignored, and the answer comes only from the flag given to the
     * constructor.
     */
    private boolean isPost(int protocol)
    {
        return ispost;
    }
    
    protected String getUserId()
    {
        return UserManager.getUserManager(mContext).getUserInfo().getId();
    }

    @Override
    public final int getProtocalType() {
        return isPost(PROTOCOL_ID) ? POST: GET;
    }

    @Override
    public final String getRequestInfo() {
        // Stays null when onRequestArgs throws, so callers can receive null instead of a JSON
        // string.
        String reqStr = null;
        try {
            onRequestArgs(reqJson);
            reqStr = reqJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reqStr;
    }
    
    public void addArg(String name, Object value) 
    {
        try {
            reqJson.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected abstract void onJsonResult(int resultCode, String content, String desc);

    @Override
    public final void onResult(int resultCode, Response response, String message) {
        // Both the message and the code passed on come from response.mError; the resultCode and
        // message arguments are not used.
        String desc = ErrorInfoConstants.getErrMsg(response.mError);
        onJsonResult(response.mError, response.mContent, desc);
    }

}
