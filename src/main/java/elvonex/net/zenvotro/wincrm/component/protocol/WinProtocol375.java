/*
 * Fetches a product node (protocol 375) for a user and level code, and parses the reply's
 * "product" object and its "items" children into a BeaconItem. getRequestInfo sends both values.
 * onResult runs parseSuccessResponse on a zero retcode, and the method is public so it can return
 * the item to whoever calls it.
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

import elvonex.net.zenvotro.wincrm.frame.beaconmgr.support.BeaconItem;

public class WinProtocol375 extends WinProtocolBase {

    private static final String REQ_USER = "user";
    private static final String REQ_LEVEL_CODE = "levelcode";

    private final static int        ERROR_CODE_MISS_PARA = 37501;
    private final static int        ERROR_CODE_SERVER_EXCEPTION = 37502;
    private final static int        ERROR_CODE_USER_NO_RIGHT = 37503;
    private final static int        ERROR_CODE_GRP_NO_RIGHT = 37504;

    private String                  user;
    private String                  levelcode;

    public WinProtocol375(Context context, String user, String levelCode, String itemCode) {
        super(context);
        this.user = user;
        this.levelcode = levelCode;
        PROTOCOL_ID = 375;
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
     * Unlike protocol 374, "items" is required here: if it is missing or not an array, the whole
     * result is null. A missing code or name also gives null.
     */
    public BeaconItem parseSuccessResponse(Response response) {

        BeaconItem item = null;
        try {
            JSONObject rootObj = new JSONObject(response.mContent);
            JSONObject productObject = rootObj.getJSONObject("product");
            if (productObject == null) {
                return item;
            }

            item = new BeaconItem();
            item.setItemCode(productObject.getString("code"));
            item.setItemName(productObject.getString("name"));
            item.setItems(parseBeaconItems(productObject.getJSONArray("items")));

        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }


    /**
     * An element lacking code or name is skipped without affecting the others, so the child list
     * can be shorter than the array.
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
            json.put(REQ_USER, user);
            json.put(REQ_LEVEL_CODE, levelcode);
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
