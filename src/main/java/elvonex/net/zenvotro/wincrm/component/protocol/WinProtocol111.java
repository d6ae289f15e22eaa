package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * Request 111 that sends a password and a customer id, both unchanged, as a JSON GET. Responses
 * are ignored by this class.
 */
public class WinProtocol111 extends WinProtocolBase {

    public static final String PWD = "pwd";
    public static final String CUSTOMERID = "customerId";
    
    private String mPassword;
    private String mCustomId;
   
    public WinProtocol111(Context context, String customerid, String password) {
        super(context);
        PROTOCOL_ID = 111;
        mPassword = password;
        mCustomId = customerid;
  
    }

    @Override
    public String getRequestInfo() {

        JSONObject obj = new JSONObject();

        try {
            // The password is put as given, unlike request 106, which sends the same keys with the
            // password run through hashString.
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
