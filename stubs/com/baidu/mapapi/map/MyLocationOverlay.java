// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.map.MyLocationOverlay, the user's position layer.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {

    private LocationData mData;

    public MyLocationOverlay(MapView mapView) {
    }

    public void setData(LocationData data) {
        mData = data;
    }

    public void setMarker(Drawable marker) {
    }
}
