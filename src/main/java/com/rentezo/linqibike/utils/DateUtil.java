/*
 * Formats millisecond timestamps in the device's default time zone; each call builds a new
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package com.rentezo.linqibike.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳（毫秒）转为显示用的字符串
 */
public class DateUtil {

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	public static String getDateToString(long millis) {
		return format("yyyy-MM-dd HH:mm", millis);
	}

	public static String getDateToStringYMD(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	public static String getDateToStringMDMS(long millis) {
		return format("MM-dd HH:mm", millis);
	}

	/**
	 * 用于文件名，不含分隔符
	 */
	public static String getDateToRidding(long millis) {
		// Fourteen digits from year down to second, with no separators.
		return format("yyyyMMddHHmmss", millis);
	}
}
