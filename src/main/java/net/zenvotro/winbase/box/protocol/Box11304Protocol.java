/*
 * Defines a GET request to the box that adds nothing beyond the shared device fields and ignores
 * the reply, so results reach callers only through a listener set on the base class.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;

import net.zenvotro.winbase.box.BoxConstants;

public class Box11304Protocol extends BoxProtocolBase
{

    public Box11304Protocol(Context context)
    {
        super(context);
    }

    @Override
    public int getType()
    {
        return BoxConstants.ACTION_TYPE_11304_BOX;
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
    }

    @Override
    public void clearData()
    {
        
    }
    
}
