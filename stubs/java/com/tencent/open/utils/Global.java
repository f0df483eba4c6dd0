/* Stand-in for the Tencent open SDK's Global: the application context that the logger f reads package name and files dir from. */
package com.tencent.open.utils;

import android.content.Context;

import java.io.File;

public class Global {
	private static Context context;

	public static void setContext(Context context) {
		Global.context = context.getApplicationContext();
	}

	/** "" until a context is set (f then retries its header on the next call). */
	public static String getPackageName() {
		return context == null ? "" : context.getPackageName();
	}

	/** null until a context is set, which makes f's log folder relative to the working directory. */
	public static File getFilesDir() {
		return context == null ? null : context.getFilesDir();
	}
}
