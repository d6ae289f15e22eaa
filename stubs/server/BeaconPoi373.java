// Stand-in for the CRM server's place protocol 373: {user} -> {poi:[{poicode, name}]}, the places of
// beaconsite.json the beacon manager looks after. Errors as WinProtocol373 lists them: 37301 no user,
// 37303 the user is no beacon manager.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconPoi373 implements ProtocolHandler {

    public static final int ERROR_MISS_PARA = 37301;
    public static final int ERROR_USER_NO_RIGHT = 37303;

    @Override
    public Reply handle(Request request) throws Exception {
        String user = request.mInfo.optString("user");
        if (user.isEmpty()) {
            return Reply.error(ERROR_MISS_PARA, "缺少参数：user");
        }
        BeaconSite site = BeaconSite.of(request.mServer);
        JSONArray places = site.placesOf(user);
        if (places == null) {
            return Reply.error(ERROR_USER_NO_RIGHT, user + " manages no beacons");
        }
        JSONArray all = site.pois();
        JSONArray pois = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            for (int j = 0; j < places.length(); j++) {
                if (places.getString(j).equals(p.getString("code"))) {
                    pois.put(new JSONObject().put("poicode", p.getString("code")).put("name", p.getString("name")));
                }
            }
        }
        return Reply.ok(new JSONObject().put("poi", pois));
    }
}
