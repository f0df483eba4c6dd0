/*
 * Lists first-level classes by name, passing the left-list row layout, two colour resources and 0
 * as the starting index to NameListAdapter.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.ProductBean;

import java.util.List;

/**
 * 分类弹出窗的一级分类列表：选中的一级分类高亮（默认第一个）。
 */
public class Adapter_ListView_AllClasses_First extends NameListAdapter<ProductBean.AllClassesEntity> {

	public Adapter_ListView_AllClasses_First(Context context, List<ProductBean.AllClassesEntity> list) {
		super(context, list, R.layout.left_listview_item, R.id.left_item_name, R.color.popup_left_bg, R.color.popup_right_bg, 0);
	}

	@Override
	protected String getName(ProductBean.AllClassesEntity item) {
		return item.getName();
	}
}
