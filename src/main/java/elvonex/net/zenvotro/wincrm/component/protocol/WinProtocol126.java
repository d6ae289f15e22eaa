/*
 * Builds request 126, a GET carrying a single customer id. The id can be given to the constructor
 * or set later through setmCustomerId; getRequestInfo reads whatever value is current. onResult
 * logs a description of the reply's error code, looked up through ErrorInfoConstants, for every
 * reply, whatever that code is.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;
import android.util.Log;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.ErrorInfoConstants;

public class WinProtocol126 extends WinProtocolBase {
    private String mCustomerId;
    public static final String CUSTOMERID = "customerId";
    public WinProtocol126(Context context , String customerId) {
        super(context);
        PROTOCOL_ID = 126;
        this.mCustomerId = customerId;
    }

    /**
     * This constructor assigns PROTOCOL_ID, and it leaves the customer id null until
     * setmCustomerId is called.
     */
    public WinProtocol126(Context context) {
        super(context);
        PROTOCOL_ID = 126;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public void onResult(int arg0, Response arg1, String arg2) {
        // The message is logged at error level for every reply. The description lookup uses
        // mContext from the base class together with the Response's mError.
        Log.e(WinProtocol126.class.getSimpleName(), ErrorInfoConstants.getErrorDesc(arg1.mError, mContext));
    }

    @Override
    public String getRequestInfo() {
        JSONObject mData = new JSONObject();
        try {
            // If the id was never set, put removes the key and the body is an empty object.
            mData.put(CUSTOMERID, this.mCustomerId);
        } catch (Exception ex) {
        }
        return mData.toString();
    }

    public String getmCustomerId() {
        return mCustomerId;
    }

    public void setmCustomerId(String mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

}
