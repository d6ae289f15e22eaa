/*
 * Builds request 113 as a GET whose body is a JSON object holding only the mobile number given at
 * construction. onResult does nothing with the reply.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol113 extends WinProtocolBase {

    public static final String MOBILE = "mobile";
    private String mMobile;

    public WinProtocol113(Context context , String mobile) {
        super(context);
        PROTOCOL_ID = 113;
        this.mMobile = mobile;
    }
    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public void onResult(int arg0, Response arg1, String arg2) {

    }

    @Override
    public String getRequestInfo() {
        JSONObject mData = new JSONObject();
        try {
            // A null mobile leaves the key out. An exception from put is caught and ignored, and
            // the object is still serialized.
            mData.put(MOBILE, this.mMobile);
        } catch (Exception ex) {
        }
        return mData.toString();
    }

}
