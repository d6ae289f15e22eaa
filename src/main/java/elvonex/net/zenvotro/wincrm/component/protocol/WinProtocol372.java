/*
 * Builds the beacon lookup request (protocol 372) from scanned beacons and parses the server's
 * matching beacon configuration into BeaconDevice objects. getRequestInfo wraps the client type
 * and the array from getBeconObj into one JSON body. After a reply, parseSuccessResponse reads the
 * "beacons" array and fills each device through the parseBeaconPoi, parseBeaconGps and
 * parseBeaconItem helpers. The beacon list and client type given to the constructor are the only
 * per-request state, and they are read only when the request body is built.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbeacon.sdk.WinBeacon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.contentshare.courseware.common.util.StringUtils;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconDevice;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconItem;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconPoi;

public class WinProtocol372 extends WinProtocolBase {

//  Retcode === Message
// 	37201 == 请求参数缺失clienttype或beacons
// 	37202 == 服务器内部出错
// 	37203 == 未维护beacon配置
// 	37204 == beacon配置信息有误

    private List<WinBeacon>         mBeaconList;
    private int                     mClientType;

    /**
     * Key names for the request body; "beacons" is also the array key read back in
     * parseSuccessResponse.
     */
    private static final String     REQ_CLIENTTYPE = "clienttype";
    private static final String     REQ_BEACONS = "beacons";

    /**
     * Retcodes for this protocol, compared against response.mError in onResult after the zero
     * case.
     */
    private final static int        ERROR_CODE_MISS_PARA = 37201;
    private final static int        ERROR_CODE_SERVER_EXCEPTION = 37202;
    private final static int        ERROR_CODE_BECON_NO_CONFIG = 37203;
    private final static int        ERROR_CODE_BECON_CONFIG_ERROR = 37204;

    public WinProtocol372(Context context, int clienttype, List<WinBeacon> beaconList) {
        super(context);
        PROTOCOL_ID = 372;
        mClientType = clienttype;
        mBeaconList = beaconList;
    }

    @Override
    public void onResult(int type, Response response, String tag) {
        if (response.mError == 0) {

        } else if (response.mError == ERROR_CODE_MISS_PARA) {

        } else if (response.mError == ERROR_CODE_SERVER_EXCEPTION) {

        } else if (response.mError == ERROR_CODE_BECON_NO_CONFIG) {

        } else if (response.mError == ERROR_CODE_BECON_CONFIG_ERROR) {

        } else {

        }
    }

    /**
     * Returns devices in the order of the server's "beacons" array and never returns null. A
     * JSONException anywhere ends parsing, including a missing required key such as "uuid",
     * "title", "poi" or "gps". The list then keeps only the devices finished before the failing
     * entry, and a missing "beacons" array gives an empty list.
     */
    public List<BeaconDevice> parseSuccessResponse(Response response) {

        List<BeaconDevice> beconList = new ArrayList<BeaconDevice>();

        try {
            JSONObject rootObj = new JSONObject(response.mContent);
            JSONArray beconArray = rootObj.getJSONArray(REQ_BEACONS);
            if (beconArray != null) {
                for (int i = 0; i < beconArray.length(); ++i) {
                    JSONObject obj = beconArray.getJSONObject(i);
                    BeaconDevice winBeacon = new BeaconDevice();
                    winBeacon.setUuid(obj.getString("uuid"));
                    winBeacon.setName(obj.getString("name"));
                    winBeacon.setMac(obj.getString("mac"));

                    // major is optional. A missing key or an empty string gives 0; otherwise
                    // getInt converts the value, so "12" and 12 both give 12, while a non-numeric
                    // string throws and stops the loop.
                    if (obj.has("major")) {
                        String majorValue = obj.getString("major");
                        if (!TextUtils.isEmpty(majorValue)) {
                            winBeacon.setMajor(obj.getInt("major"));
                        } else {
                            winBeacon.setMajor(0);
                        }
                    } else {
                        winBeacon.setMajor(0);
                    }

                    // minor follows the same defaulting rule as major.
                    if (obj.has("minor")) {
                        String minorValue = obj.getString("minor");
                        if (!TextUtils.isEmpty(minorValue)) {
                            winBeacon.setMinor(obj.getInt("minor"));
                        } else {
                            winBeacon.setMinor(0);
                        }
                    } else {
                        winBeacon.setMinor(0);
                    }

                    winBeacon.setTitle(obj.getString("title"));
                    winBeacon.setMessage(obj.getString("message"));
                    winBeacon.setBgmessage(obj.getString("bgmessage"));
                    winBeacon.setTreecode(obj.getString("treecode"));
                    winBeacon.setImgurl(obj.getString("imgurl"));

                    // expire is optional and defaults to 0 when absent.
                    if (obj.has("expire")) {
                        winBeacon.setExpireTime(obj.getLong("expire"));
                    } else {
                        winBeacon.setExpireTime(0);
                    }
                    // getJSONObject throws when a key is missing or is not an object, so poi, gps,
                    // position and product must all be present for the device to be added.
                    winBeacon.setPoi(parseBeaconPoi(winBeacon, obj.getJSONObject("poi")));
                    winBeacon.setGps(parseBeaconGps(winBeacon, obj.getJSONObject("gps")));
                    winBeacon.setPosition(parseBeaconItem(obj.getJSONObject("position")));
                    winBeacon.setProduct(parseBeaconItem(obj.getJSONObject("product")));

                    beconList.add(winBeacon);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return beconList;
    }

    /**
     * Reads code and name. If either is missing it yields null rather than a partly filled POI.
     */
    private BeaconPoi parseBeaconPoi(BeaconDevice device, JSONObject jsonObject) {
        BeaconPoi poi = null;
        if (jsonObject == null) {
            return poi;
        }

        try {
            poi = new BeaconPoi();
            poi.setCode(jsonObject.getString("code"));
            poi.setName(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
            poi = null;
        }

        return poi;
    }

    /**
     * longitude and latitude each default to 0.0 when missing or an empty string. A non-numeric
     * value makes the whole Gps null.
     */
    private BeaconDevice.Gps parseBeaconGps(BeaconDevice device, JSONObject jsonObject) {
        BeaconDevice.Gps gps = null;
        if (jsonObject == null) {
            return gps;
        }
        try {
            // Gps is a non-static inner class of BeaconDevice, so it has to be created through the
            // device instance.
            gps = device.new Gps();
            if (jsonObject.has("longitude")) {
                String longitudeValue = jsonObject.getString("longitude");
                if(!StringUtils.isEmpty(longitudeValue)){
                    gps.setLongitude(jsonObject.getDouble("longitude"));
                } else {
                    gps.setLongitude(0.00);
                }
            } else {
                gps.setLongitude(0.00);
            }

            if (jsonObject.has("latitude")) {
                String latitudeValue = jsonObject.getString("latitude");
                if (!StringUtils.isEmpty(latitudeValue)) {
                    gps.setLatitude(jsonObject.getDouble("latitude"));
                } else {
                    gps.setLatitude(0.00);
                }
            } else {
                gps.setLatitude(0.00);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            gps = null;
        }
        return gps;
    }

    /**
     * Reads itemcode and itemname and follows an optional nested "item" object recursively. This
     * builds a chain such as position, then item, then item, ending at the first level with no
     * "item" key.
     */
    private BeaconItem parseBeaconItem(JSONObject jsonObject) {
        BeaconItem item = null;
        if (jsonObject == null) {
            return item;
        }

        try {
            item = new BeaconItem();
            item.setItemCode(jsonObject.getString("itemcode"));
            item.setItemName(jsonObject.getString("itemname"));

            // A missing "item" key throws here and is swallowed so the parent survives. A present
            // but invalid nested object makes the recursive call return null instead, and that
            // null is stored.
            try {
                item.setItem(parseBeaconItem(jsonObject.getJSONObject("item")));
            } catch (JSONException e) {
                // the nested item is optional
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return item;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(REQ_CLIENTTYPE, mClientType);
            json.put(REQ_BEACONS, getBeconObj());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Converts each scanned beacon into the key set the server expects. Every entry carries uuid,
     * name, major, minor and mac, and fields that do not apply to the beacon's kind are sent as
     * empty strings.
     */
    public JSONArray getBeconObj() {
        JSONArray beconArray = new JSONArray();

        for (WinBeacon beacon : mBeaconList) {
            try {
                JSONObject retBeacon = new JSONObject();

                // BLE beacons are identified by uppercase proximity UUID plus major and minor; the
                // others by uppercase MAC.
                if (beacon.isBle()) {
                    retBeacon.put("uuid", beacon.getProximityUuid().toUpperCase());
                    retBeacon.put("name", beacon.getName());
                    // Locale.US keeps the digits ASCII whatever the device locale, so major 10001
                    // is sent as the string "10001".
                    retBeacon.put("major", String.format(Locale.US, "%1$d", beacon.getMajor()));
                    retBeacon.put("minor", String.format(Locale.US, "%1$d", beacon.getMinor()));
                    retBeacon.put("mac", "");
                } else {
                    retBeacon.put("uuid", "");
                    retBeacon.put("major", "");
                    retBeacon.put("minor", "");
                    retBeacon.put("name", beacon.getName());
                    retBeacon.put("mac", beacon.getMac().toUpperCase());
                }

                beconArray.put(retBeacon);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return beconArray;
    }

    @Override
    public int getProtocalType() {
        return GET;
    }
}
