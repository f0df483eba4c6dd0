/* Stand-in for Baidu map SDK's OverlayOptions: base of what BaiduMap.addOverlay records and MapView draws. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
