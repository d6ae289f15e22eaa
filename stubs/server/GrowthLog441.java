// Stand-in for the CRM server's growth log upload, protocol 441 (posted to the navi's upload url):
// {recordtime, content, height, weight, imgdesp, uploadFile, user, mobile, owner} plus the picture's
// bytes as the file part -> {id}, a new server id for every log. The logs (with their picture's size)
// are kept in memory by the uploading user; getLogs tells them.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GrowthLog441 implements ProtocolHandler {

    private final Map<String, List<JSONObject>> mLogs = new HashMap<String, List<JSONObject>>();
    private int mNextId = 1;

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        JSONObject log = new JSONObject(request.mInfo.toString());
        String id = "glog-" + mNextId++;
        log.put("id", id);
        log.put("picsize", request.mFile == null ? 0 : request.mFile.length);
        String user = log.optString("user");
        List<JSONObject> logs = mLogs.get(user);
        if (logs == null) {
            logs = new ArrayList<JSONObject>();
            mLogs.put(user, logs);
        }
        logs.add(log);
        return Reply.ok(new JSONObject().put("id", id));
    }

    /** The logs a user (the customer id sent as "user") has uploaded, oldest first. */
    public synchronized List<JSONObject> getLogs(String user) {
        List<JSONObject> logs = mLogs.get(user);
        return logs == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(logs);
    }
}
