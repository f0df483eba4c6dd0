/*
 * One bill entry; Adapter_ListView_Mine_History_Day_Order shows its description and time string as
 * they are, and formats money before display.
 */
package com.rentezo.linqibike.bean;

/**
 * 账单中的一笔订单
 */
public class HistoryOrderDayInfo {

	private String orderDesc;
	private double money;
	private String time;

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
