// Stand-in for the Baidu location SDK's com.baidu.location.BDNotifyListener: a geofence (a point and
// a radius) whose onNotify the SDK calls when a fix falls inside it. This stand-in keeps the fence;
// nothing enters it.
package com.baidu.location;

public abstract class BDNotifyListener {

    public double mLatitude;
    public double mLongitude;
    public float mRadius;
    public String mCoorType;

    public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mCoorType = coorType;
    }

    public abstract void onNotify(BDLocation location, float distance);
}
