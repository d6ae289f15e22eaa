// Stand-in for the CRM server's member points query 131: {cardNo or mobile, brandCode, pointType,
// ...} -> {totalRowCount, pointSum{customerId, cardNo, totalPoint (earned), currentPoint (usable),
// totalCamPoint, currentCamPoint}} (ResultPoint131/MmbrShipPoint). 13101 unknown card.
package server;

import org.json.JSONObject;

public class VipPoints131 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo, "cardNo", "mobile");
            if (c == null) {
                return Reply.error(13101, "没有该会员卡");
            }
            JSONObject cam = c.optJSONObject("camPoints");
            JSONObject sum = new JSONObject().put("customerId", c.optString("customerId")).put("cardNo", c.optString("cardNo"))
                    .put("totalPoint", String.valueOf(c.optInt("earnedPoints")))
                    .put("currentPoint", String.valueOf(c.optInt("totalPoints")))
                    .put("totalCamPoint", cam == null ? "0" : cam.optString("total"))
                    .put("currentCamPoint", cam == null ? "0" : cam.optString("current"));
            return Reply.ok(new JSONObject().put("totalRowCount", "1").put("pointSum", sum.toString()));
        }
    }
}
