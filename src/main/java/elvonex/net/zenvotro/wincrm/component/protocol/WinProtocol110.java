package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * Request 110 that sends only a mobile number as a JSON GET. If the number is null, the object
 * serializes as "{}".
 */
public class WinProtocol110 extends WinProtocolBase {

    public static final String MOBILE = "mobile";
    
    private String mMobile;
   
    public WinProtocol110(Context context, String mobile) {
        super(context);
        PROTOCOL_ID = 110;
        mMobile = mobile;
  
    }

    @Override
    public String getRequestInfo() {

        JSONObject obj = new JSONObject();

        try {
            obj.put(MOBILE, mMobile);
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
