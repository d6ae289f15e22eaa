// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.search.MKAddrInfo, a geocode result
// (type 0 = address to point).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {

    public int type;
    public GeoPoint geoPt;
}
