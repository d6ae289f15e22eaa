// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient. There is no Baidu
// positioning here: the device's last known position from Android's LocationManager (GPS, else
// network) is handed to the listeners as the fix, on start and on each requestLocation. No
// address is resolved and no geofence is checked.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void registerNotify(BDNotifyListener listener) {
    }

    public void start() {
        mStarted = true;
        requestLocation();
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * 0: the request was made; 1: the client is not started; 6: no position is known.
     */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        Location last = null;
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // no location permission
        }
        if (last == null) {
            return 6;
        }
        BDLocation loc = new BDLocation();
        loc.mLatitude = last.getLatitude();
        loc.mLongitude = last.getLongitude();
        loc.mLocType = LocationManager.GPS_PROVIDER.equals(last.getProvider()) ? 61 : 161;
        for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
            l.onReceiveLocation(loc);
        }
        return 0;
    }
}
