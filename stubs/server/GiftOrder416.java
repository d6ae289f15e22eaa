// Stand-in for the CRM server's gift exchange 416: {customerId (id or mobile), pwd, orderAmount,
// deliveryInformation{}, giftOrderItem[{productId, quantity, unitPrice, amount}]}. pwd is the
// customer's password hash (CommitUserInfoActivity) or exchange password (FC_2421). The order's
// points are summed from the items and taken from totalPoints; the order joins the customer's
// orders (160), titled with the gifts' names from the catalogue (tree.json's nodes by sapcode).
// Answers {msg: "Gift NO [n]", tips}. Errors: 41601 unknown customer or no items,
// 416003 wrong password, 416002 locked after 3 wrong passwords, 41604 not enough points.
package server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftOrder416 implements ProtocolHandler {

    private static int sOrderNo = 1000;

    @Override
    public Reply handle(Request request) throws Exception {
        JSONObject info = request.mInfo;
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(info, "customerId");
            JSONArray items = info.optJSONArray("giftOrderItem");
            if (c == null || items == null || items.length() == 0) {
                return Reply.error(41601, "用户不存在或未选择礼品");
            }
            if (c.optInt("wrongPwd") >= 3) {
                return tips(416002, "兑换密码已锁定，请联系客服");
            }
            String pwd = info.optString("pwd");
            if (!pwd.equalsIgnoreCase(c.optString("password")) && !pwd.equals(c.optString("exchangePwd"))) {
                c.put("wrongPwd", c.optInt("wrongPwd") + 1);
                return tips(c.optInt("wrongPwd") >= 3 ? 416002 : 416003, "兑换密码错误");
            }
            c.put("wrongPwd", 0);
            int amount = 0;
            StringBuilder titles = new StringBuilder();
            JSONArray catalogue = request.mServer.readJson("tree.json").getJSONArray("trees");
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                amount += (int) Math.round(Double.parseDouble(it.optString("amount", "0")));
                String name = name(catalogue, it.optString("productId"));
                titles.append(i == 0 ? "" : ",").append(name == null ? it.optString("productId") : name);
            }
            int points = c.optInt("totalPoints");
            if (amount > points) {
                return tips(41604, "积分不足");
            }
            c.put("totalPoints", points - amount);
            JSONObject month = c.optJSONObject("month");
            if (month != null) {
                month.put("curmonthusedpoint", String.valueOf(Members.parseInt(month.optString("curmonthusedpoint"), 0) + amount));
            }
            int no = ++sOrderNo;
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Members.list(c, "orders").put(new JSONObject().put("picurl", "").put("title", titles.toString())
                    .put("pointdesc", amount + "积分").put("changetime", now).put("status", "0"));
            return Reply.ok(new JSONObject().put("msg", "Gift NO [" + no + "]")
                    .put("tips", "剩余积分" + (points - amount)));
        }
    }

    /** The name (resname) of the node with this product code (sapcode), or null. */
    private static String name(JSONArray nodes, String sapcode) throws Exception {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            String name = sapcode.equals(node.optString("sapcode")) ? node.optString("resname") : name(node.optJSONArray("items"), sapcode);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    private static Reply tips(int error, String tips) throws Exception {
        return new Reply(error, new JSONObject().put("msg", tips).put("tips", tips), null);
    }
}
