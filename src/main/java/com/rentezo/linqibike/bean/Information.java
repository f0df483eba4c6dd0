/*
 * A community post or news article, with counts, codes, an author and images, filled through
 * setters. It implements Serializable, so a whole item can be passed as an Intent extra.
 * InformationAdapter reads only the title and the cover image.
 */
package com.rentezo.linqibike.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 社区帖子/资讯
 */
public class Information implements Serializable {

	private int id;
	private String postTitle;
	private String summary;
	private String coverImage;
	private int readingNum;
	/**
	 * An Integer, unlike the other counts, so it can be null; unboxing a null value to int throws
	 * NullPointerException.
	 */
	private Integer replyNum;
	private int praiseNum;
	/**
	 * Status and type are short codes stored as received, with no constants defined here.
	 */
	private short status;
	private short type;
	/**
	 * The date is kept as a string, without parsing.
	 */
	private String createDate;
	/**
	 * Serialization also writes author and imageList, so both must hold serializable objects when
	 * non-null.
	 */
	private User author;
	/**
	 * The post's image URLs, null until set.
	 */
	private List<String> imageList;
	private String extend1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPostTitle() {
		return postTitle;
	}

	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public int getReadingNum() {
		return readingNum;
	}

	public void setReadingNum(int readingNum) {
		this.readingNum = readingNum;
	}

	public Integer getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(Integer replyNum) {
		this.replyNum = replyNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public User getAuthor() {
		return author;
	}

	public void setAuthor(User author) {
		this.author = author;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public String getExtend1() {
		return extend1;
	}

	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}
}
