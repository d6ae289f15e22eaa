// Stand-in for the CRM server's store finder and counter appointments, seeded from pois.json: stores
// {poiId, name, longitude, latitude, address, telephone, poiType, poiTypeName, city, cityCode, provinceCode,
// postCode, description, managerTelephone, shoppingmallName, groups[], items[{itemId, itemName}] = the
// store's beauty advisers (BA)}.
//   385 {longitude, latitude, cityCode, poiType, range, page} -> {totalRecrd, records[store]}: the stores
//       of that type (a store's poiType or one of its groups) in the city or province of cityCode, else
//       within range km of the point, nearest first, 10 a page
//   386 {poiId}  -> the store with its items (38601 unknown store)
//   380 {page}   -> {totalRecord, items[appointment]} of the user, 10 a page, soonest first (38001 none)
//   440 {operateCode, ...} -> {code, itemId, description} (opt): 1 create {name, telephone, baId, date
//       "yyyy-MM-dd", time "HH:mm", poiId, cont}, 2 edit (the same plus itemId), 3 cancel {itemId},
//       4 delete {itemId}. baId "default" is the app's check of the store, date and time before the
//       BA, name and phone are chosen: the request is checked and answered but nothing is stored. Errors: 44001 unknown appointment, 44002 missing
//       field, 44003 unknown store or BA, 44004 time not in the future, 44005 the BA is booked then,
//       44006 cancelled appointments cannot be edited.
// An appointment: itemId, code, status ("0" booked, "1" done, "2" cancelled), the request's fields and
// the store's and BA's names and phones. The user is the token's user, else the device (imei).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreOrders implements ProtocolHandler {

    private static final int PAGE = 10;

    /** user -> appointments */
    private final Map<String, List<JSONObject>> mOrders = new HashMap<String, List<JSONObject>>();
    private int mSeq;

    @Override
    public synchronized Reply handle(Request request) throws Exception {
        JSONArray pois = request.mServer.readJson("pois.json").getJSONArray("pois");
        JSONObject in = request.mInfo;
        switch (request.mType) {
            case 385:
                return search(pois, in);
            case 386: {
                JSONObject poi = find(pois, "poiId", in.optString("poiId"));
                return poi == null ? error(38601, "没有该门店：" + in.optString("poiId")) : Reply.ok(poi);
            }
            case 380:
                return list(orders(request), Math.max(1, in.optInt("page", 1)));
            default: // 440
                return manage(pois, orders(request), in);
        }
    }

    private Reply search(JSONArray pois, JSONObject in) throws Exception {
        String type = in.optString("poiType");
        String code = in.optString("cityCode");
        final double lat = parse(in.optString("latitude"));
        final double lon = parse(in.optString("longitude"));
        double range = parse(in.optString("range", "200"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.getJSONObject(i);
            boolean typeOk = type.isEmpty() || type.equals(poi.optString("poiType"))
                    || find(poi.optJSONArray("groups"), type);
            boolean placeOk = !code.isEmpty() ? code.equals(poi.optString("cityCode")) || code.equals(poi.optString("provinceCode"))
                    : km(lat, lon, parse(poi.optString("latitude")), parse(poi.optString("longitude"))) <= range;
            if (typeOk && placeOk) {
                found.add(poi);
            }
        }
        if (code.isEmpty()) {
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(km(lat, lon, parse(a.optString("latitude")), parse(a.optString("longitude"))),
                            km(lat, lon, parse(b.optString("latitude")), parse(b.optString("longitude"))));
                }
            });
        }
        int page = Math.max(1, parseInt(in.optString("page", "1")));
        JSONArray records = new JSONArray();
        for (int i = (page - 1) * PAGE; i < found.size() && i < page * PAGE; i++) {
            JSONObject poi = new JSONObject(found.get(i).toString());
            poi.remove("items");
            records.put(poi);
        }
        return Reply.ok(new JSONObject().put("totalRecrd", found.size()).put("records", records));
    }

    private Reply list(List<JSONObject> orders, int page) throws Exception {
        if (orders.isEmpty()) {
            return error(38001, "您还没有预约");
        }
        List<JSONObject> sorted = new ArrayList<JSONObject>(orders);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return (a.optString("date") + a.optString("time")).compareTo(b.optString("date") + b.optString("time"));
            }
        });
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * PAGE; i < sorted.size() && i < page * PAGE; i++) {
            items.put(sorted.get(i));
        }
        return Reply.ok(new JSONObject().put("totalRecord", String.valueOf(sorted.size())).put("items", items));
    }

    private Reply manage(JSONArray pois, List<JSONObject> orders, JSONObject in) throws Exception {
        String op = in.optString("operateCode");
        JSONObject order = null;
        if (!op.equals("1")) {
            for (JSONObject o : orders) {
                if (o.getString("itemId").equals(in.optString("itemId"))) {
                    order = o;
                }
            }
            if (order == null) {
                return error(44001, "没有该预约：" + in.optString("itemId"));
            }
        }
        if (op.equals("3")) {
            order.put("status", "2");
            return Reply.ok(new JSONObject().put("itemId", order.getString("itemId")).put("code", order.getString("code")));
        }
        if (op.equals("4")) {
            orders.remove(order);
            return Reply.ok(new JSONObject().put("itemId", order.getString("itemId")));
        }
        if (!op.equals("1") && !op.equals("2")) {
            return error(44002, "操作码有误：" + op);
        }
        boolean check = "default".equals(in.optString("baId"));
        // the check comes before the customer has given a name and phone
        for (String key : check ? new String[]{"date", "time", "poiId"}
                : new String[]{"name", "telephone", "baId", "date", "time", "poiId"}) {
            if (in.optString(key).trim().isEmpty()) {
                return error(44002, "缺少参数：" + key);
            }
        }
        JSONObject poi = find(pois, "poiId", in.getString("poiId"));
        JSONObject ba = poi == null || check ? null : find(poi.optJSONArray("items"), "itemId", in.getString("baId"));
        if (poi == null || !check && ba == null) {
            return error(44003, "门店或美容顾问不存在");
        }
        long when;
        try {
            when = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(in.getString("date") + " " + in.getString("time")).getTime();
        } catch (java.text.ParseException e) {
            return error(44002, "日期或时间有误");
        }
        if (when <= System.currentTimeMillis()) {
            return error(44004, "预约时间必须晚于现在");
        }
        if (order != null && "2".equals(order.optString("status"))) {
            return error(44006, "预约已取消");
        }
        if (!check) {
            for (List<JSONObject> list : mOrders.values()) {
                for (JSONObject o : list) {
                    if (o != order && !"2".equals(o.optString("status")) && o.optString("baId").equals(in.getString("baId"))
                            && o.optString("date").equals(in.getString("date")) && o.optString("time").equals(in.getString("time"))) {
                        return error(44005, "该美容顾问此时段已被预约");
                    }
                }
            }
        }
        if (check) {
            return Reply.ok(new JSONObject().put("description", "ok"));
        }
        if (order == null) {
            mSeq++;
            order = new JSONObject().put("itemId", "PO" + mSeq).put("code", String.format("Y%06d", mSeq)).put("status", "0");
            orders.add(order);
        }
        for (String key : new String[]{"name", "telephone", "baId", "date", "time", "poiId"}) {
            order.put(key, in.getString(key));
        }
        order.put("cont", in.optString("cont"));
        order.put("baName", ba.optString("itemName")).put("baTelephone", ba.optString("telephone"));
        order.put("poiName", poi.optString("name")).put("poiTelephone", poi.optString("telephone"))
                .put("poiAddress", poi.optString("address"));
        return Reply.ok(new JSONObject().put("code", order.getString("code")).put("itemId", order.getString("itemId")));
    }

    private List<JSONObject> orders(Request request) {
        String user = request.user();
        String key = user != null ? user : request.mInfo.optString("imei");
        List<JSONObject> list = mOrders.get(key);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            mOrders.put(key, list);
        }
        return list;
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (value.equals(list.getJSONObject(i).optString(key))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean find(JSONArray list, String value) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (value.equals(list.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private static Reply error(int code, String msg) throws Exception {
        return new Reply(code, new JSONObject().put("msg", msg).put("description", msg), null);
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
