/*
 * Outer holder for comment types. CommentList is one comment, with its text in the field context,
 * a post time and a nested User. The comment adapter reads the text, postDate, and the User's icon
 * and nickName.
 */
package com.rentezo.linqibike.bean;

/**
 * 商品评价
 */
public class GoodsDetailsCommentsBean {

	/**
	 * 一条商品评价
	 */
	public static class CommentList {

		private int id;
		private String context;
		/**
		 * A long that the adapter passes to DateUtil.getDateToString.
		 */
		private long postDate;
		/**
		 * May be null; the adapter checks for it before reading the icon or the nickname.
		 */
		private User user;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getContext() {
			return context;
		}

		public void setContext(String context) {
			this.context = context;
		}

		public long getPostDate() {
			return postDate;
		}

		public void setPostDate(long postDate) {
			this.postDate = postDate;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		/**
		 * 评论人
		 */
		public static class User {

			private int id;
			private String icon;
			private String nickName;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getIcon() {
				return icon;
			}

			public void setIcon(String icon) {
				this.icon = icon;
			}

			public String getNickName() {
				return nickName;
			}

			public void setNickName(String nickName) {
				this.nickName = nickName;
			}
		}
	}
}
