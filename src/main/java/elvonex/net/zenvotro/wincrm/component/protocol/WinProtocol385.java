/*
 * Sends a protocol-385 request built from an M385PoiRequest and turns the JSON reply into an
 * M385PoiResult, which is then broadcast through MsgCenter as MSG_PROTOCOL_385_RESULT.
 * onRequestArgs copies the request's fields into the outgoing JSON with Json.to. onJsonResult
 * either swaps in a freshly parsed result or marks the current one as failed.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import net.zenvotro.winbase.msg.MsgCenter;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.MsgID;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiRequest;
import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M385PoiResult;
import elvonex.net.zenvotro.wincrm.component.utils.Json;

public class WinProtocol385 extends MyProtocol {

    /**
     * Starts non-null, so getResult returns an object even before any reply has been handled.
     */
    private M385PoiResult result = new M385PoiResult();
    private M385PoiRequest request;
    public WinProtocol385(M385PoiRequest r) {
        super(385, false);
        request = r;
    }

    public M385PoiResult getResult() {
        return this.result;
    }

    @Override
    protected void onJsonResult(int errCode, String jsonText, String errMsg) {
        if (errCode == 0) {
            try {
                // On success the parsed object replaces the initial one. If parsing throws, result
                // keeps its previous value and success is not set to true here.
                result = Json.from(jsonText, M385PoiResult.class);
                result.success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (result == null) {
                result = new M385PoiResult();
            }
            result.success = false;
        }
        // This runs on every path, including after a caught parse error, so listeners must check
        // success.
        MsgCenter.fire(MsgID.MSG_PROTOCOL_385_RESULT, new Object[]{result});
    }

    @Override
    protected void onRequestArgs(JSONObject jsonObject) throws Exception {
        Json.to(request, jsonObject);
    }
}
