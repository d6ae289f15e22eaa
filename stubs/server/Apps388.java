// Stand-in for the CRM server's app management protocol 388: {category} -> that category's add-on
// apps from apps.json ({ver, platform, category, items:[{id, url, info, version, thumb}]} as
// G388AppsMgrModel reads it); an unknown category gets an empty list.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class Apps388 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        String category = request.mInfo.optString("category");
        JSONObject found = request.mServer.readJson("apps.json").optJSONObject(category);
        JSONObject content = new JSONObject();
        content.put("ver", found == null ? "0" : found.optString("ver"));
        content.put("platform", request.mInfo.optString("platform"));
        content.put("category", category);
        content.put("items", found == null ? new JSONArray() : found.getJSONArray("items"));
        return Reply.ok(content);
    }
}
