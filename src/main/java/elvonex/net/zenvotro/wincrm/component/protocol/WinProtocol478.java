/*
 * Reports a detected beacon by POST. getRequestInfo turns a BeaconDevice into JSON holding its
 * client type, identity fields, title and messages, plus an optional POI, GPS, position and
 * product, using a general* helper for each nested object. The position and product helper
 * recurses through getItem, so a chain of items becomes nested "item" objects.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconDevice;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconItem;
import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconPoi;

public class WinProtocol478 extends WinProtocolBase {

    public static final String REQ_CLIENTTYPE = "clienttype";

    public static final String REQ_BEACON = "beacon";

    public static final String REQ_TITLE = "title";

    public static final String REQ_MESSAGE = "message";

    public static final String REQ_BGMESSAGE = "bgmessage";

    public static final String REQ_POI = "poi";

    public static final String REQ_GPS = "gps";

    public static final String REQ_POSITION = "position";

    public static final String REQ_PRODUCT = "product";

    private BeaconDevice beaconDevice;

    private int clientType;

    /**
     * beaconDevice must be non-null: getRequestInfo reads it directly. A null device would throw
     * inside generalBeaconJson, be caught in getRequestInfo, and leave a body holding only
     * clienttype.
     */
    public WinProtocol478(Context context, int clientType, BeaconDevice beaconDevice) {
        super(context);
        this.clientType = clientType;
        this.beaconDevice = beaconDevice;
        PROTOCOL_ID = 478;
    }

    @Override
    public void onResult(int reqCode, Response rsp, String actionName) {
        if (rsp.mError == 0) {

        } else {

        }
    }

    @Override
    public String getRequestInfo() {
        JSONObject jo = new JSONObject();
        try {
            jo.put(REQ_CLIENTTYPE, clientType);
            jo.put(REQ_BEACON, generalBeaconJson(beaconDevice));
            jo.put(REQ_TITLE, beaconDevice.getTitle());
            jo.put(REQ_MESSAGE, beaconDevice.getMessage());
            jo.put(REQ_BGMESSAGE, beaconDevice.getBgmessage());
            // A null POI or GPS makes its helper return null, so that key is left out and the
            // later fields such as gps, position and product are still added.
            jo.put(REQ_POI, generalBeaconPoi(beaconDevice.getPoi()));
            jo.put(REQ_GPS, generalGps(beaconDevice.getGps()));
            JSONObject position = generalBeaconItem(beaconDevice.getPosition());
            if (position != null) {
                jo.put(REQ_POSITION, position);
            }
            JSONObject product = generalBeaconItem(beaconDevice.getProduct());
            if (product != null) {
                jo.put(REQ_PRODUCT, product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Returns null only when a put throws JSONException, in which case the beacon key is left out
     * of the request.
     */
    private JSONObject generalBeaconJson(BeaconDevice beaconDevice) {
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("uuid", beaconDevice.getUuid());
            jo.put("name", beaconDevice.getName());
            jo.put("major", beaconDevice.getMajor());
            jo.put("minor", beaconDevice.getMinor());
            jo.put("mac", beaconDevice.getMac());
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }

    /**
     * Like generalGps, returns null for a null input or a failed put; the caller relies on this to
     * leave the key out.
     */
    private JSONObject generalBeaconPoi(BeaconPoi beaconPoi) {
        if (beaconPoi == null) {
            return null;
        }
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("code", beaconPoi.getCode());
            jo.put("name", beaconPoi.getName());
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }

    private JSONObject generalGps(BeaconDevice.Gps gps) {
        if (gps == null) {
            return null;
        }
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("longitude", gps.getLongitude());
            jo.put("latitude", gps.getLatitude());
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }

    /**
     * Recurses through getItem until it is null. For example, a position with code A holding item
     * B, which has no further item, gives {"code":A,"name":...,"item":{"code":B,"name":...}}.
     */
    private JSONObject generalBeaconItem(BeaconItem beaconItem) {
        if (beaconItem == null) {
            return null;
        }
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("code", beaconItem.getItemCode());
            jo.put("name", beaconItem.getItemName());
            // A JSONException in a nested item returns null for that level only, so the parent
            // keeps its code and name and just leaves out "item".
            JSONObject item = generalBeaconItem(beaconItem.getItem());
            if (item != null) {
                jo.put("item", item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }

    @Override
    public int getProtocalType() {
        return POST;
    }
}
