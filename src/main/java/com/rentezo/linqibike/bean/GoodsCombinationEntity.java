/*
 * One purchasable combination of option values, with its own id and official price; a selection is
 * matched against optionValuesId.
 */
package com.rentezo.linqibike.bean;

/**
 * 商品规格组合：id、价格、规格值 id 串（"vid1-vid2-…"）
 */
public class GoodsCombinationEntity {

	private int id;
	/**
	 * Kept as double, so arithmetic on it is floating point.
	 */
	private double officialPrice;
	private String optionValuesId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public double getOfficialPrice() {
		return officialPrice;
	}

	public void setOfficialPrice(double officialPrice) {
		this.officialPrice = officialPrice;
	}

	public String getOptionValuesId() {
		return optionValuesId;
	}

	public void setOptionValuesId(String optionValuesId) {
		this.optionValuesId = optionValuesId;
	}
}
