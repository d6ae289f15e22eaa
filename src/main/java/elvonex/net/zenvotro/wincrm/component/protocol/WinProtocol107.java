package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * Request 107 that sends a customer id, the current password unchanged and the hashString form of
 * a new password as a JSON GET. getHashedNewPassword lets callers obtain that same derived value.
 */
public class WinProtocol107 extends WinProtocolBase {

    public static final String PWD = "pwd";
    public static final String CUSTOMERID = "customerId";
    public static final String NEWPWD = "newPwd";
    
    private String mPassword;
    private String mCustomId;
    private String mNewPassword;
   
    public WinProtocol107(Context context, String customerid, String password, String newpwd) {
        super(context);
        PROTOCOL_ID = 107;
        mPassword = password;
        mCustomId = customerid;
        mNewPassword = newpwd;
  
    }

    @Override
    public String getRequestInfo() {

        JSONObject obj = new JSONObject();

        try {
            // The current password goes out as supplied; only the new password passes through
            // hashString.
            obj.put(PWD, mPassword);
            
            obj.put(CUSTOMERID, mCustomId);

            obj.put(NEWPWD, hashString(mNewPassword));
            
        } catch (Exception e) {

        }

        return obj.toString();
    }
    
    public String getHashedNewPassword() {
        return hashString(mNewPassword);
    }

    @Override
    public void onResult(int resultId, Response response, String responseString) {

    }

    @Override
    public int getProtocalType() {
        return GET;
    }

}
