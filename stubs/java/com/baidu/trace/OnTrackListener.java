/* Stand-in for Baidu trace SDK's OnTrackListener: answers of LBSTraceClient.queryHistoryTrack. */
package com.baidu.trace;

import android.util.Log;

public abstract class OnTrackListener {

	/** Called on a background thread without a Looper. */
	public abstract void onRequestFailedCallback(String message);

	/** Called on the main thread with {"status":0,..,"points":[{"location":[lng,lat],"loc_time":s,"speed":kmh},..]}, newest first. */
	public void onQueryHistoryTrackCallback(String json) {
		Log.d("OnTrackListener", json);
	}
}
