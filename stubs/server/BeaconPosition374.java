// Stand-in for the CRM server's position protocol 374: {levelcode} -> {positions:{code, name, items:[{code,
// name}]}}, that node of beaconsite.json's position tree with the choices under it; {positions:{}} when it
// has none (or is unknown). Error 37401: no levelcode.
package server;

import org.json.JSONObject;

public class BeaconPosition374 implements ProtocolHandler {

    public static final int ERROR_MISS_PARA = 37401;

    @Override
    public Reply handle(Request request) throws Exception {
        String code = request.mInfo.optString("levelcode");
        if (code.isEmpty()) {
            return Reply.error(ERROR_MISS_PARA, "缺少参数：levelcode");
        }
        JSONObject node = BeaconSite.of(request.mServer).node("positions", code);
        return Reply.ok(new JSONObject().put("positions", BeaconSite.level(node)));
    }
}
