package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.AddressBeanChoose;

import java.util.List;

/**
 * 选择地区：区县列表，每行显示名称。
 */
public class Adapter_ListView_Choose_Address_Country extends BaseAdapter {
	private Context context;
	private List<AddressBeanChoose.CityEntity.CountryEntity> list;

	public Adapter_ListView_Choose_Address_Country(Context context, List<AddressBeanChoose.CityEntity.CountryEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_mine_myinfo_choose_address, null);
			holderView.name = (TextView) convertView.findViewById(R.id.item_choose_address_name);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.name.setText(list.get(position).getCountry());
		return convertView;
	}

	private static class HolderView {
		private TextView name;
	}
}
