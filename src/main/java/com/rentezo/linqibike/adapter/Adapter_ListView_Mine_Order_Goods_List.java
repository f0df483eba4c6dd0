/*
 * Binds the goods lines of an order to rows that show a picture, name, option description,
 * quantity and price. Rows are reused through a holder kept in the row's tag. The entry's type
 * decides how the price is shown: type 1 shows the minimum price with the maximum struck through,
 * and any other type shows only the maximum price. Pictures come from the first image URL through
 * Picasso, and a null or empty URL shows the launcher icon.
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

public class Adapter_ListView_Mine_Order_Goods_List extends BaseAdapter {

	private Context context;
	private List<GoodsListEntity> list;
	private HolderView holderView = null;
	
	/**
	 * Stored from the constructor; getView does not use it.
	 */
	private ListView listView;

	public Adapter_ListView_Mine_Order_Goods_List(Context context,
			List<GoodsListEntity> list,ListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		// Only a fresh row inflates the layout and looks up its six views, storing the holder as
		// its tag for later reuse.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate( 
					R.layout.item_activity_order_goods_item, null);
			holderView.goods_image =(ImageView) convertView.findViewById(R.id.order_goods_item_image);
			holderView.goods_name =(TextView) convertView.findViewById(R.id.order_goods_item_goods_name);
			holderView.goods_privce =(TextView) convertView.findViewById(R.id.order_goods_item_shopPrice);
			holderView.goods_option =(TextView) convertView.findViewById(R.id.order_goods_item_combination_name);
			holderView.zhekou =(TextView) convertView.findViewById(R.id.order_goods_item_shopPrice_zhekou);
			holderView.goods_num =(TextView) convertView.findViewById(R.id.order_goods_item_num);
			convertView.setTag(holderView);
		} else
			holderView = (HolderView) convertView.getTag();
		// A null or empty URL shows the launcher icon, as does a failed load.
		if (list.get(position).getImage1() != null
				&& !"".equals(list.get(position).getImage1())) {
			Picasso.with(context).load(list.get(position).getImage1()).fit()
					.centerCrop()
					.error(R.drawable.ic_launcher)
					.into(holderView.goods_image);
		} else {
			// Cancelling first stops a load still pending for this recycled row's earlier item
			// from replacing the launcher icon afterwards.
			Picasso.with(context).cancelRequest(holderView.goods_image);
			holderView.goods_image.setImageResource(R.drawable.ic_launcher);
		}
		holderView.goods_name.setText(list.get(position).getName());
		
		
		// Hidden on every bind so a row recycled from a type 1 item does not keep showing the
		// struck price.
		holderView.zhekou.setVisibility(View.GONE);
		
		holderView.goods_name.setText(list.get(position).getName());
		
		// For example, a type 0 entry with max 99 shows "￥" and the formatted 99; a type 1 entry
		// with min 79 and max 99 shows the formatted 79 as the price, with the formatted 99 struck
		// through beside it.
		if(list.get(position).getType()!=1){
			holderView.goods_privce.setText("￥"
					+ StrUtil.decimalFormat00(list.get(position).getMaxPrice())
					);
		}else if(list.get(position).getType()==1){
			holderView.goods_privce.setText("￥"+StrUtil.decimalFormat00(list.get(position).getMinPrice()));
			holderView.zhekou.setVisibility(View.VISIBLE);
			holderView.zhekou.setText("￥"+StrUtil.decimalFormat00(list.get(position).getMaxPrice()));
			// The strike flag stays on this view's paint after recycling, but zhekou is hidden
			// again at the start of every bind.
			holderView.zhekou.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		}
		
			// The quantity gets an "X" prefix, so a count of 3 reads "X3".
			holderView.goods_num.setText("X"+list.get(position).getCount()+"");
			
			
			// The option line shows the entry's getGoodDesc text as it is.
			holderView.goods_option.setText(list.get(position).getGoodDesc());
		return convertView;
	}

	public class HolderView {
		private ImageView goods_image;
		private TextView goods_name;
		private TextView goods_privce;
		
		private TextView goods_num;
		
		private TextView goods_option;
		private TextView zhekou;
	}

	public List<GoodsListEntity> getList() {
		return list;
	}

}
