// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.search.MKRoute, one route (here the straight
// leg from its start to its end).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

    private final GeoPoint mStart;
    private final GeoPoint mEnd;

    MKRoute(GeoPoint start, GeoPoint end) {
        mStart = start;
        mEnd = end;
    }

    public GeoPoint getStart() {
        return mStart;
    }

    public GeoPoint getEnd() {
        return mEnd;
    }
}
