// Stand-in for the CRM server's sales contact query 159: {imei, poi (city code)} -> {username, photo,
// telephone} of that city's contact in members.json sales, or the "default" one.
package server;

import org.json.JSONObject;

public class SalesContact159 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject sales = members.section("sales");
            JSONObject s = sales.optJSONObject(request.mInfo.optString("poi"));
            return Reply.ok(new JSONObject((s == null ? sales.getJSONObject("default") : s).toString()));
        }
    }
}
