/*
 * Holds one logistics entry as three plain strings with getters and setters; nothing here parses
 * or checks the time or date text.
 */
package com.rentezo.linqibike.bean;

/**
 * 一条物流信息：内容、时间（时:分:秒）、日期（年-月-日）
 */
public class OrderLogisticsInfo {

	private String info;
	private String mTime;
	private String yTime;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public String getyTime() {
		return yTime;
	}

	public void setyTime(String yTime) {
		this.yTime = yTime;
	}
}
