/*
 * Requests a list of Wi-Fi hotspots from the box and collects each entry's ssid, psw, at and st
 * strings into Wifi objects. onResult walks the "wifis" array inside the "hotpots" object. It
 * appends only entries that do not already match a list entry on all four fields. clearData
 * empties the list before each send, so after a reply the list holds that reply's distinct
 * entries. getWifiLists and getmWifiLists both return the field itself, not a copy.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.box.BoxConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Box11305Protocol extends BoxProtocolBase
{
    public static final String SSID = "ssid";

    public static final String PSW = "psw";

    public static final String AT = "at";

    public static final String ST = "st";

    public static final String HOTPOTS = "hotpots";

    public static final String WIFIS = "wifis";

    private List<Wifi> mWifiLists = null;

    public Box11305Protocol(Context context)
    {
        super(context);
        // The field initializer sets null before this body runs, so the check always passes and
        // each instance gets its own new list.
        if (mWifiLists == null)
        {
            mWifiLists = new ArrayList<Wifi>();
        }
    }

    public List<Wifi> getWifiLists()
    {
        return mWifiLists;
    }

    @Override
    public void clearData()
    {
        // The list is emptied in place, so references already obtained from the getters see it
        // cleared too.
        mWifiLists.clear();
    }

    public List<Wifi> getmWifiLists()
    {
        return mWifiLists;
    }

    @Override
    public int getType()
    {
        return BoxConstants.ACTION_TYPE_11305_BOX;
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
        if (rsp == null || error != RESULT_OK)
        {
            return;
        }

        try
        {
            JSONObject json = new JSONObject(rsp);
            if (json.has(HOTPOTS))
            {
                JSONObject hpjson = json.getJSONObject(HOTPOTS);
                if (hpjson.has(WIFIS))
                {
                    JSONArray wifisjary = hpjson.getJSONArray(WIFIS);
                    int length = wifisjary.length();
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject wifijson = (JSONObject) wifisjary.get(i);

                        Wifi wifi = new Wifi();
                        // getString throws when any of the four keys is missing, which ends the
                        // loop. Entries added before the failing one stay in the list.
                        wifi.setSsid(wifijson.getString(SSID));
                        wifi.setPsw(wifijson.getString(PSW));
                        wifi.setSt(wifijson.getString(ST));
                        wifi.setAt(wifijson.getString(AT));
                        // Repeats within one reply, or entries already in the list, are skipped.
                        // For example, two identical entries yield one Wifi.
                        if (!containsWifi(wifi))
                        {
                            mWifiLists.add(wifi);
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Scans the whole list and compares all four strings with TextUtils.equals, which treats two
     * nulls as equal. Returns true on the first full match.
     */
    private boolean containsWifi(Wifi wifi)
    {
        for (Wifi w : mWifiLists)
        {
            if (TextUtils.equals(w.getSsid(), wifi.getSsid()) && TextUtils.equals(w.getPsw(), wifi.getPsw())
                    && TextUtils.equals(w.getAt(), wifi.getAt()) && TextUtils.equals(w.getSt(), wifi.getSt()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * As a non-static inner class, each Wifi holds a reference to the protocol instance that
     * created it. Its fields stay null until set.
     */
    public class Wifi
    {
        private String mSsid;

        private String mPsw;

        private String mAt;

        private String mSt;

        public String getSsid()
        {
            return mSsid;
        }

        public void setSsid(String mSsid)
        {
            this.mSsid = mSsid;
        }

        public String getPsw()
        {
            return mPsw;
        }

        public void setPsw(String mPsw)
        {
            this.mPsw = mPsw;
        }

        public String getSt()
        {
            return mSt;
        }

        public void setSt(String mSt)
        {
            this.mSt = mSt;
        }

        public String getAt()
        {
            return mAt;
        }

        public void setAt(String mAt)
        {
            this.mAt = mAt;
        }
    }
}
