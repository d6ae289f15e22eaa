// Stand-in for the CRM server's daily check-in 126: {customerId} -> {} with today's date added to the
// customer's "checkins" list (members.json) and the day's check-in points (points429.json "checkin")
// credited as 429 credits them; 12601 no such customer, 12602 already checked in today.
package server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Checkin126 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo, "customerId");
            if (c == null) {
                return Reply.error(12601, "用户不存在");
            }
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONArray days = Members.list(c, "checkins");
            for (int i = 0; i < days.length(); i++) {
                if (today.equals(days.optString(i))) {
                    return Reply.error(12602, "今天已经签到过了");
                }
            }
            days.put(today);
            JSONObject rules = request.mServer.readJson("points429.json");
            Points429.credit(c, "checkin-" + today, rules.optInt("checkin"), rules.optString("deadlinetime"));
            return Reply.ok(new JSONObject());
        }
    }
}
