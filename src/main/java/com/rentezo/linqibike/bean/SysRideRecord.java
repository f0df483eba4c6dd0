/*
 * Holds one ride record as plain fields with getters and setters; implementing Serializable lets a
 * whole record pass through Java serialization, such as an Intent extra or a Bundle. userId and
 * entityName have setters only.
 */
package com.rentezo.linqibike.bean;

import java.io.Serializable;

/**
 * 一次骑行记录
 */
public class SysRideRecord implements Serializable {

	private int id;
	private int userId;
	private String entityName;
	private String title;
	private String createTime;
	/**
	 * The measurements default to 0.0 until set; nothing here fixes their units or derives one
	 * from another.
	 */
	private double mileage;
	private double realTimeSpeed;
	private double aveSpeed;
	private double calorie;
	/**
	 * Whole-number duration kept apart from the two stamp strings; nothing here computes it from
	 * startStamp and stopStamp.
	 */
	private int time;
	private String startStamp;
	private String stopStamp;
	/**
	 * Image reference kept as text.
	 */
	private String rideImage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public double getRealTimeSpeed() {
		return realTimeSpeed;
	}

	public void setRealTimeSpeed(double realTimeSpeed) {
		this.realTimeSpeed = realTimeSpeed;
	}

	public double getAveSpeed() {
		return aveSpeed;
	}

	public void setAveSpeed(double aveSpeed) {
		this.aveSpeed = aveSpeed;
	}

	public double getCalorie() {
		return calorie;
	}

	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getStartStamp() {
		return startStamp;
	}

	public void setStartStamp(String startStamp) {
		this.startStamp = startStamp;
	}

	public String getStopStamp() {
		return stopStamp;
	}

	public void setStopStamp(String stopStamp) {
		this.stopStamp = stopStamp;
	}

	public String getRideImage() {
		return rideImage;
	}

	public void setRideImage(String rideImage) {
		this.rideImage = rideImage;
	}
}
