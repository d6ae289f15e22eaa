// Stand-in for the CRM server's phone check-in login 177: {code, user} (both the phone number) ->
// {account{phone, uid, name, email, gender, title}} of the customer with that mobile (stored by
// UserMgrUtils.saveUser177); 17701 no such user.
package server;

import org.json.JSONObject;

public class PhoneLogin177 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo.optString("user"));
            if (c == null || !c.optString("mobile").equals(request.mInfo.optString("code"))) {
                return Reply.error(17701, "没有这个用户");
            }
            JSONObject account = new JSONObject().put("phone", c.optString("mobile")).put("uid", c.optString("customerId"))
                    .put("name", c.optString("lastName")).put("email", c.optString("email"))
                    .put("gender", c.optString("gender")).put("title", c.optString("title"));
            return Reply.ok(new JSONObject().put("account", account));
        }
    }
}
