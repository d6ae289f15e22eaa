// Stand-in for the CRM server's attendance protocol 475: a stay in the work area {entertimestamp,
// exittimestamp (ms, the app's server-synced clock), timestamp (s, the phone's clock), battery} is
// recorded for the user of the token and answered with the server time {timestamp} in ms, which the
// app takes as its clock. No user: error 9 (token); a key missing or leaving before entering: error 7.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AttendanceExit475 implements ProtocolHandler {

    private final List<JSONObject> mStays = new ArrayList<JSONObject>();

    @Override
    public Reply handle(Request request) throws Exception {
        String user = request.user();
        if (user == null) {
            return Reply.error(StubServer.ERROR_TOKEN, "未登录");
        }
        JSONObject info = request.mInfo;
        if (!info.has("entertimestamp") || !info.has("exittimestamp") || !info.has("battery")
                || info.getLong("exittimestamp") < info.getLong("entertimestamp")) {
            return Reply.error(StubServer.ERROR_JSON, "停留数据有误");
        }
        JSONObject stay = new JSONObject();
        stay.put("user", user);
        stay.put("enter", info.getLong("entertimestamp"));
        stay.put("exit", info.getLong("exittimestamp"));
        stay.put("battery", info.getInt("battery"));
        synchronized (mStays) {
            mStays.add(stay);
        }
        return Reply.ok(new JSONObject().put("timestamp", System.currentTimeMillis()));
    }

    /** The stays recorded so far, oldest first. */
    public List<JSONObject> getStays() {
        synchronized (mStays) {
            return new ArrayList<JSONObject>(mStays);
        }
    }
}
