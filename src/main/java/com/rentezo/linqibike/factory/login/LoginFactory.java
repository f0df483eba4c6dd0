/*
 * Picks a Login implementation by overload: account and password give a phone login, while an int
 * type with an Activity gives a third-party login. Callers then work only through the Login
 * interface.
 */
package com.rentezo.linqibike.factory.login;

import android.app.Activity;
import android.content.Context;

import com.rentezo.linqibike.ThirdPartyLogin;
import com.rentezo.linqibike.factory.login.phone.LoginResultListener;
import com.rentezo.linqibike.factory.login.phone.PhoneLogin;

public class LoginFactory {

	/**
	 * 手机号登录
	 */
	public static Login getLogin(Context context, String account, String passWord, LoginResultListener listener) {
		return new PhoneLogin(context, account, passWord, listener);
	}

	/**
	 * 第三方登录
	 * @param type 1 QQ登录 2 微信登录 3 微博登录
	 */
	public static Login getLogin(Context context, int type, LoginResultListener listener, Activity activity) {
		return new ThirdPartyLogin(context, type, listener, activity);
	}
}
