// Stand-in for the CRM server's parent and child info update 438: {customerId, password,
// parentProvinceId, parentCityId, items[{itemId, name, birthday, sex}]} is kept as the customer's
// childInfo (new items get an itemId) and answered as stored; 438101 unknown customer or wrong
// password.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class Children438 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo, "customerId");
            if (c == null || !c.optString("password").equalsIgnoreCase(request.mInfo.optString("password"))) {
                return Reply.error(438101, "用户不存在或密码错误");
            }
            JSONObject info = new JSONObject(request.mInfo.toString());
            JSONArray items = info.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.optString("itemId").isEmpty()) {
                    item.put("itemId", String.valueOf(i + 1));
                }
            }
            c.put("childInfo", info);
            return Reply.ok(info);
        }
    }
}
