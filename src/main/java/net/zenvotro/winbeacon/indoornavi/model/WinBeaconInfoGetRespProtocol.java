/*
 * Parses the server's JSON reply into a list of BeaconDevice objects, one per element of the
 * beacons array. parseSuccessResponse reads each element's flat fields itself. It hands the nested
 * poi and gps objects to parseBeaconPoi and parseBeaconGps, and the position and product objects
 * to parseBeaconItem, which recurses through nested item objects. Any error outside the per-field
 * guards ends parsing, and the beacons completed up to that point are returned.
 */
package net.zenvotro.winbeacon.indoornavi.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinBeaconInfoGetRespProtocol {
    /**
     * 应答数据键值－－Beacon信息数据
     */
    private final String RSP_BEACONS     = "beacons";

    /**
     * 应答数据键值  UUID
     */
    private final String RSP_UUID = "uuid";

    /**
     * 应答数据键值  Major
     */
    private final String RSP_MAJOR = "major";

    /**
     * 应答数据键值  MINOR
     */
    private final String RSP_MINOR = "minor";

    /**
     * 应答数据键值 NAME
     */
    private final String RSP_NAME = "name";

    /**
     * 应答数据键值 MAC
     */
    private final String RSP_MAC = "mac";

    /**
     * 应答数据键值 INTERVAL
     */
    private final String RSP_INTERVAL = "interval";

    /**
     * 应答数据键值 TITLE
     */
    private final String RSP_TITLE = "title";

    /**
     * 应答数据键值 MESSAGE
     */
    private final String RSP_MESSAGE = "message";

    /**
     * 应答数据键值 BGMESSAGE
     */
    private final String RSP_BGMESSAGE = "bgmessage";

    /**
     * 应答数据键值 TREECODE
     */
    private final String RSP_TREECODE = "treecode";

    /**
     * 应答数据键值 IMGURL
     */
    private final String RSP_IMGURL = "imgurl";

    /**
     * 应答数据键值 EXPIRE
     */
    private final String RSP_EXPIRE = "expire";

    /**
     * 应答数据键值 GPS
     */
    private final String RSP_GPS = "gps";

    /**
     * 构造函数
     */
    public WinBeaconInfoGetRespProtocol(Context context) {
    }

    /**
     * 取得Beacon 基本信息
     */
    public List<BeaconDevice> parseSuccessResponse(String responseContent) {
        // The list is created before the try, so a malformed reply yields an empty or partial
        // list, never null.
        List<BeaconDevice> beconList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(responseContent);
            JSONArray beconArray = obj.getJSONArray(RSP_BEACONS);
            if (beconArray != null) {
                for (int i = 0; i < beconArray.length(); i++) {
                    JSONObject beconObj = beconArray.getJSONObject(i);
                    BeaconDevice beacon = new BeaconDevice();
                    // Every key read here with getString and no has check is required: uuid, name,
                    // mac, major, minor, title, message, bgmessage, treecode, imgurl, poi, gps,
                    // position and product. A missing one throws, which drops this beacon and
                    // every later one in the reply.
                    beacon.setUuid(beconObj.getString(RSP_UUID));
                    beacon.setName(beconObj.getString(RSP_NAME));
                    beacon.setMac(beconObj.getString(RSP_MAC));
                    // An empty major is left unset here. A value getInt cannot read becomes 0.
                    // Minor follows the same rule below.
                    if (!"".equals(beconObj.getString(RSP_MAJOR))) {
                        try {
                            beacon.setMajor(beconObj.getInt(RSP_MAJOR));
                        } catch (Exception e) {
                            e.printStackTrace();
                            beacon.setMajor(0);
                        }
                    }
                    if (!"".equals(beconObj.getString(RSP_MINOR))) {
                        try {
                            beacon.setMinor(beconObj.getInt(RSP_MINOR));
                        } catch (Exception e) {
                            e.printStackTrace();
                            beacon.setMinor(0);
                        }
                    }
                    // interval is optional. When it is present it is first reset to 0, so an empty
                    // or unreadable value ends as 0 rather than unset. For example, "" gives 0 and
                    // "30" gives 30.
                    if (beconObj.has(RSP_INTERVAL)) {
                        beacon.setInterval(0L);
                        if (!"".equals(beconObj.getString(RSP_INTERVAL))) {
                            try {
                                beacon.setInterval(beconObj.getLong(RSP_INTERVAL));
                            } catch (Exception e) {
                                beacon.setInterval(0L);
                            }
                        }
                    }
                    beacon.setTitle(beconObj.getString(RSP_TITLE));
                    beacon.setMessage(beconObj.getString(RSP_MESSAGE));
                    beacon.setBgmessage(beconObj.getString(RSP_BGMESSAGE));
                    beacon.setTreecode(beconObj.getString(RSP_TREECODE));
                    beacon.setImgurl(beconObj.getString(RSP_IMGURL));
                    // expire is optional. A value as long as yyyyMMddHHmmss is read as a date string
                    // through DateUtils. Any other value is read first as a number, then as a date
                    // string. If both fail it stays unset.
                    if (beconObj.has(RSP_EXPIRE) && !"".equals(beconObj.getString(RSP_EXPIRE))) {
                        try {
                            String expire = beconObj.getString(RSP_EXPIRE);
                            // Only the length decides the branch. A 13-digit millisecond count is
                            // read as a number, while any 14-character value goes to DateUtils
                            // even if it is all digits.
                            beacon.setExpire(expire.length() == "yyyyMMddHHmmss".length()
                                    ? DateUtils.stringtoDate(expire, "yyyyMMddHHmmss").getTime()
                                    : beconObj.getLong(RSP_EXPIRE));
                        } catch (Exception e) {
                            try {
                                beacon.setExpire(DateUtils.getLongFromyyyyMMddHHmmss(beconObj.getString(RSP_EXPIRE)));
                            } catch (Exception e1) {
                                // The trace printed here comes from the first attempt, not the
                                // fallback.
                                e.printStackTrace();
                            }
                        }
                    }

                    // A nested object is parsed only when the string form of its key is non-empty.
                    // If the value is present but is not a JSON object, getJSONObject throws and
                    // parsing of the reply stops.
                    if (!TextUtils.isEmpty(beconObj.getString("poi"))){
                        beacon.setPoi(parseBeaconPoi(beacon, beconObj.getJSONObject("poi")));
                    }
                    if (!TextUtils.isEmpty(beconObj.getString(RSP_GPS))){
                        beacon.setGps(parseBeaconGps(beacon, beconObj.getJSONObject(RSP_GPS)));
                    }
                    if (!TextUtils.isEmpty(beconObj.getString("position"))){
                        beacon.setPosition(parseBeaconItem(beconObj.getJSONObject("position")));
                    }
                    if (!TextUtils.isEmpty(beconObj.getString("product"))){
                        beacon.setProduct(parseBeaconItem(beconObj.getJSONObject("product")));
                    }

                    beconList.add(beacon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beconList;
    }

    /**
     * Returns null when code or name is missing, so the beacon gets no poi rather than a
     * half-filled one.
     */
    private BeaconPoi parseBeaconPoi(BeaconDevice device, JSONObject jsonObject){
        if (jsonObject != null){
            try {
                BeaconPoi poi = new BeaconPoi();
                poi.setCode(jsonObject.getString("code"));
                poi.setName(jsonObject.getString("name"));
                return poi;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private BeaconDevice.Gps parseBeaconGps(BeaconDevice device, JSONObject jsonObject){
        BeaconDevice.Gps gps = null;
        if (jsonObject == null){
        }else{
            try {
                // Gps is an inner class of BeaconDevice, so it must be created through the owning
                // device instance.
                gps = device.new Gps();
                String res = jsonObject.getString("longitude");
                // Each coordinate is set only when its string form is non-empty. A missing key or
                // a non-numeric value throws, and the whole Gps becomes null.
                if (!TextUtils.isEmpty(res)) {
                    gps.setLongitude(jsonObject.getDouble("longitude"));
                }
                if (!TextUtils.isEmpty(jsonObject.getString("latitude"))){
                    gps.setLatitude(jsonObject.getDouble("latitude"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                gps = null;
            }
        }
        return gps;
    }

    /**
     * itemcode and itemname are required, and the recursion goes as deep as the JSON nests. A
     * nested item that fails on its own fields becomes a null child. An item value that is not a
     * JSON object throws here instead, which makes this whole item null.
     */
    private BeaconItem parseBeaconItem(JSONObject jsonObject){
        BeaconItem item = null;
        if (jsonObject == null){
        }else{
            try {
                item = new BeaconItem();
                item.setItemCode(jsonObject.getString("itemcode"));
                item.setItemName(jsonObject.getString("itemname"));
                if (jsonObject.has("item")){
                    item.setItem(parseBeaconItem(jsonObject.getJSONObject("item")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                item = null;
            }
        }
        return item;
    }
}
