/*
 * Builds request 121, a GET whose JSON body carries the password and customer id supplied to the
 * constructor. onResult leaves the reply untouched. The fields are never reassigned after
 * construction, so every call to getRequestInfo yields the same body.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol121 extends WinProtocolBase{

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
    public WinProtocol121(Context context , String password , String customId) {
        super(context);
        PROTOCOL_ID = 121;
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
            // Keys whose value is null are dropped by put, and exceptions from put are caught and
            // ignored.
            mData.put(PWD, this.mPassword);
            mData.put(CUSTOMERID, this.mCustomId);
        } catch (Exception ex) {
        }
        return mData.toString();
    }
}
