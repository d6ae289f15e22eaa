/*
 * Queries the box with a GET request that carries only the shared device fields, then parses its
 * JSON reply into box id, type, Wi-Fi MAC, own number and time limit. The constructor seeds the
 * MAC and the stored "self_num" value. onResult overwrites a field only when the reply has its
 * key, and writes "box_id" and "self_num" back to shared storage when they differ from what is
 * stored. clearData runs before each send and resets only the type and the time, so id, MAC and
 * number keep their last values.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.box.BoxConstants;
import net.zenvotro.winbase.shared.WinBaseShared;

import org.json.JSONException;
import org.json.JSONObject;

public class Box11301Protocol extends BoxProtocolBase
{

    public static final String SID = "id";

    public static final String SBOXTYPE = "boxtype";

    public static final String SMAC = "mac";

    public static final String SNUM = "num";

    public static final String STIME = "time";

    private String mBoxIdString;
    private int mBoxType = BoxConstants.BOX_TYPE_UNKNOWN;
    private String mSelfWifiMac;
    private String mSelfNum;
    private long mTime = BoxConstants.UNLIMITED_TIMEOUT;

    public Box11301Protocol(Context context)
    {
        super(context);
        mSelfWifiMac = WinBase.getWifiMac();
        mSelfNum = WinBaseShared.getShared(mContext, "self_num");
    }

    @Override
    public void clearData()
    {
        mBoxType = BoxConstants.BOX_TYPE_UNKNOWN;
        mTime = BoxConstants.UNLIMITED_TIMEOUT;
    }

    public String getBoxIdString()
    {
        return mBoxIdString;
    }

    public void setBoxType(int boxType)
    {
        mBoxType = boxType;
    }

    public int getBoxType()
    {
        return mBoxType;
    }

    public String getSelfWifiMac()
    {
        return mSelfWifiMac;
    }

    public String getSelfNum()
    {
        return mSelfNum;
    }

    public long getTime()
    {
        return mTime;
    }

    @Override
    public int getType()
    {
        return BoxConstants.ACTION_TYPE_11301_BOX;
    }

    @Override
    public String getRequestInfo()
    {
        return null;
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
        // A null body or a non-OK error code leaves every field unchanged.
        if (rsp == null || error != RESULT_OK)
        {
            return;
        }

        try
        {
            JSONObject json = new JSONObject(rsp);
            if (json.has(SID))
            {
                mBoxIdString = json.getString(SID);

                String boxId = WinBaseShared.getShared(mContext, "box_id");
                // The id is written only when the stored id is empty or differs. For example,
                // stored "A" and reply "B" stores "B", while an equal value skips the write.
                if (TextUtils.isEmpty(boxId) || !boxId.equals(mBoxIdString))
                {
                    WinBaseShared.setShared(mContext, "box_id", mBoxIdString);
                }
            }
            if(json.has(SBOXTYPE))
            {
            	mBoxType = json.getInt(SBOXTYPE);
            }
            if(json.has(SMAC))
            {
            	mSelfWifiMac = json.getString(SMAC);
            }
            if(json.has(SNUM))
            {
            	mSelfNum = json.getString(SNUM);
            	
            	String shareNum = WinBaseShared.getShared(mContext, "self_num");
            	if(TextUtils.isEmpty(shareNum) || !shareNum.equals(mSelfNum))
            	{
            		WinBaseShared.setShared(mContext, "self_num", mSelfNum);
            	}
            	// The broadcast goes out only for a non-empty number, but an empty "num" still
            	// replaces the stored value above.
            	if(!TextUtils.isEmpty(mSelfNum))
            	{
            		Intent intent = new Intent();
                    intent.setAction(BoxConstants.ACTION_GET_PHONE_NUMBER);
                    intent.putExtra(BoxConstants.EXTRA_NUMBER, mSelfNum);
                    mContext.sendBroadcast(intent);
            	}
            	
            }
            // The check uses the type parsed just above, so a reply without "boxtype" leaves the
            // value set before the reply arrived. For any type other than 2, mTime keeps the
            // UNLIMITED_TIMEOUT set by clearData.
            if(2 == mBoxType)
            {
            	if(json.has(STIME))
            	{
            		// optLong falls back to UNLIMITED_TIMEOUT when the value is not a number.
            		mTime = json.optLong(STIME, BoxConstants.UNLIMITED_TIMEOUT);
            	}
            }
        }
        catch (JSONException e)
        {
            // A malformed value stops parsing at that key, and fields set earlier in this reply
            // keep their new values.
            e.printStackTrace();
        }
    }
}
