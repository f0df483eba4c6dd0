/* Stand-in for the Tencent open SDK's logcat tracer (class e) that the logger f writes every message to. */
package com.tencent.open.a;

import android.util.Log;

public class e {
	public static final e a = new e();

	/** Logcat priority of a level (1 verbose, 2 debug, 4 info, 8 warn, 16 error, 32 header). */
	static int priority(int level) {
		switch (level) {
		case 1:
			return Log.VERBOSE;
		case 2:
			return Log.DEBUG;
		case 8:
			return Log.WARN;
		case 16:
			return Log.ERROR;
		default:
			return Log.INFO;
		}
	}

	public void b(int level, Thread thread, long time, String tag, String message, Throwable throwable) {
		Log.println(priority(level), tag, "[" + thread.getName() + "] " + message
				+ (throwable == null ? "" : "\n" + Log.getStackTraceString(throwable)));
	}
}
