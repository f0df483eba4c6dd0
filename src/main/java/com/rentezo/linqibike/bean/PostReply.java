/*
 * Carries one post reply as plain fields; the four id fields are write-only here, while text,
 * time, image and nickname have getters for display.
 */
package com.rentezo.linqibike.bean;

/**
 * 帖子的一条回复
 */
public class PostReply {

	private int id;
	private int beReplyID;
	private int replyID;
	private int postId;
	private String context;
	private String time;
	private String image;
	private String replyNickName;

	public void setId(int id) {
		this.id = id;
	}

	public void setBeReplyID(int beReplyID) {
		this.beReplyID = beReplyID;
	}

	public void setReplyID(int replyID) {
		this.replyID = replyID;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getReplyNickName() {
		return replyNickName;
	}

	public void setReplyNickName(String replyNickName) {
		this.replyNickName = replyNickName;
	}
}
