// Stand-in for the CRM server's flash sale of housing units (seckill) and its city setup, seeded from
// seckill.json: "areas" (areaname, areacode, projects[{name, poi, effictive, telephone, ticketname}]),
// "sources" (the app sources' sales contacts by src_name) and "tickets"
// (units by project poi: filmid, price, quantity, img, homename, area, orientation, perprice,
// treecode, apartment, and startmin/endmin = the sale's start and end in minutes after the server
// started, so the seeded sales are always current). Times go out as the app reads them: tickets
// "yyyy-MM-dd HH:mm:ss", servertime "yyyyMMdd HH:mm:ss".
//   651 {}                         -> {areas}
//   652 {poi}                      -> {servertime, maximumbooknum, tickets} of that project (none: empty),
//                                     each ticket named by the project's ticketname (the app keeps one
//                                     name per reply; a unit goes by its homename)
//   653 {filmid, poi}              -> {servertime, orderno}: one unit taken while the sale is on and units
//                                     are left, else {servertime, errormsg} with the reason, as the app
//                                     reads a refusal (unknown unit, not on sale, sold out, the buyer's
//                                     maximumbooknum reached); the order starts unpaid
//   654 {orderno, idcard, poi}     -> {servertime, status}: the order's status, the ID card recorded with
//                                     it; payment is not rebuilt, so an order stays unpaid ("1"); an
//                                     unknown order answers "0"
//   159 {imei, poi}                -> {telephone, username, photo}: the project's service phone and its
//                                     sales contact (the city code the app keeps is a project poi, or before
//                                     one is chosen the app's source, "sources"; 15901 neither)
//   158 {mobile, invitecode, sendnum, deviceid, poi, p} -> {}: records the device's invitation
//                                     (158900 no mobile, 158901 unknown project)
// The buyer is the token's user, else the device (imei).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Seckill implements ProtocolHandler {

    public static final String ORDER_UNEXSIT = "0";
    public static final String ORDER_UNPAID = "1";

    private JSONObject mData;
    private long mStart;
    /** filmid -> units left */
    private final Map<String, Integer> mLeft = new HashMap<String, Integer>();
    /** orderno -> {orderno, filmid, buyer, status, idcard} */
    private final Map<String, JSONObject> mOrders = new HashMap<String, JSONObject>();
    private final List<JSONObject> mInvitations = new ArrayList<JSONObject>();
    private int mSeq;

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        if (mData == null) {
            mData = request.mServer.readJson("seckill.json");
            mStart = System.currentTimeMillis();
        }
        JSONObject in = request.mInfo;
        switch (request.mType) {
            case 651:
                return Reply.ok(new JSONObject().put("areas", mData.getJSONArray("areas")));
            case 652:
                return tickets(in.optString("poi"));
            case 653:
                return order(in.optString("filmid"), buyer(request));
            case 654:
                return status(in.optString("orderno"), in.optString("idcard", null));
            case 159: {
                JSONObject project = project(in.optString("poi"));
                if (project == null) {
                    project = mData.getJSONObject("sources").optJSONObject(in.optString("poi"));
                }
                if (project == null) {
                    return Reply.error(15901, "没有该楼盘：" + in.optString("poi"));
                }
                return Reply.ok(new JSONObject().put("telephone", project.optString("telephone"))
                        .put("username", project.optString("username")).put("photo", project.optString("photo")));
            }
            default: // 158
                if (in.optString("mobile").isEmpty()) {
                    return Reply.error(158900, "缺少手机号");
                }
                if (project(in.optString("poi")) == null) {
                    return Reply.error(158901, "没有该楼盘：" + in.optString("poi"));
                }
                mInvitations.add(in);
                return Reply.ok(new JSONObject());
        }
    }

    /** What 158 has recorded. */
    public synchronized List<JSONObject> getInvitations() {
        return new ArrayList<JSONObject>(mInvitations);
    }

    private Reply tickets(String poi) throws Exception {
        JSONArray seeded = mData.getJSONObject("tickets").optJSONArray(poi);
        JSONArray tickets = new JSONArray();
        String name = seeded == null ? null : project(poi).optString("ticketname");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject t = new JSONObject(seeded.getJSONObject(i).toString());
            t.put("name", name);
            t.put("starttime", time("yyyy-MM-dd HH:mm:ss", mStart + t.getLong("startmin") * 60000L));
            t.put("endtime", time("yyyy-MM-dd HH:mm:ss", mStart + t.getLong("endmin") * 60000L));
            t.put("quantity", String.valueOf(left(t)));
            t.remove("startmin");
            t.remove("endmin");
            tickets.put(t);
        }
        return Reply.ok(now().put("maximumbooknum", mData.optString("maximumbooknum", "10")).put("tickets", tickets));
    }

    private Reply order(String filmid, String buyer) throws Exception {
        JSONObject ticket = ticket(filmid);
        if (ticket == null) {
            return refuse("没有该房源：" + filmid);
        }
        long now = System.currentTimeMillis();
        if (now < mStart + ticket.getLong("startmin") * 60000L || now > mStart + ticket.getLong("endmin") * 60000L) {
            return refuse("尚未开抢");
        }
        if (left(ticket) <= 0) {
            return refuse("已抢光");
        }
        int booked = 0;
        for (JSONObject o : mOrders.values()) {
            if (buyer.equals(o.getString("buyer"))) {
                booked++;
            }
        }
        if (booked >= Integer.parseInt(mData.optString("maximumbooknum", "10"))) {
            return refuse("已达到抢购上限");
        }
        mLeft.put(filmid, left(ticket) - 1);
        String orderno = "S" + time("yyyyMMdd", now) + String.format("%04d", ++mSeq);
        mOrders.put(orderno, new JSONObject().put("orderno", orderno).put("filmid", filmid).put("buyer", buyer)
                .put("status", ORDER_UNPAID));
        return Reply.ok(now().put("orderno", orderno));
    }

    private Reply status(String orderno, String idcard) throws Exception {
        JSONObject order = mOrders.get(orderno);
        if (order == null) {
            return Reply.ok(now().put("status", ORDER_UNEXSIT));
        }
        if (idcard != null) {
            order.put("idcard", idcard);
        }
        return Reply.ok(now().put("status", order.getString("status")));
    }

    private int left(JSONObject ticket) throws Exception {
        Integer left = mLeft.get(ticket.getString("filmid"));
        return left != null ? left : Integer.parseInt(ticket.getString("quantity"));
    }

    private JSONObject ticket(String filmid) throws Exception {
        JSONObject all = mData.getJSONObject("tickets");
        for (java.util.Iterator<String> pois = all.keys(); pois.hasNext(); ) {
            JSONArray list = all.getJSONArray(pois.next());
            for (int i = 0; i < list.length(); i++) {
                if (filmid.equals(list.getJSONObject(i).optString("filmid"))) {
                    return list.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private JSONObject project(String poi) throws Exception {
        JSONArray areas = mData.getJSONArray("areas");
        for (int i = 0; i < areas.length(); i++) {
            JSONArray projects = areas.getJSONObject(i).optJSONArray("projects");
            for (int j = 0; projects != null && j < projects.length(); j++) {
                if (poi.equals(projects.getJSONObject(j).optString("poi"))) {
                    return projects.getJSONObject(j);
                }
            }
        }
        return null;
    }

    private static String buyer(Request request) {
        String user = request.user();
        return user != null ? user : request.mInfo.optString("imei");
    }

    /** A refused order: its reason in errormsg, no orderno. */
    private static Reply refuse(String reason) throws Exception {
        return Reply.ok(now().put("errormsg", reason));
    }

    private static JSONObject now() throws Exception {
        return new JSONObject().put("servertime", time("yyyyMMdd HH:mm:ss", System.currentTimeMillis()));
    }

    private static String time(String pattern, long ms) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }
}
