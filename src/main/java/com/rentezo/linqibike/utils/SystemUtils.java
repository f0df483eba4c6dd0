/*
 * Returns the screen width or height in pixels from the display metrics, or 0 when the context is
 * null.
 */
package com.rentezo.linqibike.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class SystemUtils {
	// 获取屏幕宽高度
		// 获取屏幕的宽度
		@SuppressWarnings("deprecation")
		public static int getScreenWidth(Context context) {

			if (context == null)
				return 0;
			DisplayMetrics dm = new DisplayMetrics();

			// Going through the application context gives the same metrics whether an Activity or
			// a Service is passed.
			return context.getApplicationContext().getResources()
					.getDisplayMetrics().widthPixels;
		}

		// 获取屏幕的高度
		public static int getScreenHeight(Context context) {
			if (context == null)
				return 0;
			DisplayMetrics dm = new DisplayMetrics();

			return context.getApplicationContext().getResources()
					.getDisplayMetrics().heightPixels;
		}


}
