/*
 * Groups the product filter types: a two-level class tree, brands, and price ranges whose getName
 * builds the label shown for each range. The outer bean holds only the price list, and only
 * through its setter.
 */
package com.rentezo.linqibike.bean;

import java.util.List;

/**
 * 商品筛选条件：分类、品牌、价格区间
 */
public class ProductBean {

	private List<AllPricesEntity> allPrices;

	public void setAllPrices(List<AllPricesEntity> allPrices) {
		this.allPrices = allPrices;
	}

	/**
	 * 一级分类
	 */
	public static class AllClassesEntity {

		private int id;
		private String name;
		private String firstLetter;
		/**
		 * Second-level entries under this class; null until setChildren is called.
		 */
		private List<ChildrenEntity> children;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFirstLetter() {
			return firstLetter;
		}

		public void setFirstLetter(String firstLetter) {
			this.firstLetter = firstLetter;
		}

		public List<ChildrenEntity> getChildren() {
			return children;
		}

		public void setChildren(List<ChildrenEntity> children) {
			this.children = children;
		}

		/**
		 * 二级分类
		 */
		public static class ChildrenEntity {

			private int id;
			private String name;
			private String icon;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getIcon() {
				return icon;
			}

			public void setIcon(String icon) {
				this.icon = icon;
			}
		}
	}

	/**
	 * 品牌
	 */
	public static class BrandsEntity {

		private int id;
		private String name;
		private String firstSpelling;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Stored through its setter only; no getter reads it back.
		 */
		public void setFirstSpelling(String firstSpelling) {
			this.firstSpelling = firstSpelling;
		}
	}

	/**
	 * 价格区间，-1 表示不限
	 */
	public static class AllPricesEntity {

		private int index;
		private int lowPrice;
		private int highPrice;

		/**
		 * index marks the option's position in the list, and index 0 is treated as the no-limit
		 * option whatever its prices are.
		 */
		public AllPricesEntity(int index, int lowPrice, int highPrice) {
			this.index = index;
			this.lowPrice = lowPrice;
			this.highPrice = highPrice;
		}

		public int getLowPrice() {
			return lowPrice;
		}

		public int getHighPrice() {
			return highPrice;
		}

		/**
		 * 价格区间的显示名：第0项为"价格"（不限），-1 表示不限上限
		 */
		public String getName() {
			// Checked before the prices, so entry 0 is always labelled "价格".
			if (index == 0) {
				return "价格";
			}
			// Open-ended range: (5, 3000, -1) yields "3000以上".
			if (highPrice == -1) {
				return lowPrice + "以上";
			}
			// Closed range: (1, 0, 500) yields "0-500".
			return lowPrice + "-" + highPrice;
		}
	}
}
