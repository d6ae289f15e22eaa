/*
 * Builds request 127, a GET whose JSON body pairs a customer id with a taobaonick value. Both can
 * be passed to the constructor or set later through the setters, and getRequestInfo reads
 * whichever values are current when it runs. onResult leaves the reply unhandled.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol127 extends WinProtocolBase {
    public static final String CUSTOMERID = "customerId";
    public static final String TAOBAONICK = "taobaonick";
    private String mcustomerId;
    private String mtaobaonick;

    /**
     * This constructor sets only PROTOCOL_ID. Both fields stay null until their setters run, and a
     * null field is left out of the body.
     */
    public WinProtocol127(Context context) {
        super(context);
        PROTOCOL_ID = 127;
    }


    public WinProtocol127(Context context , String customerId,String taobaonick) {
        super(context);
        this.mcustomerId = customerId;
        this.mtaobaonick = taobaonick;
        // PROTOCOL_ID is assigned after the fields here. No statement in between reads it, so the
        // order has no effect.
        PROTOCOL_ID = 127;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }

    @Override
    public void onResult(int type, Response response, String message) {

    }

    @Override
    public String getRequestInfo() {
        JSONObject mData = new JSONObject();
        try {
            mData.put(CUSTOMERID, this.mcustomerId);
            mData.put(TAOBAONICK, this.mtaobaonick);
        } catch (Exception ex) {
        }
        return mData.toString();
    }
    public String getMcustomerId() {
        return mcustomerId;
    }

    public void setMcustomerId(String mcustomerId) {
        this.mcustomerId = mcustomerId;
    }

    public String getMtaobaonick() {
        return mtaobaonick;
    }

    public void setMtaobaonick(String mtaobaonick) {
        this.mtaobaonick = mtaobaonick;
    }
}
