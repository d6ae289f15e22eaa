package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: Ecommerce seckill order info
 */

public class SeckilllOrderInfo
{
    private static final String TAG = SeckilllOrderInfo.class.getSimpleName();

    /**
     * Ecommerce order not exist
     */
    public static final String ORDER_UNEXSIT = "0";

    /**
     * Ecommerce order status is unpaid
     */
    public static final String ORDER_UNPAID = "1";

    /**
     * Ecommerce order status is paid
     */
    public static final String ORDER_PAID = "2";

    /**
     * Ecommerce order status is invalid
     */
    public static final String ORDER_INVAILD = "3";

    /**
     * ecommerce order status
     */
    public String orderStatus;

    /**
     * ecommerce 653 order number
     */
    public String orderno653;

    /**
     * special ticket id
     */
    public String id = "";

    /**
     * order time
     */
    public String orderTime;

    /**
     * id card number of customer
     */

    public String customerIdCardNum;

    /**
     * Convert to json object
     * @return JSONObject The {@link JSONObject} corresponding with {@link SeckilllOrderInfo}
     * @throws JSONException Do a conversion processing and throw an exception
     */
    public JSONObject toJSONObject() throws JSONException
    {
        // orderStatus is not written, so fromJSONObject cannot restore it; it stays null until
        // updateOrderStatus is called. org.json omits fields that are null.
        JSONObject obj = new JSONObject();
        obj.put("orderno653", orderno653);
        obj.put("id", this.id);
        obj.put("customerIdCardNum", customerIdCardNum);
        obj.put("orderTime", orderTime);
        return obj;
    }

    /**
     * Initialize from {@link JSONObject} object
     * @param obj {@link JSONObject} Passed a {@link JSONObject} object
     * @throws JSONException Do a conversion processing and throw an exception
     */
    public void fromJSONObject(JSONObject obj) throws JSONException
    {
        // Absent keys keep their current values, so id stays "" unless the key is present.
        if (obj.has("orderno653"))
        {
            this.orderno653 = obj.getString("orderno653");
        }
        if (obj.has("id"))
        {
            this.id = obj.getString("id");
        }
        if (obj.has("customerIdCardNum"))
        {
            this.customerIdCardNum = obj.getString("customerIdCardNum");
        }
        if (obj.has("orderTime"))
        {
            this.orderTime = obj.getString("orderTime");
        }
    }

    /**
     * update status of ecommerce order status
     * @param status
     */
    public void updateOrderStatus(String status)
    {
        // Meant to take one of the ORDER_ string codes, but nothing checks the value.
        this.orderStatus = status;
    }
}
