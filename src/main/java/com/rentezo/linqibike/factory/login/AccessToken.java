/*
 * Persists the logged-in user's server JSON in a private preferences file and mirrors the user
 * into MyApplication's static fields. Write and clear update both places, while readUserInfo only
 * reads the file and leaves MyApplication untouched.
 */
package com.rentezo.linqibike.factory.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.bean.User;

/**
 * 保存已登录用户的信息（服务器返回的用户 json）
 */
public class AccessToken {

	private static final String PREFS_NAME = "accessToken";
	private static final String KEY_USER = "userInfo";

	/**
	 * 保存登录用户
	 * @param content 服务器返回的用户 json
	 */
	public static void writeAccessToken(Context context, User user, String content) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_USER, content);
		// commit writes synchronously, so the JSON is on disk before the method returns.
		editor.commit();
		MyApplication.user = user != null ? user : new User();
	}

	/**
	 * 读取登录用户，未登录时返回 id 为 0 的空用户
	 */
	public static User readUserInfo(Context context) {
		String content = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_USER, null);
		// A missing key gives null content, which skips parsing and falls through to an empty
		// User.
		User user = content == null ? null : new Gson().fromJson(content, User.class);
		return user != null ? user : new User();
	}

	/**
	 * 清除登录用户
	 */
	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Removes every key in this preferences file, not only the user entry.
		editor.clear();
		editor.commit();
		MyApplication.isLogin = false;
		MyApplication.user = new User();
	}
}
