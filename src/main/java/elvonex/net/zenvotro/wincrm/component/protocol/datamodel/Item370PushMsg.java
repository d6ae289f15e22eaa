/*
 * Holds a message, an alert time and a tree code read from one JSON object. The string constructor
 * fills them from the keys named by the three constants, and the setters can replace them
 * afterwards. A field whose key is absent stays null.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class Item370PushMsg {
    private static final String MESSAGE = "message";
    private static final String ALERTTIME = "alerttime";
    private static final String TREECODE = "treecode";

    private String message;
    private String alertTime;
    private String treedCode;

    public Item370PushMsg() {
    }

    /**
     * Each key is copied only when present, so a partial object leaves the other fields null. A
     * JSONException, for example from text that is not a JSON object, is caught and printed, so
     * construction still returns with whatever was set before the failure.
     */
    public Item370PushMsg(String jsonString) {
        try {
            JSONObject jsonItem = new JSONObject(jsonString);
            if (jsonItem.has(MESSAGE)) {
                message = jsonItem.getString(MESSAGE);
            }
            if (jsonItem.has(ALERTTIME)) {
                alertTime = jsonItem.getString(ALERTTIME);
            }
            if (jsonItem.has(TREECODE)) {
                treedCode = jsonItem.getString(TREECODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(String alertTime) {
        this.alertTime = alertTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTreedCode() {
        return treedCode;
    }

    public void setTreedCode(String treedCode) {
        this.treedCode = treedCode;
    }
}
