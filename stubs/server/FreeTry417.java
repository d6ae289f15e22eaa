// Stand-in for the CRM server's free trial application 417: {productId, customerId, campaignId,
// isVIP, mobile, address, zipcode}. A VIP product is refused to a customer whose customerType is not
// "VIP Member" (41702), one application per customer and product in three months (41703), none when
// out of stock (41704); otherwise stock goes down and the application joins the customer's trials.
// 41701 unknown customer or product.
package server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeTry417 implements ProtocolHandler {

    private static final long THREE_MONTHS = 90L * 24 * 3600 * 1000;

    @Override
    public Reply handle(Request request) throws Exception {
        JSONObject info = request.mInfo;
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(info, "customerId", "mobile");
            JSONObject p = members.section("products").optJSONObject(info.optString("productId"));
            if (c == null || p == null) {
                return Reply.error(41701, "用户或产品不存在");
            }
            if (p.optBoolean("vip") && !"VIP Member".equals(c.optString("customerType"))) {
                return Reply.error(41702, "仅限VIP会员");
            }
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONArray trials = Members.list(c, "trials");
            for (int i = 0; i < trials.length(); i++) {
                JSONObject t = trials.getJSONObject(i);
                if (t.optString("productId").equals(info.optString("productId"))
                        && System.currentTimeMillis() - fmt.parse(t.optString("time")).getTime() < THREE_MONTHS) {
                    return Reply.error(41703, "每三个月只能申请一次");
                }
            }
            if (p.optInt("quantity") <= 0) {
                return Reply.error(41704, "库存不足");
            }
            p.put("quantity", p.optInt("quantity") - 1);
            trials.put(new JSONObject().put("productId", info.optString("productId")).put("campaignId", info.optString("campaignId"))
                    .put("address", info.optString("address")).put("zipcode", info.optString("zipcode"))
                    .put("time", fmt.format(new Date())));
            return Reply.ok(new JSONObject().put("msg", "success"));
        }
    }
}
