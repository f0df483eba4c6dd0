/*
 * Base adapter for lists that show one name per row. Subclasses supply the row layout, the id of
 * its name TextView and getName for their item type; this class inflates and recycles the rows and
 * draws the highlight. The TextView itself is stored as the row's tag, so no holder class is
 * needed. Selection is a single position, and setSelectedPosition redraws the visible rows.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 一行一个名称的列表：弹出窗的分类、品牌、价格列表和选择地区的省市区列表共用。
 * selectedBg 不为 0 时，选中的一行用它作背景并显示粉色文字，其余行用 normalBg。
 */
public abstract class NameListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;
	private int layout, nameId, normalBg, selectedBg;
	private int selectedPosition;// 选中的位置

	/**
	 * The constructor is package-private, so subclasses must sit in this package.
	 */
	NameListAdapter(Context context, List<T> list, int layout, int nameId, int normalBg, int selectedBg, int selectedPosition) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.nameId = nameId;
		this.normalBg = normalBg;
		this.selectedBg = selectedBg;
		this.selectedPosition = selectedPosition;
	}

	/** 该行显示的名称 */
	protected abstract String getName(T item);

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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
			// The view with id nameId is cast to TextView below, so that id must name a TextView
			// in the layout.
			convertView.setTag(convertView.findViewById(nameId));
		}
		TextView name = (TextView) convertView.getTag();
		name.setText(getName(list.get(position)));
		// With selectedBg 0, background and text color are never set, so rows keep their layout
		// defaults. A selectedPosition outside the rows, such as -1, highlights nothing.
		if (selectedBg != 0) {
			boolean selected = position == selectedPosition;
			convertView.setBackgroundResource(selected ? selectedBg : normalBg);
			name.setTextColor(selected ? context.getResources().getColor(com.rentezo.linqibike.R.color.pink_01) : Color.BLACK);
		}
		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Any int is accepted without a range check, and notifyDataSetChanged makes the visible rows
	 * rebind with the new highlight.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
}
