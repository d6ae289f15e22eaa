// Stand-in for the CRM server's member password change 107: {customerId, pwd (old, plain or hash),
// newPwd (hash)} -> the customer's password hash becomes newPwd; {"customer": [c]}. 10701 unknown
// customer, 10702 wrong old password.
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

public class Password107 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo, "customerId");
            if (c == null) {
                return Reply.error(10701, "用户不存在");
            }
            String old = request.mInfo.optString("pwd");
            if (!c.optString("password").equalsIgnoreCase(old) && !c.optString("password").equalsIgnoreCase(md5(old))) {
                return Reply.error(10702, "密码错误");
            }
            c.put("password", request.mInfo.optString("newPwd"));
            return Reply.ok(Members.customerReply(c));
        }
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
