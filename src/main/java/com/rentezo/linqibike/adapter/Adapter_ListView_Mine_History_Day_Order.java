/*
 * Shows the entries of one month of the bill, one row each with description, time and amount. Rows
 * are inflated once and keep their TextViews in a HolderView stored in the tag. Each bind refills
 * all three fields from the entry at that position. The amount is formatted by
 * StrUtil.decimalFormat00 and shown after a yuan sign.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.HistoryOrderDayInfo;
import com.rentezo.linqibike.utils.StrUtil;

import java.util.List;

/**
 * 历史账单中一个月里的每一笔：说明、时间、金额。
 */
public class Adapter_ListView_Mine_History_Day_Order extends BaseAdapter {
	private Context context;
	private List<HistoryOrderDayInfo> list;

	public Adapter_ListView_Mine_History_Day_Order(Context context, List<HistoryOrderDayInfo> list, ListView listView) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_mine_history_order_item, null);
			holderView.name = (TextView) convertView.findViewById(R.id.mine_history_order_name);
			holderView.time = (TextView) convertView.findViewById(R.id.mine_history_order_time);
			holderView.money = (TextView) convertView.findViewById(R.id.mine_history_order_money);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		HistoryOrderDayInfo info = list.get(position);
		holderView.name.setText(info.getOrderDesc());
		// The time string is shown exactly as received, with no date formatting here.
		holderView.time.setText(info.getTime());
		// The result of decimalFormat00 is used as returned, with the currency sign in front.
		holderView.money.setText("￥" + StrUtil.decimalFormat00(info.getMoney()));
		return convertView;
	}

	private static class HolderView {
		private TextView name;
		private TextView time;
		private TextView money;
	}
}
