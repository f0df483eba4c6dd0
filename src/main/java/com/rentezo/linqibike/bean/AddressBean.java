/*
 * Holds a user's delivery addresses as a list of AddressListEntity. The list has no default and
 * stays null until setAddressList is called. Each entry implements Serializable, so one address
 * can travel as an Intent or Bundle extra.
 */
package com.rentezo.linqibike.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收货地址列表
 */
public class AddressBean {

	/**
	 * Null until set, so callers need a null check before iterating.
	 */
	private List<AddressListEntity> addressList;

	public List<AddressListEntity> getAddressList() {
		return addressList;
	}

	public void setAddressList(List<AddressListEntity> addressList) {
		this.addressList = addressList;
	}

	/**
	 * 一个收货地址
	 */
	public static class AddressListEntity implements Serializable {

		private int id;
		/**
		 * Province, city, area and the detailed part are kept as separate strings; this class
		 * never joins them.
		 */
		private String province;
		private String city;
		private String area;
		private String detailedAdd;
		private int userId;
		/**
		 * The default flag is an int, not a boolean; this class gives no meaning to its values.
		 */
		private int isDefault;
		private String name;
		/**
		 * The phone is a String, so leading zeros and symbols are kept.
		 */
		private String phone;
		/**
		 * The post code is a String, so leading zeros survive.
		 */
		private String postCode;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public String getDetailedAdd() {
			return detailedAdd;
		}

		public void setDetailedAdd(String detailedAdd) {
			this.detailedAdd = detailedAdd;
		}

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public int getIsDefault() {
			return isDefault;
		}

		public void setIsDefault(int isDefault) {
			this.isDefault = isDefault;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getPostCode() {
			return postCode;
		}

		public void setPostCode(String postCode) {
			this.postCode = postCode;
		}
	}
}
