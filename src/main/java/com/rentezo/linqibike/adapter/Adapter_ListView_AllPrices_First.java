/*
 * Lists price ranges by name, with the same left-list layout, colours and starting index 0 as the
 * first-level class list.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.ProductBean;

import java.util.List;

/**
 * 价格弹出窗的价格区间列表：选中的区间高亮。
 */
public class Adapter_ListView_AllPrices_First extends NameListAdapter<ProductBean.AllPricesEntity> {

	public Adapter_ListView_AllPrices_First(Context context, List<ProductBean.AllPricesEntity> list) {
		super(context, list, R.layout.left_listview_item, R.id.left_item_name, R.color.popup_left_bg, R.color.popup_right_bg, 0);
	}

	@Override
	protected String getName(ProductBean.AllPricesEntity item) {
		return item.getName();
	}
}
