/*
 * Turns server JSON strings into beans. Five methods are one-line Gson parses. Two others walk a
 * {"returnBean": ...} wrapper by hand with org.json: one fills a Result, and one writes user
 * fields into the shared MyApplication.user.
 */
package com.rentezo.linqibike.utils;

import com.google.gson.Gson;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.bean.ADInfo;
import com.rentezo.linqibike.bean.Result;
import com.rentezo.linqibike.bean.SinaUser;
import com.rentezo.linqibike.bean.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json串的类
 */
public class JSONAnalysis {

	public static ADInfo adInfoAnalysis(String content) {
		Gson gson = new Gson();
		return gson.fromJson(content, ADInfo.class);
	}	
	
	public static SinaUser userAnalysis(String jsonString) {
		Gson gson = new Gson();
		return gson.fromJson(jsonString, SinaUser.class);
	}
	
	/**
	 * This method, registerResultAnalysis and updatePersoninfoResultAnalysis all parse into User
	 * in the same way and differ only by name.
	 */
	public static User phoneLoginResultAnalysis(String content){
		Gson gson = new Gson();
		return gson.fromJson(content, User.class);
	}
	
	public static User registerResultAnalysis(String content){
		Gson gson = new Gson();
		return gson.fromJson(content, User.class);
	}
	
	public static User updatePersoninfoResultAnalysis(String content){
		Gson gson = new Gson();
		return gson.fromJson(content, User.class);
	}

	/**
	 * 解析returnBean的json
	 */
	public static Result analysisResult(String content){
		// getString throws on the first missing key, so the fields after it stay unset and a
		// partly filled Result is returned, never null; e.g. without errorCode the other five are
		// still set.
		Result result = new Result();
		try {
			JSONObject jsoninfo = new JSONObject(content).getJSONObject("returnBean");
			result.setReturnCode(jsoninfo.getString("returnCode"));
			result.setReturnMsg(jsoninfo.getString("returnMsg"));
			result.setResultCode(jsoninfo.getString("resultCode"));
			result.setResultMsg(jsoninfo.getString("resultMsg"));
			result.setResultData(jsoninfo.getString("resultData"));
			result.setErrorCode(jsoninfo.getString("errorCode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * resultData holds JSON as text, so it is parsed a second time to reach userInfo. nickName is
	 * written before age, so a missing age still leaves the new nickName in place.
	 */
	public static void analysisUserInfo(String content){
		try {
			JSONObject jsoninfo = new JSONObject(content).getJSONObject("returnBean");
			jsoninfo = new JSONObject(jsoninfo.getString("resultData")).getJSONObject("userInfo");
			MyApplication.user.setNickName(jsoninfo.getString("nickName"));
			MyApplication.user.setAge(jsoninfo.getInt("age"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
