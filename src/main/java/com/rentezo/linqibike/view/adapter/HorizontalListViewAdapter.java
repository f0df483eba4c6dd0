/*
 * Supplies one item view per class entry, showing its name. The entry at selectIndex is drawn in
 * the pink colour with its underline visible, and every other entry is drawn in black with the
 * underline hidden. Views are reused through a holder stored in the view's tag.
 */
package com.rentezo.linqibike.view.adapter;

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
 * 横向列表（一级分类、订单状态）的适配器：选中项文字变色并显示下划线。
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context context;
	private List<ProductBean.AllClassesEntity> list;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectIndex is called.
	 */
	private int selectIndex = -1;

	public HorizontalListViewAdapter(Context context, List<ProductBean.AllClassesEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.horizontal_list_item, null);
			holderView.name = (TextView) convertView.findViewById(R.id.text_list_item);
			holderView.line = convertView.findViewById(R.id.text_list_item_xiahuaxian);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.name.setText(list.get(position).getName());
		if (position == selectIndex) {
			holderView.name.setTextColor(context.getResources().getColor(R.color.pink_01));
			holderView.line.setVisibility(View.VISIBLE);
		} else {
			holderView.name.setTextColor(Color.BLACK);
			// INVISIBLE rather than GONE keeps the underline's space, so selected and unselected
			// items have the same height.
			holderView.line.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public void setSelectIndex(int index) {
		// Only stores the index; rows are redrawn when the owner of the list calls
		// notifyDataSetChanged, which makes HorizontalListView rebuild its children.
		this.selectIndex = index;
	}

	private static class HolderView {
		private TextView name;
		private View line;
	}
}
