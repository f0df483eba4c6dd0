/*
 * A named option group; the spec adapter shows the name on each row and hands the list of values
 * to that row's grid adapter.
 */
package com.rentezo.linqibike.bean;

import java.util.List;

/**
 * 一组规格（如颜色）及其可选值
 */
public class OptionValueListEntity {

	private String name;
	private List<OptionValuesEntity> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<OptionValuesEntity> getList() {
		return list;
	}

	public void setList(List<OptionValuesEntity> list) {
		this.list = list;
	}
}
