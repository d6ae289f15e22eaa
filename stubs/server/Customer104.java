// Stand-in for the CRM server's member info query 104: {customerId, pwd} -> {"customer": [c]} from
// members.json (Members), pwd being the customer's stored password hash (or, from the enterprise
// LoginActivity, the plain password); 10401 unknown customer,
// 10402 wrong password.
package server;

import org.json.JSONObject;

public class Customer104 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo, "customerId");
            if (c == null) {
                return Reply.error(10401, "用户不存在");
            }
            String pwd = request.mInfo.optString("pwd");
            if (!c.optString("password").equalsIgnoreCase(pwd) && !c.optString("password").equalsIgnoreCase(Password107.md5(pwd))) {
                return Reply.error(10402, "密码错误");
            }
            return Reply.ok(Members.customerReply(c));
        }
    }
}
