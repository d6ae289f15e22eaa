// Stand-in for the CRM server's questions and answers: protocol 379 by opCode -
//   hotQuestion                -> {totalRecrd, items[questions marked hot]}
//   myQuestion {userId}        -> {totalRecrd, items[that user's questions, with status]}
//   searchQuestion {keyWord}   -> {totalRecrd, items[questions whose title or cont holds it]}
//   viewQuestion {itemId}      -> {title, cont, created, answers[{answer, answerCreated}],
//                                  relates[other questions of the same topic]}, 37901 unknown item
// and protocol 442 (upload) {title, cont, userId} -> {qId, created}: a new unanswered question.
// Items are {itemId, title, cont, created, status ("1" answered), answer}. Questions are seeded
// from qa.json; answer() answers one. One handler object serves both types (register both).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QA379 implements ProtocolHandler {

    public static final int ERROR_NO_QUESTION = 37901;
    public static final int ERROR_NO_TITLE = 44201;

    private final List<JSONObject> mQuestions = new ArrayList<JSONObject>();
    private boolean mLoaded;

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        load(request.mServer);
        JSONObject info = request.mInfo;
        if (request.mType == 442) {
            if (info.optString("title").trim().length() == 0) {
                return Reply.error(ERROR_NO_TITLE, "缺少问题标题");
            }
            JSONObject q = new JSONObject();
            q.put("itemId", "q" + (mQuestions.size() + 1));
            q.put("title", info.optString("title"));
            q.put("cont", info.optString("cont"));
            q.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            q.put("status", "0");
            q.put("userId", info.optString("userId"));
            mQuestions.add(q);
            return Reply.ok(new JSONObject().put("qId", q.getString("itemId")).put("created", q.getString("created")));
        }
        String op = info.optString("opCode");
        if (op.equals("viewQuestion")) {
            JSONObject q = find(info.optString("itemId"));
            if (q == null) {
                return Reply.error(ERROR_NO_QUESTION, "没有该问题：" + info.optString("itemId"));
            }
            JSONObject content = new JSONObject();
            content.put("title", q.getString("title"));
            content.put("cont", q.optString("cont"));
            content.put("created", q.optString("created"));
            JSONArray answers = new JSONArray();
            if ("1".equals(q.optString("status"))) {
                answers.put(new JSONObject().put("answer", q.optString("answer")).put("answerCreated", q.optString("answerCreated")));
            }
            content.put("answers", answers);
            JSONArray relates = new JSONArray();
            for (JSONObject other : mQuestions) {
                if (other != q && q.optString("topic").length() > 0 && q.optString("topic").equals(other.optString("topic"))) {
                    relates.put(item(other));
                }
            }
            content.put("relates", relates);
            return Reply.ok(content);
        }
        JSONArray items = new JSONArray();
        for (JSONObject q : mQuestions) {
            boolean match;
            if (op.equals("hotQuestion")) {
                match = "1".equals(q.optString("hot"));
            } else if (op.equals("myQuestion")) {
                match = info.optString("userId").equals(q.optString("userId"));
            } else if (op.equals("searchQuestion")) {
                String key = info.optString("keyWord");
                match = key.length() > 0 && (q.optString("title").contains(key) || q.optString("cont").contains(key));
            } else {
                return Reply.error(StubServer.ERROR_UNKNOWN, "未知操作码：" + op);
            }
            if (match) {
                items.put(item(q));
            }
        }
        return Reply.ok(new JSONObject().put("totalRecrd", items.length()).put("items", items));
    }

    /** Answers a question, as the store's expert would. */
    public synchronized void answer(String itemId, String answer) throws Exception {
        JSONObject q = find(itemId);
        q.put("status", "1").put("answer", answer).put("answerCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    /** The questions asked so far, seeded ones included. */
    public synchronized List<JSONObject> getQuestions() {
        return new ArrayList<JSONObject>(mQuestions);
    }

    private static JSONObject item(JSONObject q) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : new String[] {"itemId", "title", "cont", "created", "status", "answer"}) {
            if (q.has(key)) {
                item.put(key, q.get(key));
            }
        }
        return item;
    }

    private JSONObject find(String itemId) {
        for (JSONObject q : mQuestions) {
            if (q.optString("itemId").equals(itemId)) {
                return q;
            }
        }
        return null;
    }

    private void load(StubServer server) throws Exception {
        if (!mLoaded) {
            JSONArray arr = server.readJson("qa.json").getJSONArray("questions");
            for (int i = 0; i < arr.length(); i++) {
                mQuestions.add(arr.getJSONObject(i));
            }
            mLoaded = true;
        }
    }
}
