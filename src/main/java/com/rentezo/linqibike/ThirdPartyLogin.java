/*
 * Signs the user in through QQ, WeChat or Weibo via ShareSDK, then logs into the app server using
 * the platform user id as both login name and password. login() picks the platform from type,
 * drops any stored account and calls authorize. authorize either logs in straight away with an
 * already valid authorization, or requests the user's info and continues from the listener
 * callback, which saves the profile into mapInfo and icon. loginFromThirdParty posts a login
 * request and, if that fails, posts a registration built from that profile. Either success saves
 * the credentials, writes the access token and sets MyApplication.isLogin.
 */
package com.rentezo.linqibike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.factory.login.Login;
import com.rentezo.linqibike.factory.login.phone.LoginResultListener;
import com.rentezo.linqibike.global.AppData;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DebugLog;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.JSONAnalysis;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.view.address.AddressData;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyLogin implements Login {
	private static final String TAG = "PhoneLogin";
	private static boolean D = AppData.DEBUG;

	private int type;// 1 QQ登录 2 微信登录 3 微博登录
	private LoginResultListener listtener;

	private Context context;
	private Activity activity;

	/**
	 * The profile map from the user-info callback; the registration branch reads it, together with
	 * icon.
	 */
	private HashMap<String, Object> mapInfo;

	private String icon = "";

	/**
	 * Parallel tables: CITIES[i] lists the cities of PROVINCES[i], which lets the WeChat branch
	 * map a matched province index to its cities.
	 */
	public static final String[] PROVINCES = AddressData.PROVINCES;
	public static final String[][] CITIES = AddressData.CITIES;

	/**
	 * 第三方登录
	 * @param type  1 QQ登录 2 微信登录 3 微博登录
	 * @param listtener
	 */
	public ThirdPartyLogin(Context context, int type,
			LoginResultListener listtener, Activity activity) {
		this.context = context;
		this.type = type;
		this.listtener = listtener;
		this.activity = activity;

	}

	@Override
	public void login() {
		ShareSDK.initSDK(context.getApplicationContext());
		// A type outside 1 to 3 does nothing and never calls the listener.
		switch (type) {
		case 1:
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			// Discards any stored account for this platform before authorizing.
			qq.removeAccount();
			authorize(qq);
			break;
		case 2:
			Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
			weChat.removeAccount();
			authorize(weChat);
			break;
		case 3:
			Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.removeAccount();
			authorize(weibo);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("1111111111", "11111111111");
	}

	/**
	 * 第三方认证
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}

		// 判断指定平台是否已经完成授权
		if (plat.isAuthValid()) {
			String userId = plat.getDb().getUserId();
			DebugLog.e("has autovaild:" + userId);

			// Maps the platform name back to a type code: Wechat is 2, QQ is 1, SinaWeibo is 3;
			// any other name does nothing.
			if (plat.getName().equals("Wechat")) {
				loginFromThirdParty(userId, 2);// 微信登录
			} else if (plat.getName().equals("QQ")) {
				loginFromThirdParty(userId, 1);// QQ登录
			} else if (plat.getName().equals("SinaWeibo")) {
				loginFromThirdParty(userId, 3);// 微博登录
			}
			return;
		}

		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// Only failures of the user-info action reach the listener; errors on any other
				// action are just printed.
				if (action == Platform.ACTION_USER_INFOR) {
					DebugLog.e("授权出错");
					if (listtener != null) {
						listtener.result(false, "授权出错");
					}
				}
				t.printStackTrace();
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> arg2) {
				if (action == Platform.ACTION_USER_INFOR) {
					DebugLog.e("授权成功" + arg2);
					// Stored before logging in because the registration fallback reads these
					// fields.
					mapInfo = arg2;
					icon = plat.getDb().getUserIcon();

					if (plat.getName().equals("Wechat")) {
						loginFromThirdParty(plat.getDb().getUserId(), 2);// 微信登录
					} else if (plat.getName().equals("QQ")) {
						loginFromThirdParty(plat.getDb().getUserId(), 1);// QQ登录
					} else if (plat.getName().equals("SinaWeibo")) {
						loginFromThirdParty(plat.getDb().getUserId(), 3);// 微博登录
					}
				}
			}

			@Override
			public void onCancel(Platform arg0, int action) {
				if (action == Platform.ACTION_USER_INFOR) {
					DebugLog.e("授权取消");
					if (listtener != null) {
						listtener.result(false, "授权取消");
					}
				}
			}
		});
		plat.SSOSetting(false);
		// Requesting the user's info starts authorization; the outcome comes back through the
		// listener above with ACTION_USER_INFOR.
		plat.showUser(null);
	}

	/**
	 * 第三方登录，登录失败时先注册
	 * 
	 * @param userId
	 *            用户名
	 * @param type
	 *            1 QQ登录 2 微信登录 3 微博登录
	 */
	public void loginFromThirdParty(final String userId, final int type) {
		String url = "http://203.0.113.21:1693/linqibike/api/user/login.json";
		Map<String, Object> map = new HashMap<String, Object>();
		// The platform user id is sent as both the account and the password.
		map.put("loginName", userId);
		map.put("loginPass", userId);

		HttpUtil.getInstance(context).postString(url, map,
				new HttpResultListener() {
					@Override
					public void httpResult(boolean result, String content) {

						if (result) {
							remeberLoginInfo(userId, type);
							User user = JSONAnalysis
									.phoneLoginResultAnalysis(content);
							AccessToken.writeAccessToken(context, user, content);
							MyApplication.isLogin = true;
							if (listtener != null) {
								listtener.result(result, content);
							}
						} else {
							// Login failed, so register with the same id and try again through the
							// register endpoint.
							String url = "http://203.0.113.21:1693/linqibike/api/user/register.json";
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("uid", userId);
							map.put("thirdLoginId", userId);
							map.put("loginPass", userId);
							// Uses "nickname" when that key exists; otherwise "name", which may be
							// null.
							map.put("name",
									mapInfo.containsKey("nickname") ? mapInfo
											.get("nickname") : mapInfo
											.get("name"));

							// Sex is 1 only when gender equals "男"; any other value, or no gender,
							// gives 0.
							if (mapInfo.get("gender") != null) {
								if (mapInfo.get("gender").equals("男")) {
									map.put("sex", 1);
								} else {
									map.put("sex", 0);
								}
							} else {
								map.put("sex", 0);
							}

							if (type == 2) {// 微信
								String province = (String) mapInfo.get("province");
								String city = (String) mapInfo.get("city");

								// 微信返回拼音形式的省市，按首字母大写的拼音匹配
								for (int i = 0; i < PROVINCES.length; i++) {
									String str = StrUtil.chineneToSpell(
											context, PROVINCES[i]);
									str = str.substring(0, 1).toUpperCase()
											+ str.substring(1, str.length());
									if (str != null && !"".equals(str)
											&& str.equals(province)) {
										for (int j = 0; j < CITIES[i].length; j++) {
											String s = StrUtil.chineneToSpell(
													context, CITIES[i][j]);
											s = s.substring(0, 1).toUpperCase()
													+ s.substring(1, s.length());
											if (s != null && !"".equals(s)
													&& s.equals(city)) {
												map.put("province",
														PROVINCES[i]);
												map.put("city", CITIES[i][j]);
												break;
											}
										}

									}
								}
							} else if (type == 3) {// 微博
								String location = (String) mapInfo
										.get("location");
								if (location != null) {
									// The location must split on one space into exactly two parts:
									// "A B" gives province A and city B, and any other shape is
									// left out.
									String[] str = location.split(" ");
									if (str != null && str.length == 2) {
										map.put("province", str[0]);
										map.put("city", str[1]);
									}
								}
							} else {// QQ
								// QQ values are passed through unchanged, including null.
								map.put("province", mapInfo.get("province"));
								map.put("city", mapInfo.get("city"));
							}
							map.put("headPic", icon);
							map.put("loginType", type);
							map.put("userHigh", 0);
							map.put("userWeight", 0);

							HttpUtil.getInstance(context).postString(url, map,
									new HttpResultListener() {
										public void httpResult(boolean result,
												String content) {
											// A successful registration repeats the login-success
											// steps. The listener gets the result either way, so a
											// failed registration reports false with the server
											// content.
											if (result) {
												remeberLoginInfo(userId, type);
												User user = JSONAnalysis
														.phoneLoginResultAnalysis(content);
												AccessToken.writeAccessToken(
														context, user, content);
												MyApplication.isLogin = true;
											}
											if (listtener != null) {
												listtener.result(result,
														content);
											}

										}

									}, null);

						}
					}

				}, null)

		;

	}

	/**
	 * 第三方登录后记录登录信息
	 * 
	 * @param userId
	 *            用户名
	 */
	private void remeberLoginInfo(String userId, int type) {
		// Stores the id as both account and passWord, plus the login type, in the "loginInfo"
		// preferences.
		SharedPreferences sp = context.getSharedPreferences("loginInfo",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("account", userId);
		editor.putString("passWord", userId);
		editor.putInt("loginType", type);
		// commit writes synchronously and returns only after the change is saved.
		editor.commit();

	}
}
