// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.search.MKDrivingRouteResult, the plans of a route search.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {

    private final MKRoutePlan mPlan;

    MKDrivingRouteResult(MKRoutePlan plan) {
        mPlan = plan;
    }

    public MKRoutePlan getPlan(int index) {
        return index == 0 ? mPlan : null;
    }
}
