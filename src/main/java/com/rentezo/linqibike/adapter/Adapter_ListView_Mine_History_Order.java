/*
 * Shows order history grouped by month: each row displays a month name and its formatted total
 * money, and embeds a ListView filled by a day-order adapter built from that month's list. On each
 * bind a new nested adapter is attached, then the nested list's height is set through
 * SetListViewHeight. Beside this, a static map of position flags is set to false for every index
 * by the constructor and by setStates; getView does not read the map.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.HistoryOrderMonthInfo;
import com.rentezo.linqibike.utils.SetListViewHeight;
import com.rentezo.linqibike.utils.StrUtil;

import java.util.HashMap;
import java.util.List;

public class Adapter_ListView_Mine_History_Order extends BaseAdapter {

	private Context context;
	private List<HistoryOrderMonthInfo> list;
	private HolderView holderView = null;
	/**
	 * Static, so every instance writes into the same map; keys run from 0 to size - 1, and keys
	 * from a longer earlier list are not removed.
	 */
	private static HashMap<Integer,Boolean> states = new HashMap<Integer,Boolean>(); 
	private Adapter_ListView_Mine_History_Day_Order adapter_ListView_Mine_History_Day_Order;
	private ListView listView;
	
	public Adapter_ListView_Mine_History_Order(Context context,
			List<HistoryOrderMonthInfo> list,ListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
		// A null list leaves the map as it was.
		if(list!=null)
		for(int i=0;i<list.size();i++){
			states.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return list == null || list.size() == 0 ? 0 : list.size();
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate( 
					R.layout.item_activity_mine_history_order_item_month, null);
			holderView.month =(TextView) convertView.findViewById(R.id.mine_history_order_month_name);
			holderView.money =(TextView) convertView.findViewById(R.id.mine_history_order_month_money);
			holderView.lView = (ListView)convertView.findViewById(R.id.mine_history_order_month_day_listview);
			holderView.linearLayout_01 = (LinearLayout)convertView.findViewById(R.id.mine_history_order_month_day_linearlayout_01);
			holderView.linearLayout_02 = (LinearLayout)convertView.findViewById(R.id.mine_history_order_month_day_linearlayout_02);
			convertView.setTag(holderView);
		} else
			holderView = (HolderView) convertView.getTag();
		holderView.month.setText(list.get(position).getName());
		// The month's money is passed through StrUtil.decimalFormat00 and prefixed with "￥".
		holderView.money.setText("￥"+StrUtil.decimalFormat00(list.get(position).getMoney()));
		
		// A new day adapter is built on every bind, so a recycled row never keeps the previous
		// month's days; the field holds only the most recent one.
		adapter_ListView_Mine_History_Day_Order = new Adapter_ListView_Mine_History_Day_Order(context, list.get(position).getList(), holderView.lView);
		holderView.lView.setAdapter(adapter_ListView_Mine_History_Day_Order);
		// Called after setAdapter so it works on this month's adapter rather than the one a
		// recycled row carried before.
		SetListViewHeight.setListViewHeightBasedOnChildren(holderView.lView);
		adapter_ListView_Mine_History_Day_Order.notifyDataSetChanged();
		
		return convertView;
	}

	public class HolderView {
		private LinearLayout linearLayout_01;
		private LinearLayout linearLayout_02;
		
		private TextView month;
		private TextView money;
		private ListView lView;
	}

	public List<HistoryOrderMonthInfo> getList() {
		return list;
	}
	
	/**
	 * Resets a false flag for each current position, sharing the static map with every other
	 * instance.
	 */
	public void setStates(){
		if(list!=null)
			for(int i=0;i<list.size();i++){
				states.put(i, false);
			}
	}

}
