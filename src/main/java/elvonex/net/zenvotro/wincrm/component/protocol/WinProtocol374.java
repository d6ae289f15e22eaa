/*
 * Fetches a position level (protocol 374) and parses it into a BeaconItem whose children come from
 * the reply's "items" array. The only request parameter is the level code. parseSuccessResponse is
 * public and takes the Response directly, returning the parsed tree to its caller.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconItem;

public class WinProtocol374 extends WinProtocolBase {

    private static final String REQ_LEVEL_CODE = "levelcode";

    private final static int ERROR_CODE_MISS_PARA = 37401;
    private final static int ERROR_CODE_SERVER_EXCEPTION = 37402;
    private final static int ERROR_CODE_USER_NO_RIGHT = 37403;
    private final static int ERROR_CODE_GRP_NO_RIGHT = 37404;

    /**
     * Optional; when it is null the request body is sent as an empty JSON object.
     */
    private String levelcode;

    public WinProtocol374(Context context, String levelCode, String itemcode) {
        super(context);
        PROTOCOL_ID = 374;
        this.levelcode = levelCode;
    }

    @Override
    public void onResult(int type, Response response, String tag) {
        if (response.mError == 0) {

        } else if (response.mError == ERROR_CODE_MISS_PARA) {

        } else if (response.mError == ERROR_CODE_SERVER_EXCEPTION) {

        } else if (response.mError == ERROR_CODE_USER_NO_RIGHT) {

        } else if (response.mError == ERROR_CODE_GRP_NO_RIGHT) {

        } else {

        }
    }

    /**
     * Returns null when the reply cannot be parsed or lacks "positions", its code or its name.
     * Children are optional: a missing or invalid "items" array still returns the item, with its
     * children left unset.
     */
    public BeaconItem parseSuccessResponse(Response response) {
        // Logs the raw reply body under the tag "374".
        Log.i("374",response.mContent);
        try {
            JSONObject rootObj = new JSONObject(response.mContent);
            JSONObject positionObject = rootObj.getJSONObject("positions");
            if (positionObject == null) {
                return null;
            }

            BeaconItem item = new BeaconItem();
            item.setItemCode(positionObject.getString("code"));
            item.setItemName(positionObject.getString("name"));
            try {
                item.setItems(parseBeaconItems(positionObject.getJSONArray("items")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds one child per array element from code and name. An element missing either key is
     * skipped and the rest are kept; for example, three elements where the second lacks "name"
     * give two children.
     */
    private List<BeaconItem> parseBeaconItems(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        List<BeaconItem> items = new ArrayList<BeaconItem>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            BeaconItem item = new BeaconItem();
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                item.setItemCode(obj.getString("code"));
                item.setItemName(obj.getString("name"));

                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    @Override
    public String getRequestInfo() {
        JSONObject json = new JSONObject();
        try {
            if (levelcode != null) {
                json.put(REQ_LEVEL_CODE, levelcode);
            }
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
