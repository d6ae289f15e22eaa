// Stand-in for the CRM server's activation by SMS code 122: {smsCode, userMobile, userEmail, pwd
// (MD5 hash)}; the code must be the last one 110/113 sent to that mobile. It sets the password of
// the (counter) customer with that mobile, or adds a new customer, -> {"customer": [c]}; 122101
// wrong code.
package server;

import org.json.JSONObject;

public class Activate122 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        String mobile = request.mInfo.optString("userMobile");
        String code = SmsCode110.sent(request.mServer, mobile);
        if (code == null || !code.equals(request.mInfo.optString("smsCode"))) {
            return Reply.error(122101, "验证码有误");
        }
        SmsCode110.codes(request.mServer).remove(mobile);
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(mobile);
            if (c == null) {
                c = members.add(new JSONObject().put("mobile", mobile).put("totalPoints", 0).put("monthPoints", 0));
            }
            if (!request.mInfo.optString("userEmail").isEmpty()) {
                c.put("email", request.mInfo.optString("userEmail"));
            }
            c.put("password", request.mInfo.optString("pwd"));
            return Reply.ok(Members.customerReply(c));
        }
    }
}
