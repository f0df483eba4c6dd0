/* Stand-in for Baidu map SDK's InfoWindow: only the type of an unused field in RidingHistoryDetail_Activity. */
package com.baidu.mapapi.map;

public class InfoWindow {
}
