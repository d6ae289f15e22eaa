// Stand-in for the CRM server's enterprise password change 173: {user, pwd, npwd} -> the login
// password of users.json (101) becomes npwd when pwd is the current one; 10101 otherwise.
package server;

import org.json.JSONObject;

public class Password173 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Users users = request.mServer.getUsers();
        String user = request.mInfo.optString("user");
        synchronized (users) {
            if (!users.checkPassword(user, request.mInfo.optString("pwd"))) {
                return Reply.error(StubServer.ERROR_USER_PWD, "用户名或密码错误");
            }
            users.get(user).put("pwd", request.mInfo.optString("npwd"));
        }
        return Reply.ok(new JSONObject().put("msg", "success"));
    }
}
