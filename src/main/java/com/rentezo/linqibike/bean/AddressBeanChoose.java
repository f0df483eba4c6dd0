/*
 * A three-level region tree: each instance is a province with its list of CityEntity, and each
 * city holds its list of CountryEntity. Pickers walk from a province to its city list and then to
 * that city's list to fill each level. The ids can only be set; the names and lists have getters.
 */
package com.rentezo.linqibike.bean;

import java.util.List;

/**
 * 省/市/区三级选择的数据
 */
public class AddressBeanChoose {

	private int id;
	private String province;
	/**
	 * Null until set; a province built without cities returns null rather than an empty list.
	 */
	private List<CityEntity> cityEntityList;

	public void setId(int id) {
		this.id = id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public List<CityEntity> getCityEntityList() {
		return cityEntityList;
	}

	public void setCityEntityList(List<CityEntity> cityEntityList) {
		this.cityEntityList = cityEntityList;
	}

	/**
	 * 城市
	 */
	public static class CityEntity {

		private int id;
		private String city;
		/**
		 * The city's third-level entries, also null until set.
		 */
		private List<CountryEntity> countryList;

		public void setId(int id) {
			this.id = id;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public List<CountryEntity> getCountryList() {
			return countryList;
		}

		public void setCountryList(List<CountryEntity> countryList) {
			this.countryList = countryList;
		}

		/**
		 * 区/县
		 */
		public static class CountryEntity {

			private int id;
			/**
			 * The display name of one third-level entry.
			 */
			private String country;

			public void setId(int id) {
				this.id = id;
			}

			public String getCountry() {
				return country;
			}

			public void setCountry(String country) {
				this.country = country;
			}
		}
	}
}
