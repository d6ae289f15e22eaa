// Stand-in for the CRM server's event login 105: {mobile, name, time, validType} where mobile is the
// guest's phone number (validType 0) or 4-digit invitation code (validType 1) -> {customer{custid,
// name, mobile, isValid, validTime, lastUpdateTime, regcode}, activities[], signatures[{signId,
// custid, signTypeId, signTypeName, stationId, signatureTime}], schedule{}, token, timeout} for that
// guest of members.json events; 105002 no such guest.
package server;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginByType105 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        String value = request.mInfo.optString("mobile");
        String key = request.mInfo.optInt("validType") == 1 ? "regcode" : "mobile";
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject guests = members.section("events").getJSONObject("guests");
            for (Iterator<String> it = guests.keys(); it.hasNext();) {
                JSONObject g = guests.getJSONObject(it.next());
                if (!value.isEmpty() && value.equals(g.optString(key))) {
                    return Reply.ok(reply(request, g));
                }
            }
        }
        return Reply.error(105002, "没有该来宾");
    }

    private static JSONObject reply(Request request, JSONObject g) throws Exception {
        String custid = g.getString("custid");
        JSONObject customer = new JSONObject();
        for (String k : new String[] {"custid", "name", "mobile", "isValid", "validTime", "lastUpdateTime", "regcode"}) {
            customer.put(k, g.optString(k));
        }
        JSONObject out = new JSONObject().put("customer", customer);
        for (String list : new String[] {"activities", "signatures"}) {
            JSONArray a = new JSONArray(g.getJSONArray(list).toString());
            for (int i = 0; i < a.length(); i++) {
                a.getJSONObject(i).put("custid", custid);
            }
            out.put(list, a);
        }
        out.put("schedule", new JSONObject(g.getJSONObject("schedule").toString()).put("custid", custid));
        Users users = request.mServer.getUsers();
        out.put("token", users.newToken("anonymous"));
        out.put("timeout", String.valueOf(users.getTimeout()));
        return out;
    }
}
