/* Stand-in for Baidu map SDK's MapView: a plain view (no tiles) that draws BaiduMap's overlays around the camera centre. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);
	private final ZoomControls zoomControls;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean paused;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xfff2efe9);
		zoomControls = new ZoomControls(context);
		zoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1));
			}
		});
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1));
			}
		});
		addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? VISIBLE : GONE);
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onPause() {
		paused = true;
	}

	/**
	 * Only clears the overlays and the view stays drawable, whereas the SDK's onDestroy releases
	 * the map view itself.
	 */
	public void onDestroy() {
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MapStatus status = map.getMapStatus();
		if (paused || status.target == null)
			return;
		// Web-Mercator scale: metres per dp at this zoom level and latitude.
		double cos = Math.cos(Math.toRadians(status.target.latitude));
		double metresPerPx = 156543.03 * cos / Math.pow(2, status.zoom) / getResources().getDisplayMetrics().density;
		for (OverlayOptions o : map.getOverlays()) {
			if (o instanceof PolylineOptions) {
				PolylineOptions line = (PolylineOptions) o;
				Path path = new Path();
				for (int i = 0; i < line.points.size(); i++) {
					float[] p = project(line.points.get(i), status.target, cos, metresPerPx);
					if (i == 0)
						path.moveTo(p[0], p[1]);
					else
						path.lineTo(p[0], p[1]);
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(line.width);
				paint.setColor(line.color);
				canvas.drawPath(path, paint);
			}
		}
		for (OverlayOptions o : map.getOverlays()) {
			if (o instanceof MarkerOptions && ((MarkerOptions) o).position != null) {
				MarkerOptions marker = (MarkerOptions) o;
				float[] p = project(marker.position, status.target, cos, metresPerPx);
				Bitmap icon = marker.icon == null ? null
						: BitmapFactory.decodeResource(getResources(), marker.icon.resourceId);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xff3385ff);
				if (icon != null)
					canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight(), paint);
				else
					canvas.drawCircle(p[0], p[1], 12, paint);
			}
		}
	}

	/**
	 * Uses a flat scale around the centre rather than the SDK's map projection, so far from the
	 * centre lines and markers drift from where the real map would put them.
	 */
	private float[] project(LatLng point, LatLng centre, double cos, double metresPerPx) {
		double dx = (point.longitude - centre.longitude) * 111320 * cos / metresPerPx;
		double dy = (point.latitude - centre.latitude) * 110540 / metresPerPx;
		return new float[] { (float) (getWidth() / 2 + dx), (float) (getHeight() / 2 - dy) };
	}
}
