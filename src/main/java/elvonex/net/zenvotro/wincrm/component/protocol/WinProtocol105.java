package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * Request 105 that sends a mobile number, a name, a long time value and an int valid type as a
 * JSON GET. Responses are ignored by this class.
 */
public class WinProtocol105 extends WinProtocolBase {

    public static final String MOBILE = "mobile";
    public static final String NAME = "name";
    public static final String TIME = "time";
    public static final String VALIDTYPE = "validType";
    
    private String mMobile;
    private String mName;
    private long mTime;

    private int mValidType;

    public WinProtocol105(Context context, String mobile, String name,long time, int validtype) {
        super(context);
        PROTOCOL_ID = 105;
        mMobile = mobile;
        mName = name;
        mTime = time;
        mValidType = validtype;
    
  
    }

    @Override
    public String getRequestInfo() {

        JSONObject obj = new JSONObject();

        try {
            obj.put(MOBILE, mMobile);
            // A null name is replaced with "" so the name key is always present, while a null
            // mobile drops its key entirely.
            obj.put(NAME, mName == null ? "" : mName);
            
            // Put as JSON numbers, not strings, unlike the login type in request 101.
            obj.put(TIME, mTime);
            obj.put(VALIDTYPE,mValidType);

        } catch (Exception e) {
            e.printStackTrace();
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
