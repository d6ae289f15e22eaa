package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * Request 109 that sends a customer id, a password and a nested address object as a JSON GET. It
 * has the same fields and shape as request 108.
 */
public class WinProtocol109 extends WinProtocolBase {

    public static final String PWD = "pwd";
    public static final String CUSTOMERID = "customerId";
    public static final String ADDRESS = "address";
    
    private String mPassword;
    private String mCustomId;
    private JSONObject mAddress;
   
    public WinProtocol109(Context context, String customerid, String password, JSONObject address) {
        super(context);
        PROTOCOL_ID = 109;
        mPassword = password;
        mCustomId = customerid;
        mAddress = address;
  
    }

    @Override
    public String getRequestInfo() {

        JSONObject obj = new JSONObject();

        try {
            obj.put(PWD, mPassword);
            
            obj.put(CUSTOMERID, mCustomId);

            // Nested as a JSON object. A null address drops the key, so the request then carries
            // only password and customer id.
            obj.put(ADDRESS, mAddress);
            
        } catch (Exception e) {

        }

        return obj.toString();
    }

    @Override
    public void onResult(int resultId, Response response, String responseString) {

    }

    @Override
    public int getProtocalType() {
        return GET;
    }

}
