/*
 * Shows the signed-in user's shop orders as a paged list filtered by a row of status tabs.
 * initOrderStatus fills the tabs, and initData binds them with the first tab selected.
 * getOrderList opens a modal loading dialog and posts the user id, offset, page size and the
 * selected tab's id as "type". parseOrderList turns the reply into OrderBean objects and reports
 * back through handler, which dismisses the dialog, rebinds the list and ends the pull indicators.
 * curIndex is the one shared paging cursor: tab changes, pull-down and onResume reset it to 0, and
 * pull-up advances it.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_OrderList;
import com.rentezo.linqibike.bean.GoodsListEntityBean;
import com.rentezo.linqibike.bean.OrderBean;
import com.rentezo.linqibike.bean.ProductBean;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DateUtil;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.view.adapter.HorizontalListView;
import com.rentezo.linqibike.view.adapter.HorizontalListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mine_Order_List_Activity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private ImageView back;
	private HorizontalListView hListView;
	private HorizontalListViewAdapter hListViewAdapter;
	private ListView listView;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private Adapter_ListView_OrderList adapter_ListView_OrderList;
	private List<OrderBean> listOrderBean = new ArrayList<OrderBean>();
	private List<ProductBean.AllClassesEntity> orderStatusList = new ArrayList<ProductBean.AllClassesEntity>();
	/**
	 * Row offset sent to the server, not a page number. onFooterLoad moves it forward by pageSize,
	 * and parseOrderList moves it back when that later page comes back empty.
	 */
	int curIndex = 0;
	int pageSize = MyApplication.PAGE_SIZE;
	/**
	 * Starts at 1, the id of the first tab "全部", so it matches the tab that initData selects at
	 * position 0.
	 */
	private int orderStatus=1;
	/**
	 * Index of the selected tab in orderStatusList; only the empty-result toast uses it, to name
	 * the tab.
	 */
	private int orderStatusPosition=0;
	/**
	 * A new dialog is assigned on every getOrderList call, and dismissal always goes to the latest
	 * one.
	 */
	private ProgressDialog progressBar;
	/**
	 * Read again on every resume; its id is sent as both userId and gUserId.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_order_list);
		user=AccessToken.readUserInfo(this);
		// The tabs must exist before initData builds the tab adapter over orderStatusList and
		// selects index 0.
		initOrderStatus();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		user=AccessToken.readUserInfo(this);
		// onResume also runs right after onCreate, so the first load happens here. The offset of 0
		// makes parseOrderList replace the list instead of appending to it.
		curIndex=0;
		getOrderList();
	}

	public void initData() {
		back = (ImageView) findViewById(R.id.mine_order_list_back);
		hListView = (HorizontalListView) findViewById(R.id.order_status_hList);
		listView = (ListView) findViewById(R.id.mine_order_listview);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		initListense();

		hListViewAdapter = new HorizontalListViewAdapter(this, orderStatusList);
		if (hListViewAdapter != null) {
			hListView.setAdapter(hListViewAdapter);
			hListViewAdapter.setSelectIndex(0);
			hListViewAdapter.notifyDataSetChanged();
			orderStatusPosition=0;
		}

	}

	public void initListense() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Changing tabs restarts at the first page, so the next parse clears the orders of
				// the previous status.
				curIndex=0;
				orderStatusPosition=position;
				// The tab's id, not its position, is the server type: position 0 sends 1 and
				// position 1 sends 0.
				orderStatus=orderStatusList.get(position).getId();
				hListViewAdapter.setSelectIndex(position);
				hListViewAdapter.notifyDataSetChanged();
				getOrderList();
			}
		});
	}

	public void getOrderList() {

        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
		progressBar=ProgressDialog.show(this,"温馨提示","努力加载中......");
		View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);   
		progressBar.setContentView(layout);
		// Sizes the dialog to 3/5 of the screen width and 1/10 of its height; on a 1080x1920
		// screen that is 648x192.
		progressBar.getWindow().setLayout(3*width/5,1*height/10);
		ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
		load.setVisibility(View.VISIBLE);
		// The cast needs the background of loadingImageView in the inflated layout to be an
		// AnimationDrawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
		animationDrawable.start();
		TextView loadingText = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
		loadingText.setText("努力加载中......");
		// The user cannot dismiss the dialog; only the handler messages or the frozen-account
		// branch close it.
		progressBar.setCancelable(false);
		
		String url = "http://203.0.113.10:1693/linqibike/api/mallForLinQi/getOrderList.json";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", user.getId());
		map.put("curIndex", curIndex);
		map.put("pageSize", pageSize);
		map.put("gUserId", user.getId());
		map.put("type", orderStatus);
		HttpUtil.getInstance(this).postString(url, map,
				new HttpResultListener() {
					@Override
					public void httpResult(boolean result, String content) {
						// parseOrderList always ends by sending message 0 or 1, and either one
						// dismisses the dialog.
						if (result) {
							parseOrderList(content);
						} else if(content.equals("用户已冻结")){
						    progressBar.dismiss();
							//表示当前用户已冻结 需重新登录。
							SharedPreferences sp = getSharedPreferences("loginInfo", MODE_APPEND);
							SharedPreferences.Editor editor = sp.edit();
							// Wipes the saved login data and the stored token, then opens the
							// login screen with type "suoding".
							editor.clear();
							editor.commit();
							AccessToken.clear(Mine_Order_List_Activity.this);
							Intent intent=new Intent(Mine_Order_List_Activity.this,Login_Activity.class);
							intent.putExtra("type", "suoding");
							startActivity(intent);
						}else {
							// Any other failure shows the server's text. Message 1 closes the
							// dialog and leaves the list as it was.
							showToast(content);
							handler.sendEmptyMessage(1);
						}
					}
				}, null);
	}

	public void parseOrderList(String json) {
		// The first page replaces the accumulated orders, and later pages are appended to them.
		if (curIndex == 0) {
			listOrderBean.clear();
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("orderList");
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					int commentStatus = jObject.getInt("commentStatus");
					double deliveryFee = jObject.getDouble("deliveryFee");
					int goodsCount = jObject.getInt("goodsCount");
					int id = jObject.getInt("id");
					// isRefund, logisticsNum and logisticsType are optional and default to 0 or
					// "". Every other key is required, and a missing one throws JSONException.
					int isRefund = 0;
					if (jObject.has("isRefund")) {
						isRefund = jObject.getInt("isRefund");
					}
					String logisticsNum = "";
					if (jObject.has("logisticsNum")) {
						logisticsNum = jObject.getString("logisticsNum");
					}
					int logisticsStatus = jObject.getInt("logisticsStatus");
					int orderProgress = jObject.getInt("orderProgress");
					int orderStatus = jObject.getInt("orderStatus");
					int orderType = jObject.getInt("orderType");
					int payStatus = jObject.getInt("payStatus");
					int payType = jObject.getInt("payType");
					String receiveAdd = jObject.getString("receiveAdd");
					String receiveUserName = jObject
							.getString("receiveUserName");
					String serialNumber = jObject.getString("serialNumber");
					double totallMoney = jObject.getDouble("totallMoney");
					long updateTime = jObject.getLong("updateTime");
					String userPhone = jObject.getString("userPhone");
					JSONArray orderDetails = jObject.getJSONArray("orderDetails");
					String logisticsType = "";
					if (jObject.has("logisticsType")) {
						logisticsType = jObject.getString("logisticsType");
					}
					List<GoodsListEntityBean.GoodsListEntity> goodsList = new ArrayList<GoodsListEntityBean.GoodsListEntity>();
					// One line item without goodsCombination makes the whole order unpayable.
					boolean canPay = true;
					if (orderDetails.length() > 0) {
						for (int j = 0; j < orderDetails.length(); j++) {
							JSONObject orderDetail = orderDetails.getJSONObject(j);
							int gcommentStatus = orderDetail
									.getInt("commentStatus");
							int gId = orderDetail.getJSONObject("goodsActivity")
									.getJSONObject("goods").getInt("id");
							String image1 = orderDetail
									.getJSONObject("goodsActivity")
									.getJSONObject("goods")
									.getString("image1");
							String gName = orderDetail
									.getJSONObject("goodsActivity")
									.getJSONObject("goods").getString("name");
							String goodsDesc = orderDetail.getString("goodsDesc");
							int goodsNum = orderDetail.getInt("goodsNum");
							double goodsTotal = orderDetail
									.getDouble("goodsTotal");
							int goodsType = orderDetail.getInt("goodsType");
							double officialPrice;
							if (orderDetail.getJSONObject("goodsActivity").has(
									"goodsCombination")) {
								officialPrice = orderDetail
										.getJSONObject("goodsActivity")
										.getJSONObject("goodsCombination")
										.getJSONObject("combinationPrice")
										.getDouble("officialPrice");
							} else {
								canPay = false;
								// With no combination price, the unit price paid stands in for the
								// official price; for example, 90 total over 3 items gives 30.
								officialPrice = goodsTotal / goodsNum;
							}

							GoodsListEntityBean.GoodsListEntity gEntity = new GoodsListEntityBean.GoodsListEntity();
							gEntity.setId(gId);
							gEntity.setCommentStatus(gcommentStatus);
							gEntity.setImage1(image1);
							gEntity.setName(gName);
							// maxPrice holds the official unit price and minPrice holds the unit
							// price actually paid.
							gEntity.setMaxPrice(officialPrice);
							gEntity.setGoodDesc(goodsDesc);
							gEntity.setCount(goodsNum);
							gEntity.setMinPrice(goodsTotal / goodsNum);
							// If the paid unit price equals the official price exactly, the item
							// is shown as type 0; otherwise it keeps the server's goodsType. For
							// example, a total of 60 for 2 items at an official price of 30 gives
							// type 0.
							if (goodsTotal / goodsNum == officialPrice) {
								gEntity.setType(0);
							} else {
								gEntity.setType(goodsType);
							}
							goodsList.add(gEntity);
						}
					}
					OrderBean orderBean = new OrderBean();
					orderBean.setCanPay(canPay);
					orderBean.setCommentStatus(commentStatus);
					orderBean.setDeliveryFee(deliveryFee);
					orderBean.setGoodsCount(goodsCount);
					orderBean.setId(id);
					orderBean.setIsRefund(isRefund);
					orderBean.setLogisticsNum(logisticsNum);
					orderBean.setLogisticsStatus(logisticsStatus);
					orderBean.setOrderProgress(orderProgress);
					orderBean.setOrderStatus(orderStatus);
					orderBean.setOrderType(orderType);
					orderBean.setPayStatus(payStatus);
					orderBean.setPayType(payType);
					orderBean.setReceiveAdd(receiveAdd);
					orderBean.setReceiveUserName(receiveUserName);
					orderBean.setSerialNumber(serialNumber);
					orderBean.setTotallMoney(totallMoney);
					// updateTime arrives as a long and is stored as the string DateUtil makes from
					// it.
					orderBean.setUpdateTime(DateUtil
							.getDateToString(updateTime));
					orderBean.setUserPhone(userPhone);
					orderBean.setLogisticsType(logisticsType);
					// goodsList is never null; when it is empty, setGoodsList is skipped and the
					// bean keeps its own default.
					if (goodsList != null && goodsList.size() > 0) {
						orderBean.setGoodsList(goodsList);
					}
					listOrderBean.add(orderBean);
				}
				// A fresh adapter is built over the whole accumulated list after each batch, and
				// message 0 attaches it to listView.
				adapter_ListView_OrderList = new Adapter_ListView_OrderList(
						this, listOrderBean, listView, handler);
				handler.sendEmptyMessage(0);
			} else {
				// An empty first page only shows a toast naming the tab. An empty later page moves
				// the offset back so the next pull-up asks for the same rows again; for example,
				// 20 becomes 10 with a pageSize of 10.
				if (curIndex == 0) {
					showToast("暂无 "+orderStatusList.get(orderStatusPosition).getName()+" 订单");
				} else {
					curIndex = curIndex - pageSize;
				}
				handler.sendEmptyMessage(0);
			}

		} catch (JSONException e) {
			// Orders parsed before the failing one stay in listOrderBean, but no new adapter is
			// built for them.
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The offset is advanced before the request, so the parse appends rather than replaces.
		curIndex = curIndex + pageSize;
		getOrderList();

	};

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		curIndex = 0;
		getOrderList();
	}

	/**
	 * All UI work after a response goes through here. Message 0 shows the list, message 1 only
	 * closes the dialog, and message 2 reloads from the first page. This class never sends 2
	 * itself; it only hands this handler to Adapter_ListView_OrderList.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so whichever pull gesture started the load is ended.
			stopRefresh();
			switch (msg.what) {
			case 0:
				progressBar.dismiss();
				if (adapter_ListView_OrderList != null) {
					listView.setAdapter(adapter_ListView_OrderList);
					adapter_ListView_OrderList.notifyDataSetChanged();
				}
				break;
			case 1:
				progressBar.dismiss();
				break;
			case 2:
				curIndex = 0;
				getOrderList();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Ends both indicators, because callers do not track whether a header refresh or a footer load
	 * is running.
	 */
	public void stopRefresh() {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	};

	/**
	 * The order of the tabs sets their positions, and the ids are the server's type codes. "全部" is
	 * 1 and "待付款" is 0, so for the first two tabs position and id differ.
	 */
	public void initOrderStatus() {
		ProductBean.AllClassesEntity aEntity1=new ProductBean.AllClassesEntity();
		aEntity1.setId(1);
		aEntity1.setName("全部");
		orderStatusList.add(aEntity1);
		
		ProductBean.AllClassesEntity aEntity = new ProductBean.AllClassesEntity();
		aEntity.setId(0);
		aEntity.setName("待付款");
		orderStatusList.add(aEntity);
		
		ProductBean.AllClassesEntity aEntity2 = new ProductBean.AllClassesEntity();
		aEntity2.setId(2);
		aEntity2.setName("待发货");
		orderStatusList.add(aEntity2);
		
		ProductBean.AllClassesEntity aEntity3 = new ProductBean.AllClassesEntity();
		aEntity3.setId(3);
		aEntity3.setName("待收货");
		orderStatusList.add(aEntity3);
		
		ProductBean.AllClassesEntity aEntity4 = new ProductBean.AllClassesEntity();
		aEntity4.setId(4);
		aEntity4.setName("待评论");
		orderStatusList.add(aEntity4);
		
		ProductBean.AllClassesEntity aEntity5 = new ProductBean.AllClassesEntity();
		aEntity5.setId(5);
		aEntity5.setName("退换货");
		orderStatusList.add(aEntity5);
		
		ProductBean.AllClassesEntity aEntity6 = new ProductBean.AllClassesEntity();
		aEntity6.setId(6);
		aEntity6.setName("已完成");
		orderStatusList.add(aEntity6);
		

	}
}
