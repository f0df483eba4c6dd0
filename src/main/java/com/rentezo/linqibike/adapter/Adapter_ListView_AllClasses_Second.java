/*
 * Lists second-level class names. Unlike the first-level list, it passes -1 as the last
 * constructor argument, so no row starts selected.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.ProductBean;

import java.util.List;

/**
 * 分类弹出窗的二级分类列表（列表按引用保存）：选中的二级分类高亮，-1为不选。
 */
public class Adapter_ListView_AllClasses_Second extends NameListAdapter<ProductBean.AllClassesEntity.ChildrenEntity> {

	public Adapter_ListView_AllClasses_Second(Context context, List<ProductBean.AllClassesEntity.ChildrenEntity> list) {
		super(context, list, R.layout.right_listview_item, R.id.right_item_name, R.color.popup_right_bg, R.color.popup_right_bg_selected, -1);
	}

	@Override
	protected String getName(ProductBean.AllClassesEntity.ChildrenEntity item) {
		return item.getName();
	}
}
