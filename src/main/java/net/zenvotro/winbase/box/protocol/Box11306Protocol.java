/*
 * Sends a timestamp to the box under "mtime" as a GET request and ignores the reply's content. The
 * value is built from System.currentTimeMillis each time getRequestInfo runs, which happens on the
 * worker thread at send time, not when the object is constructed.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Box11306Protocol extends BoxProtocolBase
{

    public static final String SMTIME = "mtime";

    public Box11306Protocol(Context context)
    {
        super(context);
    }

    @Override
    public int getType()
    {
        return BoxConstants.ACTION_TYPE_11306_BOX;
    }

    @Override
    public String getRequestInfo()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(SMTIME, DateUtils.getLongFromyyyyMMddHHmmssZ(System.currentTimeMillis()));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return json.toString();
    }

    @Override
    public int getRequestType()
    {
        return GET;
    }

    @Override
    public byte[] getFile()
    {
        return null;
    }

    /**
     * The reply is dropped here. The listener still receives the type, the error code and the
     * decoded text.
     */
    @Override
    public void onResult(int type, int error, String rsp)
    {

    }

    @Override
    public void clearData()
    {
        
    }
    
}
