// Stand-in for the CRM server's attendance beacon protocol 368: {proximity:[uuid...]} -> the work-area
// beacons of beacons.json (BeaconSite; "attendance": true) whose uuid is one of those asked for (all of them when
// none is asked for), as {beacons:[{uuid, mac, major, minor}]} the way SimpleBeaconDevice reads them.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceBeacons368 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        JSONArray asked = request.mInfo.optJSONArray("proximity");
        JSONArray all = BeaconSite.of(request.mServer).beacons();
        JSONArray beacons = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            if (!b.optBoolean("attendance") || !(asked == null || asked.length() == 0 || contains(asked, b.getString("uuid")))) {
                continue;
            }
            JSONObject out = new JSONObject();
            out.put("uuid", b.getString("uuid"));
            out.put("mac", b.getString("mac"));
            out.put("major", b.get("major"));
            out.put("minor", b.get("minor"));
            beacons.put(out);
        }
        return Reply.ok(new JSONObject().put("beacons", beacons));
    }

    private static boolean contains(JSONArray uuids, String uuid) {
        for (int i = 0; i < uuids.length(); i++) {
            if (uuids.optString(i).equalsIgnoreCase(uuid)) {
                return true;
            }
        }
        return false;
    }
}
