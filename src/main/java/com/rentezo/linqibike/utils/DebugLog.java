/*
 * Forwards messages to Android Log under one shared tag, and only while AppData.DEBUG is true.
 */
package com.rentezo.linqibike.utils;

import android.util.Log;

import com.rentezo.linqibike.global.AppData;

/**
 * 调试日志，AppData.DEBUG 为 false 时不输出
 */
public class DebugLog {

	private static final String TAG = "linqibike";

	public static void e(String msg) {
		if (AppData.DEBUG) {
			Log.e(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (AppData.DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
