package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * Request 103 that sends a mobile number, an email and the hashString form of a password as a JSON
 * GET. getHashedPassward exposes that same hashString result to callers.
 */
public class WinProtocol103 extends WinProtocolBase {

    public static final String PWD = "pwd";
    public static final String MOBILE = "userMobile";
    public static final String EMAIL = "userEmail";
    
    private String mPassword;
    private String mMobile;
    private String mEmail;

    
    public WinProtocol103(Context context, String mobile, String email, String pwd) {
        super(context);
        PROTOCOL_ID = 103;
        mPassword = pwd;
        mMobile = mobile;
        mEmail = email;
  
    }

    @Override
    public String getRequestInfo() {

        JSONObject obj = new JSONObject();

        try {
            // hashString runs again on every call, here and in getHashedPassward. Neither place
            // stores the result.
            obj.put(PWD, hashString(mPassword));
            
            obj.put(MOBILE, mMobile);
            
            obj.put(EMAIL, mEmail);

        } catch (Exception e) {}

        return obj.toString();
    }
    
    public String getMobile() {
        return mMobile;
    }
    
    public String getHashedPassward() {
        return hashString(mPassword);
    }

    @Override
    public void onResult(int resultId, Response response, String responseString) {

    }

    @Override
    public int getProtocalType() {
        return GET;
    }

}
