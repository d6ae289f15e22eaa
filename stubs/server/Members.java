// Stand-in for the CRM server's member records: customers (the "customer" objects of 104/412), their
// cards, coupons, point records and gift orders, trial products and the check-in event's guests,
// seeded from members.json on first use by a server and changed in memory by the protocols.
package server;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Members {

    private static final Map<StubServer, Members> sByServer = new WeakHashMap<StubServer, Members>();

    private final JSONObject mData;

    private Members(JSONObject data) {
        mData = data;
    }

    /** The member records of a server, read from its members.json the first time. */
    public static synchronized Members of(StubServer server) throws Exception {
        Members m = sByServer.get(server);
        if (m == null) {
            m = new Members(server.readJson("members.json"));
            sByServer.put(server, m);
        }
        return m;
    }

    /** The customer whose customerId, mobile, cardNo or email is this value, or null. */
    public synchronized JSONObject customer(String key) {
        JSONArray all = mData.optJSONArray("customers");
        for (int i = 0; key != null && all != null && i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            if (key.equals(c.optString("customerId")) || key.equals(c.optString("mobile"))
                    || key.equals(c.optString("cardNo")) || key.equals(c.optString("email"))) {
                return c;
            }
        }
        return null;
    }

    /** The customer by request fields in this order (the first non-empty that names one), or null. */
    public JSONObject customer(JSONObject info, String... keys) {
        for (String k : keys) {
            JSONObject c = customer(info.optString(k, null));
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** Adds a new customer (registration), giving it the next customerId. */
    public synchronized JSONObject add(JSONObject c) throws Exception {
        JSONArray all = mData.getJSONArray("customers");
        all.put(c.put("customerId", String.format("C%04d", all.length() + 1)));
        return c;
    }

    /** A top-level object of members.json (products, events). */
    public synchronized JSONObject section(String name) {
        return mData.optJSONObject(name);
    }

    /** A customer's list (coupons, records, orders, ...), created when missing. */
    public static JSONArray list(JSONObject customer, String name) throws Exception {
        JSONArray a = customer.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            customer.put(name, a);
        }
        return a;
    }

    /** {"customer": [c]} without the server-only keys, as 104/412 answer. */
    public static JSONObject customerReply(JSONObject c) throws Exception {
        JSONObject copy = new JSONObject(c.toString());
        for (String k : new String[] {"exchangePwd", "wrongPwd", "month", "camPoints", "earnedPoints", "coupons", "records", "orders", "trials", "childInfo", "checkins"}) {
            copy.remove(k);
        }
        return new JSONObject().put("customer", new JSONArray().put(copy));
    }

    /** A page of a list: {curpage, totalpage, totalcount, items}, pageSize rows per page, pages from 1. */
    public static JSONObject page(JSONArray rows, String curpage, int pageSize) throws Exception {
        int page = Math.max(1, parseInt(curpage, 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(rows.length(), page * pageSize); i++) {
            items.put(rows.get(i));
        }
        return new JSONObject().put("curpage", String.valueOf(page))
                .put("totalpage", (rows.length() + pageSize - 1) / pageSize)
                .put("totalcount", rows.length()).put("items", items);
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
