// Stand-in for the CRM server's event check-in 476: {custid, stationId, signTypeId} (the scanned
// text as both) -> {code}: 1 checked in now (the guest's signature at that station gets its time),
// 2 already checked in there, 0 no such guest, -1 the guest has no signature at that station.
package server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Checkin476 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject guest = members.section("events").getJSONObject("guests").optJSONObject(request.mInfo.optString("custid"));
            int code = guest == null ? 0 : -1;
            JSONArray signs = guest == null ? new JSONArray() : guest.getJSONArray("signatures");
            for (int i = 0; i < signs.length(); i++) {
                JSONObject s = signs.getJSONObject(i);
                if (s.optString("stationId").equals(request.mInfo.optString("stationId"))) {
                    if (s.optString("signatureTime").isEmpty()) {
                        s.put("signatureTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        code = 1;
                    } else {
                        code = 2;
                    }
                }
            }
            return Reply.ok(new JSONObject().put("code", code));
        }
    }
}
