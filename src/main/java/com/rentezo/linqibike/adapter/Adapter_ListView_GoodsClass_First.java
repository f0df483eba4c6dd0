/*
 * Binds each top-level class to a row holding its name, its letter, a "more" link and a grid of
 * its child classes. Every bind sets fresh click listeners and a new ChildrenAdapter, because a
 * recycled row would otherwise keep those of the class it showed before. Taps start
 * GoodsList_Activity with the class id and name, and a tap on a child also sends the child's id
 * and name.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.activity.GoodsList_Activity;
import com.rentezo.linqibike.bean.ProductBean;
import com.rentezo.linqibike.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 商品分类页：每个一级分类一行（名称、首字母、“更多”），下面是它的二级分类网格。
 * 点一级分类或“更多”打开该分类的商品列表，点二级分类打开该二级分类的商品列表。
 */
public class Adapter_ListView_GoodsClass_First extends BaseAdapter {
	private Context context;
	private List<ProductBean.AllClassesEntity> list;
	/**
	 * Index of the row whose name is coloured pink. A value outside the list, such as -1, leaves
	 * every name black.
	 */
	private int selectedPosition;

	public Adapter_ListView_GoodsClass_First(Context context, List<ProductBean.AllClassesEntity> list,
			int selectedPosition) {
		this.context = context;
		this.list = list;
		this.selectedPosition = selectedPosition;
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
		// New rows are inflated and their views are stored in the tag; recycled rows reuse them.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_goods_class_list, null);
			holderView.layout = (LinearLayout) convertView.findViewById(R.id.address_layout);
			holderView.name = (TextView) convertView.findViewById(R.id.goods_class_first_name);
			holderView.letter = (TextView) convertView.findViewById(R.id.goods_class_first_name_letter);
			holderView.more = (TextView) convertView.findViewById(R.id.goods_class_first_more);
			holderView.gridView = (MyGridView) convertView.findViewById(R.id.goods_class_second_gridview);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Final so the click listeners below capture this row's class at bind time.
		final ProductBean.AllClassesEntity entity = list.get(position);
		holderView.name.setText(entity.getName());
		holderView.letter.setText(entity.getFirstLetter());
		holderView.name.setTextColor(position == selectedPosition
				? context.getResources().getColor(R.color.pink_01) : Color.BLACK);
		// One listener serves both the row layout and "more", so both open the same list with the
		// same extras.
		View.OnClickListener openClass = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsList_Activity.class);
				intent.putExtra("class_id", entity.getId());
				intent.putExtra("class_name", entity.getName());
				context.startActivity(intent);
			}
		};
		holderView.layout.setOnClickListener(openClass);
		holderView.more.setOnClickListener(openClass);
		// A new child adapter on every bind replaces the one left from the class this recycled row
		// showed before.
		holderView.gridView.setAdapter(new ChildrenAdapter(entity.getChildren()));
		holderView.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos indexes the same children list that was given to the grid adapter, so it
				// picks the tapped child.
				ProductBean.AllClassesEntity.ChildrenEntity child = entity.getChildren().get(pos);
				Intent intent = new Intent(context, GoodsList_Activity.class);
				// The parent class extras are sent as well as the child's own.
				intent.putExtra("class_id", entity.getId());
				intent.putExtra("class_name", entity.getName());
				intent.putExtra("children_id", child.getId());
				intent.putExtra("children_name", child.getName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class HolderView {
		private LinearLayout layout;
		private TextView name;
		private TextView letter;
		private TextView more;
		private MyGridView gridView;
	}

	/**
	 * 二级分类网格：图标和名称
	 */
	private class ChildrenAdapter extends BaseAdapter {
		private List<ProductBean.AllClassesEntity.ChildrenEntity> children;

		ChildrenAdapter(List<ProductBean.AllClassesEntity.ChildrenEntity> children) {
			this.children = children;
		}

		@Override
		public int getCount() {
			// A class whose children list is null gives an empty grid.
			return children == null ? 0 : children.size();
		}

		@Override
		public Object getItem(int position) {
			return children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Grid cells are reused without a holder, so their views are looked up on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_activity_goods_class_list_gridview_list, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.goods_class_second_icon);
			TextView name = (TextView) convertView.findViewById(R.id.goods_class_second_name);
			ProductBean.AllClassesEntity.ChildrenEntity child = children.get(position);
			name.setText(child.getName());
			// A missing or empty icon URL shows the launcher icon, and a failed load falls back to
			// it as well.
			if (child.getIcon() != null && !"".equals(child.getIcon())) {
				Picasso.with(context).load(child.getIcon()).fit().centerCrop()
						.error(R.drawable.ic_launcher).into(icon);
			} else {
				icon.setImageResource(R.drawable.ic_launcher);
			}
			return convertView;
		}
	}
}
