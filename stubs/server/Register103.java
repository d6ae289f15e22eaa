// Stand-in for the CRM server's registration 103: {userMobile, userEmail, pwd (MD5 hash)} adds a customer to
// Members with no points -> {"customer": [c], token, timestamp, timeout}; 103100 when the mobile is
// empty, 103231 when it is already registered.
package server;

import org.json.JSONObject;

public class Register103 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        String mobile = request.mInfo.optString("userMobile");
        Members members = Members.of(request.mServer);
        synchronized (members) {
            if (mobile.isEmpty()) {
                return Reply.error(103100, "手机号为空");
            }
            if (members.customer(mobile) != null) {
                return Reply.error(103231, "手机号已存在");
            }
            JSONObject c = members.add(new JSONObject().put("mobile", mobile)
                    .put("email", request.mInfo.optString("userEmail")).put("password", request.mInfo.optString("pwd"))
                    .put("totalPoints", 0).put("monthPoints", 0));
            Users users = request.mServer.getUsers();
            JSONObject content = Members.customerReply(c);
            content.put("token", users.newToken(mobile));
            content.put("timestamp", String.valueOf(System.currentTimeMillis()));
            content.put("timeout", String.valueOf(users.getTimeout()));
            return Reply.ok(content);
        }
    }
}
