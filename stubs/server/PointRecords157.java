// Stand-in for the CRM server's point records 157: {usr (mobile), curpage, type} -> a page of the
// customer's records {curpage, totalpage, totalcount, items[{itemid, point, readtime, expiretime}]}
// (M157Result), 10 rows a page, newest first as stored. 15701 unknown customer.
package server;

import org.json.JSONObject;

public class PointRecords157 implements ProtocolHandler {

    @Override
    public Reply handle(Request request) throws Exception {
        Members members = Members.of(request.mServer);
        synchronized (members) {
            JSONObject c = members.customer(request.mInfo, "usr");
            if (c == null) {
                return Reply.error(15701, "用户不存在");
            }
            return Reply.ok(Members.page(Members.list(c, "records"), request.mInfo.optString("curpage"), 10));
        }
    }
}
