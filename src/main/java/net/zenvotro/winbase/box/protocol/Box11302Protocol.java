/*
 * Sends the phone model, a running request count and a bg flag to the box as a GET request, and
 * reads an optional time limit from the reply. The count is loaded from the "box_count" shared
 * value. Each reply with error OK increments and stores it, so the next request reports one more.
 * clearData resets only the time before each send.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;
import android.os.Build;

import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.json.JSONException;
import org.json.JSONObject;

public class Box11302Protocol extends BoxProtocolBase
{
    public static final String MOBILEMODEL = "mobileModel";

    public static final String COUNT = "count";

    public static final String BG = "bg";

    public static final String STIME = "time";

    private int mCount = 1;
    private int mBg = 1;
    private long mTime = BoxConstants.UNLIMITED_TIMEOUT;

    public Box11302Protocol(Context context)
    {
        this(context, 1);
    }

    public Box11302Protocol(Context context, int bg)
    {
        super(context);
        mCount = WinBaseShared.getIntShared(mContext, "box_count");
        // A missing stored count reads as -1, so the first request sends count 1.
        if (-1 == mCount)
        {
            mCount = 1;
        }

        mBg = bg;
    }

    public void setBg(int bg)
    {
        mBg = bg;
    }

    @Override
    public void clearData()
    {
        mTime = BoxConstants.UNLIMITED_TIMEOUT;
    }

    public long getTime()
    {
        return mTime;
    }

    @Override
    public int getType()
    {
        return BoxConstants.ACTION_TYPE_11302_BOX;
    }

    @Override
    public String getRequestInfo()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put(MOBILEMODEL, Build.MODEL);
            json.put(COUNT, mCount);
            json.put(BG, mBg);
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

    @Override
    public void onResult(int type, int error, String rsp)
    {
        if (rsp == null || error != RESULT_OK)
        {
            return;
        }

        // The count rises before parsing, so any reply with error OK counts even when its JSON
        // fails to parse.
        mCount++;
        WinBaseShared.setShared(mContext, "box_count", mCount);

        try
        {
            JSONObject json = new JSONObject(rsp);
            if(json.has(STIME))
            {
            	// A non-numeric "time" falls back to UNLIMITED_TIMEOUT.
            	mTime = json.optLong(STIME, BoxConstants.UNLIMITED_TIMEOUT);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
