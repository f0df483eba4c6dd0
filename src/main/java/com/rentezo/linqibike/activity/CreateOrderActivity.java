/*
 * Runs the checkout screen for a set of goods: it parses the JSON goods list passed in the
 * launching Intent, totals the price, loads postage and the user's default address from the
 * server, and on confirmation removes those goods from the local cart database, creates the order
 * and hands the returned payment data to Alipay, WeChat or UnionPay. Loading is a fixed chain
 * driven by Handler messages: parse, then message 2, then postage, then message 3 or 4, then
 * address, then message 1 or 0. A payment outcome arrives as Handler message 5 (Alipay), through
 * onActivityResult (UnionPay) or as a local broadcast (WeChat), and each of these ends in
 * notifyServerPayResult. The shared fields isPay, progressBar and serialNumber link those paths,
 * and a five-second timer closes the waiting dialog when the user returns to the screen with no
 * result.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Order_Goods_List;
import com.rentezo.linqibike.bean.AddressBean;
import com.rentezo.linqibike.bean.CartDataBean;
import com.rentezo.linqibike.bean.GoodsListEntityBean;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.payutils.PayResult;
import com.rentezo.linqibike.payutils.WechatPayUtils;
import com.rentezo.linqibike.sqlite.DBForCart;
import com.rentezo.linqibike.unionpay.PayUtils;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.SetListViewHeight;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.utils.Tools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单界面
 * 
 */
public class CreateOrderActivity extends BaseActivity {

	private ListView listView; // 商品列表
	private Adapter_ListView_Order_Goods_List adapter_ListView_Order_Goods_List;
	private ImageView back; // 返回
	private TextView itemGoodsNum, itemAmout; // 商品数量和商品合计
	private TextView jine, queren; // 底部应用金额和 确认订单
	private RelativeLayout youAddress; // 地址
	private LinearLayout address, noAddress; // 收货地址、无收货地址
	private TextView addressName, addressPhone, addressInfo; // 收货人、电话、收货地址
	private TextView postage; // 邮费
	private LinearLayout zhifubao; // 支付宝
	private LinearLayout weixin; // 微信
	private LinearLayout yinhangka; // 银行卡
	private CheckBox zhifubaoCheck, weixinCheck, yinhangkaCheck;
	private User user; // 当前登录用户
	/**
	 * Filled only by parseGoodsList; the Handler rebuilds the list adapter from it.
	 */
	private List<GoodsListEntityBean.GoodsListEntity> goodsListEntities = new ArrayList<GoodsListEntityBean.GoodsListEntity>();
	/**
	 * Starts as an empty entity and is only overwritten field by field by getAddress; the confirm
	 * button treats an id of 0 as "no address chosen".
	 */
	private AddressBean.AddressListEntity addressListEntity = new AddressBean.AddressListEntity();
	/**
	 * One CartDataBean per parsed good. It is sent as "cartList" in the postage and order
	 * requests, and passed to DBForCart.deleteCartData before an order is posted.
	 */
	private List<CartDataBean> listCartDataBean = new ArrayList<CartDataBean>();
	private String list = "";
	/**
	 * The number of entries in the goods array, not the sum of their counts: two entries with
	 * counts 3 and 1 show "共2个商品".
	 */
	private int num = 0;
	/**
	 * Postage from the server; it stays 0 if the postage request fails.
	 */
	private double post = 0;
	/**
	 * Running sum of percentage * officialPrice / 100 * count over all parsed goods.
	 */
	private double acount = 0;
	/**
	 * Set by the three payment rows, sent as "payType", and read again when the order response
	 * arrives to pick the payment branch.
	 */
	private int payType = 0; // 支付方式 0支付宝 1微信 2银联
	private PayUtils payUtils = new PayUtils();
	/**
	 * Taken from the order response; notifyServerPayResult posts the payment outcome to this URL.
	 */
	private String notifyUrl = "";
	/**
	 * Only the UnionPay branch stores its payment data here, for Handler message 6; the Alipay and
	 * WeChat branches use locals.
	 */
	private String payresult = "";
	/**
	 * Set to 1 when the address row is tapped, so onResume reloads the address once on return.
	 */
	private int add = 0;  //上一个界面是否是新增或者编辑地址界面的标志 0不是  1是
	private int WechatPaySuccess = -1;  //微信支付的结果 因为是直接跳转过去的  微信支付的结果通过 LocalBroadcast 来实现
	private ProgressDialog progressBar;
	private String pay_type = "";  //上一个页面传下来的支付方式
	
	/**
	 * Set by postOrder and cleared by an order failure, the wait timer, the WeChat receiver and
	 * the notify callback. While it is true, onResume shows the waiting dialog again.
	 */
	private boolean isPay = false;  //支付中
	/**
	 * From the order response. The notify callback sets it to "-1", after which further results
	 * are ignored.
	 */
	private String serialNumber; //支付流水号
	private LocalReceiver localReceiver;
	
	
	//支付中弹窗的计时，超过5秒后关闭弹窗
	private int payWaitSeconds = 0;
	/**
	 * Created on the UI thread, so the timer runnable runs there and can touch the dialog.
	 */
	Handler payWaitHandler = new Handler();  
	  
    /**
     * Reposts itself every second. Starting from 0, runs one to five raise the counter to 5, and
     * the sixth run, about five seconds after start, clears isPay and closes the dialog.
     */
    Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
            // handler自带方法实现定时器   
            if(payWaitSeconds >= 5){
         	   isPay = false;
         	   if(progressBar != null && progressBar.isShowing()){
         		   progressBar.dismiss();
         	   }
         	   payWaitSeconds = 0;
         	   // Removes any other queued copy of this runnable, so starting the timer twice still
         	   // ends with no loop left running.
         	   payWaitHandler.removeCallbacks(runnable);
            }else{
         	   payWaitSeconds++;
         	   payWaitHandler.postDelayed(runnable, 1 * 1000);
            }  
        }  
    };  
    
	/**
	 * Every stage of loading and Alipay's result come through here as numbered messages. That way
	 * view updates run on the thread this Handler was built on, including the message sent from
	 * the Alipay worker thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 没有收货地址
			case 0:
				// No address was found, or the request failed. The goods list is rebuilt here too,
				// because this case can be reached after a postage failure (case 4), where case 3
				// never built it.
				addressName.setText("收货人：暂无");
				addressPhone.setText("电话：暂无");
				addressInfo.setText("收货地址：暂无");
				adapter_ListView_Order_Goods_List = new Adapter_ListView_Order_Goods_List(CreateOrderActivity.this,
						goodsListEntities, listView);
				listView.setAdapter(adapter_ListView_Order_Goods_List);
				SetListViewHeight.setListViewHeightBasedOnChildren(listView);
				adapter_ListView_Order_Goods_List.notifyDataSetChanged();
				itemGoodsNum.setText("共" + num + "个商品");
				itemAmout.setText("合计: ￥" + acount);
				address.setFocusable(true);
				address.setFocusableInTouchMode(true);
				address.requestFocus();
				address.requestFocusFromTouch();
				break;
			// 显示收货地址
			case 1:
				// If the list had addresses but none marked default, message 1 still arrives and
				// the entity keeps its earlier or empty values.
				if (addressListEntity != null) {
					addressName.setText("收货人：" + addressListEntity.getName());
					addressPhone.setText("电话：" + addressListEntity.getPhone());
					addressInfo.setText("收货地址：" + addressListEntity.getProvince()
							+ addressListEntity.getCity() + addressListEntity.getDetailedAdd());
				} else {
					addressName.setText("收货人：暂无");
					addressPhone.setText("电话：暂无");
					addressInfo.setText("收货地址：暂无");
				}
				address.setFocusable(true);
				address.setFocusableInTouchMode(true);
				address.requestFocus();
				address.requestFocusFromTouch();
				break;
			// 商品解析完毕 获取邮费
			case 2:
				// Parsing finished, so postage is requested; the address is requested only after
				// the postage reply.
				getPostAge();
				break;
			// 获取邮费成功
			case 3:
				// The address request is chained after postage. Postage and the grand total use
				// two-decimal formatting, so post 10 and acount 88.5 show "合计: ￥98.50", while
				// itemAmout prints the raw double.
				getAddress();
				postage.setText("￥" + StrUtil.decimalFormat00(post));
				jine.setText("合计: ￥" + StrUtil.decimalFormat00(post + acount));
				adapter_ListView_Order_Goods_List = new Adapter_ListView_Order_Goods_List(CreateOrderActivity.this,
						goodsListEntities, listView);
				listView.setAdapter(adapter_ListView_Order_Goods_List);
				SetListViewHeight.setListViewHeightBasedOnChildren(listView);
				adapter_ListView_Order_Goods_List.notifyDataSetChanged();
				itemGoodsNum.setText("共" + num + "个商品");
				itemAmout.setText("合计: ￥" + acount);
				break;
			// 获取邮费失败
			case 4:
				// Postage failed: the address is still loaded, postage stays 0, and the goods list
				// is built later in case 0 or not at all.
				getAddress();
				break;
			// 支付宝支付结果
			case 5:
				// Parses the raw string returned by PayTask.pay. Status "9000" reports Success to
				// the server, "8000" only shows a toast and sends nothing, and any other status
				// reports Fail.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("支付成功");
					notifyServerPayResult("Success");
				} else if (TextUtils.equals(resultStatus, "8000")) {
					showToast("支付结果确认中");
				} else {
					notifyServerPayResult("Fail");
					showToast("支付失败");
				}
				break;
			// 银联支付
			case 6:
				// A return of -1 from payByUnionpay is treated as a failure to start, so the
				// waiting state is cleared at once. Otherwise the result comes back in
				// onActivityResult.
				if (payUtils.payByUnionpay(CreateOrderActivity.this, payresult, handler) == -1) {
					isPay = false;
					progressBar.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Prepares the UnionPay plugin before any payment can start.
		UPPayAssistEx.installUPPayPlugin(this);
		
		// Must be read before parseGoodsList, which uses user.getId() for every CartDataBean.
		user = AccessToken.readUserInfo(CreateOrderActivity.this);
		// Placeholder adapter; the Handler replaces it once goods are parsed.
		adapter_ListView_Order_Goods_List = new Adapter_ListView_Order_Goods_List(this,null,null);
		
		initview();
		// If this extra is null or empty, nothing is parsed, so the postage and address requests
		// never start.
		list = getIntent().getStringExtra("list");  //结算商品的JSON串
		pay_type = getIntent().getStringExtra("pay");
		if (list != null && !"".equals(list)) {
			parseGoodsList(list);
		}
		
		//注册本地广播
		registerLocalBroadcast();
		
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-read on every return, for example after logging in again or editing addresses.
		user = AccessToken.readUserInfo(CreateOrderActivity.this);
		if(add == 1){
			add = 0;
			getAddress();
		}
		
		//判断是否是支付中 如果是 显示等待弹窗
		if(isPay){
			// onPause always closes the dialog, so returning from a payment app normally takes the
			// else branch. That branch rebuilds the dialog as cancelable and starts the
			// five-second timer.
			if(progressBar != null && progressBar.isShowing()){
				progressBar.setCancelable(true);
			}else{
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels; // 屏幕宽度（像素）
				int height = metric.heightPixels; // 屏幕高度（像素）
				progressBar = ProgressDialog.show(this, "温馨提示", "支付中......");
				View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
				progressBar.setContentView(layout);
				// The dialog is sized to 3/5 of the screen width and 1/10 of its height: 1080x1920
				// gives 648x192 pixels.
				progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
				ImageView load = (ImageView)layout.findViewById(R.id.loadingImageView);
				load.setVisibility(View.VISIBLE);
				AnimationDrawable animationDrawable = (AnimationDrawable)load.getBackground();
				animationDrawable.start();
				TextView textView = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
				textView.setText("支付中......");
				progressBar.setCancelable(true);
				// Resets the counter so each return waits the full five seconds.
				payWaitSeconds = 0;
				payWaitHandler.post(runnable);  
			}
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Runs whenever the screen leaves the foreground, including when a payment app opens;
		// onResume recreates the dialog while isPay holds.
		if(progressBar != null && progressBar.isShowing()){
			progressBar.dismiss();
		}
	}



	/**
	 * Must run after setContentView. It binds every view, sets Alipay as the default selection,
	 * then attaches the listeners.
	 */
	private void initview() {
		listView = (ListView) findViewById(R.id.order_goods_list);
		back = (ImageView) findViewById(R.id.order_details_back);
		itemGoodsNum = (TextView) findViewById(R.id.item_number);
		itemAmout = (TextView) findViewById(R.id.item_amount);
		jine = (TextView) findViewById(R.id.order_amount);
		queren = (TextView) findViewById(R.id.order_queren);
		
		
		address = (LinearLayout) findViewById(R.id.order_address_linearlayout);
		noAddress = (LinearLayout) findViewById(R.id.order_address_linearlayout_no);
		youAddress = (RelativeLayout) findViewById(R.id.order_address_linearlayout_you);
		addressName = (TextView) findViewById(R.id.order_address_name);
		addressPhone = (TextView) findViewById(R.id.order_address_phone);
		addressInfo = (TextView) findViewById(R.id.order_address_info);
		postage = (TextView) findViewById(R.id.order_postage);
		
		zhifubao = (LinearLayout) findViewById(R.id.order_pay_type_zhifubao);
		weixin = (LinearLayout) findViewById(R.id.order_pay_type_weixin);
		yinhangka = (LinearLayout) findViewById(R.id.order_pay_type_yinhangka);
		zhifubaoCheck = (CheckBox) findViewById(R.id.order_zhfiubao_checkbox);
		weixinCheck = (CheckBox) findViewById(R.id.order_weixin_checkbox);
		yinhangkaCheck = (CheckBox) findViewById(R.id.order_yinhangka_checkbox);
		//默认选择支付宝支付
		zhifubaoCheck.setChecked(true);
		weixinCheck.setChecked(false);
		yinhangkaCheck.setChecked(false);
		
		initListense();

	}

	/**
	 * The three payment rows act as an exclusive choice: each sets payType and the checked state
	 * and drawable of all three checkboxes.
	 */
	public void initListense() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CreateOrderActivity.this.finish();

			}
		});
		
		zhifubao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payType = 0;
				zhifubaoCheck.setChecked(true);
				weixinCheck.setChecked(false);
				yinhangkaCheck.setChecked(false);
				zhifubaoCheck.setButtonDrawable(R.drawable.shoppingcart_selected);
				weixinCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
				yinhangkaCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
			}
		});
		
		weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payType = 1;
				zhifubaoCheck.setChecked(false);
				weixinCheck.setChecked(true);
				yinhangkaCheck.setChecked(false);
				zhifubaoCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
				weixinCheck.setButtonDrawable(R.drawable.shoppingcart_selected);
				yinhangkaCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
			}
		});
		
		yinhangka.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payType = 2;
				zhifubaoCheck.setChecked(false);
				weixinCheck.setChecked(false);
				yinhangkaCheck.setChecked(true);
				zhifubaoCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
				weixinCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
				yinhangkaCheck.setButtonDrawable(R.drawable.shoppingcart_selected);
			}
		});
		
		address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Makes onResume reload the default address after returning from Address_Activity.
				add = 1;
				Intent addItent = new Intent(CreateOrderActivity.this, Address_Activity.class);
				CreateOrderActivity.this.startActivity(addItent);
			}
		});
		
		queren.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An order is only posted once getAddress has stored an address with a non-zero
				// id.
				if(addressListEntity == null || addressListEntity.getId() == 0){
					showToast("请选择收货地址");
				}else{
					if(payType == 0){
						// Only Alipay is checked for installation before the cart is touched. For
						// WeChat, installation is checked in payByWechat after the order already
						// exists.
						boolean AL = MyApplication.isInstalled(CreateOrderActivity.this, "com.eg.android.AlipayGphone");
						if(AL == true){
							//先删除购物车的商品  然后创建订单
							DBForCart  dbForCart = new DBForCart(CreateOrderActivity.this);
							// Cart rows are removed before the order request is sent, so they are
							// gone whether or not order creation succeeds.
							dbForCart.deleteCartData(listCartDataBean);
							
							postOrder();
						}else{
							showToast("您还未安装支付宝");
						}
					}else{
						//先删除购物车的商品  然后创建订单
						DBForCart  dbForCart = new DBForCart(CreateOrderActivity.this);
						dbForCart.deleteCartData(listCartDataBean);
						
						postOrder();
					}
				}
			}
		});

	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
	}


	/**
	 * Receives the UnionPay outcome from the "pay_result" extra and maps success, fail and cancel
	 * to Success, Fail and Cancel for the server. With null data it returns early and isPay stays
	 * true, so onResume's timer closes the dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		String msg = "";
		String info = "";
		String str = data.getExtras().getString("pay_result");
		String result = "";
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功";
			info = "Success";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败";
			info = "Fail";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消支付";
			info = "Cancel";
		}
		showToast(msg);
		result = info;
		notifyServerPayResult(result);
	}

	/**
	 * Reads each array object into a goods entity and a cart bean and adds its price to acount.
	 * Type 1 uses the percentage from goodsActivityEntity, while other types keep 100: percentage
	 * 80, officialPrice 50 and count 2 add 80. A JSONException stops parsing partway, keeps the
	 * goods already added and never sends message 2.
	 */
	public void parseGoodsList(String info) {
		try {
			JSONArray jsonArray = new JSONArray(info);
			if (jsonArray.length() > 0) {
				num = jsonArray.length();
				for (int i = 0; i < jsonArray.length(); i++) {
					GoodsListEntityBean.GoodsListEntity gEntity = new GoodsListEntityBean.GoodsListEntity();
					GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity gActivityEntity = new GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity();
					int gId = 0;
					String gName = "";
					String image1 = "";
					int type = 0; // 兑换类型（1=金额兑换，2=积分兑换）
					int count = 0; // 数量
					double percentage = 100;
					double officialPrice = 0;
					List<String> optionNames = new ArrayList<String>();
					int sizeId = 0;
					JSONObject jObject = jsonArray.getJSONObject(i);
					gId = jObject.getInt("id");
					gName = jObject.getString("name");
					image1 = jObject.getString("image1");
					type = jObject.getInt("type");
					count = jObject.getInt("count");
					if (type == 1) {
						percentage = jObject.getJSONObject("goodsActivityEntity").getDouble("percentage");
					}
					officialPrice = jObject.getJSONObject("goodsActivityEntity").getDouble("officialPrice");
					sizeId = jObject.getJSONObject("goodsActivityEntity").getInt("sizeId");
					// "opTionValues" must be present; a missing array throws and ends parsing.
					JSONArray jArray = jObject.getJSONArray("opTionValues");
					if (jArray.length() > 0) {
						for (int j = 0; j < jArray.length(); j++) {
							String opName = jArray.getString(j);
							optionNames.add(opName);
						}
					}
					gActivityEntity.setSizeId(sizeId);
					gActivityEntity.setOfficialPrice(officialPrice);
					gActivityEntity.setPercentage(percentage);
					gEntity.setId(gId);
					gEntity.setName(gName);
					gEntity.setImage1(image1);
					gEntity.setType(type);
					// Options are set only when at least one exists, so an empty array leaves the
					// entity's own default.
					if (optionNames != null && optionNames.size() > 0) {
						gEntity.setOpTionValues(optionNames);
					}
					gEntity.setCount(count);
					gEntity.setGoodsActivityEntity(gActivityEntity);

					goodsListEntities.add(gEntity);
					
					// Uses user, so this throws if no user was read in onCreate.
					CartDataBean cartDataBean = new CartDataBean(gId, count, user.getId(), sizeId, type);
					listCartDataBean.add(cartDataBean);
					
					//计算所有商品的价格
					acount += percentage * officialPrice / 100.0 * count;
					
				}
				// Sent only for a non-empty array that parsed fully; it starts the postage
				// request.
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the user id and, from the returned list, copies the first entry whose isDefault is
	 * non-zero into addressListEntity, then sends message 1. An empty reply, "[]" or a parse error
	 * sends message 0 instead.
	 */
	protected void getAddress() {
		String url = "http://203.0.113.10:1693/linqibike/api/user/toAddressList.json";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", user.getId());
		map.put("gUserId", user.getId()); // 操作用户
		HttpUtil.getInstance(getApplicationContext()).postString(url, map,
				new HttpResultListener() {

					@Override
					public void httpResult(boolean result, String content) {
						if (result) {
							if (content != null && !content.equals("[]")) {
								try {
									JSONArray jsonArray = new JSONArray(content);

									if (jsonArray.length() > 0) {
										int id = 0; //
										String province = ""; // 省

										String city = ""; // 市
										String area = ""; //
										String detailedAdd = ""; // 详细地址

										int userId = 0; // 当前用户
										int isDefault = 0;
										String name = ""; // 收货人
										String phone = ""; // 电话
										String postCode = ""; // 邮编
										
										for (int i = 0; i < jsonArray.length(); i++) {
											
											JSONObject jsonObject = jsonArray
													.getJSONObject(i);
											id = jsonObject.getInt("id");
											province = jsonObject
													.getString("province");
											city = jsonObject
													.getString("city");
											area = jsonObject
													.getString("area");
											detailedAdd = jsonObject
													.getString("detailedAdd");
											userId = jsonObject.getInt("userId");
											isDefault = jsonObject
													.getInt("isDefault");
											
											name = jsonObject.getString("name");
											phone = jsonObject.getString("phone");
											postCode = jsonObject
													.getString("postCode");

											// Non-default entries are read but not stored; only
											// the first default one is copied.
											if (isDefault == 0) {
												continue;
											}
											addressListEntity.setId(id);
											addressListEntity.setProvince(province);
											addressListEntity.setCity(city);
											addressListEntity.setArea(area);
											addressListEntity.setDetailedAdd(detailedAdd);
											addressListEntity.setUserId(userId);
											addressListEntity.setIsDefault(isDefault);
											addressListEntity.setName(name);
											addressListEntity.setPhone(phone);
											addressListEntity.setPostCode(postCode);
											
											//找到默认地址之后跳出循环 避免用户设置了多个默认地址时只显示最后一个默认地址
											break;

										}

										handler.sendEmptyMessage(1);
									}
								} catch (JSONException e) {
									handler.sendEmptyMessage(0);
									e.printStackTrace();
								}
							} else {
								handler.sendEmptyMessage(0);
							}
						} else {
							// The server text "用户已冻结" clears the "loginInfo" preferences and the
							// AccessToken, then opens Login_Activity with type "suoding"; this
							// screen stays open underneath.
							if (content.equals("用户已冻结")) {
								SharedPreferences sp = getSharedPreferences("loginInfo",
										MODE_APPEND);
								SharedPreferences.Editor editor = sp.edit();
								editor.clear();
								editor.commit();
								AccessToken.clear(CreateOrderActivity.this);
								Intent intent = new Intent(CreateOrderActivity.this,
										Login_Activity.class);
								intent.putExtra("type", "suoding");
								startActivity(intent);
							}else{
								// Any other failure shows the empty address state and the server's
								// message.
								handler.sendEmptyMessage(0);
								showToast(content);
							}
						}

					}

				}, null);

	}
	
	
	/**
	 * Posts the cart beans and user id and reads "postage". A reply that fails to parse sends no
	 * message, so the address is then never loaded.
	 */
	public void getPostAge() {
		String url = "http://203.0.113.10:1693/linqibike/api/mallForLinQi/findOrderPostage.json";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cartList", listCartDataBean);
		params.put("gUserId", user.getId());
		HttpUtil.getInstance(getApplicationContext()).postString(url, params, new HttpResultListener() {

					@Override
					public void httpResult(boolean result, String content) {
						if (result) {
							if (content != null) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									post = jsonObject.getDouble("postage");
									handler.sendEmptyMessage(3);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							if (content.equals("用户已冻结")) {
								SharedPreferences sp = getSharedPreferences("loginInfo",MODE_APPEND);
								SharedPreferences.Editor editor = sp.edit();
								editor.clear();
								editor.commit();
								AccessToken.clear(CreateOrderActivity.this);
								Intent intent = new Intent(CreateOrderActivity.this,Login_Activity.class);
								intent.putExtra("type", "suoding");
								startActivity(intent);
							} else {
								// On failure, message 4 still moves on to loading the address.
								handler.sendEmptyMessage(4);
								Tools.showToast(content, CreateOrderActivity.this);
							}
						}

					}

				}, null);

	}
	
	
	/**
	 * 创建订单
	 */
	public void postOrder(){
		// Marks payment as in progress before the request, so onResume will show the waiting
		// dialog again if the user leaves and returns.
		isPay = true;
		if(progressBar != null && progressBar.isShowing()){
			
		}else{
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			int height = metric.heightPixels; // 屏幕高度（像素）
			progressBar = ProgressDialog.show(this, "温馨提示", "支付中......");
			View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
			progressBar.setContentView(layout);
			progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
			ImageView load = (ImageView)layout.findViewById(R.id.loadingImageView);
			load.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable)load.getBackground();
			animationDrawable.start();
			TextView textView = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
			textView.setText("支付中......");
			progressBar.setCancelable(false);  //按返回键不让这个进度条消失
		}
		// The order is tied to the chosen address, the current payment type and the same cart
		// beans that were just deleted locally.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("addressId", addressListEntity.getId()); //收货地址ID
		params.put("payType", payType); //支付方式（0=支付宝支付，1=微信支付，2=银联支付） 
		params.put("userId", user.getId()); //用户ID
		params.put("gUserId", user.getId()); //操作用户
		params.put("cartList", listCartDataBean); //购物车集合 
		params.put("type", "Android");
		
		String url = "http://203.0.113.10:1693/linqibike/api/mallForLinQi/createNewOrder.json";

		HttpUtil.getInstance(getApplicationContext()).postString(url, params,
				new HttpResultListener() {

					@Override
					public void httpResult(boolean result, String content) {
						if (result) {
							Log.e("", content);
							// Branches on payType as it stands when the response arrives. The
							// non-cancelable dialog keeps the payment rows from being changed in
							// the meantime.
							switch (payType) {
							//支付宝
							case 0:
								try {
									
									JSONObject jsonObject = new JSONObject(content);
									// When "notifyUrl" is missing, "error" is stored and later
									// used as the notify target.
									notifyUrl = jsonObject.optString("notifyUrl",
											"error");
									String payresult = jsonObject.optString("payresult", "");
									serialNumber = jsonObject.optString("serialNumber", ""); //支付流水号
									payByAlipay(notifyUrl,payresult);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							//微信
							case 1:
								try {
									JSONObject jsonObject = new JSONObject(content);
									notifyUrl = jsonObject.optString("notifyUrl", "error");
									String payresult = jsonObject.optString("payresult", "");
									serialNumber = jsonObject.optString("serialNumber", "");
									Log.e("", "payresult:"+payresult);
									// For WeChat, "payresult" is itself a JSON string, parsed a
									// second time for "prepay_id".
									String prepayId = new JSONObject(payresult).optString("prepay_id", "error");
									Log.e("", "prepayId:"+prepayId);
									payByWechat(prepayId);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							//银联
							case 2:
								try {
									JSONObject jsonObject = new JSONObject(content);
									notifyUrl = jsonObject.optString("notifyUrl",
											"error");
									payresult = jsonObject.optString("payresult", "");
									serialNumber = jsonObject.optString("serialNumber", "");
									// Only stores the data and hands off to Handler message 6,
									// which starts UnionPay.
									handler.sendEmptyMessage(6);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;

							default:
								break;
							}
						} else {
							// Order creation failed: the waiting state is cleared, the server's
							// text is shown and the screen closes.
							isPay = false;
							if(progressBar != null && progressBar.isShowing()){
								progressBar.dismiss();
							}
							showToast(content);
							CreateOrderActivity.this.finish();
						}
					}

				}, null);
		
	}
	
	
	/**
	 * 支付宝的支付要放在子线程中执行，否则会阻塞主线程
	 */
	public void payByAlipay(String notifyUrl, String payInfo) {
		// PayTask.pay runs on a new thread, and its result string returns to the UI through
		// Handler message 5. The notifyUrl argument is not read here; the field set earlier is
		// used later.
		final String payInfo_ = payInfo;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(CreateOrderActivity.this);
				String result = alipay.pay(payInfo_, true);

				Message msg = new Message();
				msg.what = 5;
				msg.obj = result;
				handler.sendMessage(msg);

			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	
	/**
	 * 微信支付
	 */
	public void payByWechat(String prepayId) {
		// Registers the app id before the install check. If WeChat is missing, only the dialog is
		// closed and isPay stays true.
		IWXAPI api = WXAPIFactory.createWXAPI(this, MyApplication.WEIXIN_APPID);
		api.registerApp(MyApplication.WEIXIN_APPID);
		if (!api.isWXAppInstalled()) {
			if(progressBar != null && progressBar.isShowing()){
				progressBar.dismiss();
			}
			Tools.showToast("没有安装微信", CreateOrderActivity.this);
		} else {
			PayReq req = new PayReq();
			// TreeMap keeps the keys in sorted order for createSign. The same six values are
			// copied into req, so the signature matches what is sent.
			SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
			String nonceStr = WechatPayUtils.getNonceStr();// 随机加密字符串
			// The timestamp is in whole seconds: 12345678 ms becomes "12345".
			String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			parameters.put("appid", MyApplication.WEIXIN_APPID);
			parameters.put("partnerid", MyApplication.WEIXIN_APPKEY);
			parameters.put("prepayid", prepayId);
			parameters.put("timestamp", timeStamp);
			parameters.put("noncestr", nonceStr);
			parameters.put("package", "Sign=WXPay");

			req.appId = MyApplication.WEIXIN_APPID;
			req.partnerId = MyApplication.WEIXIN_APPKEY; // 商户号
			req.prepayId = prepayId; // 预支付交易会话ID
			req.nonceStr = nonceStr; // 随机字符串
			req.timeStamp = timeStamp;
			req.packageValue = "Sign=WXPay";
			req.sign = WechatPayUtils.createSign(parameters);
			req.extData = "app data"; // optional
			Log.e("", "req:" + req);
			// The result does not come back to this method; it arrives later as the local
			// broadcast handled by LocalReceiver.
			api.sendReq(req);
		}
	}
	
	/**
	 * 通知server支付结果
	 * 
	 * @param result
	 *            （Success、Fail 或者 Cancel）
	 */
	public void notifyServerPayResult(String result) {
		// "-1" marks a payment already reported, so a second outcome for the same order is
		// dropped.
		if (serialNumber.equals("-1")) {
			Log.e("不该存在回调", "不该存在回调");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", result);
		map.put("serialNumber", serialNumber);
		// Sends the result word and serialNumber to the notifyUrl taken from the order response.
		HttpUtil.getInstance(CreateOrderActivity.this).postString(notifyUrl, map,
				new HttpResultListener() {

					@Override
					public void httpResult(boolean result, String content) {
						
						// Any response, success or failure, ends the payment state. Only a
						// successful notify closes the screen; after a failure the user stays here
						// with no serial to report.
						serialNumber = "-1";
						isPay = false;
						if(progressBar != null && progressBar.isShowing()){
							progressBar.dismiss();
						}
						//通知成功后关闭当前界面
						if (result) {
							CreateOrderActivity.this.finish();
						}
						
					}

				}, null);
	}
	
    /** 
     * 注册本地广播 
     * */  
    private void registerLocalBroadcast(){  
        //创建本地广播IntentFilter  
        IntentFilter intentFilter = new IntentFilter();  
        // The same action string is checked again in onReceive.
        intentFilter.addAction("com.linqibike.LOCAL_WECHAT_PAY_SUCCESS");  
        localReceiver = new LocalReceiver();  
        //获得LocalBroadcastManager实例  
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);  
        //动态注册本地广播  
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);  
      
    }  
      
    /** 
     * 接收本地广播 
     * */  
    class LocalReceiver extends BroadcastReceiver  
    {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Handles the WeChat outcome. A missing "pay_status" is treated like "success" and
            // reported. Any other status closes the screen without notifying the server.
            if(intent.getAction().equals("com.linqibike.LOCAL_WECHAT_PAY_SUCCESS")){  
            	String payStatus = intent.getStringExtra("pay_status");
            	isPay = false;
            	if(payStatus != null){
            		if(progressBar != null && progressBar.isShowing()){
            			progressBar.dismiss();
            		}
            		//如果是成功
            		if(payStatus.equals("success")){
            			WechatPaySuccess = 0;
            			notifyServerPayResult("Success");
            		}else{  
            			CreateOrderActivity.this.finish();
            		}
            	}else{
            		WechatPaySuccess = 0;
            		notifyServerPayResult("Success");
            	}
            }
        }  
    }  

} // end of activity
