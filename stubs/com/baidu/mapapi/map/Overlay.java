// Stand-in for the Baidu Map SDK (v2.x API): com.baidu.mapapi.map.Overlay, a layer drawn on a MapView (the
// stand-in draws nothing).
package com.baidu.mapapi.map;

public class Overlay {
}
