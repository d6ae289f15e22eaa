/*
 * Builds the protocol-177 GET request with a code and a user value under the keys code and user.
 * The reply is not stored by this class, so a caller must look to the base class for the outcome.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol177 extends WinProtocolBase {
    private static final String CODE = "code";    
    private static final String USER = "user";
    
    private String mCode;
    private String mUser;
    
    public WinProtocol177(Context context, String code, String user) {
        super(context);
        PROTOCOL_ID = 177;
        mCode = code;
        mUser = user;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public String getRequestInfo() {
        JSONObject object = new JSONObject();
        
        try {
            object.put(CODE, mCode);
            object.put(USER, mUser);
        } catch (Exception e) {
            //ignore
        }
        
        // If put throws, the exception is ignored and the object is returned with whatever keys it
        // already held.
        return object.toString();
    }

    @Override
    public void onResult(int protocolType, Response response, String errorMessage) {
        //ignore
    }

}
