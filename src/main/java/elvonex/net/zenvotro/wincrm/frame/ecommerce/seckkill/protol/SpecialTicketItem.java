package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class entity of special ticket .
 */
public class SpecialTicketItem
{
    /**
     * Set by getStatus from the time left before start: under 20 minutes gives WAITING, 20 minutes
     * to 12 hours gives NOTICE, anything further gives IGNORE.
     */
    public enum TicketStatus
    {
        IGNORE, // too long time from start time(ignore this ticket)
        NOTICE, // not now, but time to start is moderate(near to alarm)
        WAITING, // waiting to start
        START, // already started
        END
        // already end
    };

    // price of ticket
    public String price;

    // ticket name
    public static String name;
    
    // house name of ticket
    public String homename;
    
    // area of ticket
    public String area;
    
    // orientation of ticket
    public String orientation;
    
    // perprice of ticket
    public String perprice;

    // treecode of ticket
    public String treecode;
    
    // aparment of ticket
    public String apartment;
    
    // start time
    public String startTime = "";

    // end time
    public String endTime = "";

    // quantity
    public String quantity;

    // id
    public String id;

    // image url
    public String imgUrl;

    // status
    private TicketStatus status;

    /**
     * Parsed endTime, cached by calcLeftTime; 0 means not yet parsed.
     */
    private long startTimeLong = 0;

    /**
     * Parsed startTime, cached by calcSaleSoonLeftTime; 0 means not yet parsed.
     */
    private long begainSaleTimeLong = 0;

    /**
     * get price of ticket
     * 
     * @return
     */
    public double getPrice()
    {
        double p = 0;
        // An empty price gives 0; a non-numeric one throws NumberFormatException. getPerPrice and
        // getArea behave the same way.
        if (!Util.isEmpty(price))
        {
            p = Double.valueOf(price);
        }
        return p;
    }
    
    /**
     * get per price of ticket
     * 
     * @return
     */
    public double getPerPrice()
    {
        double p = 0;
        if (!Util.isEmpty(perprice))
        {
            p = Double.valueOf(perprice);
        }
        return p;
    }
    
    /**
     * get area of ticket
     * 
     * @return
     */
    public double getArea()
    {
        double a = 0;
        if (!Util.isEmpty(area))
        {
            a = Double.valueOf(area);
        }
        return a;
    }

    /**
     * get quantity of ticket
     * 
     * @return
     */
    public int getQuantity()
    {
        int count = 0;
        if (!Util.isEmpty(quantity))
        {
            // Integer.valueOf rejects decimals such as "2.0".
            count = Integer.valueOf(quantity);
        }
        return count;
    }

    /**
     * whether begin to make order now
     * 
     * @return
     */
    public boolean canStart()
    {
        try
        {
            // Ticket times use "yyyy-MM-dd HH:mm:ss", not the compact servertime format. Both
            // bounds are inclusive, and unparsable times give false.
            long start = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
            long end = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", endTime);
            long now = ResultBase.getServerTime();
            return now >= start && now <= end;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前特卖开展状态。
     * 
     * @return
     */
    public TicketStatus getStatus()
    {
        try
        {
            long start = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
            long end = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", endTime);
            long cur = ResultBase.getServerTime();
            if (cur >= end)
            {
                status = TicketStatus.END;
            }
            else if (cur >= start && cur < end)
            {
                status = TicketStatus.START;
            }
            else
            {
                // Integer division truncates. For example, 19 min 59 s before start gives 19, so
                // WAITING; the NOTICE limit is 720 minutes (12 h).
                long minute = (start - cur) / 1000 / 60;
                // before 20m to start
                if (minute < 20)
                {
                    status = TicketStatus.WAITING;
                }
                // before 20m to 12h to start
                else if (minute >= 20 && minute < 12 * 60)
                {
                    status = TicketStatus.NOTICE;
                }
                // remote to start
                else
                {
                    status = TicketStatus.IGNORE;
                }
            }
        }
        catch (Exception ex)
        {
            // Unparsable times report IGNORE.
            status = TicketStatus.IGNORE;
            ex.printStackTrace();
        }
        return status;
    }

    /**
     * start time left from now
     * 
     * @return
     */
    public long getStartLeftTime()
    {
        long startTime = 0;
        try
        {
            long start = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", this.startTime);
            long now = ResultBase.getServerTime();
            // Negative once the sale has started. Also 0 when startTime cannot be parsed.
            startTime = start - now;

        }
        catch (Exception ex)
        {

        }
        return startTime;
    }

    /**
     * already started and passed
     * 
     * @return
     */
    public long getStartedTime()
    {
        long startedTime = 0;
        try
        {
            long start = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", this.startTime);
            long now = ResultBase.getServerTime();
            // Mirror of getStartLeftTime: positive after start, and 0 on a parse failure.
            startedTime = now - start;
        }
        catch (Exception ex)
        {

        }
        return startedTime;
    }

    /**
     * calculate left time from now until the ticket sale ends
     * 
     * @return
     */
    public long calcLeftTime()
    {
        long left = -1;
        // Parsed only once, so later changes to endTime are not seen. Returns -1 on a parse
        // failure, a value an ended sale can also produce.
        if (startTimeLong == 0)
        {
            try
            {
                startTimeLong = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", endTime);
            }
            catch (Exception ex)
            {
                return left;
            }
        }
        left = startTimeLong - ResultBase.getServerTime();
        return left;
    }

    /**
     * calc left time to sale start
     * 
     * @return
     */
    public long calcSaleSoonLeftTime()
    {
        long left = -1;
        // Same caching for startTime; later edits to startTime are not seen.
        if (begainSaleTimeLong == 0)
        {
            try
            {
                begainSaleTimeLong = ResultBase.parseTime("yyyy-MM-dd HH:mm:ss", startTime);
            }
            catch (Exception ex)
            {
                return left;
            }
        }
        left = begainSaleTimeLong - ResultBase.getServerTime();
        return left;
    }

    /**
     * Convert to json object
     * @return JSONObject The {@link JSONObject} corresponding with {@link SpecialTicketItem}
     * @throws JSONException Do a conversion processing and throw an exception
     */
    public JSONObject toJSONObject() throws JSONException
    {
        // Writes only id, name, the two times, quantity and img. Price, area and the other house
        // fields do not round-trip.
        JSONObject obj = new JSONObject();
        obj.put("id", this.id);
        obj.put("name", SpecialTicketItem.name);
        obj.put("startTime", this.startTime);
        obj.put("endTime", this.endTime);
        obj.put("quantity", this.quantity);
        obj.put("img", this.imgUrl);
        return obj;
    }

    /**
     * Initialize from {@link JSONObject} object
     * @param obj {@link JSONObject} Passed a {@link JSONObject} object
     * @throws JSONException Do a conversion processing and throw an exception
     */
    public void fromJSONObject(JSONObject obj) throws JSONException
    {
        // Absent keys keep their current values.
        if (obj.has("id"))
        {
            this.id = obj.getString("id");
        }
        if (obj.has("name"))
        {
            SpecialTicketItem.name = obj.getString("name");
        }
        if (obj.has("startTime"))
        {
            this.startTime = obj.getString("startTime");
        }
        if (obj.has("endTime"))
        {
            this.endTime = obj.getString("endTime");
        }
        if (obj.has("quantity"))
        {
            this.quantity = obj.getString("quantity");
        }
        if (obj.has("img"))
        {
            this.imgUrl = obj.getString("img");
        }
    }
}
