/*
 * Binds a list of goods entries to rows of the horizontal item layout, one row per entry, reusing
 * inflated rows through a holder kept in each row's tag. For each row it resets the picture and
 * loads the first image with Picasso, then shows the name and sold count. It shows either a
 * "min~max" price range or, when the entry has an activity, the activity price beside the
 * struck-through official price. A static counter and a static thread are shared by every instance
 * of the class and back start(), which polls until the counter equals the list size.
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
import com.rentezo.linqibike.bean.GoodsListEntityBean.GoodsListEntity;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.view.TimeView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Adapter_ListView_Goods_List_hor extends BaseAdapter {

	private Context context;
	/**
	 * Each adapter keeps its own list, so one built for another screen leaves this one's rows as
	 * they are.
	 */
	private List<GoodsListEntity> list;
	private HolderView holderView = null;

	/**
	 * Stored from the constructor and read or replaced only through getT and setT; getView never
	 * reads it.
	 */
	private int type = 0;

	public Adapter_ListView_Goods_List_hor(Context context,
			List<GoodsListEntity> list,int type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view can take this adapter before any data
		// has arrived.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		holderView = null;
		// Only a fresh row inflates the layout and looks up its views, and it stores the holder as
		// its tag so a recycled row can get the same holder back instead of searching again.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_activity_goods_list_listview_hor, null);
			holderView.goods_image = (ImageView) convertView
					.findViewById(R.id.iv_goods_image);
			holderView.goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			
			
			holderView.goods_sold_number = (TextView) convertView
					.findViewById(R.id.tv_goods_sold_number);

			holderView.goods_privce = (TextView) convertView
					.findViewById(R.id.tv_goods_price);
			holderView.addCart=(ImageView) convertView.findViewById(R.id.tv_goods_add_gouwuche);
			
			holderView.zhekou =(TextView) convertView.findViewById(R.id.tv_goods_price_zhekou);
			holderView.zhekouTime = (TimeView)convertView.findViewById(R.id.tv_goods_price_zhekou_time);
			holderView.zhekouNum =(TextView)convertView.findViewById(R.id.iv_goods_zhekou);
			convertView.setTag(holderView);
		} else
			holderView = (HolderView) convertView.getTag();
		Log.e("", list.get(position).getName()+"");
		// A recycled row first goes back to the fresh row's picture, dropping a load still on its way.
		Picasso.with(context).cancelRequest(holderView.goods_image);
		holderView.goods_image.setImageResource(R.drawable.ic_launcher);
		if (list.get(position).getImage1() != null
				&& !"".equals(list.get(position).getImage1())) {
			Picasso.with(context).load(list.get(position).getImage1()).fit()
					.centerCrop()
					.error(R.drawable.ic_launcher)
					.into(holderView.goods_image);
		}
		
		// All three discount views are hidden on every bind because a recycled row may still show
		// them from an earlier discounted item.
		holderView.zhekou.setVisibility(View.GONE);
		holderView.zhekouTime.setVisibility(View.GONE);
		holderView.zhekouNum.setVisibility(View.GONE);
		
		holderView.goods_name.setText(list.get(position).getName());
		
		// With no activity the price is a range; for example, min 12 and max 30 give "￥", the
		// formatted 12, "~", "￥", and the formatted 30.
		if(list.get(position).getGoodsActivityEntity()==null){
			holderView.goods_privce.setText("￥"
					+ StrUtil.decimalFormat00(list.get(position).getMinPrice())+"~"
					+ "￥"+StrUtil.decimalFormat00(list.get(position).getMaxPrice())
					);
			
			
		}else{
			holderView.zhekouTime.setVisibility(View.VISIBLE);
			holderView.zhekouNum.setVisibility(View.VISIBLE);
			
			holderView.zhekouTime.setPosition(position);
			// Dividing by 10.0 gives the rate shown in the label, so a percentage of 85 becomes
			// 8.5.
			holderView.zhekouNum.setText("限时\n"+list.get(position).getGoodsActivityEntity().getPercentage()/10.0+"折");
			
			// The activity price is percentage × official price / 100.0; for example, 85 × 200 /
			// 100.0 gives 170.0 before StrUtil formats it.
			holderView.goods_privce.setText("￥"+
					StrUtil.decimalFormat00(list.get(position).getGoodsActivityEntity().getPercentage()*list.get(position).getGoodsActivityEntity().getOfficialPrice()/100.0)
					);
			holderView.zhekou.setVisibility(View.VISIBLE);
			holderView.zhekou.setText("￥"+StrUtil.decimalFormat00(list.get(position).getGoodsActivityEntity().getOfficialPrice())
					);
			// The strike flag stays on this view's paint after the row is recycled, but zhekou is
			// hidden again at the start of every bind.
			holderView.zhekou.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		}
		holderView.goods_sold_number.setText(list.get(position).getSoldCount() + "");

		return convertView;
	}

	public class HolderView {
		private ImageView goods_image;
		private TextView goods_name;
		
		private TextView goods_sold_number;
		private TextView goods_privce;
		private ImageView addCart;
		
		private TextView zhekou;
		private TimeView zhekouTime;
		private TextView zhekouNum;
	}

	/**
	 * Returns the list object this adapter reads from, so entries changed through it appear once
	 * the list view is refreshed.
	 */
	public List<GoodsListEntity> getList() {
		return list;
	}
	
	public int getT() {
		return type;
	}

	public void setT(int type) {
		this.type = type;
	}
	/** 判断是否加载完成 */
	static int result = 0;
	/**
	 * Static, so each start() call from any instance replaces the thread stored here.
	 */
	private static Thread thread = null;

	public void start() {

		// The loop ends only when the list is null or its size equals result; otherwise it sleeps
		// one second and checks again, and an interrupt prints the stack trace and keeps looping.
		thread = new Thread() {
			public void run() {
				while (true) {
					try {
						if (list == null || result == list.size())
							break;
						else {
							sleep(1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		};
		thread.start();

	}



}
