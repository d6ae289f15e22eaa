// Stand-in for the CRM server's attendance protocol 474: clocking in (checktype 1) or out (2) with
// {proximity:[uuid...], battery, timestamp (ms, the phone's clock)}. The proximity must name the uuid of a
// work-area beacon ("attendance": true in beacons.json); a user clocks in only while out and out only while
// in. The clocking is recorded for the user of the token and answered with the server time {timestamp} in
// ms, which the app takes as its clock. Errors: 9 (token) no user; 47401 checktype, proximity or battery
// missing; 47402 no work-area uuid; 47403 clocking in twice, or out while not in.
package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceCheck474 implements ProtocolHandler {

    public static final int ERROR_MISS_PARA = 47401;
    public static final int ERROR_NOT_IN_AREA = 47402;
    public static final int ERROR_STATE = 47403;

    private final Set<String> mIn = new HashSet<String>();
    private final List<JSONObject> mRecords = new ArrayList<JSONObject>();

    @Override
    public Reply handle(Request request) throws Exception {
        String user = request.user();
        if (user == null) {
            return Reply.error(StubServer.ERROR_TOKEN, "未登录");
        }
        JSONObject info = request.mInfo;
        int type = info.optInt("checktype");
        JSONArray proximity = info.optJSONArray("proximity");
        if ((type != 1 && type != 2) || proximity == null || !info.has("battery")) {
            return Reply.error(ERROR_MISS_PARA, "缺少参数：checktype、proximity或battery");
        }
        if (!namesWorkArea(BeaconSite.of(request.mServer).beacons(), proximity)) {
            return Reply.error(ERROR_NOT_IN_AREA, "附近没有工作区域的Beacon");
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            if (type == 1 ? !mIn.add(user) : !mIn.remove(user)) {
                return Reply.error(ERROR_STATE, type == 1 ? "already clocked in" : "not clocked in");
            }
            mRecords.add(new JSONObject().put("user", user).put("checktype", type).put("time", now)
                    .put("battery", info.getInt("battery")));
        }
        return Reply.ok(new JSONObject().put("timestamp", now));
    }

    private static boolean namesWorkArea(JSONArray beacons, JSONArray proximity) throws Exception {
        for (int i = 0; i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            for (int j = 0; b.optBoolean("attendance") && j < proximity.length(); j++) {
                if (proximity.optString(j).equalsIgnoreCase(b.optString("uuid"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The clockings recorded so far, oldest first: {user, checktype, time (ms), battery}. */
    public synchronized List<JSONObject> getRecords() {
        return new ArrayList<JSONObject>(mRecords);
    }
}
