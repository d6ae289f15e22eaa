// Stand-in for the CRM server's password reset 115: {mobile, smsCode, newPwd (plain)}; the code must
// be the last one 110/113 sent to that mobile; stores the MD5 of newPwd as the customer's password
// -> {}; 115100 unknown mobile, 115101 wrong code.
package server;

import org.json.JSONObject;

public class ResetPassword115 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        String mobile = request.mInfo.optString("mobile");
        String code = SmsCode110.sent(request.mServer, mobile);
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(mobile);
            if (c == null) {
                return Reply.error(115100, "没有该会员");
            }
            if (code == null || !code.equals(request.mInfo.optString("smsCode"))) {
                return Reply.error(115101, "验证码有误");
            }
            SmsCode110.codes(request.mServer).remove(mobile);
            c.put("password", Password107.md5(request.mInfo.optString("newPwd")));
            return Reply.ok(new JSONObject());
        }
    }
}
