/*
 * Fixed lookup arrays with no behaviour; any edit must keep the nesting parallel at every level,
 * for example 广东 at index 2 has two cities and so two district arrays.
 */
package com.rentezo.linqibike.view.address;

/**
 * 省、市、区县三级地区数据。CITIES[i]属于PROVINCES[i]，COUNTIES[i][j]属于CITIES[i][j]。
 */
public class AddressData {

	public static final String[] PROVINCES = { "北京", "上海", "广东", "浙江", "江苏", "四川" };

	public static final String[][] CITIES = {
			{ "北京" },
			{ "上海" },
			{ "广州", "深圳" },
			{ "杭州", "宁波" },
			{ "南京", "苏州" },
			{ "成都", "绵阳" } };

	public static final String[][][] COUNTIES = {
			{ { "东城", "西城", "朝阳", "海淀" } },
			{ { "黄浦", "徐汇", "浦东" } },
			{ { "天河", "越秀", "海珠" }, { "福田", "南山", "宝安" } },
			{ { "西湖", "上城", "滨江" }, { "海曙", "鄞州" } },
			{ { "玄武", "鼓楼" }, { "姑苏", "吴中" } },
			{ { "锦江", "武侯" }, { "涪城", "游仙" } } };
}
