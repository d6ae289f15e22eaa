// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.search.MKWalkingRouteResult, the plans of a route search.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {

    private final MKRoutePlan mPlan;

    MKWalkingRouteResult(MKRoutePlan plan) {
        mPlan = plan;
    }

    public MKRoutePlan getPlan(int index) {
        return index == 0 ? mPlan : null;
    }
}
