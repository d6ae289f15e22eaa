// Stand-in for the CRM server's coupon query 132: {cardNo or mobile, brandCode} -> that card's
// coupons {totalRowCount, couponList[{couponId, couponNo, couponName, expireDate, status, cardNo}]}
// (ResultCoupon132/CouponDetail). 13201 unknown card.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class Coupons132 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo, "cardNo", "mobile");
            if (c == null) {
                return Reply.error(13201, "没有该会员卡");
            }
            JSONArray coupons = Members.list(c, "coupons");
            return Reply.ok(new JSONObject().put("totalRowCount", String.valueOf(coupons.length())).put("couponList", coupons));
        }
    }
}
