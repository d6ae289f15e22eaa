/*
 * Keeps seckill data in one private SharedPreferences file. 652 replies are stored as raw JSON
 * strings under a key for each POI. Orders live in a static list, loaded from a JSON array on
 * first access. saveOrder and delete change that list, and store then writes the whole array back,
 * adding each order's status under its own key. The public order methods synchronize on the class,
 * so loading and updates do not interleave.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elvonex.net.zenvotro.wincrm.WinCRMApp;

/**
 * Seckill data kept on the device (preferences file "seckill_orders"): the last 652 reply of each
 * city, and the orders placed. An order is stored with its status, which
 * SeckilllOrderInfo.toJSONObject leaves out.
 */
public class OrderPersist
{
    private static final String SP_NAME = "seckill_orders";

    /**
     * Prefix of the per-POI key; for example, POI abc is stored under 652_abc.
     */
    private static final String KEY_652 = "652_";

    private static final String KEY_ORDERS = "orders";

    /**
     * Added beside toJSONObject's fields by store and read back through updateOrderStatus on load.
     */
    private static final String KEY_STATUS = "orderStatus";

    // loaded on first use; getOrders hands out this list itself
    private static List<SeckilllOrderInfo> sOrders;

    private static SharedPreferences getSp()
    {
        return WinCRMApp.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void save652WithPOI(String poi, String json)
    {
        // commit writes synchronously and blocks the calling thread until the file is written.
        getSp().edit().putString(KEY_652 + poi, json).commit();
    }

    public static String get652ByPOI(String poi)
    {
        return getSp().getString(KEY_652 + poi, null);
    }

    /**
     * The stored orders, oldest first. delete() removes from this same list.
     */
    public static synchronized List<SeckilllOrderInfo> getOrders()
    {
        if (sOrders == null)
        {
            sOrders = new ArrayList<SeckilllOrderInfo>();
            try
            {
                // A missing key reads as an empty array; a malformed entry ends the loop but keeps
                // the orders read before it.
                JSONArray arr = new JSONArray(getSp().getString(KEY_ORDERS, "[]"));
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject obj = arr.getJSONObject(i);
                    SeckilllOrderInfo order = new SeckilllOrderInfo();
                    order.fromJSONObject(obj);
                    // A missing status reads as null.
                    order.updateOrderStatus(obj.optString(KEY_STATUS, null));
                    sOrders.add(order);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return sOrders;
    }

    public static synchronized SeckilllOrderInfo getOrder(String orderno)
    {
        for (SeckilllOrderInfo order : getOrders())
        {
            // Matches on the order number only, with the first match returned; orderno must not be
            // null.
            if (orderno.equals(order.orderno653))
            {
                return order;
            }
        }
        return null;
    }

    /**
     * Adds the order, or replaces the stored one with the same order number.
     */
    public static synchronized void saveOrder(SeckilllOrderInfo order)
    {
        List<SeckilllOrderInfo> orders = getOrders();
        SeckilllOrderInfo old = getOrder(order.orderno653);
        if (old != null)
        {
            // Replaces the order in its old position, so the list stays oldest first.
            orders.set(orders.indexOf(old), order);
        }
        else
        {
            orders.add(order);
        }
        store();
    }

    public static synchronized void delete(String orderno)
    {
        SeckilllOrderInfo order = getOrder(orderno);
        if (order != null)
        {
            getOrders().remove(order);
            store();
        }
    }

    /**
     * Not synchronized itself; both callers, saveOrder and delete, hold the class lock and call
     * getOrders first, so sOrders is already loaded.
     */
    private static void store()
    {
        JSONArray arr = new JSONArray();
        try
        {
            for (SeckilllOrderInfo order : sOrders)
            {
                // put returns the same JSONObject, so the status is written into each order's own
                // entry.
                arr.put(order.toJSONObject().put(KEY_STATUS, order.orderStatus));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // If a JSON error stops the loop, the entries built so far are still written.
        getSp().edit().putString(KEY_ORDERS, arr.toString()).commit();
    }
}
