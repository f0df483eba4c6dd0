/*
 * Binds rows of the horizontal home goods list: name, picture and price. Pictures load only while
 * the static mode t is 0. A goods without an activity shows a min~max price range. One with an
 * activity shows a discount label, the discounted price, the struck-through official price and a
 * countdown view that is given its row position. start runs a background thread that checks every
 * second whether the static result equals the list size and stops once it does.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.GoodsListEntityBean;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.view.TimeView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter_ListView_Goods_List_home_hor extends BaseAdapter {
	private Context context;
	/**
	 * Each adapter keeps its own list. thread and t are static: every new adapter replaces the
	 * mode seen by all existing instances.
	 */
	private List<GoodsListEntityBean.GoodsListEntity> list;
	private HolderView holderView = null;
	/**
	 * Holds the thread from the latest start call; being static, a call on any instance replaces
	 * it.
	 */
	private static Thread thread;
	private static int t = 0;

	public Adapter_ListView_Goods_List_home_hor(Context context, List<GoodsListEntityBean.GoodsListEntity> list, int t) {
		this.context = context;
		this.list = list;
		// Writes the shared static mode, so it changes what existing adapters draw from their next
		// bind on.
		Adapter_ListView_Goods_List_home_hor.t = t;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate( R.layout.item_activity_goods_list_listview_home_hor, null);

			holderView.goods_image = (ImageView) convertView.findViewById(R.id.iv_goods_image);
			holderView.goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holderView.goods_privce = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holderView.addCart = (ImageView) convertView.findViewById(R.id.tv_goods_add_gouwuche);
			holderView.zhekou = (TextView) convertView.findViewById(R.id.tv_goods_price_zhekou);
			holderView.zhekouTime = (TimeView) convertView.findViewById(R.id.tv_goods_price_zhekou_time);
			holderView.zhekouNum = (TextView) convertView.findViewById(R.id.iv_goods_zhekou);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		Log.e("1", list.get(position).getName()+"");

		// A recycled row first goes back to the fresh row's picture, dropping a load still on its way.
		Picasso.with(context).cancelRequest(holderView.goods_image);
		holderView.goods_image.setImageResource(R.drawable.ic_launcher);
		// Any mode other than 0 leaves the placeholder icon in place.
		if (t == 0) {
			// A null or empty image address keeps the placeholder and starts no load.
			if (list.get(position).getImage1() != null && !"".equals(list.get(position).getImage1())) {
				Picasso.with(context).load(list.get(position).getImage1()).fit().centerCrop().error(R.drawable.ic_launcher)
						.into(holderView.goods_image);
			}
		} else  {
			Log.e("11111111111", list.get(position).getName()+"");
		}
		// All discount views are hidden on each bind, so a recycled row from a discounted goods
		// does not keep them; the activity branch shows them again.
		holderView.zhekou.setVisibility(View.GONE);
		holderView.zhekouTime.setVisibility(View.GONE);
		holderView.zhekouNum.setVisibility(View.GONE);
		holderView.goods_name.setText(list.get(position).getName());
		if (list.get(position).getGoodsActivityEntity() == null) {
			// No activity: the price reads as the formatted min price, "~", then the formatted max
			// price.
			holderView.goods_privce.setText("￥" + StrUtil.decimalFormat00(list.get(position).getMinPrice()) + "~￥"
					+ StrUtil.decimalFormat00(list.get(position).getMaxPrice()));

		} else {
			holderView.zhekouTime.setVisibility(View.VISIBLE);
			holderView.zhekouNum.setVisibility(View.VISIBLE);
			holderView.zhekouTime.setPosition(position);
			// The percentage over 10 gives the discount label: 85 reads "限时", a line break, then
			// "8.5折".
			holderView.zhekouNum.setText("限时\n" + list.get(position).getGoodsActivityEntity().getPercentage() / 10.0 + "折");
			// Discounted price is percentage × official price / 100, so 85 and 200.0 give 170.0
			// before formatting.
			holderView.goods_privce.setText("￥"
					+ StrUtil.decimalFormat00(list.get(position).getGoodsActivityEntity().getPercentage()
							* list.get(position).getGoodsActivityEntity().getOfficialPrice() / 100.0));
			holderView.zhekou.setVisibility(View.VISIBLE);
			holderView.zhekou.setText("￥"
					+ StrUtil.decimalFormat00(list.get(position).getGoodsActivityEntity().getOfficialPrice()));
			// setFlags replaces all paint flags with strike-through only; the flag stays on this
			// view after reuse, but rows without an activity hide the view.
			holderView.zhekou.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		return convertView;
	}
	
	public List<GoodsListEntityBean.GoodsListEntity> getList(){
		return list;
	}

	public class HolderView {
		private TextView goods_name;
		private TextView goods_privce;
		private TextView zhekou;
		private TextView zhekouNum;
		private ImageView goods_image;
		private ImageView addCart;
		private TimeView zhekouTime;
	}

	public static int getT() {
		return t;
	}

	public static void setT(int t) {
		Adapter_ListView_Goods_List_home_hor.t = t;
	}

	/**
	 * Package-private and static; the code shown here only reads it.
	 */
	static int result = 0;

	/**
	 * Each call starts a new thread. It sleeps one second at a time while the list is non-null and
	 * result differs from its size, and ends at once if the list is null. An interrupt is logged
	 * and polling resumes. With 3 items and result 0, the thread sleeps until result becomes 3.
	 */
	public void start() {
		thread = new Thread() {
			public void run() {
				while (true) {
					try {
						while (list != null && result != list.size()) {
							sleep(1000);
						}
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			};
		};
		thread.start();
	}
}
