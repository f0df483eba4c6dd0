/*
 * Receives the parsed parts of a returnBean through setters only; nothing here reads them back, so
 * every field is write-only as shown. Return, result and error codes are all kept as strings.
 */
package com.rentezo.linqibike.bean;

/**
 * returnBean 的解析结果
 */
public class Result {

	private String returnCode;
	private String returnMsg;
	private String resultCode;
	private String resultMsg;
	private String resultData;
	private String errorCode;

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
