/*
 * Logs a user in by phone account. login posts the account and an MD5 hash of the password. On
 * success the HTTP callback stores the parsed user and the raw response through AccessToken, then
 * passes the outcome to the listener. All fields are fixed at construction, so each instance
 * serves one account and password.
 */
package com.rentezo.linqibike.factory.login.phone;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.factory.login.Login;
import com.rentezo.linqibike.global.AppData;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.JSONAnalysis;
import com.rentezo.linqibike.utils.Md5;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 
 * 类描述:手机号登陆
 */
public class PhoneLogin implements Login {

	private static final String TAG = "PhoneLogin";
	private static boolean D = AppData.DEBUG;

	private Context context;
	private String account;
	private String passWord;
	private LoginResultListener listtener;

	/**
	 * 
	 * @param context 上下文
	 * @param account 帐号
	 * @param passWord 密码
	 * @param listtener 登陆结果监听
	 */
	public PhoneLogin(Context context, String account, String passWord, LoginResultListener listtener) {
		super();
		this.context = context;
		this.account = account;
		this.passWord = passWord;
		this.listtener = listtener;
	}

	@Override
	public void login() {
		String url = "http://203.0.113.10:1693/app/api/user/login.json";
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", account);
		// Only the hash of the password is sent; the plain password stays in the field.
		map.put("loginPass", Md5.MD5(passWord));
		HttpUtil.getInstance(context).postString(url, map, new HttpResultListener() {

			@Override
			public void httpResult(boolean result, String content) {
				// On failure nothing is written, so any previously stored login data is left as it
				// was.
				if (result) {
					User user = JSONAnalysis.phoneLoginResultAnalysis(content);
					AccessToken.writeAccessToken(context, user, content);
				}
				// The listener is optional and is called for both outcomes with the raw response
				// text.
				if (listtener != null) {
					listtener.result(result, content);
				}
			}
		}, null);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
