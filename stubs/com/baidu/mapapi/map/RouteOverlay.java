// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.map.RouteOverlay, a layer showing one route.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

    private MKRoute mRoute;

    public RouteOverlay(Activity activity, MapView mapView) {
    }

    public void setData(MKRoute route) {
        mRoute = route;
    }
}
