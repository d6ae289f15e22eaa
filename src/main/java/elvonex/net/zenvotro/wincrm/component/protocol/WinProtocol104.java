package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * Request 104 that sends a password and a customer id, both unchanged, as a JSON GET. Responses
 * are ignored by this class.
 */
public class WinProtocol104 extends WinProtocolBase {

    public static final String PWD = "pwd";
    public static final String CUSTOMERID = "customerId";
    
    private String mPassword;
    private String mCustomId;
   
    /**
     * Takes the password before the customer id, the reverse of the 106–111 constructors.
     */
    public WinProtocol104(Context context, String password, String customid) {
        super(context);
        PROTOCOL_ID = 104;
        mPassword = password;
        mCustomId = customid;
  
    }

    @Override
    public String getRequestInfo() {

        JSONObject obj = new JSONObject();

        try {
            obj.put(PWD, mPassword);
            
            obj.put(CUSTOMERID, mCustomId);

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
