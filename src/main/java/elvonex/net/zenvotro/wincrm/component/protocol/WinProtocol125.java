/*
 * Builds request 125, a GET whose JSON body holds only the email given at construction. onResult
 * ignores the reply.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol125 extends WinProtocolBase{

    /**
     * 邮箱
     */
    public static final String EMAIL = "email";
    private String mEmail;
    public WinProtocol125(Context context , String email) {
        super(context);
        PROTOCOL_ID = 125;
        mEmail = email;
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
            // A null email leaves the body as an empty object. An exception from put is caught and
            // ignored, and the object is still serialized.
            mData.put(EMAIL, this.mEmail);
        } catch (Exception ex) {
        }
        return mData.toString();
    }
}
