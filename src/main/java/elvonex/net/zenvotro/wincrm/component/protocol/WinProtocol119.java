/*
 * Builds request 119, a GET whose JSON body carries the password, customer id and an order id;
 * onResult ignores the reply. The order id key is spelled "orderID" with a capital D, unlike the
 * camel-case customerId. Changing that constant changes the key that is sent.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

/**
 * 订单查询接口协议对象
 *
 */
public class WinProtocol119 extends WinProtocolBase {

    public static final String PWD = "pwd";

    public static final String CUSTOMERID = "customerId";

    public static final String ORDERID = "orderID";
    private String mPassword;
    private String mCustomId;
    private String mOrderId;
    public WinProtocol119(Context context , String password , String customId,String orderId) {
        super(context);
        PROTOCOL_ID = 119;
        this.mPassword = password;
        this.mCustomId = customId;
        this.mOrderId = orderId;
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
            mData.put(PWD, this.mPassword);
            mData.put(CUSTOMERID, this.mCustomId);
            // A null order id omits the key entirely rather than sending a JSON null.
            mData.put(ORDERID, this.mOrderId);
        } catch (Exception ex) {
        }
        return mData.toString();
    }

}
