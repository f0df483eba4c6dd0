package com.rentezo.linqibike.factory.login.phone;

/**
 * 
 * 类描述:登陆结果监听
 */
public interface LoginResultListener {

	/**
	 * 
	 * @param result 登陆结果
	 * @param resultContent 登陆返回结果
	 */
	public void result(boolean result, String resultContent);
}
