// Stand-in for the CRM server's beacon content protocol 372: {clienttype, beacons:[{uuid, name, major,
// minor, mac}]} -> {beacons:[...]} with the beacons.json entry (BeaconSite, as 478 set it) of each beacon asked for (BLE ones, with a
// uuid, by uuid+major+minor; classic ones by mac). Customers (clienttype 0) get no entry whose "expire"
// (ms) has passed. Errors as WinProtocol372 lists them: 37201 clienttype or beacons missing, 37203 none
// of the beacons is configured.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconInfo372 implements ProtocolHandler {

    public static final int ERROR_MISS_PARA = 37201;
    public static final int ERROR_NO_CONFIG = 37203;

    @Override
    public Reply handle(Request request) throws Exception {
        JSONArray asked = request.mInfo.optJSONArray("beacons");
        if (!request.mInfo.has("clienttype") || asked == null) {
            return Reply.error(ERROR_MISS_PARA, "缺少参数：clienttype或beacons");
        }
        boolean customer = request.mInfo.optInt("clienttype") == 0;
        JSONArray all = BeaconSite.of(request.mServer).beacons();
        JSONArray beacons = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject a = asked.getJSONObject(i);
            for (int j = 0; j < all.length(); j++) {
                JSONObject b = all.getJSONObject(j);
                if (matches(a, b) && !(customer && expired(b))) {
                    JSONObject out = new JSONObject(b.toString());
                    out.remove("attendance");
                    beacons.put(out);
                    break;
                }
            }
        }
        if (beacons.length() == 0) {
            return Reply.error(ERROR_NO_CONFIG, "该Beacon未配置");
        }
        return Reply.ok(new JSONObject().put("beacons", beacons));
    }

    private static boolean matches(JSONObject asked, JSONObject b) {
        String uuid = asked.optString("uuid");
        if (!uuid.isEmpty()) {
            return uuid.equalsIgnoreCase(b.optString("uuid"))
                    && asked.optString("major").equals(b.optString("major"))
                    && asked.optString("minor").equals(b.optString("minor"));
        }
        return !asked.optString("mac").isEmpty() && asked.optString("mac").equalsIgnoreCase(b.optString("mac"));
    }

    private static boolean expired(JSONObject b) {
        long at = b.optLong("expire", 0);
        return at > 0 && System.currentTimeMillis() > at;
    }
}
