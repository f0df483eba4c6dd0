package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.ProductBean;

import java.util.List;

/**
 * 品牌弹出窗的品牌列表：选中的品牌高亮。
 */
public class Adapter_ListView_AllBrands_Second extends BaseAdapter {
	private Context context;
	private List<ProductBean.BrandsEntity> list;
	private int selectedPosition = 0;// 选中的位置

	public Adapter_ListView_AllBrands_Second(Context context, List<ProductBean.BrandsEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.right_listview_item, null);
			holderView.name = (TextView) convertView.findViewById(R.id.right_item_name);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.name.setText(list.get(position).getName());
		if (position == selectedPosition) {
			convertView.setBackgroundResource(R.color.popup_right_bg_selected);
			holderView.name.setTextColor(context.getResources().getColor(R.color.pink_01));
		} else {
			convertView.setBackgroundResource(R.color.popup_right_bg);
			holderView.name.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	private static class HolderView {
		private TextView name;
	}
}
