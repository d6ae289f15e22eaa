/*
 * Holds membership point data read from one JSON object: customer id, card number, and total and
 * current values for two kinds of points, all as strings. It also has a row id that the JSON never
 * sets. The string constructor fills the fields from keys named by the six constants, and the
 * setters replace them later.
 */
package elvonex.net.zenvotro.wincrm.component.protocol.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

public class MmbrShipPoint {

    /**
     * Not read from JSON, so it stays 0 until setRowId is called.
     */
    private long rowId;

    private static final String CUSTOMER_ID = "customerId";
    private static final String CARD_NO = "cardNo";
    private static final String TOTAL_POINT = "totalPoint";
    private static final String CURRENT_POINT = "currentPoint";
    private static final String TOTAL_CAM_POINT = "totalCamPoint";
    private static final String CURRENT_CAM_POINT = "currentCamPoint";

    private String customerId;
    private String cardNo;
    private String totalPoint;
    private String currentPoint;
    private String totalCamPoint;
    private String currentCamPoint;

    public MmbrShipPoint() {
    }

    /**
     * Each key is copied only when present, so a missing key leaves its field null. A
     * JSONException is caught and printed, and fields copied before it keep their values.
     */
    public MmbrShipPoint(String jsonString) {
        try {
            JSONObject jsonItem = new JSONObject(jsonString);

            if (jsonItem.has(CUSTOMER_ID)) {
                customerId = jsonItem.getString(CUSTOMER_ID);
            }
            if (jsonItem.has(CARD_NO)) {
                cardNo = jsonItem.getString(CARD_NO);
            }
            // Point values stay text, so "150" remains "150" until a caller parses it.
            if (jsonItem.has(TOTAL_POINT)) {
                totalPoint = jsonItem.getString(TOTAL_POINT);
            }
            if (jsonItem.has(CURRENT_POINT)) {
                currentPoint = jsonItem.getString(CURRENT_POINT);
            }
            if (jsonItem.has(TOTAL_CAM_POINT)) {
                totalCamPoint = jsonItem.getString(TOTAL_CAM_POINT);
            }
            if (jsonItem.has(CURRENT_CAM_POINT)) {
                currentCamPoint = jsonItem.getString(CURRENT_CAM_POINT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public long getRowId() {
        return rowId;
    }

    /**
     * The only place in this class that writes rowId.
     */
    public void setRowId(long id) {
        rowId = id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(String totalPoint) {
        this.totalPoint = totalPoint;
    }

    public String getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(String currentPoint) {
        this.currentPoint = currentPoint;
    }

    public String getTotalCamPoint() {
        return totalCamPoint;
    }

    public void setTotalCamPoint(String totalCamPoint) {
        this.totalCamPoint = totalCamPoint;
    }

    public String getCurrentCamPoint() {
        return currentCamPoint;
    }

    public void setCurrentCamPoint(String currentCamPoint) {
        this.currentCamPoint = currentCamPoint;
    }

}
