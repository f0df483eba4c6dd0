/*
 * Shows an order's logistics entries as rows of a timeline, reusing rows through a HolderView
 * stored in each row's tag. Position 0 gets the first-entry markers and the goods_class_first
 * colour. Every other position gets the not-first markers and all_black text. addList swaps in a
 * new entry list; it does not notify the list view.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.OrderLogisticsInfo;

import java.util.List;

public class Adapter_ListView_Order_Logistics extends BaseAdapter {

	private Context context;
	private List<OrderLogisticsInfo> list;
	/**
	 * Reassigned at the start of every getView call, so it only ever holds the holder of the row
	 * currently being bound.
	 */
	private HolderView holderView = null;

	public class HolderView {
		private View isEnd;
		private TextView info;
		private TextView time;
		private TextView isFirst;
		private TextView notFirst;
	}

	public Adapter_ListView_Order_Logistics(Context context,
			List<OrderLogisticsInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are never asked for a position
		// in that case.
		return list != null && list.size() != 0 ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_activity_order_logistics_search, null);
			holderView.info = (TextView) convertView
					.findViewById(R.id.item_order_logistics_address);
			holderView.time = (TextView) convertView
					.findViewById(R.id.item_order_logistics_time);
			holderView.isFirst = (TextView) convertView
					.findViewById(R.id.item_order_logistics_isFirst);
			holderView.notFirst = (TextView) convertView
					.findViewById(R.id.item_order_logistics_notFirst);
			holderView.isEnd = convertView
					.findViewById(R.id.item_order_logistics_isEnd);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		holderView.info.setText(list.get(position).getInfo());
		// getyTime and getmTime are joined with four spaces between them in the single time view.
		holderView.time.setText(list.get(position).getyTime() + "    "
				+ list.get(position).getmTime());
		
		// Both branches set every marker visibility and both text colours. A recycled row may come
		// from either kind of position, so it must not keep the other kind's styling.
		if (position == 0) {
			holderView.isFirst.setVisibility(View.VISIBLE);
			holderView.notFirst.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the view's space in the layout while hiding it on
			// the first entry.
			holderView.isEnd.setVisibility(View.INVISIBLE);
			holderView.info.setTextColor(context.getResources().getColor(
							R.color.goods_class_first));
			holderView.time.setTextColor(context.getResources().getColor(
							R.color.goods_class_first));
		} else {
			holderView.isFirst.setVisibility(View.GONE);
			holderView.notFirst.setVisibility(View.VISIBLE);
			holderView.isEnd.setVisibility(View.VISIBLE);
			holderView.info.setTextColor(context.getResources().getColor(
							R.color.all_black));
			holderView.time.setTextColor(context.getResources().getColor(
							R.color.all_black));
		}
		return convertView;
	}

	/** 替换数据列表 */
	public void addList(List<OrderLogisticsInfo> orderInfos) {
		// Only the reference is replaced; notifyDataSetChanged must be called afterwards for the
		// rows to show the new entries.
		list = orderInfos;
	}
}
