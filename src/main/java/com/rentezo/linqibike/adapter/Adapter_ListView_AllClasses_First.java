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
 * 分类弹出窗的一级分类列表：选中的一级分类高亮（默认第一个）。
 */
public class Adapter_ListView_AllClasses_First extends BaseAdapter {
	private Context context;
	private List<ProductBean.AllClassesEntity> list;
	private int selectedPosition = 0;// 选中的位置

	public Adapter_ListView_AllClasses_First(Context context, List<ProductBean.AllClassesEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.left_listview_item, null);
			holderView.name = (TextView) convertView.findViewById(R.id.left_item_name);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.name.setText(list.get(position).getName());
		if (position == selectedPosition) {
			convertView.setBackgroundResource(R.color.popup_right_bg);
			holderView.name.setTextColor(context.getResources().getColor(R.color.pink_01));
		} else {
			convertView.setBackgroundResource(R.color.popup_left_bg);
			holderView.name.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	private static class HolderView {
		private TextView name;
	}
}
