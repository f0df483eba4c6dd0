/*
 * Shows a product's option groups, one row per group with the group name and a grid of its values.
 * On every bind the grid gets a new Adapter_ListView_GoodsDetail_Guige_Gridview. That adapter
 * receives the row position, the whole option list, the combination list and the handler, so each
 * grid can see the other groups and report through the shared handler. All rows pass the same list
 * and handler instances to their grids.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.OptionValueListEntity;
import com.rentezo.linqibike.view.MyGridView;

import java.util.List;

/**
 * 商品规格列表：每组规格一行，组名加上该组规格值的网格（Adapter_ListView_GoodsDetail_Guige_Gridview）。
 */
public class Adapter_ListView_GoodsDetail_Guige extends BaseAdapter {
	private Context context;
	private List<OptionValueListEntity> optionList;
	/**
	 * This class never reads the list; it only passes it on to each grid adapter.
	 */
	private List<String> combinationList;
	/**
	 * Only passed on to the grid adapters, which are the ones that send messages.
	 */
	private Handler handler;

	public Adapter_ListView_GoodsDetail_Guige(Context context, List<OptionValueListEntity> optionList,
			List<String> combinationList, Handler handler) {
		this.context = context;
		this.optionList = optionList;
		this.combinationList = combinationList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null option list shows no rows.
		return optionList == null ? 0 : optionList.size();
	}

	@Override
	public Object getItem(int position) {
		return optionList.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_goods_guige_list, null);
			holderView.name = (TextView) convertView.findViewById(R.id.goods_guige_name);
			holderView.gridView = (MyGridView) convertView.findViewById(R.id.goods_guige_gridview);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Both the name and the grid are reset on every bind, because a recycled row still holds
		// the previous group's views.
		holderView.name.setText(optionList.get(position).getName());
		// 每次绑定都新建网格适配器，选中状态变化后整组重新显示
		holderView.gridView.setAdapter(new Adapter_ListView_GoodsDetail_Guige_Gridview(context,
				optionList.get(position).getList(), position, optionList, combinationList, handler));
		return convertView;
	}

	private static class HolderView {
		private TextView name;
		private MyGridView gridView;
	}
}
