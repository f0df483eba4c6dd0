package com.rentezo.linqibike.utils;

import java.util.Date;

/**
 * 日期对象与倒计时
 */
public class DateUtils {

	public static Date getDate(long millis) {
		return new Date(millis);
	}

	/**
	 * 距结束时间还剩的 {天, 小时, 分, 秒}
	 */
	public static String[] getLastTime(Date end, Date now) {
		// Integer division drops the leftover milliseconds; 90061 seconds gives {1, 1, 1, 1}, and
		// when now is past end every part is zero or negative.
		long seconds = (end.getTime() - now.getTime()) / 1000;
		return new String[] { String.valueOf(seconds / 86400), String.valueOf(seconds % 86400 / 3600),
				String.valueOf(seconds % 3600 / 60), String.valueOf(seconds % 60) };
	}
}
