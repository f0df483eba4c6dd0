/*
 * Keeps the shared MyApplication.wakeLock held while the screen is off and releases it when the
 * screen comes on, so the CPU stays awake with the display dark. The isHeld checks prevent a
 * second acquire or a release of a lock not held; other actions are ignored.
 */
package com.rentezo.linqibike.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rentezo.linqibike.MyApplication;

public class PowerReceiver extends BroadcastReceiver {

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context c, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {// 屏幕关闭，申请获取CPU锁
			Log.e("", "screen off,acquire wake lock!");
			if (MyApplication.wakeLock != null
					&& !MyApplication.wakeLock.isHeld())
				MyApplication.wakeLock.acquire();
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) { // 屏幕开启，释放CPU锁
			Log.e("", "screen on,release wake lock!");
			if (MyApplication.wakeLock != null
					&& MyApplication.wakeLock.isHeld())
				MyApplication.wakeLock.release();
		}
	}

}
