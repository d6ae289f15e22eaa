// Stand-in for the CRM server's member login 102: {user (mobile or e-mail), pwd (MD5 hash)} checked
// against the customer of members.json -> {"customer": [c], token, timestamp, timeout}; 102202 no such
// member, 102203 wrong password.
package server;

import org.json.JSONObject;

public class Login102 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo, "user");
            if (c == null) {
                return Reply.error(102202, "用户既不是网站会员也不是柜台会员");
            }
            if (!c.optString("password").equalsIgnoreCase(request.mInfo.optString("pwd"))) {
                return Reply.error(102203, "用户为网站会员但密码有误");
            }
            Users users = request.mServer.getUsers();
            JSONObject content = Members.customerReply(c);
            content.put("token", users.newToken(c.optString("mobile")));
            content.put("timestamp", String.valueOf(System.currentTimeMillis()));
            content.put("timeout", String.valueOf(users.getTimeout()));
            return Reply.ok(content);
        }
    }
}
