// Stand-in for the CRM server's gift exchange records 160: {usr (mobile or id), curpage} -> a page
// of the customer's orders {curpage, totalpage, totalcount, items[{picurl, title, pointdesc,
// changetime, status}]} (M160Result; status 0 pending, 1 done), 10 rows a page. Orders made with 416
// are listed too. 16001 unknown customer.
package server;

import org.json.JSONObject;

public class Exchanges160 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo, "usr");
            if (c == null) {
                return Reply.error(16001, "用户不存在");
            }
            return Reply.ok(Members.page(Members.list(c, "orders"), request.mInfo.optString("curpage"), 10));
        }
    }
}
