/*
 * Parses a 652 response into an order limit, a server timestamp and a list of SpecialTicketItem
 * entries, and looks tickets up by id. The constants below are the JSON keys that onParse reads.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for processing 652 business module request .
 */
public class Result652 extends ResultBase
{
    public static final String SMAXIMUMBOOKNUM = "maximumbooknum";

    public static final String SSERVERTIME = "servertime";

    public static final String STICKETS = "tickets";

    public static final String SNAME = "name";

    public static final String SPRICE = "price";

    public static final String SSTARTTIME = "starttime";

    public static final String SENDTIME = "endtime";

    public static final String SQUANTITY = "quantity";
    
    public static final String SFILMID = "filmid";
    
    public static final String IMG = "img";
    
    public static final String HOMENAME = "homename";
    
    public static final String AREA = "area";
    
    public static final String ORIENTATION = "orientation";
    
    public static final String PERPRICE = "perprice";
    
    public static final String TREECODE = "treecode";
    
    public static final String APARTMENT = "apartment";
    
    // max number of order.
    public String maximumbooknum;

    // server time
    public long serverTime;

    // list of tickets
    public List<SpecialTicketItem> tickets = new ArrayList<SpecialTicketItem>(32);

    /**
     * maximumbooknum falls back to "10" and serverTime to 0 when absent. servertime uses the
     * compact yyyyMMdd HH:mm:ss pattern, and a bad value throws ParseException, which parse turns
     * into success false.
     */
    @Override
    protected void onParse(JSONObject json) throws Exception
    {
        maximumbooknum = json.optString(SMAXIMUMBOOKNUM, "10");
        String servertime = json.optString(SSERVERTIME, "");
        if (servertime != null && servertime.trim().length() > 0)
        {
            // get server time
            serverTime = parseTime("yyyyMMdd HH:mm:ss", servertime);
        }
        else
        {
            serverTime = 0;
        }
        // Cleared before reading, so tickets holds only what the latest parse read. Every ticket
        // field is read with getString, so one missing key stops the parse with the earlier
        // tickets already added.
        tickets.clear();
        JSONArray arr = json.getJSONArray(STICKETS);
        for (int i = 0; i < arr.length(); i++)
        {
            SpecialTicketItem t = new SpecialTicketItem();

            JSONObject obj = arr.getJSONObject(i);
            SpecialTicketItem.name = obj.getString(SNAME);
            t.price = obj.getString(SPRICE);
            t.startTime = obj.getString(SSTARTTIME);
            t.endTime = obj.getString(SENDTIME);
            t.quantity = obj.getString(SQUANTITY);
            t.id = obj.getString(SFILMID);
            t.imgUrl = obj.getString(IMG);           
            t.homename = obj.getString(HOMENAME);
            t.area = obj.getString(AREA);
            t.orientation = obj.getString(ORIENTATION);
            t.perprice = obj.getString(PERPRICE);
            t.treecode = obj.getString(TREECODE);
            t.apartment = obj.getString(APARTMENT);
            tickets.add(t);
        }
    }

    /**
     * 获取最大订单数量
     * 
     * @return
     */
    public int getMaxBookNum()
    {
        // Throws NumberFormatException when maximumbooknum is not an integer string, or is still
        // null because onParse has not run; after onParse it defaults to "10".
        return Integer.valueOf(maximumbooknum);
    }

    /**
     * 获取指定id的特卖票项
     * 
     * @param id
     * @return
     */
    public SpecialTicketItem getSpecialTicketItem(String id)
    {
        // Returns the first ticket whose id equals the argument, or null for a null argument or no
        // match.
        if (id != null)
        {
            SpecialTicketItem item = null;
            for (int i = 0; i < tickets.size(); i++)
            {
                if (tickets.get(i).id.equals(id))
                {
                    item = tickets.get(i);
                    break;
                }
            }
            return item;
        }
        return null;
    }

}
