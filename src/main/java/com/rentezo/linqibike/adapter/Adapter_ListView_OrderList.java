/*
 * Renders each of the user's orders as a row with its serial number, time, totals, a nested goods
 * list and up to two action buttons, chosen by the order's progress code. Tapping an action either
 * opens another screen or goes through confirmation. Where needed, showWindow first asks return or
 * exchange, then isOk shows a yes/no dialog, and postToSystem sends the order id together with the
 * user id read once at construction. The owning screen learns the outcome through handler message
 * 2 (success) or 1 (failure), except for a frozen account, which is signed out instead.
 */
package com.rentezo.linqibike.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.activity.Login_Activity;
import com.rentezo.linqibike.activity.Mine_Order_List_Goods_Comment_List_Activity;
import com.rentezo.linqibike.activity.Mine_Order_List_Pay_Activity;
import com.rentezo.linqibike.activity.OrderLogisticsSearch_Activity;
import com.rentezo.linqibike.bean.OrderBean;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.SetListViewHeight;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_ListView_OrderList extends BaseAdapter {
	private Context context;
	private Adapter_ListView_Mine_Order_Goods_List adapter_ListView_Mine_Order_Goods_List;
	private HolderView holderView = null;
	private List<OrderBean> list;
	private ListView listView;
	private ProgressDialog progressBar;
	private PopupWindow popupWindow;
	private Handler handler;
	/**
	 * Read once in the constructor, and every request from the row buttons sends this user's id as
	 * gUserId, so an existing adapter does not see a later login change.
	 */
	private User user;

	public Adapter_ListView_OrderList(Context context, List<OrderBean> list,
			ListView listView,Handler handler) {
		this.context = context;
		this.list = list;
		this.listView = listView;
		this.handler=handler;
		this.user=AccessToken.readUserInfo(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return ((list != null && list.size() != 0) ? list.size() : 0);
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
		final OrderBean orderBean = list.get(position);
		final View view;
		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holderView = new HolderView();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_activity_mine_order_list_item, null);
			holderView.serialNumber = (TextView) view
					.findViewById(R.id.order_num);
			holderView.time = (TextView) view.findViewById(R.id.order_time);

			holderView.goodsListView = (ListView) view
					.findViewById(R.id.order_goods_listview);
			holderView.goodsTongji = (TextView) view
					.findViewById(R.id.order_goods_tongji);
			holderView.waitSend = (TextView) view
					.findViewById(R.id.order_wait_send);
			holderView.zuo = (TextView) view.findViewById(R.id.order_zou);
			holderView.you = (TextView) view.findViewById(R.id.order_you);
			view.setTag(holderView);
		} else {
			view = convertView;
			holderView = (HolderView) view.getTag();
		}
		// All three status views start hidden so a recycled row keeps nothing from its previous
		// order; a progress code outside 0, 2, 3, 4, 5 and 6 (for example 1) leaves the row with
		// no status text and no buttons.
		holderView.waitSend.setVisibility(View.INVISIBLE);
		holderView.zuo.setVisibility(View.INVISIBLE);
		holderView.you.setVisibility(View.INVISIBLE);
		// Progress 0 offers cancel and pay, 2 only shows awaiting shipment, 3 offers tracking and
		// confirm receipt, 4 offers return/exchange and review, 5 shows a return or exchange under
		// way, and 6 offers return/exchange when isRefund is 1 or otherwise shows completed.
		if (orderBean.getOrderProgress() == 0) {
			holderView.zuo.setText("取消订单");
			holderView.you.setText("立即付款");
			holderView.waitSend.setVisibility(View.INVISIBLE);
			holderView.zuo.setVisibility(View.VISIBLE);
			holderView.you.setVisibility(View.VISIBLE);
		} else if (orderBean.getOrderProgress() == 2) {
			holderView.waitSend.setText("等待发货");
			holderView.waitSend.setVisibility(View.VISIBLE);
			holderView.zuo.setVisibility(View.INVISIBLE);
			holderView.you.setVisibility(View.INVISIBLE);
		}else if(orderBean.getOrderProgress() == 3){
			holderView.zuo.setText("查看物流");
			holderView.you.setText("确认收货");
			holderView.waitSend.setVisibility(View.INVISIBLE);
			holderView.zuo.setVisibility(View.VISIBLE);
			holderView.you.setVisibility(View.VISIBLE);
		}else if (orderBean.getOrderProgress() == 4) {// 点击右侧按钮，进入评价页
			holderView.zuo.setText("申请退换货");
			holderView.you.setText("立即评价");
			holderView.waitSend.setVisibility(View.INVISIBLE);
			holderView.zuo.setVisibility(View.VISIBLE);
			holderView.you.setVisibility(View.VISIBLE);
		} else if(orderBean.getOrderProgress() == 5){
			// Order type 1 reads as a return under way; any other type is shown as an exchange.
			if(orderBean.getOrderType()==1){
				holderView.waitSend.setText("正在办理退货手续");
			}else{
				holderView.waitSend.setText("正在办理换货手续");
			}
			
			holderView.waitSend.setVisibility(View.VISIBLE);
			holderView.zuo.setVisibility(View.INVISIBLE);
			holderView.you.setVisibility(View.INVISIBLE);
		}else if (orderBean.getOrderProgress() == 6) {
			if(orderBean.getIsRefund()==1){
				holderView.you.setText("申请退换货");
				holderView.waitSend.setVisibility(View.INVISIBLE);
				holderView.zuo.setVisibility(View.INVISIBLE);
				holderView.you.setVisibility(View.VISIBLE);
			}else{
				holderView.waitSend.setText("已完成");
				holderView.waitSend.setVisibility(View.VISIBLE);
				holderView.zuo.setVisibility(View.INVISIBLE);
				holderView.you.setVisibility(View.INVISIBLE);
			}
		}
		// Listeners are set again on every bind so a recycled row acts on its current order; each
		// re-checks the progress in orderBean, so a state with no left action, such as 2, does
		// nothing on tap.
		holderView.zuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request map is rebuilt on each click, so the orderType that showWindow adds
				// never carries over to a later click.
				String url="http://203.0.113.10:1693/linqibike/";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("gUserId", user.getId());
				map.put("orderId", list.get(position).getId());
				if (orderBean.getOrderProgress() == 0) {
					url+="api/mallForLinQi/cancelOrder.json";
					isOk(view,url,map,0);
				}else if(orderBean.getOrderProgress() == 3){
					Intent intent = new Intent(context,OrderLogisticsSearch_Activity.class);
					intent.putExtra("logisticsNum", list.get(position).getLogisticsNum());
					intent.putExtra("type", list.get(position).getLogisticsType());
					context.startActivity(intent);
				}else if (orderBean.getOrderProgress() == 4) {
					url+="api/mallForLinQi/refundOrChange.json";
					// Progress 4, and progress 6 when refundable, open the return/exchange
					// chooser, which adds orderType before the confirmation.
					showWindow(view,url,map);
				}else if (orderBean.getOrderProgress() == 6) {
					if(orderBean.getIsRefund()==1){
						url+="api/mallForLinQi/refundOrChange.json";
						showWindow(view,url,map);
					}
				}
			}
		});
		holderView.you.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url="http://203.0.113.10:1693/linqibike/";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("gUserId", user.getId());
				map.put("orderId", list.get(position).getId());
				if (orderBean.getOrderProgress() == 0) {
					// An order that cannot be paid only shows a toast that it has expired instead
					// of opening the pay screen.
					if(orderBean.isCanPay()){
						Intent intent = new Intent(context,Mine_Order_List_Pay_Activity.class);
						intent.putExtra("orderId", list.get(position).getId());
						context.startActivity(intent);
					}else{
						Tools.showToast("该订单已失效，无法支付", context);
					}
				}else if(orderBean.getOrderProgress() == 3){
					url+="api/mallForLinQi/confirmReceive.json";
					isOk(view,url,map,3);
				}else if (orderBean.getOrderProgress() == 4) {// 点击右侧按钮，进入评价页
					Intent intent = new Intent(context, Mine_Order_List_Goods_Comment_List_Activity.class);
					Gson gson=new Gson();
					// The order's goods reach the review screen as a Gson JSON string under
					// "list", with the order id alongside.
					intent.putExtra("list", gson.toJson(list.get(position).getGoodsList()));
					intent.putExtra("orderId", list.get(position).getId());
					context.startActivity(intent);
				}else if (orderBean.getOrderProgress() == 6) {
					if(orderBean.getIsRefund()==1){
						url+="api/mallForLinQi/refundOrChange.json";
						showWindow(view,url,map);
					}
				}
			}
		});
		holderView.serialNumber.setText("订单号：" + orderBean.getSerialNumber());
		holderView.time.setText(orderBean.getUpdateTime());
		// The summary shows the goods count, getTotallMoney and the delivery fee, each money value
		// passed through StrUtil.decimalFormat00; the text says the total includes the fee, and no
		// sum is computed here.
		holderView.goodsTongji.setText("共" + orderBean.getGoodsCount()
				+ "件商品  合计： ￥"
				+ StrUtil.decimalFormat00(orderBean.getTotallMoney())
				+ "  (含运费￥"
				+ StrUtil.decimalFormat00(orderBean.getDeliveryFee()) + ")");

		// A new goods adapter is built on every bind, and the sizing helper is called only after
		// setAdapter because it receives just the ListView and can only work from the adapter
		// already on it.
		adapter_ListView_Mine_Order_Goods_List = new Adapter_ListView_Mine_Order_Goods_List(
				context, orderBean.getGoodsList(), null);
		holderView.goodsListView.setAdapter(adapter_ListView_Mine_Order_Goods_List);
		adapter_ListView_Mine_Order_Goods_List.notifyDataSetChanged();
		SetListViewHeight.setListViewHeightBasedOnChildren(holderView.goodsListView);
		return view;
	}

	public class HolderView {
		private TextView serialNumber;// 订单号
		private TextView time;// 更新时间
		private ListView goodsListView;// 订单中商品
		private TextView goodsTongji;// 商品统计
		private TextView waitSend;// 订单状态
		private TextView zuo;// 点击左侧按钮的动作
		private TextView you;// 点击右侧按钮的动作
	}
	/**
	 * The return button adds orderType 1 and confirms as type 5, the exchange button adds
	 * orderType 2 and confirms as type 6, and cancel only closes the popup.
	 */
	private void showWindow(final View view,final String url,final Map<String,Object> map) {
		// 每次重建弹窗，使按钮使用本次订单的参数
		LayoutInflater popupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = popupInflater.inflate(R.layout.pic_tuihuan, null);
		TextView tui=(TextView)layout.findViewById(R.id.tv_tui);
		TextView huan=(TextView)layout.findViewById(R.id.tv_huan);
		TextView cancel=(TextView)layout.findViewById(R.id.tv_quxiao);
		tui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listeners read the popupWindow field, which is assigned before the popup is
				// shown, so by the time a button is tapped it refers to this popup.
				popupWindow.dismiss();
				map.put("orderType", 1);
				isOk(view, url, map, 5);
			}
		});
		huan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				map.put("orderType", 2);
				isOk(view, url, map, 6);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		// Being focusable and outside-touchable with a background drawable lets a tap outside the
		// popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	    View contentView = inflater.inflate(R.layout.activity_mine_order_list, null);
		popupWindow.showAtLocation((View) contentView.findViewById(R.id.order_list_view),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * Shows a non-cancelable loading dialog, posts params to url, and dismisses the dialog on
	 * every outcome before reacting.
	 */
	public void postToSystem(String url, Map<String, Object> params) {
		progressBar = ProgressDialog.show(context, "温馨提示", "努力加载中......");
		View inflate = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog_style_progress, null);
		progressBar.setContentView(inflate);
		ImageView iv = (ImageView) inflate
				.findViewById(R.id.loadingImageView);
		iv.setVisibility(View.VISIBLE);
		// The cast requires the loading image's background in alert_dialog_style_progress to be an
		// AnimationDrawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) iv
				.getBackground();
		animationDrawable.start();
		TextView tv = (TextView) inflate
				.findViewById(R.id.alert_dialog_tishi_info);
		tv.setText("努力加载中......");
		progressBar.setCancelable(false);
		HttpUtil.getInstance(context).postString(url, params,new HttpResultListener() {

			@Override
			public void httpResult(boolean result, String resultStr) {
				if (result) {
					progressBar.dismiss();
					Tools.showToast("操作成功", context);
					handler.sendEmptyMessage(2);
				} else {
					// A failure whose message is exactly the frozen-user text signs the user out:
					// it clears the loginInfo preferences and the stored token, then opens the
					// login screen with type "suoding", and no handler message is sent in this
					// case.
					if(resultStr.equals("用户已冻结")){
						progressBar.dismiss();
						SharedPreferences sp = context
								.getSharedPreferences("loginInfo", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sp.edit();//获取编辑器
						editor.clear();
						editor.commit();
						AccessToken.clear(context);
						Intent intent=new Intent(context,Login_Activity.class);
						intent.putExtra("type", "suoding");
						context.startActivity(intent);
					}else{
						progressBar.dismiss();
						Tools.showToast(resultStr, context);
						handler.sendEmptyMessage(1);
					}
				}
			}
		}, null);
	}

	/**
	 * Asks for confirmation in a custom dialog, and only the left button calls postToSystem; type
	 * picks the prompt (0 cancel order, 3 confirm receipt, 5 return, 6 exchange), and any other
	 * value leaves the layout's own text.
	 */
	public void isOk(final View view,final String url,final Map<String,Object> params,final int type) {

		// 加载布局
		View inflate = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog_style_no_title, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
		// Not cancelable, so only the two buttons close it and the back key cannot skip the
		// choice.
		mAlertDialog.setCancelable(false);
		// 注意：必须在create()之后执行
		mAlertDialog.getWindow().setContentView(inflate);
		TextView tixi = (TextView) inflate
				.findViewById(R.id.alert_dialog_tishi_info);
		if(type==0){
			tixi.setText("是否取消订单？");
		}else if(type==3){
			tixi.setText("是否确认收货？");
		}else if(type==5){
			tixi.setText("是否退货？");
		}else if(type==6){
			tixi.setText("是否换货？");
		}
		TextView zuo = (TextView) inflate.findViewById(R.id.alert_dialog_zuo);
		TextView you = (TextView) inflate.findViewById(R.id.alert_dialog_you);
		zuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				postToSystem(url, params);
			}
		});
		you.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}
}
