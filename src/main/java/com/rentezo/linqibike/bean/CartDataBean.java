/*
 * A cart record with no setters, so its values are fixed at construction. equals and hashCode use
 * only id, uId and specId, so count and type never affect matching. This lets a list or set find
 * the existing record for the same user, goods and spec.
 */
package com.rentezo.linqibike.bean;

/**
 * 购物车记录：商品 id、数量、用户 id、规格组合 id、类型（0 普通，1 促销，2 热卖）
 */
public class CartDataBean {

	private int id;
	private int count;
	private int uId;
	private int specId;
	private int type;

	public CartDataBean(int id, int count, int uId, int specId, int type) {
		this.id = id;
		this.count = count;
		this.uId = uId;
		this.specId = specId;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public int getCount() {
		return count;
	}

	public int getuId() {
		return uId;
	}

	public int getSpecId() {
		return specId;
	}

	public int getType() {
		return type;
	}

	/**
	 * 同一用户、同一商品、同一规格即为同一条购物车记录
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CartDataBean)) {
			return false;
		}
		CartDataBean other = (CartDataBean) o;
		// Example: (5,1,7,3,0) and (5,4,7,3,1) are equal, because they differ only in count and
		// type.
		return id == other.id && uId == other.uId && specId == other.specId;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals. Example: id 5, uId 7, specId 3 gives (5*31+7)*31+3
		// = 5025. Overflow wraps silently, and equal records still get equal hashes.
		return (id * 31 + uId) * 31 + specId;
	}
}
