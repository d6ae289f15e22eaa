// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: the settings of a
// LocationClient, kept as given.
package com.baidu.location;

public class LocationClientOption {

    boolean mOpenGps;
    String mAddrType;
    String mCoorType;
    int mScanSpan;
    boolean mDisableCache;
    int mPoiNumber;
    float mPoiDistance;
    boolean mPoiExtraInfo;

    public void setOpenGps(boolean open) {
        mOpenGps = open;
    }

    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void disableCache(boolean disable) {
        mDisableCache = disable;
    }

    public void setPoiNumber(int number) {
        mPoiNumber = number;
    }

    public void setPoiDistance(float distance) {
        mPoiDistance = distance;
    }

    public void setPoiExtraInfo(boolean extra) {
        mPoiExtraInfo = extra;
    }
}
