// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.search.MKPoiResult (the stand-in's searches
// never give one).
package com.baidu.mapapi.search;

public class MKPoiResult {
}
