/*
 * Collects string checks and conversions: phone and number checks, pinyin spelling, two-decimal
 * and clock formatting, and the great-circle distance between two coordinates.
 */
package com.rentezo.linqibike.utils;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.text.DecimalFormat;

/**
 * 字符串工具
 */
public class StrUtil {

	/**
	 * 是否为手机号
	 */
	public static boolean isMobileNo(String str) {
		return Tools.isMobile(str);
	}

	/**
	 * 是否为数字（整数或小数）
	 */
	public static boolean isNumber(String str) {
		// The whole string must match: "12" and "3.5" pass, while "-1", ".5" and "3." fail.
		return str.matches("\\d+(\\.\\d+)?");
	}

	/**
	 * 汉字转为小写全拼（无声调），非汉字原样保留，如 "广东" -> "guangdong"
	 */
	public static String chineneToSpell(Context context, String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 becomes "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] spells = null;
			try {
				spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (spells != null && spells.length > 0) {
				// A character with several readings takes the first one pinyin4j returns.
				sb.append(spells[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 保留两位小数
	 */
	public static String decimalFormat00(double d) {
		// For example, 3 gives "3.00".
		return new DecimalFormat("0.00").format(d);
	}

	/**
	 * 骑行时长（秒）格式化为 HH:mm:ss
	 */
	public static String formatRiddingTime(long seconds) {
		// For example, 3725 seconds gives "01:02:05"; hours above 99 print with more digits.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * 两个经纬度之间的距离（米）
	 */
	public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula on a sphere: s is the central angle in radians.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Uses 6378137 m, the WGS-84 equatorial radius, so one degree of latitude gives about
		// 111319 m.
		return s * 6378137.0;
	}
}
