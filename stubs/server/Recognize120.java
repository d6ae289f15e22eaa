// Stand-in for the CRM server's counter member recognition 120: {customerId, pwd, memberNo, mobile,
// email, username} -> the counter member found by card number, mobile or e-mail; {"customer": [c]}.
// 12001 no such member, 12002 the name given does not match the member's.
package server;

import org.json.JSONObject;

public class Recognize120 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        JSONObject info = request.mInfo;
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(info, "memberNo", "mobile", "email");
            if (c == null) {
                return Reply.error(12001, "没有该会员");
            }
            String name = info.optString("username");
            if (!name.isEmpty() && !name.equals(c.optString("lastName")) && !name.equals(c.optString("nickName"))) {
                return Reply.error(12002, "姓名不符");
            }
            return Reply.ok(Members.customerReply(c));
        }
    }
}
