/*
 * Builds the POST body that reports recorded network or data error events together with device
 * details. Callers pass a list of WinStatErrorEvent objects to initEvent, then sendRequest asks
 * getRequestInfo for the body. getRequestInfo reads the hardware fields through getBaseContent and
 * turns each event into one entry of the "items" array. Server replies are ignored because
 * onResult is empty.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.event.WinStatErrorEvent;
import net.zenvotro.winbase.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 发送用户设备的统计信息(网络连接异常或数据业务异常)
 * @Package net.zenvotro.winbase.protocol
 * 
 */
public class WinProtocol432 extends WinProtocolBase {
    private String apppath;

    private String APPVER = "appver";

    private String APPPATH = "apppath";

    private String ITEMS = "items";

    private String CURRENTLON = "clon";

    private String CURRENTLAT = "clat";

    private String GPSENABLED = "gpse";

    private String CELLID = "cellid";

    private String USERACCOUNT = "ua";

    private String PASSWORD = "pwd";

    private String CURRENTNETWORKTYPE = "cnt";

    private String INTERNETCONNECTED = "ic";

    private String WIFIENABLED = "wifie";

    private String SYSTEMTOTALMEMORY = "stm";

    private String SYSTEMFREEMOMORY = "sfm";

    private String SYSTOTALSPACE = "sts";

    private String SYSFREESPACE = "sfs";

    private String EXTERNALSTORAGESTATE = "ess";

    private String SDCARDTOTALSPACE = "sdts";

    private String SDCARDFREESPACE = "sdfs";

    private String TYPE = "type";

    private String TIME = "time";

    private String DETAIL = "detail";

    public WinProtocol432(Context context) {
        super(context);
        PROTOCOL_ID = ParserConstants.POST_TYPE_432_ERRRO_LOG;

    }

    @Override
    public void onResult(int type, Response response, String message) {

    }

    private String getAppPath() {
        return null;
    }

    /**
     * Only 0 maps to "N"; any other value, such as 2 or -1, is reported as "Y".
     */
    private String getYesorNo(int param) {

        return (param == 0) ? "N" : "Y";
    }

    @Override
    public String getRequestInfo() {
        // Fills manufacturer and phonetype, which are read just below; without this call both
        // would be null and org.json would leave those keys out.
        getBaseContent();
        apppath = getAppPath();
        JSONObject obj = new JSONObject();
        try {
            obj.put(MANUFACTURER, manufacturer);
            obj.put(PHONETYPE, phonetype);
            // Total memory and total space are always sent as empty strings; only the per-event
            // free values carry numbers.
            obj.put(SYSTEMTOTALMEMORY, "");
            obj.put(SYSTOTALSPACE, "");
            obj.put(APPPATH, apppath);

            // With no events, the body has only the device fields and no "items" key; mEvents must
            // already be set through initEvent, because a null list fails here.
            if (!mEvents.isEmpty()) {
                JSONArray jsonEventItems = new JSONArray();
                for (int i = 0; i < mEvents.size(); i++) {
                    // Every entry must be a WinStatErrorEvent; any other subclass throws
                    // ClassCastException, which the JSONException handler does not catch.
                    WinStatErrorEvent event = (WinStatErrorEvent) mEvents
                            .get(i);
                    JSONObject itemsObj = new JSONObject();
                    // OS and app version are read from each event rather than from the device, so
                    // every item carries the versions stored with its own event.
                    itemsObj.put(OSVER, event.getOSVersion());
                    itemsObj.put(APPVER, event.getAppVersion());
                    itemsObj.put(TYPE, event.getObjId());
                    itemsObj.put(TIME, DateUtils.getyyyyMMddHHmmss_f2(
                            event.getEventStartTime()));
                    // -1 marks an unknown coordinate and is sent as an empty string; any other
                    // value is sent as the text String.valueOf gives.
                    if (event.getCurrentLon() == -1) {
                        itemsObj.put(CURRENTLON, "");
                    } else {
                        itemsObj.put(CURRENTLON,
                                String.valueOf(event.getCurrentLon()));
                    }
                    if (event.getCurrentLat() == -1) {
                        itemsObj.put(CURRENTLAT, "");
                    } else {
                        itemsObj.put(CURRENTLAT,
                                String.valueOf(event.getCurrentLat()));
                    }
                    itemsObj.put(GPSENABLED,
                            getYesorNo(event.getGPSEnabled()));
                    // For cell id the unknown marker is 0 rather than -1, and it is also sent as
                    // an empty string.
                    if (event.getCellID() == 0) {
                        itemsObj.put(CELLID, "");
                    } else {
                        itemsObj.put(CELLID,
                                String.valueOf(event.getCellID()));
                    }
                    // Null account and network type become empty strings, so these keys are always
                    // present.
                    if (event.getUserAccount() == null) {
                        itemsObj.put(USERACCOUNT, "");
                    } else {
                        itemsObj.put(USERACCOUNT, event.getUserAccount());
                    }
                    // The password key is always present and always empty.
                    itemsObj.put(PASSWORD, "");
                    if (event.getNetWorkType() == null) {
                        itemsObj.put(CURRENTNETWORKTYPE, "");
                    } else {
                        itemsObj.put(CURRENTNETWORKTYPE,
                                event.getNetWorkType());
                    }
                    itemsObj.put(INTERNETCONNECTED,
                            getYesorNo(event.getInternetConnected()));
                    itemsObj.put(WIFIENABLED,
                            getYesorNo(event.getWifiEnabled()));
                    // Unlike the coordinates and cell id, known memory and space values are put as
                    // JSON numbers, while -1 still becomes an empty string, so the same key can
                    // hold either type.
                    if (event.getSystemFreeMemory() == -1) {
                        itemsObj.put(SYSTEMFREEMOMORY, "");
                    } else {
                        itemsObj.put(SYSTEMFREEMOMORY,
                                event.getSystemFreeMemory());
                    }
                    if (event.getSystemFreeSpace() == -1) {
                        itemsObj.put(SYSFREESPACE, "");
                    } else {
                        itemsObj.put(SYSFREESPACE, event.getSystemFreeSpace());
                    }
                    itemsObj.put(EXTERNALSTORAGESTATE,
                            getYesorNo(event.getExternalStorageState()));
                    if (event.getSdcardTotoalSpace() == -1) {
                        itemsObj.put(SDCARDTOTALSPACE, "");
                    } else {
                        itemsObj.put(SDCARDTOTALSPACE,
                                event.getSdcardTotoalSpace());
                    }
                    if (event.getSdcardFreeSpace() == -1) {
                        itemsObj.put(SDCARDFREESPACE, "");
                    } else {
                        itemsObj.put(SDCARDFREESPACE,
                                event.getSdcardFreeSpace());
                    }

                    // A null detail is sent as an empty string rather than omitted.
                    if (event.getDetailInfo() == null) {
                        itemsObj.put(DETAIL, "");
                    } else {
                        itemsObj.put(DETAIL, event.getDetailInfo());
                    }
                    jsonEventItems.put(itemsObj);
                }
                // Items are attached only after the loop completes, so an exception part way
                // through leaves no "items" key at all.
                obj.put(ITEMS, jsonEventItems);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The size counts bytes in the platform default charset, so non-ASCII detail text adds
        // more bytes than characters.
        LOG.D(TAG, "this request size is: " + obj.toString().getBytes().length
                + " byte ");
        return obj.toString();
    }

    @Override
    public int getProtocalType() {
        // POST makes the base class send this body to the upload URL, along with getPostFile,
        // which this class does not override.
        return POST;
    }

}
