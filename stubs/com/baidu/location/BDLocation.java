// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one position fix (bd09ll
// coordinates, fix type 61 = GPS, 161 = network) with its address.
package com.baidu.location;

public class BDLocation {

    double mLatitude;
    double mLongitude;
    int mLocType;
    String mAddrStr;
    String mProvince;
    String mCity;

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getLocType() {
        return mLocType;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }
}
