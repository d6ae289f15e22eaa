// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.search.MKRoutePlan, one plan of a route search.
package com.baidu.mapapi.search;

public class MKRoutePlan {

    private final MKRoute mRoute;

    MKRoutePlan(MKRoute route) {
        mRoute = route;
    }

    public MKRoute getRoute(int index) {
        return index == 0 ? mRoute : null;
    }
}
