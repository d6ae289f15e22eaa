/*
 * Builds the POST body for app usage statistics: device and app version at the top level and one
 * "items" entry for each WinStatEvent passed to initEvent. Times are formatted by DateUtils,
 * optional fields are left out when null, and server replies are ignored.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;

import net.zenvotro.winbase.log.LOG;
import net.zenvotro.winbase.parser.ParserConstants;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.event.WinStatEvent;
import net.zenvotro.winbase.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:应用使用情况统计Protocol
 * @Package net.zenvotro.winbase.protocol
 * 
 */
public class WinProtocol433 extends WinProtocolBase {

    private String appver;

    private String APPVER = "appver";

    private String ITEMS = "items";

    private String STARTTIME = "starttime";

    private String ENDTIME = "endtime";

    private String OBJECTID = "objid";

    private String OBJDESP = "objdesp";

    private String TC = "tc";

    private String PTC = "ptc";

    private String OBJEXTRAS = "extras";

    public WinProtocol433(Context context) {
        super(context);
        PROTOCOL_ID = ParserConstants.POST_TYPE_433_USER_EVENT;
    }

    @Override
    public String getRequestInfo() {

        // Also fills osver, which this protocol sends at the top level rather than for each event.
        getBaseContent();
        // Null when the package lookup fails, and org.json then leaves the appver key out.
        appver = getAppVersion();
        JSONObject obj = new JSONObject();
        try {
            obj.put(MANUFACTURER, manufacturer);
            obj.put(PHONETYPE, phonetype);
            obj.put(OSVER, osver);
            obj.put(APPVER, appver);
            // mEvents must already be set through initEvent; with an empty list the body has no
            // "items" key.
            if (!mEvents.isEmpty()) {
                JSONArray jsonEventItems = new JSONArray();
                for (int i = 0; i < mEvents.size(); i++) {
                    // Each entry must be a WinStatEvent, or the cast throws an exception that the
                    // JSONException handler does not catch.
                    WinStatEvent event = (WinStatEvent) mEvents.get(i);
                    JSONObject itemsObj = new JSONObject();
                    itemsObj.put(STARTTIME, DateUtils.getyyyyMMddHHmmss_f2(
                            event.getEventStartTime()));
                    // 类型为2的事件不上报结束时间
                    if (event.getEventType() != WinStatEvent.EVENT_TYPE_CLICK) {
                        itemsObj.put(ENDTIME, DateUtils.getyyyyMMddHHmmss_f2(
                                event.getEventEndTime()));
                    }
                    itemsObj.put(OBJECTID, event.getObjId());
                    // Null description, ptc and tc are omitted rather than sent as empty strings,
                    // unlike the error fields in WinProtocol432.
                    if (event.getDescription() != null) {
                        itemsObj.put(OBJDESP, event.getDescription());
                    }
                    if (event.getPtc() != null) {
                        itemsObj.put(PTC, event.getPtc());
                    }
                    if (event.getTc() != null) {
                        itemsObj.put(TC, event.getTc());
                    }
                    if (event.getExtras() != null) {
                        // Extras are nested as a JSON object under "extras" rather than flattened
                        // into the item.
                        JSONObject jsonextras = new JSONObject(event.getExtras());
                        itemsObj.put(OBJEXTRAS, jsonextras);
                    }
                    jsonEventItems.put(itemsObj);
                }
                // Attached only after every item is built, so a JSONException in any item drops
                // the whole array.
                obj.put(ITEMS, jsonEventItems);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the whole body at debug level, including descriptions and extras.
        LOG.D(TAG, obj.toString());
        return obj.toString();
    }

    @Override
    public int getProtocalType() {
        return POST;
    }

    @Override
    public void onResult(int type, Response response, String message) {

    }
}
