/* Stand-in for Baidu map SDK's PolylineOptions: a line through points, with width and colour. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	public int width = 5;
	public int color = 0xff000000;
	public List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** Copies the points, as the caller may clear its list later. */
	public PolylineOptions points(List<LatLng> points) {
		// No check on the list here, while the SDK rejects a null list or fewer than two points.
		this.points = new ArrayList<LatLng>(points);
		return this;
	}
}
