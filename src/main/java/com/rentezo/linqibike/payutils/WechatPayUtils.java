/*
 * Builds the random string and the MD5 signature used in WeChat Pay requests; createSign relies on
 * the SortedMap's key order to fix the order of the parameters.
 */
package com.rentezo.linqibike.payutils;

import com.rentezo.linqibike.utils.Md5;

import java.security.SecureRandom;
import java.util.Map;
import java.util.SortedMap;

/**
 * 微信支付：随机串与签名
 */
public class WechatPayUtils {

	// 商户平台设置的 API 密钥
	private static final String API_KEY = "linqibike0000000000000000000000k";

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * 32 位随机字符串
	 */
	public static String getNonceStr() {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			// Each of the 32 characters is drawn uniformly from the 62 letters and digits.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 签名：参数按名称排序拼成 k=v&...&key=API_KEY，MD5 后转大写（空值与 sign 不参与）
	 */
	public static String createSign(SortedMap<Object, Object> parameters) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Object, Object> entry : parameters.entrySet()) {
			Object value = entry.getValue();
			// Because "sign" is skipped, a map that already holds its signature signs to the same
			// value; {appid=a, body=, nonce=x} becomes "appid=a&nonce=x&key=" followed by the key.
			if (value != null && !"".equals(value) && !"sign".equals(entry.getKey())) {
				sb.append(entry.getKey()).append("=").append(value).append("&");
			}
		}
		sb.append("key=").append(API_KEY);
		return Md5.MD5(sb.toString()).toUpperCase();
	}
}
