/*
 * Tracks a bike ride from GPS fixes and shows it on two panels, one with figures and one with a
 * map. startRiding registers a location listener and starts the trace. Each fix goes to
 * onNewLocation, which adds to the static distance, time, speed and point list. A one-second tick
 * copies these into the views while the page is visible, pauseRiding stops updates, and
 * finishRiding saves the record and resets the totals. The state is static and the listener stays
 * registered after onPause, so a ride keeps accumulating while the user is on other screens.
 */
package com.rentezo.linqibike.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DateUtil;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.PowerReceiver;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 骑行中心：开始/暂停、结束骑行；骑行中由定位计算时间、里程、速度、均速、卡路里，
 * 地图页画出路线；轨迹通过LBSTraceClient记录到MyApplication.entityName下，结束时保存骑行记录。
 * 骑行状态是静态的，离开本页后骑行继续，回到本页时继续显示。
 */
public class Riding_Activity extends BaseActivity {

	/** 每公里每公斤体重消耗的卡路里 */
	private static final double CALORIE_PER_KG_KM = 0.4;
	/**
	 * Weight in kilograms used when the user's weight is missing or is not a number.
	 */
	private static final double DEFAULT_WEIGHT = 60;

	// ---------------- 骑行状态 ----------------
	private static long riddenMillis;// 骑行的毫秒，由相邻定位点的时间累计
	private static boolean running;// 正在骑行（未暂停）
	private static double distance;// 米
	private static double speed;// km/h
	/**
	 * The previous fix. It is null after a start or resume, so the gap across a pause adds no
	 * distance or time.
	 */
	private static Location lastLocation;
	private static long firstFixTime, lastFixTime;// 第一个和最后一个定位点的时间（毫秒）
	/**
	 * Every fix since the ride began, in order. The first is the start marker and the last is the
	 * current position on the map.
	 */
	private static List<LatLng> points = new ArrayList<LatLng>();
	private static LocationListener locationListener;
	private static PowerReceiver powerReceiver;

	private static float zoom = 18;

	private User user;
	private TextView mainKilo, mainSpeed, mainTime, mainAverageSpeed, mainCalorie;
	private TextView mapKilo, mapSpeed, mapTime, mapCalorie;
	private RelativeLayout mainLayout, mapLayout;
	private ImageView toData, toMap, star;
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Number of points on the map when it was last drawn; -1 forces showRoute to redraw.
	 */
	private int drawnPoints = -1;

	private Handler handler = new Handler();
	/**
	 * Reposts itself every second. It is posted in onResume and removed in onPause, so it runs
	 * only while the page is visible.
	 */
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			showRidingInfo();
			handler.postDelayed(tick, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riding);
		user = AccessToken.readUserInfo(this);
		// Rebuilds the riding info only when no ride is active and either no client exists or the
		// entity belongs to another user. During a ride the entity is kept, so the trace is not
		// switched mid-ride.
		if (!MyApplication.isRidding
				&& (MyApplication.client == null || !("LQ_" + user.getId()).equals(MyApplication.entityName))) {
			myApplication.setRiddingInfo();
		}
		initView();
		initListense();
	}

	private void initView() {
		mainLayout = (RelativeLayout) findViewById(R.id.rl_riding_main);
		mapLayout = (RelativeLayout) findViewById(R.id.rl_riding_map);
		mainKilo = (TextView) findViewById(R.id.tv_riding_main_kilo);
		mainSpeed = (TextView) findViewById(R.id.tv_riding_main_speed);
		mainTime = (TextView) findViewById(R.id.tv_riding_main_time);
		mainAverageSpeed = (TextView) findViewById(R.id.tv_riding_main_average_speed);
		mainCalorie = (TextView) findViewById(R.id.tv_riding_main_calorie);
		mapKilo = (TextView) findViewById(R.id.tv_riding_map_kilo);
		mapSpeed = (TextView) findViewById(R.id.tv_riding_map_speed);
		mapTime = (TextView) findViewById(R.id.tv_riding_map_time);
		mapCalorie = (TextView) findViewById(R.id.tv_riding_map_calorie);
		toData = (ImageView) findViewById(R.id.iv_riding_todata);
		toMap = (ImageView) findViewById(R.id.iv_riding_tomap);
		star = (ImageView) findViewById(R.id.iv_riding_star);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
		// The button icon follows the static running flag, so a recreated page shows the pause
		// icon while a ride is running.
		star.setImageResource(running ? R.drawable.riding_btn_zanting : R.drawable.riding_btn_star);
	}

	private void initListense() {
		findViewById(R.id.ig_riding_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ll_riding_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Riding_Activity.this, RidingHistory_Activity.class));
			}
		});
		findViewById(R.id.ll_riding_todata).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainLayout.setVisibility(View.VISIBLE);
				mapLayout.setVisibility(View.GONE);
				toData.setImageResource(R.drawable.riding_btn_shuju_press);
				toMap.setImageResource(R.drawable.riding_btn_map);
			}
		});
		findViewById(R.id.ll_riding_tomap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainLayout.setVisibility(View.GONE);
				mapLayout.setVisibility(View.VISIBLE);
				toData.setImageResource(R.drawable.riding_btn_shuju);
				toMap.setImageResource(R.drawable.riding_btn_map_press);
				// Resetting drawnPoints forces a full redraw even if no new fix has arrived.
				drawnPoints = -1;
				showRoute();
			}
		});
		findViewById(R.id.ridding_map_big).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A zoom change needs the reset below, because showRoute applies the zoom only
				// when it actually draws.
				if (zoom < 21) {
					zoom++;
				}
				drawnPoints = -1;
				showRoute();
			}
		});
		findViewById(R.id.ridding_map_litter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zoom > 3) {
					zoom--;
				}
				drawnPoints = -1;
				showRoute();
			}
		});
		findViewById(R.id.ll_riding_star).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between pause and start/resume, then refreshes the figures at once
				// instead of waiting for the tick.
				if (running) {
					pauseRiding();
				} else {
					startRiding();
				}
				showRidingInfo();
			}
		});
		findViewById(R.id.ll_riding_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.isRidding) {
					finishRiding();
				}
			}
		});
	}

	/**
	 * 开始或继续骑行：记录轨迹，接收定位，屏幕关闭时保持CPU运行
	 */
	private void startRiding() {
		Context app = getApplicationContext();
		// Only the first start of a ride resets the totals and registers the screen receiver; a
		// resume after a pause keeps them.
		if (!MyApplication.isRidding) {
			MyApplication.isRidding = true;
			riddenMillis = 0;
			distance = 0;
			speed = 0;
			points.clear();
			powerReceiver = new PowerReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			// Registered on the application context, so it outlives this activity; finishRiding
			// unregisters it.
			app.registerReceiver(powerReceiver, filter);
		}
		lastLocation = null;
		running = true;
		MyApplication.client.startTrace(MyApplication.serviceId, MyApplication.entityName);
		// Kept in a static field so that pauseRiding, even from a recreated page, removes this
		// same listener.
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				onNewLocation(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
		star.setImageResource(R.drawable.riding_btn_zanting);
	}

	/**
	 * 暂停：停止计时、定位和轨迹记录
	 */
	private void pauseRiding() {
		running = false;
		// Speed drops to 0 so the display does not keep a stale value while paused.
		speed = 0;
		MyApplication.client.stopTrace();
		((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE))
				.removeUpdates(locationListener);
		locationListener = null;
		star.setImageResource(R.drawable.riding_btn_star);
	}

	private static void onNewLocation(Location location) {
		if (lastLocation != null) {
			// Adds the metres that StrUtil.gps2m returns between the previous fix and the new one.
			double meters = StrUtil.gps2m(lastLocation.getLatitude(), lastLocation.getLongitude(),
					location.getLatitude(), location.getLongitude());
			distance += meters;
			long dt = location.getTime() - lastLocation.getTime();
			riddenMillis += dt;
			// GPS speed is in m/s, so multiplying by 3.6 gives km/h (5 m/s gives 18). Without it,
			// metres per millisecond times 3600 also gives km/h: 10 m over 2000 ms gives 18. A dt
			// of 0 gives 0.
			speed = location.hasSpeed() ? location.getSpeed() * 3.6 : (dt > 0 ? meters / dt * 3600 : 0);
		} else if (location.hasSpeed()) {
			speed = location.getSpeed() * 3.6;
		}
		lastLocation = location;
		// The first fix of the ride sets the start time used for startStamp and for the record
		// title.
		if (points.isEmpty()) {
			firstFixTime = location.getTime();
		}
		lastFixTime = location.getTime();
		points.add(new LatLng(location.getLatitude(), location.getLongitude()));
	}

	/**
	 * 结束骑行：保存骑行记录，停止记录，清零显示
	 */
	private void finishRiding() {
		// A ride with no fixes sends no record. Saving runs before pauseRiding because pausing
		// sets speed to 0, which would otherwise be sent as realTimeSpeed.
		if (!points.isEmpty()) {
			saveRiding();
		}
		if (running) {
			pauseRiding();
		}
		// Undoes the registration made on the ride's first start.
		getApplicationContext().unregisterReceiver(powerReceiver);
		powerReceiver = null;
		// Releases only a held lock, since releasing an unheld wake lock throws.
		if (MyApplication.wakeLock != null && MyApplication.wakeLock.isHeld()) {
			MyApplication.wakeLock.release();
		}
		MyApplication.isRidding = false;
		riddenMillis = 0;
		distance = 0;
		points.clear();
		// Makes the next showRoute clear the map, since the point list is now empty.
		drawnPoints = -1;
		showRidingInfo();
	}

	/**
	 * 保存骑行记录：轨迹的起止时间（秒）和本页显示的骑行数据
	 */
	private void saveRiding() {
		// Integer division drops partial seconds, so 61500 ms gives 61 s.
		long seconds = riddenMillis / 1000;
		double kilo = distance / 1000;
		String url = "http://203.0.113.21:1693/linqibike/api/rideRecord/saveRideRecord.json";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", user.getId());
		map.put("entityName", MyApplication.entityName);
		// Fix times are in milliseconds since the epoch; dividing by 1000 sends seconds.
		map.put("startStamp", firstFixTime / 1000);
		map.put("stopStamp", lastFixTime / 1000);
		map.put("time", seconds);
		map.put("mileage", kilo);
		map.put("realTimeSpeed", speed);
		// Average speed in km/h: 3 km in 600 s gives 18. A ride under one second sends 0 instead
		// of dividing by zero.
		map.put("aveSpeed", seconds > 0 ? kilo * 3600 / seconds : 0);
		map.put("calorie", getCalorie(kilo));
		map.put("rideImage", "");
		map.put("title", DateUtil.getDateToString(firstFixTime));
		// A failure only shows the returned text as a toast. finishRiding resets the totals
		// whatever the result.
		HttpUtil.getInstance(mContext).postString(url, map, new HttpResultListener() {

			@Override
			public void httpResult(boolean result, String content) {
				if (!result) {
					Tools.showToast(content, mContext);
				}
			}
		}, null);
	}

	private double getCalorie(double kilo) {
		double weight = DEFAULT_WEIGHT;
		try {
			// Any parse failure, including a missing weight, falls back to 60 kg. For example, 60
			// kg over 10 km gives 240.
			weight = Double.parseDouble(user.getUserWeight());
		} catch (Exception e) {
			// 未填写体重时按默认体重计算
		}
		return weight * kilo * CALORIE_PER_KG_KM;
	}

	/**
	 * 显示骑行数据（两页）
	 */
	private void showRidingInfo() {
		// Uses the same formulas as saveRiding, so the screen and the saved record agree.
		long seconds = riddenMillis / 1000;
		double kilo = distance / 1000;
		String kiloText = StrUtil.decimalFormat00(kilo);
		String speedText = StrUtil.decimalFormat00(speed);
		String timeText = StrUtil.formatRiddingTime(seconds);
		String calorieText = StrUtil.decimalFormat00(getCalorie(kilo));
		mainKilo.setText(kiloText);
		mainSpeed.setText(speedText);
		mainTime.setText(timeText);
		mainAverageSpeed.setText(StrUtil.decimalFormat00(seconds > 0 ? kilo * 3600 / seconds : 0));
		mainCalorie.setText(calorieText);
		mapKilo.setText(kiloText);
		mapSpeed.setText(speedText);
		mapTime.setText(timeText);
		mapCalorie.setText(calorieText);
		// The route is redrawn only while the map panel is showing, and showRoute skips the redraw
		// when no point was added.
		if (mapLayout.getVisibility() == View.VISIBLE) {
			showRoute();
		}
	}

	/**
	 * 在地图上画出路线：起点标记、路线、当前位置，以当前位置为中心
	 */
	private void showRoute() {
		// Returns early when the point count has not changed since the last draw, so the
		// one-second tick does not clear and redraw the map needlessly.
		if (drawnPoints == points.size()) {
			return;
		}
		drawnPoints = points.size();
		baiduMap.clear();
		// With no points, the map is only reset to the current zoom.
		if (points.size() == 0) {
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
			return;
		}
		LatLng last = points.get(points.size() - 1);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(last).zoom(zoom).build()));
		baiduMap.addOverlay(new MarkerOptions().position(points.get(0))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.riding_route_star)));
		// The line is drawn only from two points on, and it gets a copy of the list so later fixes
		// do not change it.
		if (points.size() >= 2) {
			baiduMap.addOverlay(new PolylineOptions().width(10).color(0xAAFF0000)
					.points(new ArrayList<LatLng>(points)));
		}
		baiduMap.addOverlay(new MarkerOptions().position(last)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.bnavi_icon_location_fixed)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Starts the display tick. onPause removes it, but location updates continue.
		handler.post(tick);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(tick);
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
