package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.box.protocol.BoxProtocolBase;

import org.json.JSONObject;

/**
 * Box request 11177 that sends a code and a user as JSON and needs no file upload. Its result and
 * clear-data hooks do nothing.
 */
public class WinBoxProtocol11177 extends BoxProtocolBase {



    private final static String CODE = "code";
    private final static String USER = "user";
    
    private String mCode;
    
    private String mUser;
   

    public WinBoxProtocol11177(Context context, String code, String user) {
        super(context);
        mCode = code;
        mUser = user;
    }

    @Override
    public int getType() {
        return 11177;
    }

    @Override
    public String getRequestInfo() {

        // With org.json, putting a null value removes the key, so a null code or user leaves that
        // field out of the request.
        JSONObject obj = new JSONObject();
        try {
            obj.put(CODE, mCode);
            obj.put(USER, mUser);
        } catch (Exception e) {
        }

        return obj.toString();
    }

    @Override
    public int getRequestType() {
        // Fixed request type 0 for every instance.
        return 0;
    }

    @Override
    public void onResult(int resultId, int error, String content) {
        
    }

    @Override
    public byte[] getFile() {
        return null;
    }

    @Override
    public void clearData() {
    }
}
