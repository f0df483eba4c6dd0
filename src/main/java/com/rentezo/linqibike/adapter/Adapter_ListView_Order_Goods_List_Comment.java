/*
 * Binds each GoodsListEntity to a row of an order's goods list, reusing rows through a HolderView
 * kept in the row's tag. Each bind loads the goods image with Picasso, then sets the name, price,
 * quantity and spec text. Items of type 1 show a price computed from the activity's percentage,
 * plus the official price struck through in a second view. Items of any other type show only the
 * official price.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.GoodsListEntityBean.GoodsListEntity;
import com.rentezo.linqibike.utils.StrUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter_ListView_Order_Goods_List_Comment extends BaseAdapter {

	private Context context;
	private List<GoodsListEntity> list;
	private ListView listView;
	/**
	 * Shared by every getView call; it holds the holder of whichever row is being bound at the
	 * moment.
	 */
	private HolderView holderView = null;

	public List<GoodsListEntity> getList() {
		return list;
	}

	public class HolderView {
		private ImageView goods_image;
		private TextView goods_name;
		private TextView goods_option;
		private TextView goods_privce;
		private TextView goods_num;
		private TextView zhekou;
	}

	public Adapter_ListView_Order_Goods_List_Comment(Context context,
			List<GoodsListEntity> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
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
		// A null convertView means a fresh row: inflate it, look each child view up once and store
		// them in the tag. Later binds reuse them through getTag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_activity_order_goods_item, null);
			holderView.goods_image = (ImageView) convertView
					.findViewById(R.id.order_goods_item_image);
			holderView.goods_name = (TextView) convertView
					.findViewById(R.id.order_goods_item_goods_name);
			holderView.goods_privce = (TextView) convertView
					.findViewById(R.id.order_goods_item_shopPrice);
			holderView.goods_option = (TextView) convertView
					.findViewById(R.id.order_goods_item_combination_name);
			holderView.zhekou = (TextView) convertView
					.findViewById(R.id.order_goods_item_shopPrice_zhekou);
			holderView.goods_num = (TextView) convertView
					.findViewById(R.id.order_goods_item_num);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// The image loads only for a non-null, non-empty URL. Picasso fits and center-crops it and
		// shows ic_launcher if loading fails.
		if (list.get(position).getImage1() != null
				&& !"".equals(list.get(position).getImage1())) {
			Picasso.with(context).load(list.get(position).getImage1()).fit()
					.centerCrop().error(R.drawable.ic_launcher)
					.into(holderView.goods_image);
		}
		// Hidden first so that a recycled row that last showed a type 1 item does not keep its
		// struck-through price.
		holderView.zhekou.setVisibility(View.GONE);
		holderView.goods_name.setText(list.get(position).getName());

		// Type 1 price is percentage × official price / 100.0, e.g. 80 and 50.0 give 40.0. The
		// 100.0 keeps the division in floating point before StrUtil.decimalFormat00 formats it.
		if (list.get(position).getType() != 1) {
			holderView.goods_privce.setText("￥"
					+ StrUtil.decimalFormat00(list.get(position)
							.getGoodsActivityEntity().getOfficialPrice()));
		} else if (list.get(position).getType() == 1) {
			holderView.goods_privce.setText("￥"
					+ StrUtil.decimalFormat00(list.get(position)
							.getGoodsActivityEntity().getPercentage()
							* list.get(position).getGoodsActivityEntity()
									.getOfficialPrice() / 100.0));
			holderView.zhekou.setVisibility(View.VISIBLE);
			holderView.zhekou.setText("￥"
					+ StrUtil.decimalFormat00(list.get(position)
							.getGoodsActivityEntity().getOfficialPrice()));
			holderView.zhekou.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		}
		holderView.goods_name.setText(list.get(position).getName());
		// The count is shown after an "X", so a count of 3 reads "X3".
		holderView.goods_num.setText("X" + list.get(position).getCount());
		holderView.goods_option.setText("商品规格："
				+ list.get(position).getGoodDesc());

		return convertView;
	}

}
