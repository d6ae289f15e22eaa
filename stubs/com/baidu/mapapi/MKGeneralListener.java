// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.MKGeneralListener (network and key errors of
// BMapManager; the stand-in reports none).
package com.baidu.mapapi;

public interface MKGeneralListener {
}
