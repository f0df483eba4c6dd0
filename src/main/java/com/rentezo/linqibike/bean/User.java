/*
 * Describes a user as the server sends it; Gson fills the private fields by reflection, which is
 * why many fields have getters but no setters. Serializable lets a user pass whole through Java
 * serialization.
 */
package com.rentezo.linqibike.bean;

import java.io.Serializable;

/**
 * 用户信息（登录/注册/修改资料接口返回的 data 由 Gson 解析；社区帖子的作者）
 */
public class User implements Serializable {

	/**
	 * Defaults to 0 on new User(); AccessToken.readUserInfo returns such an empty user when
	 * nothing is stored.
	 */
	private int id;
	private String loginName;
	private String nickName;
	private int sex;
	private int age;
	private String birthday;
	private String address;
	private String province;
	private String city;
	private String userHigh;
	private String userWeight;
	private String icon;
	private String phone;
	private int loginType;
	private int dataStatus;
	private int consumptionSum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAddress() {
		return address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getUserHigh() {
		return userHigh;
	}

	public String getUserWeight() {
		return userWeight;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * loginType, dataStatus and consumptionSum are write-only here; no getter exposes them.
	 */
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setDataStatus(int dataStatus) {
		this.dataStatus = dataStatus;
	}

	public void setConsumptionSum(int consumptionSum) {
		this.consumptionSum = consumptionSum;
	}
}
