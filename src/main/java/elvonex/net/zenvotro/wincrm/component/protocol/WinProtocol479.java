/*
 * Builds the POST request body for protocol 479 from the four strings given to the constructor.
 * The constructor sets the inherited PROTOCOL_ID and stores the values. getProtocalType and
 * getRequestInfo override WinProtocolBase hooks to choose POST and produce the JSON text. onResult
 * separates an mError of 0 from ERR_USED.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol479 extends WinProtocolBase {

    public static final int ERR_USED = 47902;
    private static final String USERNAME = "username";
    private static final String PASSOWRD = "password";
    private static final String CODE = "code";
    private static final String TREECODE = "treecode";
    private String mUserName;
    private String mPassword;
    private String mCouponCode;
    private String mTreecode;

    public WinProtocol479(Context context, String userName, String password, String couponCode, String treecode) {
        super(context);
        PROTOCOL_ID = 479;
        this.mUserName = userName;
        this.mPassword = password;
        this.mCouponCode = couponCode;
        this.mTreecode = treecode;
    }

    @Override
    public void onResult(int id, Response response, String resultStr) {
        if (response.mError == 0) {

        } else if(response.mError == ERR_USED) {
        }
    }

    @Override
    public int getProtocalType() {
        return POST;
    }

    @Override
    public String getRequestInfo() {
        // JSONObject.put with a null value removes the key, so a null argument leaves that field
        // out of the body instead of sending null. The catch returns whatever keys were added
        // before a failure.
        JSONObject job = new JSONObject();
        try {
            job.put(USERNAME,mUserName);
            job.put(PASSOWRD,mPassword);
            job.put(CODE,mCouponCode);
            job.put(TREECODE,mTreecode);
        } catch (Exception e) {
        }
        return job.toString();
    }

}
