// Stand-in for the CRM server's product recommendations, protocol 381: {treecode} -> {items:[{treecode,
// resname, resuburl}]}, the other products (nodes with an fc) under the same parent in tree.json, as
// FC_3130's RecommendProducts reads them (the app spells the image key "resuburl"; tree.json's
// ressuburl, else resurl, fills it). An unknown tree code answers error 38101.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recommend381 implements ProtocolHandler {

    public static final int ERROR_NO_PRODUCT = 38101;

    @Override
    public Reply handle(Request request) throws Exception {
        String treecode = request.mInfo.optString("treecode");
        JSONArray siblings = siblings(request.mServer.readJson("tree.json").getJSONArray("trees"), treecode);
        if (siblings == null) {
            return Reply.error(ERROR_NO_PRODUCT, "没有该产品：" + treecode);
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < siblings.length(); i++) {
            JSONObject node = siblings.getJSONObject(i);
            if (!treecode.equals(node.optString("treecode")) && node.has("fc")) {
                items.put(new JSONObject().put("treecode", node.optString("treecode"))
                        .put("resname", node.optString("resname"))
                        .put("resuburl", node.optString("ressuburl", node.optString("resurl"))));
            }
        }
        return Reply.ok(new JSONObject().put("items", items));
    }

    /** The items array holding the node of this tree code, or null. */
    static JSONArray siblings(JSONArray nodes, String treecode) throws Exception {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            if (treecode.equals(nodes.getJSONObject(i).optString("treecode"))) {
                return nodes;
            }
            JSONArray found = siblings(nodes.getJSONObject(i).optJSONArray("items"), treecode);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The node of this tree code, or null. */
    static JSONObject node(JSONArray nodes, String treecode) throws Exception {
        JSONArray siblings = siblings(nodes, treecode);
        for (int i = 0; siblings != null && i < siblings.length(); i++) {
            if (treecode.equals(siblings.getJSONObject(i).optString("treecode"))) {
                return siblings.getJSONObject(i);
            }
        }
        return null;
    }
}
