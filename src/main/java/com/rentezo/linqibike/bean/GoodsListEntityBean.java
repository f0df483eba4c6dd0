/*
 * Outer holder for the goods types. GoodsListEntity carries one item wherever goods appear:
 * listing fields such as name, image1, price bounds and sold and comment counts, detail fields
 * such as detailInfo, collection and the image slots, and per-line fields such as type, count,
 * chosen option values and commentStatus. GoodsActivityEntity holds the promotion data attached to
 * an item taking part in an activity. Every field is a plain value filled through its setter, with
 * no checks between fields.
 */
package com.rentezo.linqibike.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品实体的外层类
 */
public class GoodsListEntityBean {

	/**
	 * 商品（列表、详情、购物车、订单中的商品行）
	 */
	public static class GoodsListEntity {

		private int id;
		private String name;
		/**
		 * Five image URL slots, each set on its own.
		 */
		private String image1;
		private String image2;
		private String image3;
		private String image4;
		private String image5;
		private String goodDesc;
		private int soldCount;
		private int totalCommentNum;
		/**
		 * The price bounds are stored as received; nothing here checks that minPrice is at most
		 * maxPrice.
		 */
		private double maxPrice;
		private double minPrice;
		private boolean activityGoods;
		private boolean collection;
		private String detailInfo;
		private int type;
		/**
		 * A per-line quantity, separate from soldCount.
		 */
		private int count;
		/**
		 * Starts as an empty ArrayList, so getOpTionValues returns null only after
		 * setOpTionValues(null).
		 */
		private List<String> opTionValues = new ArrayList<String>();
		/**
		 * Null until set; callers must check it before reading activity data.
		 */
		private GoodsActivityEntity goodsActivityEntity;
		/**
		 * An int code kept as received.
		 */
		private int commentStatus;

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

		public String getImage1() {
			return image1;
		}

		public void setImage1(String image1) {
			this.image1 = image1;
		}

		public void setImage2(String image2) {
			this.image2 = image2;
		}

		public void setImage3(String image3) {
			this.image3 = image3;
		}

		public void setImage4(String image4) {
			this.image4 = image4;
		}

		public void setImage5(String image5) {
			this.image5 = image5;
		}

		public String getGoodDesc() {
			return goodDesc;
		}

		public void setGoodDesc(String goodDesc) {
			this.goodDesc = goodDesc;
		}

		public int getSoldCount() {
			return soldCount;
		}

		public void setSoldCount(int soldCount) {
			this.soldCount = soldCount;
		}

		public int getTotalCommentNum() {
			return totalCommentNum;
		}

		public void setTotalCommentNum(int totalCommentNum) {
			this.totalCommentNum = totalCommentNum;
		}

		public double getMaxPrice() {
			return maxPrice;
		}

		public void setMaxPrice(double maxPrice) {
			this.maxPrice = maxPrice;
		}

		public double getMinPrice() {
			return minPrice;
		}

		public void setMinPrice(double minPrice) {
			this.minPrice = minPrice;
		}

		public void setActivityGoods(boolean activityGoods) {
			this.activityGoods = activityGoods;
		}

		public boolean getCollection() {
			return collection;
		}

		public void setCollection(boolean collection) {
			this.collection = collection;
		}

		public String getDetailInfo() {
			return detailInfo;
		}

		public void setDetailInfo(String detailInfo) {
			this.detailInfo = detailInfo;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public List<String> getOpTionValues() {
			return opTionValues;
		}

		public void setOpTionValues(List<String> opTionValues) {
			this.opTionValues = opTionValues;
		}

		public GoodsActivityEntity getGoodsActivityEntity() {
			return goodsActivityEntity;
		}

		public void setGoodsActivityEntity(GoodsActivityEntity goodsActivityEntity) {
			this.goodsActivityEntity = goodsActivityEntity;
		}

		public int getCommentStatus() {
			return commentStatus;
		}

		public void setCommentStatus(int commentStatus) {
			this.commentStatus = commentStatus;
		}

		/**
		 * 商品活动（促销/热卖）：结束时间为毫秒数的字符串，折扣为百分数（85 即 8.5 折）
		 */
		public static class GoodsActivityEntity {

			private String beginDate;
			/**
			 * A string of milliseconds that has to be parsed, e.g. with Long.parseLong, before use
			 * as a time; text that is not all digits makes that parse throw NumberFormatException.
			 */
			private String endDate;
			/**
			 * A double, so fractional percentages are kept.
			 */
			private double percentage;
			private int purchasCount;
			private int soldCount;
			/**
			 * The activity's own official price, held apart from the item's minPrice and maxPrice.
			 */
			private double officialPrice;
			private int sizeId;

			public void setBeginDate(String beginDate) {
				this.beginDate = beginDate;
			}

			public String getEndDate() {
				return endDate;
			}

			public void setEndDate(String endDate) {
				this.endDate = endDate;
			}

			public double getPercentage() {
				return percentage;
			}

			public void setPercentage(double percentage) {
				this.percentage = percentage;
			}

			public void setPurchasCount(int purchasCount) {
				this.purchasCount = purchasCount;
			}

			public void setSoldCount(int soldCount) {
				this.soldCount = soldCount;
			}

			public double getOfficialPrice() {
				return officialPrice;
			}

			public void setOfficialPrice(double officialPrice) {
				this.officialPrice = officialPrice;
			}

			public int getSizeId() {
				return sizeId;
			}

			public void setSizeId(int sizeId) {
				this.sizeId = sizeId;
			}
		}
	}
}
