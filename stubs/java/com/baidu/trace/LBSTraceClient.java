/* Stand-in for Baidu trace SDK's LBSTraceClient: records the device's location fixes per entity in a local file between startTrace and stopTrace and answers queryHistoryTrack from it. */
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBSTraceClient {
	private final Context context;
	private LocationMode mode = LocationMode.High_Accuracy;
	private LocationListener recorder;

	public LBSTraceClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	private File file(long serviceId, String entityName) {
		return new File(context.getFilesDir(), "trace_" + serviceId + "_" + entityName + ".txt");
	}

	/** Starts recording fixes (the fix's time in Unix seconds, longitude, latitude, speed km/h); call on a Looper thread. */
	public void startTrace(long serviceId, String entityName) {
		stopTrace();
		// Fixes go only to this file in the app's files dir and are never uploaded as the SDK
		// does, and the file is never trimmed.
		final File file = file(serviceId, entityName);
		recorder = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				try {
					FileWriter out = new FileWriter(file, true);
					out.write(location.getTime() / 1000 + "," + location.getLongitude() + ","
							+ location.getLatitude() + "," + location.getSpeed() * 3.6f + "\n");
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.requestLocationUpdates(mode.provider, 1000, 0, recorder);
	}

	public void stopTrace() {
		if (recorder != null)
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(recorder);
		recorder = null;
	}

	/** Fixes of the entity with startTime <= time <= endTime, newest first, one page; simpleReturn 1 leaves out speed. */
	public void queryHistoryTrack(final long serviceId, final String entityName, final int simpleReturn,
			final int startTime, final int endTime, final int pageSize, final int pageIndex,
			final OnTrackListener listener) {
		new Thread() {
			@Override
			public void run() {
				// Answers only from this device's file, whereas the SDK queries the trace server,
				// so fixes recorded elsewhere never appear.
				try {
					List<String[]> fixes = new ArrayList<String[]>();
					File file = file(serviceId, entityName);
					if (file.exists()) {
						BufferedReader in = new BufferedReader(new FileReader(file));
						for (String line; (line = in.readLine()) != null;) {
							String[] f = line.split(",");
							long time = Long.parseLong(f[0]);
							if (time >= startTime && time <= endTime)
								fixes.add(f);
						}
						in.close();
					}
					Collections.reverse(fixes);
					JSONArray points = new JSONArray();
					int from = Math.max(pageIndex - 1, 0) * pageSize;
					for (int i = from; i < fixes.size() && i < from + pageSize; i++) {
						String[] f = fixes.get(i);
						JSONObject p = new JSONObject();
						p.put("location", new JSONArray().put(Double.parseDouble(f[1])).put(Double.parseDouble(f[2])));
						p.put("loc_time", Long.parseLong(f[0]));
						if (simpleReturn == 0)
							p.put("speed", Double.parseDouble(f[3]));
						points.put(p);
					}
					final JSONObject answer = new JSONObject().put("status", 0).put("message", "成功")
							.put("entity_name", entityName).put("total", fixes.size())
							.put("size", points.length()).put("points", points);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onQueryHistoryTrackCallback(answer.toString());
						}
					});
				} catch (IOException e) {
					listener.onRequestFailedCallback(e.toString());
				} catch (JSONException e) {
					listener.onRequestFailedCallback(e.toString());
				}
			}
		}.start();
	}
}
