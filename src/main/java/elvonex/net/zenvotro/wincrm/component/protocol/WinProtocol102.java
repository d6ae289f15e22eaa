package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * Request 102 that sends a user and the hashString form of a password as a JSON GET. The getters
 * return the values as supplied.
 */
public class WinProtocol102 extends WinProtocolBase {

    public static final String USER = "user";
    public static final String PWD = "pwd";
        
    private String mPassword;
    private String mUser;
    
    public WinProtocol102(Context context, String pwd, String user) {
        super(context);
        PROTOCOL_ID = 102;
        mPassword = pwd;
        mUser = user;
  
    }

    @Override
    public String getRequestInfo() {

        JSONObject obj = new JSONObject();

        try {
            // Only the request carries the hashString result; mPassword keeps the raw value that
            // getPassword returns.
            obj.put(PWD, hashString(mPassword));
            
            obj.put(USER, mUser);

        } catch (Exception e) {

        }

        return obj.toString();
    }
    
    public String getUser() {
        return mUser;
    }
    
    public String getPassword() {
        return mPassword;
    }

    @Override
    public void onResult(int resultId, Response response, String responseString) {

    }

    @Override
    public int getProtocalType() {
        return GET;
    }

}
