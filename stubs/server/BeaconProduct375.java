// Stand-in for the CRM server's product protocol 375: {user, levelcode} -> {product:{code, name, items:[{code,
// name}]}}, that node of beaconsite.json's product tree with the choices under it; {product:{}} when it has
// none (or is unknown). Errors as WinProtocol375 lists them: 37501 user or levelcode missing, 37503 the user
// is no beacon manager.
package server;

import org.json.JSONObject;

public class BeaconProduct375 implements ProtocolHandler {

    public static final int ERROR_MISS_PARA = 37501;
    public static final int ERROR_USER_NO_RIGHT = 37503;

    @Override
    public Reply handle(Request request) throws Exception {
        String user = request.mInfo.optString("user");
        String code = request.mInfo.optString("levelcode");
        if (user.isEmpty() || code.isEmpty()) {
            return Reply.error(ERROR_MISS_PARA, "缺少参数：user或levelcode");
        }
        BeaconSite site = BeaconSite.of(request.mServer);
        if (site.placesOf(user) == null) {
            return Reply.error(ERROR_USER_NO_RIGHT, user + " manages no beacons");
        }
        return Reply.ok(new JSONObject().put("product", BeaconSite.level(site.node("products", code))));
    }
}
