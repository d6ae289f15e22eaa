// Stand-in for the CRM server's push message list, protocol 370: {usr (mobile number), curpage,
// totalcount, keyword (optional)} -> {curpage, totalcount, totalpage, items[{message, alerttime,
// treecode}]}, one page of the user's messages, newest first, pagesize per page. Messages are
// seeded from pushmsgs.json ({pagesize, messages: {usr: [...]}}); addMessage pushes a new one.
// A page past the last answers an empty items list.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMsg370 implements ProtocolHandler {

    private final Map<String, List<JSONObject>> mMessages = new HashMap<String, List<JSONObject>>();
    private int mPageSize;
    private boolean mLoaded;

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        load(request.mServer);
        List<JSONObject> all = new ArrayList<JSONObject>();
        String keyword = request.mInfo.optString("keyword", "");
        List<JSONObject> mine = mMessages.get(request.mInfo.optString("usr"));
        for (int i = mine == null ? 0 : mine.size() - 1; i >= 0; i--) {
            if (mine.get(i).optString("message").contains(keyword)) {
                all.add(mine.get(i));
            }
        }
        int page = Math.max(1, Integer.parseInt(request.mInfo.optString("curpage", "1").trim()));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * mPageSize; i < all.size() && i < page * mPageSize; i++) {
            items.put(all.get(i));
        }
        JSONObject content = new JSONObject();
        content.put("curpage", page);
        content.put("totalcount", all.size());
        content.put("totalpage", (all.size() + mPageSize - 1) / mPageSize);
        content.put("items", items);
        return Reply.ok(content);
    }

    /** Sends a new message to a user (alerttime "yyyy-MM-dd HH:mm"). */
    public synchronized void addMessage(StubServer server, String usr, String message, String alertTime, String treecode) throws Exception {
        load(server);
        List<JSONObject> list = mMessages.get(usr);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            mMessages.put(usr, list);
        }
        list.add(new JSONObject().put("message", message).put("alerttime", alertTime).put("treecode", treecode));
    }

    private void load(StubServer server) throws Exception {
        if (mLoaded) {
            return;
        }
        JSONObject data = server.readJson("pushmsgs.json");
        mPageSize = data.getInt("pagesize");
        JSONObject messages = data.getJSONObject("messages");
        for (Iterator<String> it = messages.keys(); it.hasNext(); ) {
            String usr = it.next();
            JSONArray arr = messages.getJSONArray(usr);
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getJSONObject(i));
            }
            mMessages.put(usr, list);
        }
        mLoaded = true;
    }
}
