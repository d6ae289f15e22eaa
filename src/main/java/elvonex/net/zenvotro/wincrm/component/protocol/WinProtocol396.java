/*
 * Loads a city list under protocol 396, with a flag that asks for hot cities only. Each object in
 * the reply's "cities" array is passed to M396CityListResult.addItem.
 */
package elvonex.net.zenvotro.wincrm.component.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.component.protocol.datamodel.M396CityListResult;

public class WinProtocol396 extends MyProtocol {

    private boolean hot = false;
    /**
     * This object is never replaced, so items from every handled reply go into the same result.
     */
    private M396CityListResult result = new M396CityListResult();

    public WinProtocol396(boolean isHot) {
        super(396, false);
        this.hot = isHot;
    }

    public M396CityListResult getResult() {
        return this.result;
    }

    @Override
    protected void onJsonResult(int errCode, String jsonText, String errMsg) {
        if (errCode == 0) {
            try {
                JSONObject js = new JSONObject(jsonText);
                JSONArray citiesArray = js.getJSONArray("cities");
                for (int i = 0; i < citiesArray.length(); i++) {
                    JSONObject cityObj = citiesArray.getJSONObject(i);
                    // If a later getJSONObject throws, the items added so far stay in result and
                    // success is not set to true.
                    result.addItem(cityObj);
                }
                result.success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestArgs(JSONObject jsonObject) throws Exception {
        // The boolean is sent as the string "1" or "0" under "isHot".
        addArg("isHot", this.hot ? "1" : "0");
    }
}
