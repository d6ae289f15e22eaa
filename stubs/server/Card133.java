// Stand-in for the CRM server's member card login 133: {mobile, password (plain or its MD5 hash),
// brandCode, time} -> {token, timeout, cardList[{cardNo, name, gender, birthday, mobile}]} of the
// customer with that mobile or card number (UserDetailInfo133/MembershipCard); 10101 otherwise.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class Card133 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo.optString("mobile"));
            String pwd = request.mInfo.optString("password");
            if (c == null || !(c.optString("password").equalsIgnoreCase(pwd) || c.optString("password").equalsIgnoreCase(Password107.md5(pwd)))) {
                return Reply.error(StubServer.ERROR_USER_PWD, "用户名或密码错误");
            }
            JSONObject card = new JSONObject().put("cardNo", c.optString("cardNo")).put("name", c.optString("lastName"))
                    .put("gender", c.optString("gender")).put("birthday", c.optString("birthday")).put("mobile", c.optString("mobile"));
            Users users = request.mServer.getUsers();
            return Reply.ok(new JSONObject().put("token", users.newToken(c.optString("mobile")))
                    .put("timeout", String.valueOf(users.getTimeout())).put("cardList", new JSONArray().put(card)));
        }
    }
}
