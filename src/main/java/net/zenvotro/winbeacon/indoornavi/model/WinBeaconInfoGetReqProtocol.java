/*
 * Builds the JSON request body that sends a client type and a list of scanned beacons. Both
 * constructors store the list. getRequestInfo wraps clienttype and the array from getBeconObj into
 * one object and returns its text. getBeconObj writes one entry per beacon, in a BLE form or a
 * classic form chosen by isBle.
 */
package net.zenvotro.winbeacon.indoornavi.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zenvotro.winbeacon.sdk.WinBeacon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinBeaconInfoGetReqProtocol {
    /**
     * 请求数据键值－－客户端类型
     */
    private static final String REQ_CLIENTTYPE             = "clienttype";

    /**
     * 请求数据键值－－Beacon信息数据
     */
    private static final String REQ_BEACONS      = "beacons";

    private int mClientType;
    private List<WinBeacon> mBeaconList;

    /**
     * 构造函数
     */
    public WinBeaconInfoGetReqProtocol(
            Context context,
            int clienttype,
            List<WinBeacon> beaconList) {
        mClientType = clienttype;
        // The caller's list is stored as given, not copied, so changes the caller makes to it show
        // up in the next request.
        mBeaconList = beaconList;
    }

    /**
     * 构造函数－－单一Beacon信息数据请求
     */
    public WinBeaconInfoGetReqProtocol(Context context, int clienttype, WinBeacon beacon) {
        mClientType = clienttype;
        // Wraps the single beacon in a one-element list so that getBeconObj treats both
        // constructors alike.
        mBeaconList = new ArrayList<WinBeacon>();
        mBeaconList.add(beacon);
    }

    /**
     * 取得请求数据
     */
    public String getRequestInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(REQ_CLIENTTYPE, mClientType);
            obj.put(REQ_BEACONS, getBeconObj());
        } catch (Exception e) {
            // A failed put is only printed, and the text returned may then lack that key.
            e.printStackTrace();
        }
        return obj.toString();
    }

    public JSONArray getBeconObj() {
        JSONArray beconArray = new JSONArray();
        // Every entry carries all of uuid, name, major, minor and mac. Fields that do not apply to
        // the beacon's type are sent as empty strings.
        for (WinBeacon beacon : mBeaconList) {
            try {
                JSONObject retBeacon = new JSONObject();
                if (beacon.isBle()) {
                    // The UUID and MAC are upper-cased. Major and minor go as decimal strings
                    // formatted with Locale.US, so a major of 258 is sent as "258" with ASCII
                    // digits whatever the device locale.
                    retBeacon.put("uuid", beacon.getProximityUuid().toUpperCase());
                    retBeacon.put("name", beacon.getName());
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
}
