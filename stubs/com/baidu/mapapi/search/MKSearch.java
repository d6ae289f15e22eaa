// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.search.MKSearch, Baidu's online route and
// geocode search. The stand-in has no map data: a route search answers at once with the straight leg
// from start to end, and a geocode answers "not found" (error 100). Calls return 0 when sent, -1 when
// the search was not initialised.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

    public static final int ERROR_RESULT_NOT_FOUND = 100;

    private MKSearchListener mListener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        mListener = listener;
        return true;
    }

    public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        if (mListener == null) {
            return -1;
        }
        mListener.onGetWalkingRouteResult(new MKWalkingRouteResult(plan(start, end)), 0);
        return 0;
    }

    public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
        if (mListener == null) {
            return -1;
        }
        mListener.onGetTransitRouteResult(new MKTransitRouteResult(plan(start, end)), 0);
        return 0;
    }

    public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        if (mListener == null) {
            return -1;
        }
        mListener.onGetDrivingRouteResult(new MKDrivingRouteResult(plan(start, end)), 0);
        return 0;
    }

    public int geocode(String address, String city) {
        if (mListener == null) {
            return -1;
        }
        mListener.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
        return 0;
    }

    private static MKRoutePlan plan(MKPlanNode start, MKPlanNode end) {
        return new MKRoutePlan(new MKRoute(start.pt, end.pt));
    }
}
