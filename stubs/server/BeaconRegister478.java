// Stand-in for the CRM server's beacon registration protocol 478 (the beacon manager's submit):
// {clienttype, beacon:{uuid, name, major, minor, mac}, title, message, bgmessage, poi:{code, name},
// gps:{longitude, latitude}, position/product:{code, name, item:{...}}} sets that beacon's content in the
// site's beacons (BeaconSite, what 372 answers; a beacon not there yet is added), turned into 372's form
// (position/product as itemcode/itemname/item). Keys the body lacks keep their values. Errors: 47801
// clienttype or beacon missing, 47802 the poi is none of beaconsite.json's places.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconRegister478 implements ProtocolHandler {

    public static final int ERROR_MISS_PARA = 47801;
    public static final int ERROR_NO_POI = 47802;

    private static final String[] TEXTS = {"title", "message", "bgmessage"};

    @Override
    public Reply handle(Request request) throws Exception {
        JSONObject info = request.mInfo;
        JSONObject id = info.optJSONObject("beacon");
        if (!info.has("clienttype") || id == null || (id.optString("uuid").isEmpty() && id.optString("mac").isEmpty())) {
            return Reply.error(ERROR_MISS_PARA, "缺少参数：clienttype或beacon");
        }
        BeaconSite site = BeaconSite.of(request.mServer);
        JSONObject beacon = new JSONObject();
        boolean ble = !id.optString("uuid").isEmpty();
        beacon.put("uuid", id.optString("uuid"));
        beacon.put("name", id.optString("name"));
        beacon.put("mac", id.optString("mac"));
        beacon.put("major", ble ? id.opt("major") : "");
        beacon.put("minor", ble ? id.opt("minor") : "");
        if (!known(site.beacons(), beacon)) {
            // a new beacon gets every key 372 answers
            for (String key : new String[] {"title", "message", "bgmessage", "treecode", "imgurl"}) {
                beacon.put(key, "");
            }
            for (String key : new String[] {"poi", "gps", "position", "product"}) {
                beacon.put(key, new JSONObject());
            }
        }
        for (String key : TEXTS) {
            if (info.has(key)) {
                beacon.put(key, info.getString(key));
            }
        }
        JSONObject poi = info.optJSONObject("poi");
        if (poi != null) {
            if (!isPlace(site.pois(), poi.optString("code"))) {
                return Reply.error(ERROR_NO_POI, "没有该门店：" + poi.optString("code"));
            }
            beacon.put("poi", poi);
        }
        if (info.has("gps")) {
            beacon.put("gps", info.getJSONObject("gps"));
        }
        for (String key : new String[] {"position", "product"}) {
            if (info.has(key)) {
                beacon.put(key, chain(info.getJSONObject(key)));
            }
        }
        site.register(beacon);
        return Reply.ok(new JSONObject());
    }

    /** {code, name, item} -> {itemcode, itemname, item} all the way down. */
    private static JSONObject chain(JSONObject item) throws Exception {
        JSONObject out = new JSONObject().put("itemcode", item.getString("code")).put("itemname", item.getString("name"));
        if (item.has("item")) {
            out.put("item", chain(item.getJSONObject("item")));
        }
        return out;
    }

    private static boolean known(JSONArray beacons, JSONObject beacon) throws Exception {
        for (int i = 0; i < beacons.length(); i++) {
            if (BeaconSite.sameBeacon(beacon, beacons.getJSONObject(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPlace(JSONArray pois, String code) throws Exception {
        for (int i = 0; i < pois.length(); i++) {
            if (pois.getJSONObject(i).getString("code").equals(code)) {
                return true;
            }
        }
        return false;
    }
}
