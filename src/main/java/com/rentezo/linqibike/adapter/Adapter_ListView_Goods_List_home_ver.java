/*
 * Binds rows of the vertical home goods list. Each row shows a picture from image1 over a
 * placeholder, the name, the sold count and the official price taken from the goods' activity
 * entity. The static mode t is set by the constructor and setT and is shared by every instance,
 * but getView does not read it.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.GoodsListEntityBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter_ListView_Goods_List_home_ver extends BaseAdapter {
	private Context context;
	private List<GoodsListEntityBean.GoodsListEntity> list;
	private HolderView holderView = null;

	/**
	 * Static, so the last constructor call or setT decides the value for every instance.
	 */
	private static int t = 0;

	public Adapter_ListView_Goods_List_home_ver(Context context, List<GoodsListEntityBean.GoodsListEntity> list, int t) {
		this.context = context;
		this.list = list;
		Adapter_ListView_Goods_List_home_ver.t = t;
	}

	public int getCount() {
		return (list == null || list.size() == 0) ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_goods_list_listview_home_ver, null);

			holderView.goods_image = (ImageView) convertView.findViewById(R.id.iv_goods_image);
			holderView.goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holderView.goods_sold_number = (TextView) convertView.findViewById(R.id.tv_goods_sold_number);
			holderView.goods_privce_max = (TextView) convertView.findViewById(R.id.tv_goods_price_max);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		Log.e("2", list.get(position).getName()+"");
		// A recycled row first goes back to the fresh row's picture, dropping a load still on its way.
		Picasso.with(context).cancelRequest(holderView.goods_image);
		holderView.goods_image.setImageResource(R.drawable.ic_launcher);
		// A null or empty address starts no load and keeps the placeholder.
		if (list.get(position).getImage1() != null && !"".equals(list.get(position).getImage1())) {
			Picasso.with(context).load(list.get(position).getImage1()).fit().centerCrop().error(R.drawable.ic_launcher)
					.into(holderView.goods_image);
		}
		// Each item needs a non-null activity entity here; the price text is the official price
		// joined to "￥" unformatted.
		holderView.goods_privce_max.setText("￥" + list.get(position).getGoodsActivityEntity().getOfficialPrice());

		holderView.goods_name.setText(list.get(position).getName());
		// Adding "" turns the count into text, since setText with a bare int would treat it as a
		// string resource id.
		holderView.goods_sold_number.setText(list.get(position).getSoldCount() + "");

		return convertView;
	}
	
	public List<GoodsListEntityBean.GoodsListEntity> getList(){
		return list;
	}

	/**
	 * Keeps the row's views found at inflation so recycled rows skip findViewById.
	 */
	public class HolderView {
		private TextView goods_name;
		private TextView goods_privce_max;
		private TextView goods_sold_number;
		private ImageView goods_image;

	}

	public static int getT() {
		return t;
	}

	public static void setT(int t) {
		Adapter_ListView_Goods_List_home_ver.t = t;
	}
}
