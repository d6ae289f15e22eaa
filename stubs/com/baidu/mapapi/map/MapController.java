// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.map.MapController, zoom and centre of a MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    private int mZoom;
    private GeoPoint mCenter;

    public int setZoom(int zoom) {
        mZoom = zoom;
        return zoom;
    }

    public void setCenter(GeoPoint point) {
        mCenter = point;
    }
}
