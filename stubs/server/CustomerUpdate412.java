// Stand-in for the CRM server's member info update 412: {"customer": [c]} as UserInfo.toJSON writes
// it; the profile keys (lastName, gender, birthday, email, addresses, nickName, title) replace the
// stored customer's; points, type, card and password stay the server's. Answers {"customer": [c]}
// as stored; 41201 unknown customer.
package server;

import org.json.JSONObject;

public class CustomerUpdate412 implements ProtocolHandler {

    private static final String[] EDITABLE = {"lastName", "gender", "birthday", "email", "addresses", "nickName", "title"};

    @Override
    public Reply handle(Request request) throws Exception {
        JSONObject sent = request.mInfo.getJSONArray("customer").getJSONObject(0);
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(sent, "customerId", "mobile");
            if (c == null) {
                return Reply.error(41201, "用户不存在");
            }
            for (String k : EDITABLE) {
                if (sent.has(k)) {
                    c.put(k, sent.get(k));
                }
            }
            return Reply.ok(Members.customerReply(c));
        }
    }
}
