/* Stand-in for Baidu map SDK's Marker: only the type of unused fields in RidingHistoryDetail_Activity. */
package com.baidu.mapapi.map;

public class Marker {
}
