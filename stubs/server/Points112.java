// Stand-in for the CRM server's monthly points summary 112: {customerId (id or mobile), pwd} ->
// {point, lastmonth, curmonthnewpoint, curmonthusedpoint, curmonthexpirepoint, monthexpirepointafter90}
// (M112Result): point is the customer's totalPoints, the rest its month figures. 11201 unknown
// customer or wrong password.
package server;

import org.json.JSONObject;

public class Points112 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo, "customerId");
            if (c == null || !c.optString("password").equalsIgnoreCase(request.mInfo.optString("pwd"))) {
                return Reply.error(11201, "用户不存在或密码错误");
            }
            JSONObject reply = new JSONObject(c.getJSONObject("month").toString());
            reply.put("point", String.valueOf(c.optInt("totalPoints")));
            return Reply.ok(reply);
        }
    }
}
