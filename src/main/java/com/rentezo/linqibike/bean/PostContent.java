/*
 * Describes one ordered segment of a post body; the type field decides whether content holds text
 * or an image address.
 */
package com.rentezo.linqibike.bean;

import java.io.File;

/**
 * 帖子正文的一段：文字（type 0）或图片（其它 type，content 为图片地址）；发帖时 file 为本地图片
 */
public class PostContent {

	private int id;
	private String content;
	/**
	 * Position of the segment within the post; nothing here sorts or checks it.
	 */
	private int order;
	private int type;
	/**
	 * Local image file for posting; null unless a caller sets it.
	 */
	private File file;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
