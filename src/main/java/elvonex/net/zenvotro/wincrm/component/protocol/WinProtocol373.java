/*
 * Requests the points of interest for a user (protocol 373) and turns the reply's "poi" array into
 * BeaconPoi objects. getRequestInfo sends the user as the only parameter, and onResult runs
 * parseSuccessResponse when the retcode is zero.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconPoi;

public class WinProtocol373 extends WinProtocolBase {

    private static final String REQ_USER = "user";

    private final static int        ERROR_CODE_MISS_PARA = 37301;
    private final static int        ERROR_CODE_SERVER_EXCEPTION = 37302;
    private final static int        ERROR_CODE_USER_NO_RIGHT = 37303;
    private final static int        ERROR_CODE_GRP_NO_RIGHT = 37304;

    private String                  user;

    public WinProtocol373(Context context, String user) {
        super(context);
        PROTOCOL_ID = 373;
        this.user = user;
    }

    @Override
    public void onResult(int type, Response response, String tag) {
        if (response.mError == 0) {
            parseSuccessResponse(response);
        } else if (response.mError == ERROR_CODE_MISS_PARA) {

        } else if (response.mError == ERROR_CODE_SERVER_EXCEPTION) {

        } else if (response.mError == ERROR_CODE_USER_NO_RIGHT) {

        } else if (response.mError == ERROR_CODE_GRP_NO_RIGHT) {

        } else {

        }
    }

    /**
     * Returns POIs in array order and never returns null. An entry lacking poicode or name is
     * skipped on its own. A missing "poi" array or a malformed root gives an empty list, and a
     * non-object element ends the loop with a partial list.
     */
    public List<BeaconPoi> parseSuccessResponse(Response response) {

        List<BeaconPoi> poiList = new ArrayList<BeaconPoi>();

        try {
            JSONObject rootObj = new JSONObject(response.mContent);
            JSONArray beconArray = rootObj.getJSONArray("poi");
            if (beconArray != null) {
                for (int i = 0; i < beconArray.length(); ++i) {
                    JSONObject obj = beconArray.getJSONObject(i);
                    BeaconPoi poi = parseBeaconPoi(obj);
                    if (poi != null) {
                        poiList.add(poi);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return poiList;
    }

    /**
     * The code comes from "poicode", not the "code" key that the 372 reply uses, so this parser
     * and the one in WinProtocol372 are not interchangeable.
     */
    private BeaconPoi parseBeaconPoi(JSONObject jsonObject) {
        BeaconPoi poi = null;
        if (jsonObject == null) {
            return poi;
        }

        poi = new BeaconPoi();
        try {
            poi.setCode(jsonObject.getString("poicode"));
            poi.setName(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
            poi = null;
        }

        return poi;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put(REQ_USER, user);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    @Override
    public int getProtocalType() {
        return GET;
    }
}
