/*
 * Builds request 118 as a GET whose JSON body pairs the password with the customer id, both stored
 * at construction. onResult does nothing with the reply. Arguments come in
 * password-then-customer-id order, so two adjacent Strings can be swapped without a compile error.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol118 extends WinProtocolBase{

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
    public WinProtocol118(Context context , String password , String customId) {
        super(context);
        PROTOCOL_ID = 118;
        mPassword = password;
        mCustomId =customId;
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
            // A null password or customer id is omitted from the body instead of being sent as
            // null.
            mData.put(PWD, this.mPassword);
            mData.put(CUSTOMERID, this.mCustomId);
        } catch (Exception ex) {
        }
        return mData.toString();
    }
}
