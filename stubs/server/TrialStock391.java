// Stand-in for the CRM server's trial stock query 391: {productId} -> {quantity} from members.json
// products (0 for an unknown product).
package server;

import org.json.JSONObject;

public class TrialStock391 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject p = members.section("products").optJSONObject(request.mInfo.optString("productId"));
            return Reply.ok(new JSONObject().put("quantity", p == null ? 0 : p.optInt("quantity")));
        }
    }
}
