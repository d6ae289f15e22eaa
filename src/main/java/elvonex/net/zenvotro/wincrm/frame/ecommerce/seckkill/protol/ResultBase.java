/*
 * Base for the typed responses: parse drops text before the first brace, records errormsg and
 * delegates to onParse, setting success only when that returns normally. A static clock offset,
 * taken from a response's servertime, lets getServerTime estimate server time for all callers.
 */
package elvonex.net.zenvotro.wincrm.frame.ecommerce.seckkill.protol;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * @Description: base result of webservice response
 */
public abstract class ResultBase
{
    /**
     * Shared by all instances. For example, server time 10:00:05 against local 10:00:00 stores
     * 5000 ms, so getServerTime returns local time plus 5000.
     */
    public static long timeDelta = 0;

    /*
     * get server time
     */
    public static long getServerTime()
    {
        return System.currentTimeMillis() + timeDelta;
    }

    /*
     * set the delta between current time and server time(sync)
     */
    public void setTimeDelta(String content)
    {
        try
        {
            // With no brace, indexOf gives -1 and substring throws; the catch leaves timeDelta
            // unchanged.
            content = content.substring(content.indexOf("{"));
            JSONObject json = new JSONObject(content);
            String servertime = json.optString("servertime");
            if (servertime != null && servertime.trim().length() > 0)
            {
                long t = parseTime("yyyyMMdd HH:mm:ss", servertime);
                timeDelta = t - System.currentTimeMillis();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // request is success or not
    public boolean success = false;

    // error code
    public int errCode = -1;

    // messages of error
    public String errMsg = "";

    /*
     * parse the fetched json content.
     */
    public void parse(String content)
    {
        // The shown callers invoke parse after mError == 0 or on cached content, so errCode is set
        // to 0.
        errCode = 0;
        try
        {
            content = content.substring(content.indexOf("{"));
            JSONObject json = new JSONObject(content);
            errMsg = json.optString("errormsg");
            onParse(json);
            // Reached only when onParse returns, so any exception leaves success at its previous
            // value.
            success = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected abstract void onParse(JSONObject json) throws Exception;

    @SuppressLint("SimpleDateFormat")
    public static long parseTime(String pattern, String servertime) throws ParseException
    {
        // SimpleDateFormat reads the text in the device's default time zone and returns epoch
        // milliseconds.
        SimpleDateFormat fmt = new SimpleDateFormat(pattern);
        Date d = fmt.parse(servertime);
        return d.getTime();
    }

    /**
     * 将时间从默认格式转换到指定格式。
     * 
     * @param pattern
     * @param servertime
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(String pattern, String servertime)
    {
        // The input must match yyyy-MM-dd HH:mm:ss; an unparsable value gives the empty string.
        String s = "";
        try
        {
            Date d;
            SimpleDateFormat fmtString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d = fmtString.parse(servertime);
            SimpleDateFormat fmtTime = new SimpleDateFormat(pattern);
            s = fmtTime.format(d);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return s;
    }
}
