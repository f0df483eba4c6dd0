/* Stand-in for Baidu map SDK's BikingRouteLine: only the type of an unused field in RidingHistoryDetail_Activity. */
package com.baidu.mapapi.search.route;

public class BikingRouteLine {
}
