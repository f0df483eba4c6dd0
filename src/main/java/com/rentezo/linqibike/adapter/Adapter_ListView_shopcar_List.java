/*
 * Backs a swipeable shopping cart list: each row shows a goods entity with a checkbox, minus and
 * plus quantity buttons, and a delete action behind a confirmation dialog. Checked entities are
 * kept in selectList and deleted ones are collected in removeList; callers read both through the
 * getters. Changes to selection, quantity and contents are reported only as empty Handler messages
 * with codes 0, 2, 3, 5 and 6. Row listeners call the handler without a null check, unlike
 * setSelectAll and cancelSelect. saveDataToDB writes each entity's current count to DBForCart for
 * a user.
 */
package com.rentezo.linqibike.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.CartDataBean;
import com.rentezo.linqibike.bean.GoodsListEntityBean.GoodsListEntity;
import com.rentezo.linqibike.sqlite.DBForCart;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.utils.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Adapter_ListView_shopcar_List extends BaseAdapter {

	private Context context;
	private List<GoodsListEntity> list;
	/**
	 * Used only to call turnToNormal when the user declines a deletion.
	 */
	private SwipeListView listView;
	private Handler handler;
	/**
	 * Receives each entity the user confirms for deletion, just before it is taken out of list.
	 */
	private List<GoodsListEntity> removeList = new ArrayList<>();
	/**
	 * Membership is tested with contains and remove, so it follows GoodsListEntity's equals.
	 */
	private List<GoodsListEntity> selectList = new ArrayList<>();

	private HolderView holderView = null;

	public List<GoodsListEntity> getList() {
		return list;
	}

	public class HolderView {
		private TextView delete;
		private ImageView goods_image;
		private TextView goods_name;
		private TextView goods_option;
		private TextView goods_privce;
		private TextView goods_num;
		private TextView zhekou;
		private CheckBox select;
		private TextView jianNum;
		private TextView jiaNum;
	}

	public Adapter_ListView_shopcar_List(Context context,
			List<GoodsListEntity> list, Handler handler,SwipeListView listView) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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

	/** 保存数据到本地数据库 */
	public void saveDataToDB(int userId) {
		// Builds one CartDataBean per entity from id, count, the given userId, the activity's size
		// id and type, and passes each to changeItemCount. A null list writes nothing.
		if (list != null) {
			DBForCart dbForCart = new DBForCart(context);
			for (int i = 0; i < list.size(); i++) {
				CartDataBean cartDataBean = new CartDataBean(list.get(i).getId(), list.get(i).getCount(), userId, list.get(i).getGoodsActivityEntity().getSizeId(),list.get(i).getType());
				dbForCart.changeItemCount(cartDataBean);
			}
		}
	}

	/** 全选 */
	public void setSelectAll() {
		// Toggles by size: with 3 items and 1 selected, the 2 missing ones are added and code 3 is
		// sent. With 3 of 3 selected, the selection is cleared and code 2 is sent. Code 5 follows
		// in both cases when a handler is set.
		if (list.size() > selectList.size()) {
			for (int i = 0; i < list.size(); i++) {
				if (!selectList.contains(list.get(i))) {
					selectList.add(list.get(i));
				}
			}
			if(handler!=null) {
				handler.sendEmptyMessage(3);
			}
		}else {
			selectList.clear();
			if(handler!=null) {
				handler.sendEmptyMessage(2);
			}
		}
		
		if(handler!=null) {
			handler.sendEmptyMessage(5);
		}
	}

	public void cancelSelect() {
		// Clears the selection without redrawing the rows; only code 5 is sent.
		if (selectList.size() > 0) {
			selectList.clear();
		}
		if(handler!=null) {
			handler.sendEmptyMessage(5);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reassigned at each bind. The row listeners below read this field when clicked, not a
		// holder fixed at bind time.
		holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_activity_shoppingcart_item, null);
			holderView.goods_image = (ImageView) convertView
					.findViewById(R.id.shopping_car_item_image);
			holderView.goods_name = (TextView) convertView
					.findViewById(R.id.shopping_car_item_goods_name);
			holderView.goods_privce = (TextView) convertView
					.findViewById(R.id.shopping_car_item_shopPrice);
			holderView.goods_option = (TextView) convertView
					.findViewById(R.id.shopping_car_item_combination_name);
			holderView.zhekou = (TextView) convertView
					.findViewById(R.id.shopping_car_item_shopPrice_zhekou);
			holderView.jianNum = (TextView) convertView
					.findViewById(R.id.goods_num_less);
			holderView.jiaNum = (TextView) convertView
					.findViewById(R.id.goods_num_more);
			holderView.goods_num = (TextView) convertView
					.findViewById(R.id.goods_num);
			holderView.select = (CheckBox) convertView
					.findViewById(R.id.shopping_car_item_checkbox);
			holderView.delete = (TextView) convertView
					.findViewById(R.id.shopping_car_delete);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// A recycled row first goes back to the fresh row's picture, dropping a load still on its way.
		Picasso.with(context).cancelRequest(holderView.goods_image);
		holderView.goods_image.setImageResource(R.drawable.ic_launcher);
		if (list.get(position).getImage1() != null
				&& !"".equals(list.get(position).getImage1())) {
			Picasso.with(context).load(list.get(position).getImage1()).fit()
					.centerCrop().error(R.drawable.ic_launcher)
					.into(holderView.goods_image);
		}
		// Hidden by default; only a type 1 item shows the struck-through official price, so
		// recycled rows drop it.
		holderView.zhekou.setVisibility(View.GONE);
		holderView.goods_name.setText(list.get(position).getName());

		// Type 1 price is percentage × official price / 100.0, e.g. 90 and 200.0 give 180.0,
		// formatted by StrUtil.decimalFormat00.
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
		holderView.goods_num.setText(list.get(position).getCount() + "");
		// Each option value is appended with a trailing space, so values "Red" and "L" give the
		// prefix followed by "Red L ".
		String str = "商品规格：";
		if (list.get(position).getOpTionValues().size() > 0) {
			for (String s : list.get(position).getOpTionValues()) {
				str = str + s + " ";
			}
		}
		// The listener of the row's previous bind would take this setChecked for its own item.
		holderView.select.setOnCheckedChangeListener(null);
		// The checkbox is driven from selectList, not from the row's earlier state.
		if (selectList.contains(list.get(position))) {
			holderView.select.setChecked(true);
		} else {
			holderView.select.setChecked(false);
		}
		holderView.goods_option.setText(str);
		holderView.jianNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int gNum = list.get(position).getCount();
				// Decrements only from 2 or more. At exactly 1 a toast is shown and the count
				// stays, so the quantity never reaches 0 here.
				if (gNum > 1) {
					gNum = list.get(position).getCount() - 1;
					holderView.goods_num
							.setText(gNum + "");
					list.get(position).setCount(
							list.get(position).getCount() - 1);
					notifyDataSetChanged();
					handler.sendEmptyMessage(5);
				} else if (gNum == 1) {
					Tools.showToast("购买数量不可为0，不可继续减少", context);
				}
			}
		});
		holderView.jiaNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int gNum = list.get(position).getCount();
				// No upper bound is applied to the count. The entity is updated before
				// notifyDataSetChanged so the redraw reads the new value.
				gNum = list.get(position).getCount() + 1;
				list.get(position).setCount(
						list.get(position).getCount() + 1);
				holderView.goods_num
						.setText(gNum + "");
				notifyDataSetChanged();
				handler.sendEmptyMessage(5);
			}
		});
		holderView.select.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
		holderView.delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(context);
				final View layout = factory.inflate(
						R.layout.alert_dialog_style_no_title, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				final AlertDialog mAlertDialog = builder.create();
				// show() comes before window.setContentView because AlertDialog installs its own
				// content when first shown, which would replace a layout set earlier.
				mAlertDialog.show();
				// Back presses and outside touches do not close the dialog; only its two buttons
				// do.
				mAlertDialog.setCancelable(false);
				Window window = mAlertDialog.getWindow();
				window.setContentView(layout);
				TextView info = (TextView) layout
						.findViewById(R.id.alert_dialog_tishi_info);
				info.setText("是否将该商品移出购物车？");
				TextView zuo = (TextView) layout
						.findViewById(R.id.alert_dialog_zuo);
				TextView you = (TextView) layout
						.findViewById(R.id.alert_dialog_you);
				zuo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						// The entity is added to removeList before it leaves the list. This
						// handler sends message 0, then 2 and 5 for the new adapter's empty
						// selection, and does not call notifyDataSetChanged itself.
						removeList.add(list.get(position));
						list.remove(position);
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(5);
					}
				});
				you.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						// Declining returns the swiped row to its normal position.
						listView.turnToNormal();
						return;
					}
				});
			}
		});
		// Replaces the empty listener set above, so this one handles checkbox changes.
		holderView.select.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Adds or removes the entity, then sends 2 when none are selected, 3 when all are
				// selected, and 6 otherwise. Code 5 always follows; e.g. 2 of 4 selected sends 6
				// then 5.
				if(isChecked) {
					if(!selectList.contains(list.get(position))) {
						selectList.add(list.get(position));
					}
				}else {
					selectList.remove(list.get(position));
				}
				if(selectList.size()==0) {
					handler.sendEmptyMessage(2);
				}else if(selectList.size() == list.size()){
					handler.sendEmptyMessage(3);
				}else {
					handler.sendEmptyMessage(6);
				}
				
				handler.sendEmptyMessage(5);
			}
		});
		return convertView;
	}

	public List<GoodsListEntity> getRemoveList() {
		return removeList;
	}

	/**
	 * Replaces the list that later confirmed deletions are added to.
	 */
	public void setRemoveList(List<GoodsListEntity> removeList) {
		this.removeList = removeList;
	}

	public List<GoodsListEntity> getSelectList() {
		return selectList;
	}

	/**
	 * Replaces the selection; rows bound from now on take their checked state from the new list.
	 */
	public void setSelectList(List<GoodsListEntity> selectList) {
		this.selectList = selectList;
	}

	

}
