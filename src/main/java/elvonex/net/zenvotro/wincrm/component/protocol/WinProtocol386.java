/*
 * Requests details for one poi id under protocol 386 and keeps the parsed M386PoiInfoResult for
 * getResult; nothing is broadcast. poiId is the only request argument.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M386PoiInfoResult;
import elvonex.net.zenvotro.wincrm.component.utils.Json;

public class WinProtocol386 extends MyProtocol {

    private String poiId;
    private M386PoiInfoResult result = new M386PoiInfoResult();

    public WinProtocol386(String poiId) {
        super(386, false);
        this.poiId = poiId;
    }

    public M386PoiInfoResult getResult() {
        return this.result;
    }

    @Override
    protected void onJsonResult(int errCode, String jsonText, String errMsg) {
        if (errCode != 0) {
            if (result == null) {
                result = new M386PoiInfoResult();
            }
            // The id is stamped from the constructor argument on the error path too, so a caller
            // can tell which poi failed.
            result.id = poiId;
            result.success = false;
        } else {
            try {
                result = Json.from(jsonText, M386PoiInfoResult.class);
                // This overwrites any id carried in the reply with the requested one.
                result.id = poiId;
                result.success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestArgs(JSONObject jsonObject) throws Exception {
        addArg("poiId", poiId);
    }
}
