// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.map.OverlayItem, one marker of an ItemizedOverlay.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

    protected GeoPoint mPoint;
    protected String mTitle;
    protected String mSnippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }
}
