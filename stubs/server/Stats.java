// Stand-in for the CRM server's statistics protocols (POSTs to the upload address):
//   432 error reports {manufacturer, phonetype, items:[{type, time, clon, ...}]}
//   433 usage events  {manufacturer, phonetype, osver, appver, items:[{objid, starttime, endtime, ...}]}
//   444 crash logs    {manufacturer, phonetype, osver, appver, userid, username, project, uploadFile}
//                     with the log file as the request's file part
// Each item (each crash) is kept with its request's device fields and the user of the token;
// a request without a live token gets error 9. Replies {count}: the items taken.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Stats implements ProtocolHandler {

    private final List<JSONObject> mErrors = new ArrayList<JSONObject>();
    private final List<JSONObject> mEvents = new ArrayList<JSONObject>();
    private final List<JSONObject> mCrashes = new ArrayList<JSONObject>();

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        String user = request.user();
        if (user == null) {
            return Reply.error(StubServer.ERROR_TOKEN, "令牌无效或已过期");
        }
        JSONObject info = request.mInfo;
        List<JSONObject> store = request.mType == 432 ? mErrors : request.mType == 433 ? mEvents : mCrashes;
        JSONArray items = new JSONArray();
        if (request.mType == 444) {
            JSONObject crash = new JSONObject(info.toString());
            crash.remove("token");
            if (request.mFile != null) {
                crash.put("log", new String(request.mFile, StandardCharsets.UTF_8));
            }
            items.put(crash);
        } else {
            items = info.optJSONArray("items");
            if (items == null) {
                return Reply.error(StubServer.ERROR_JSON, "缺少数据项");
            }
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            for (String key : new String[] {"manufacturer", "phonetype", "osver", "appver"}) {
                if (!item.has(key) && info.has(key)) {
                    item.put(key, info.get(key));
                }
            }
            store.add(item.put("user", user));
        }
        return Reply.ok(new JSONObject().put("count", items.length()));
    }

    /** 432 error items received so far */
    public synchronized List<JSONObject> getErrors() {
        return new ArrayList<JSONObject>(mErrors);
    }

    /** 433 usage events received so far */
    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<JSONObject>(mEvents);
    }

    /** 444 crash reports received so far, each with its log text under "log" */
    public synchronized List<JSONObject> getCrashes() {
        return new ArrayList<JSONObject>(mCrashes);
    }
}
