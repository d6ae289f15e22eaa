/*
 * Builds request 117, a GET whose JSON body holds the password and customer id passed to the
 * constructor. onResult leaves the reply unhandled. The constructor takes the password before the
 * customer id, the reverse of WinProtocol112's argument order.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol117 extends WinProtocolBase{

    /**
     * 密码
     */
    public static final String PWD = "pwd";
    /**
     * 用户id
     */
    public static final String CUSTOMERID = "customerId";
    private String mPassword;
    private String mCustomId;
    public WinProtocol117(Context context , String password , String customId) {
        super(context);
        PROTOCOL_ID = 117;
        mPassword = password;
        mCustomId = customId;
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
            // The password is put exactly as passed in. A null value leaves its key out of the
            // body.
            mData.put(PWD, this.mPassword);
            mData.put(CUSTOMERID, this.mCustomId);
        } catch (Exception ex) {
        }
        return mData.toString();
    }
}
