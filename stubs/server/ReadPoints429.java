// Stand-in for the CRM server's reading/scan points upload 429: {items[{type, itemid, username
// (mobile), datetime, filename}]} -> {type, items[{itemid, status, score, deadlinetime, tips}]}
// (M429Result): status 0 = points given (10 a first read, added to totalPoints and the records of
// 157), 1 = this item was already rewarded, 2 = not given (unknown user; tips says why).
package server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadPoints429 implements ProtocolHandler {

    static final int SCORE = 10;

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        JSONArray sent = request.mInfo.optJSONArray("items");
        JSONArray out = new JSONArray();
        String type = "";
        synchronized (members) {
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject it = sent.getJSONObject(i);
                type = it.optString("type");
                JSONObject c = members.customer(it.optString("username"));
                JSONObject r = new JSONObject().put("itemid", it.optString("itemid")).put("score", "0").put("deadlinetime", "").put("tips", "");
                if (c == null) {
                    r.put("status", "2").put("tips", "用户不存在");
                } else {
                    JSONArray reads = Members.list(c, "reads");
                    String key = it.optString("type") + ":" + it.optString("itemid");
                    boolean done = false;
                    for (int k = 0; k < reads.length(); k++) {
                        done |= key.equals(reads.getString(k));
                    }
                    if (done) {
                        r.put("status", "1");
                    } else {
                        reads.put(key);
                        c.put("totalPoints", c.optInt("totalPoints") + SCORE);
                        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                        String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
                        Members.list(c, "records").put(new JSONObject().put("itemid", it.optString("itemid")).put("point", String.valueOf(SCORE))
                                .put("readtime", now).put("expiretime", deadline));
                        r.put("status", "0").put("score", String.valueOf(SCORE)).put("deadlinetime", deadline);
                    }
                }
                out.put(r);
            }
        }
        return Reply.ok(new JSONObject().put("type", type).put("items", out));
    }
}
