/*
 * Automatic login with credentials saved in the "first_pref" preferences. login reads the account
 * and password. When both are present, they are posted as a JSON string in a "params" form field
 * to the login endpoint through AbHttpUtil. When either is empty, goLogin is called, and its body
 * is empty. On failure the dialog is dismissed, goLogin runs and the error message is shown as a
 * toast.
 */
package com.rentezo.linqibike.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LoginUtile {
	
	private ProgressDialog pd;
	private AbHttpUtil abHttpUtil;
	private Context context;
	private String account;
	private String passWord;
	private SharedPreferences preferences;
	private LoginListener listener;
	/**
	 * Single shared instance; its context, dialog and preferences come from the first caller.
	 */
	private static LoginUtile loginUtile = null;
	

	/**
	 * Later contexts are ignored once the instance exists.
	 */
	public static LoginUtile getInstance(Context context) {
		// 如果为null
		if (loginUtile == null) {
			// new出当前对象
			loginUtile = new LoginUtile(context);
		}
		return loginUtile;
	}

	
	private LoginUtile(Context context) {
		this.context = context;
		abHttpUtil = AbHttpUtil.getInstance(context);
		pd = new ProgressDialog(context);
		pd.setMessage("正在登录...");
		preferences = context.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
	
	}
	public interface LoginListener{
		public void isLlogin(boolean flag);
	}
	public void setLoginListener(LoginListener listener){
		this.listener = listener;
	}

	/**
	 * The "" default makes a missing key count the same as an empty value, which routes to
	 * goLogin.
	 */
	public void login(){//登录
		account = preferences.getString("account_number", "");
		passWord = preferences.getString("password", "");
		Log.d("LoginUtile","ACCOUNT:"+preferences.getString("account_number", ""));
			if(account==null||account.equals("")||passWord==null||passWord.equals("")){
				goLogin();
			}else{
				autoLogin();
			}				
	}
	
	private void goLogin() {
	}
	/**
	 * E.g. account "13800000000" and password "x" become {"mobile":"13800000000","password":"x"},
	 * sent as plain JSON, unlike HttpUtil's encrypted post.
	 */
	private void autoLogin(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", account);
		map.put("password", passWord);
		Gson gson = new Gson();
		String jsonStr = gson.toJson(map);
		
		AbRequestParams params = new AbRequestParams();
		params.put("params", jsonStr);

		dopost_login(params);
	}
	
/**
 * The empty head string is passed as AbHttpUtil's header argument; only the failure callback acts.
 */
public void dopost_login(AbRequestParams params){
		String url = "http://203.0.113.10:1693/linqibike/api/user/login.json";
		String head = "";

		abHttpUtil.headpost(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				
				pd.dismiss();
				goLogin();
				AbToastUtil.showToast(context, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
			}
		}, head);

	}

}
