/*
 * The outer response envelope. code and message are strings and data stays a raw string, so
 * callers must compare code with equals and must decode data themselves.
 */
package com.rentezo.linqibike.bean;

/**
 * 服务器返回的外层数据：code、message、data(加密)
 */
public class JsonBean {

	private String code;
	private String message;
	private String data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
