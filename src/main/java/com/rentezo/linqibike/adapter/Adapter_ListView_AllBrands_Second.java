/*
 * Shows brand names; the row layout, text id, two colour resources and 0 as the last argument are
 * passed to NameListAdapter.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.ProductBean;

import java.util.List;

/**
 * 品牌弹出窗的品牌列表：选中的品牌高亮。
 */
public class Adapter_ListView_AllBrands_Second extends NameListAdapter<ProductBean.BrandsEntity> {

	public Adapter_ListView_AllBrands_Second(Context context, List<ProductBean.BrandsEntity> list) {
		super(context, list, R.layout.right_listview_item, R.id.right_item_name, R.color.popup_right_bg, R.color.popup_right_bg_selected, 0);
	}

	@Override
	protected String getName(ProductBean.BrandsEntity item) {
		return item.getName();
	}
}
