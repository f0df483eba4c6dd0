/*
 * One month of the bill, with its label, a total amount and the entries that make up the day-order
 * list. The total is stored, not computed from the entries here.
 */
package com.rentezo.linqibike.bean;

import java.util.List;

/**
 * 一个月的账单：月份、合计、当月订单
 */
public class HistoryOrderMonthInfo {

	private String name;
	private double money;
	private List<HistoryOrderDayInfo> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public List<HistoryOrderDayInfo> getList() {
		return list;
	}

	public void setList(List<HistoryOrderDayInfo> list) {
		this.list = list;
	}
}
