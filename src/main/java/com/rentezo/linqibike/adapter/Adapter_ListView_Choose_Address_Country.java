/*
 * Lists districts in the shared address row layout, passing 0 for both colours and the last
 * argument; the row text comes from getCountry on each entry.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.AddressBeanChoose;

import java.util.List;

/**
 * 选择地区：区县列表，每行显示名称。
 */
public class Adapter_ListView_Choose_Address_Country extends NameListAdapter<AddressBeanChoose.CityEntity.CountryEntity> {

	public Adapter_ListView_Choose_Address_Country(Context context, List<AddressBeanChoose.CityEntity.CountryEntity> list) {
		super(context, list, R.layout.item_activity_mine_myinfo_choose_address, R.id.item_choose_address_name, 0, 0, 0);
	}

	@Override
	protected String getName(AddressBeanChoose.CityEntity.CountryEntity item) {
		return item.getCountry();
	}
}
