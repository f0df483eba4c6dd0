/*
 * An order record: id and serial number, several int status codes, logistics data, money fields,
 * receiver details, a canPay flag and the ordered goods. The status values are raw ints with no
 * constants or checks in this class. Every field is set independently, so a change to one field
 * never updates another.
 */
package com.rentezo.linqibike.bean;

import java.util.List;

/**
 * 订单
 */
public class OrderBean {

	private int id;
	private String serialNumber;
	/**
	 * Progress, status, type, pay and comment fields are int codes whose meanings are not defined
	 * here.
	 */
	private int orderProgress;
	private int orderStatus;
	private int orderType;
	private int payStatus;
	private int payType;
	private int commentStatus;
	private int logisticsStatus;
	/**
	 * An int flag, not a boolean.
	 */
	private int isRefund;
	/**
	 * The tracking number is a String, so leading zeros are kept.
	 */
	private String logisticsNum;
	private String logisticsType;
	/**
	 * The delivery fee is a double, held apart from the total.
	 */
	private double deliveryFee;
	/**
	 * Stored separately and never derived from goodsList here, so the two can differ.
	 */
	private int goodsCount;
	/**
	 * The total is a double; this class never combines it with deliveryFee.
	 */
	private double totallMoney;
	/**
	 * A time string kept as received.
	 */
	private String updateTime;
	private String receiveAdd;
	private String receiveUserName;
	private String userPhone;
	private boolean canPay;
	/**
	 * Reuses GoodsListEntity, so each line also carries count, opTionValues and commentStatus.
	 */
	private List<GoodsListEntityBean.GoodsListEntity> goodsList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public int getOrderProgress() {
		return orderProgress;
	}

	public void setOrderProgress(int orderProgress) {
		this.orderProgress = orderProgress;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setCommentStatus(int commentStatus) {
		this.commentStatus = commentStatus;
	}

	public void setLogisticsStatus(int logisticsStatus) {
		this.logisticsStatus = logisticsStatus;
	}

	public int getIsRefund() {
		return isRefund;
	}

	public void setIsRefund(int isRefund) {
		this.isRefund = isRefund;
	}

	public String getLogisticsNum() {
		return logisticsNum;
	}

	public void setLogisticsNum(String logisticsNum) {
		this.logisticsNum = logisticsNum;
	}

	public String getLogisticsType() {
		return logisticsType;
	}

	public void setLogisticsType(String logisticsType) {
		this.logisticsType = logisticsType;
	}

	public double getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public double getTotallMoney() {
		return totallMoney;
	}

	public void setTotallMoney(double totallMoney) {
		this.totallMoney = totallMoney;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setReceiveAdd(String receiveAdd) {
		this.receiveAdd = receiveAdd;
	}

	public void setReceiveUserName(String receiveUserName) {
		this.receiveUserName = receiveUserName;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public boolean isCanPay() {
		return canPay;
	}

	public void setCanPay(boolean canPay) {
		this.canPay = canPay;
	}

	public List<GoodsListEntityBean.GoodsListEntity> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<GoodsListEntityBean.GoodsListEntity> goodsList) {
		this.goodsList = goodsList;
	}
}
