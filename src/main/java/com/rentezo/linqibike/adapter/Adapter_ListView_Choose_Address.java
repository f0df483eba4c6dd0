/*
 * Lists provinces in the shared address row layout, passing 0 for both colours and the last
 * argument; the row text comes from getProvince.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.AddressBeanChoose;

import java.util.List;

/**
 * 选择地区：省份列表，每行显示名称。
 */
public class Adapter_ListView_Choose_Address extends NameListAdapter<AddressBeanChoose> {

	public Adapter_ListView_Choose_Address(Context context, List<AddressBeanChoose> list) {
		super(context, list, R.layout.item_activity_mine_myinfo_choose_address, R.id.item_choose_address_name, 0, 0, 0);
	}

	@Override
	protected String getName(AddressBeanChoose item) {
		return item.getProvince();
	}
}
