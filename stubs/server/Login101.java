// Stand-in for the CRM server's login protocol 101: {user, pwd} checked against users.json;
// answers {token, timestamp, timeout, bind} as LoginModel reads it, or error 10101.
package server;

import org.json.JSONObject;

public class Login101 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Users users = request.mServer.getUsers();
        String user = request.mInfo.optString("user");
        if (!users.checkPassword(user, request.mInfo.optString("pwd"))) {
            return Reply.error(StubServer.ERROR_USER_PWD, "用户名或密码错误");
        }
        JSONObject content = new JSONObject();
        content.put("token", users.newToken(user));
        content.put("timestamp", String.valueOf(System.currentTimeMillis()));
        content.put("timeout", String.valueOf(users.getTimeout()));
        content.put("bind", users.get(user).optString("bind", "1"));
        return Reply.ok(content);
    }
}
