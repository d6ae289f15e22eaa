/*
 * Sends a tree code to the server as protocol 381; nothing is read from the reply.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONObject;

public class WinProtocol381 extends WinProtocolBase {

    public static final String TREECODE = "treecode";

    private String mTreecode;

    public WinProtocol381(Context context, String treecode) {
        super(context);
        PROTOCOL_ID = 381;
        mTreecode = treecode;
    }

    @Override
    public String getRequestInfo() {
        // Produces {"treecode":...}. A put failure is swallowed and the object built so far is
        // returned.
        JSONObject json = new JSONObject();
        try {
            json.put(TREECODE, mTreecode);
        } catch (Exception e) {
        }
        return json.toString();
    }

    @Override
    public void onResult(int type, Response response, String tag) {
    }



    @Override
    public int getProtocalType() {
        return GET;
    }
}
