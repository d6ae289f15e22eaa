// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.map.LocationData, the position shown by
// MyLocationOverlay.
package com.baidu.mapapi.map;

public class LocationData {

    public double latitude;
    public double longitude;
    public float direction;
}
