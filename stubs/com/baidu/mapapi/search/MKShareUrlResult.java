// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.search.MKShareUrlResult (the stand-in's searches
// never give one).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
