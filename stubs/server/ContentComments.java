// Stand-in for the CRM server's comments and votes on a downloaded content item: 387 {contentId,
// page} -> {totalRecord (comments), contents[] (10 a page, newest first: customerName, content,
// created, avatar), vote[] {type, name, num}}; 436 {contentId, content, customerId, vote[] {type,
// name, num}} stores a comment (when content is given) and adds the votes. A missing contentId
// answers 38701 / 43601. Kept in memory, per server.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentComments implements ProtocolHandler {

    private static final int PAGE_SIZE = 10;

    private final Map<String, List<JSONObject>> mComments = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> mVotes = new HashMap<>();

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        String id = request.mInfo.optString("contentId");
        if (request.mType == 387) {
            if (id.isEmpty()) {
                return Reply.error(38701, "缺少参数：contentId");
            }
            List<JSONObject> all = mComments.getOrDefault(id, new ArrayList<>());
            int first = Math.max(request.mInfo.optInt("page", 1) - 1, 0) * PAGE_SIZE;
            JSONArray contents = new JSONArray();
            for (int i = all.size() - 1 - first; i >= 0 && i > all.size() - 1 - first - PAGE_SIZE; i--) {
                contents.put(all.get(i));
            }
            JSONArray votes = new JSONArray();
            for (JSONObject vote : mVotes.getOrDefault(id, new LinkedHashMap<>()).values()) {
                votes.put(vote);
            }
            return Reply.ok(new JSONObject().put("totalRecord", all.size()).put("contents", contents).put("vote", votes));
        }
        if (id.isEmpty()) {
            return Reply.error(43601, "缺少参数：contentId");
        }
        String content = request.mInfo.optString("content");
        if (!content.isEmpty()) {
            String customer = request.mInfo.optString("customerId", request.user());
            mComments.computeIfAbsent(id, k -> new ArrayList<>()).add(new JSONObject().put("customerName", customer)
                    .put("content", content).put("avatar", "")
                    .put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        }
        JSONArray votes = request.mInfo.optJSONArray("vote");
        for (int i = 0; votes != null && i < votes.length(); i++) {
            JSONObject vote = votes.getJSONObject(i);
            JSONObject sum = mVotes.computeIfAbsent(id, k -> new LinkedHashMap<>()).computeIfAbsent(vote.getString("type"),
                    k -> new JSONObject());
            sum.put("type", vote.getString("type")).put("name", vote.optString("name"))
                    .put("num", sum.optInt("num") + vote.optInt("num", 1));
        }
        return Reply.ok(new JSONObject());
    }
}
