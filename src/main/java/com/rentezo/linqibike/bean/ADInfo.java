/*
 * A home-page advertisement with an id, a link url1, a description, an image url image1 and a
 * name, filled through setters; url1, image1 and name are the ones with getters.
 */
package com.rentezo.linqibike.bean;

/**
 * 首页广告
 */
public class ADInfo {

	private int id;
	private String url1;
	private String adDesc;
	private String image1;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public void setAdDesc(String adDesc) {
		this.adDesc = adDesc;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
