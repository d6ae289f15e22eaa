// Stand-in for the CRM server's point uploads, protocol 429: {items[{type, itemid, username,
// datetime, filename}]} -> {items[{itemid, status, score, tips, deadlinetime}]}, one answer per
// uploaded item: status "0" with the points given the first time a user uploads an item id,
// status "1" with score "0" when that user already got points for it. Points per item type and
// their deadline come from points429.json; getPoints tells what a user got through 429. Points
// given to a member (Members, by mobile number) are added to the member's totalPoints, monthPoints
// and point records (157).
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Points429 implements ProtocolHandler {

    private final Set<String> mAwarded = new HashSet<String>();
    private final Map<String, Integer> mPoints = new HashMap<String, Integer>();

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        JSONObject rules = request.mServer.readJson("points429.json");
        JSONObject scores = rules.getJSONObject("scores");
        JSONArray items = request.mInfo.optJSONArray("items");
        JSONArray answers = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String user = item.optString("username");
            int score = scores.optInt(item.optString("type"));
            boolean first = mAwarded.add(user + "\n" + item.optString("itemid"));
            if (first) {
                mPoints.put(user, getPoints(user) + score);
                addToMember(request.mServer, user, item.optString("itemid"), score, rules.optString("deadlinetime"));
            }
            JSONObject answer = new JSONObject();
            answer.put("itemid", item.optString("itemid"));
            answer.put("status", first ? "0" : "1");
            answer.put("score", String.valueOf(first ? score : 0));
            answer.put("tips", first ? rules.optString("tips") : rules.optString("tipsRepeated"));
            answer.put("deadlinetime", rules.optString("deadlinetime"));
            answers.put(answer);
        }
        return Reply.ok(new JSONObject().put("items", answers));
    }

    private static void addToMember(StubServer server, String user, String itemid, int score, String deadline) throws Exception {
        Members members = Members.of(server);
        synchronized (members) {
            JSONObject c = members.customer(user);
            if (c != null) {
                credit(c, itemid, score, deadline);
            }
        }
    }

    /** Adds points to the customer's total and this month's points (and the month's new points of 112), with a point record (157). */
    static void credit(JSONObject c, String itemid, int score, String deadline) throws Exception {
        c.put("totalPoints", c.optInt("totalPoints") + score);
        c.put("monthPoints", c.optInt("monthPoints") + score);
        JSONObject month = c.optJSONObject("month");
        if (month != null) {
            month.put("curmonthnewpoint", String.valueOf(Members.parseInt(month.optString("curmonthnewpoint"), 0) + score));
        }
        Members.list(c, "records").put(new JSONObject().put("itemid", itemid).put("point", String.valueOf(score))
                .put("readtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("expiretime", deadline));
    }

    /** The points a user has got through 429. */
    public synchronized int getPoints(String user) {
        Integer p = mPoints.get(user);
        return p == null ? 0 : p;
    }
}
