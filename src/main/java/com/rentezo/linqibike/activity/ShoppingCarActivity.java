/*
 * Shows the signed-in user's shopping cart. Cart rows stored locally for that user are posted to
 * the server, which answers with current goods details. The reply is turned into list entities,
 * rows the server no longer returns are pruned from the database, and the list is shown through a
 * swipe adapter. UI changes go through the handler field, which is also passed to the adapter; its
 * message codes are 0 remove, 1 show list, 2/3/6 select-all icon, 4 empty cart and 5 totals. The
 * adapter's rows are saved back to the database on stop and before a pull-to-refresh, and onResume
 * reloads the whole cart each time the screen returns.
 */
package com.rentezo.linqibike.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_shopcar_List;
import com.rentezo.linqibike.adapter.SwipeListView;
import com.rentezo.linqibike.bean.CartDataBean;
import com.rentezo.linqibike.bean.GoodsListEntityBean;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.sqlite.DBForCart;
import com.rentezo.linqibike.utils.DataCleanManager;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 * 
 */
public class ShoppingCarActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener{

	private SwipeListView listView;
	private ImageView back; // 返回按钮
	private LinearLayout selectAll; // 全选
	private ImageView selectAllImage; // 全选图标展示
	private TextView goodsNum; // 选中商品件数
	private TextView jine; // 合计金额
	private TextView jiesuan; // 结算按钮
	private LinearLayout noGoods; // 无商品布局
	private TextView noGoodsTextView; // 去逛逛
	private LinearLayout yougoods; // 有商品的布局
	private TextView qingkong; // 清空按钮
	/**
	 * Pull-down refresh reloads the cart through onHeaderRefresh.
	 */
	private AbPullToRefreshView mAbPullToRefreshView = null;
	
	/**
	 * One shared loading dialog, replaced on every load and dismissed by handler messages 1 and 4,
	 * the empty-cart path or the frozen-account path.
	 */
	private ProgressDialog progressBar;

	private Adapter_ListView_shopcar_List adapter_ListView_shopcar_List;
	private User user;
	//服务端返回的商品列表数据
	private List<GoodsListEntityBean.GoodsListEntity>  goodsListEntities = new ArrayList<>();
	//本地数据库的商品列表数据
	private List<CartDataBean>  list = new ArrayList<>();
	//删除的商品集合
	private List<GoodsListEntityBean.GoodsListEntity>  removeList = new ArrayList<GoodsListEntityBean.GoodsListEntity>();
	// 获取选中集合
	private List<GoodsListEntityBean.GoodsListEntity>  selectList = new ArrayList();
	/**
	 * Intent extra that only changes which toast appears when the server returns no goods;
	 * onHeaderRefresh resets it to "" so a manual refresh takes the generic branch.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcart);
		// getStringExtra gives null when the extra is absent; parseShoppingCarInfo checks for null
		// before comparing.
		type = this.getIntent().getStringExtra("type");
		user = AccessToken.readUserInfo(this);
		initview();
	}// end of onCreate

	@Override
	protected void onResume() {
		super.onResume();
		// The user is read again here so a login change made while the screen was hidden is used
		// for the reload.
		user = AccessToken.readUserInfo(this);
		// The first load happens here rather than in onCreate, because onResume always follows
		// onCreate.
		initdata(); // 从本地数据库读取购物车数据
		// Totals and the select-all icon start at zero and unselected after each reload, until
		// message 5 recomputes them.
		selectAllImage.setImageResource(R.drawable.shoppingcart_nonselected);
		goodsNum.setText("共0件商品");
		jine.setText("合计: ￥0.00");
		jiesuan.setBackgroundResource(R.color.pink);
	}

	/**
	 * 初始化布局
	 */
	private void initview() {
		listView = (SwipeListView) findViewById(R.id.cart_shopping_listview);
		back = (ImageView) findViewById(R.id.shopping_car_back);
		selectAll = (LinearLayout) findViewById(R.id.select_all_linearlayout);
		selectAllImage = (ImageView) findViewById(R.id.select_all_image);
		goodsNum = (TextView) findViewById(R.id.item_number);
		jine = (TextView) findViewById(R.id.item_amount);
		jiesuan = (TextView) findViewById(R.id.jiesuan_button);
		noGoods = (LinearLayout) findViewById(R.id.cart_shopping_no_goods);
		noGoodsTextView = (TextView) findViewById(R.id.cart_shopping_no_goods_go);
		yougoods = (LinearLayout) findViewById(R.id.cart_shopping_goods);
		qingkong = (TextView) findViewById(R.id.cart_shopping_qingkong);
		noGoods.setVisibility(View.GONE);
		yougoods.setVisibility(View.VISIBLE);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the header refresh is used; stopRefresh still finishes the footer state.
		mAbPullToRefreshView.setLoadMoreEnable(false);

		// 初始化数据加载类
		adapter_ListView_shopcar_List = new Adapter_ListView_shopcar_List(this, null, null, null);
		jiesuan.setBackgroundResource(R.color.pink);
		// The adapter built just above with null data gives the listeners a non-null adapter until
		// the first server reply replaces it.
		initListense();
	}// end of initview

	/**
	 * 初始化监听器
	 */
	public void initListense() {
		// 返回按钮
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection state lives in the adapter; the list is redrawn so the row checkboxes
				// follow the change.
				adapter_ListView_shopcar_List.setSelectAll();
				adapter_ListView_shopcar_List.notifyDataSetChanged();
			}
		});
		jiesuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection is read fresh from the adapter at click time, not from the copy
				// kept by message 5.
				selectList = adapter_ListView_shopcar_List.getSelectList();
				
				if(selectList.size()==0){
					showToast("请选择至少一件商品");
				}else{
					Intent intent = new Intent(ShoppingCarActivity.this,
							CreateOrderActivity.class);
					Gson gson = new Gson();
					gson.toJson(selectList);
					// CreateOrderActivity receives the selected entities as one Gson JSON string
					// under the key "list".
					intent.putExtra("list", gson.toJson(selectList));
					startActivity(intent);
				}
				
			}

		});

		qingkong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View layout = LayoutInflater.from(ShoppingCarActivity.this)
						.inflate(R.layout.alert_dialog_style_no_title, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingCarActivity.this);
				final AlertDialog mAlertDialog = builder.create();
				mAlertDialog.show();
				mAlertDialog.setCancelable(false);
				// The custom layout is set on the window after show(), because the dialog installs
				// its own content when it is first shown.
				mAlertDialog.getWindow().setContentView(layout);
				TextView text = (TextView) layout
						.findViewById(R.id.alert_dialog_tishi_info);
				text.setText("是否清空购物车？");
				TextView zuo = (TextView) layout
						.findViewById(R.id.alert_dialog_zuo);
				TextView you = (TextView) layout
						.findViewById(R.id.alert_dialog_you);

				zuo.setOnClickListener(new View.OnClickListener() {// 确定

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						// Confirming builds a key for every shown entity (goods id, count, user
						// id, size id, type), deletes them in one database call, then initdata
						// reloads and finds the cart empty.
						if(goodsListEntities != null && goodsListEntities.size()>0){
							DBForCart dbForCart = new DBForCart(ShoppingCarActivity.this);
							ArrayList<CartDataBean> deleteList = new ArrayList<>();
							for (int i = 0; i < goodsListEntities.size(); i++) {
								list.remove(goodsListEntities.get(i));
								CartDataBean cartDataBean = new CartDataBean(goodsListEntities.get(i).getId(), goodsListEntities.get(i).getCount(), 
										user.getId(), goodsListEntities.get(i).getGoodsActivityEntity().getSizeId(), goodsListEntities.get(i).getType());
								deleteList.add(cartDataBean);
							}
							//数据库删除商品
							dbForCart.deleteCartData(deleteList);
							initdata();
						}else{
							showToast("请先到商城里选择购买商品");
						}
					}
				});
				you.setOnClickListener(new View.OnClickListener() {// 取消

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}

				});
			}

		});

		noGoodsTextView.setOnClickListener(new View.OnClickListener() { // 去逛逛

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}// end of listense

	/**
	 * 初始化数据
	 */
	private void initdata() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 宽度（PX）
		int height = metric.heightPixels; // 高度（PX）
		if (progressBar != null) {
			// Left in place, the earlier dialog would remain on screen, because only the most
			// recent dialog is reachable through progressBar.
			progressBar.dismiss(); // the wait of a load still on its way when the user left and came back
		}
		progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
		View layout = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_style_progress, null);
		progressBar.setContentView(layout);
		// The dialog is sized from the screen; for example, 1080×1920 pixels gives a window of
		// 648×192.
		progressBar.getWindow().setLayout(width * 3 / 5,
				height * 1 / 10);
		ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
		load.setVisibility(View.VISIBLE);
		// 获取ImageView上的动画背景
		AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
		animationDrawable.start();
		TextView tishi = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
		tishi.setText("努力加载中......");

		progressBar.setCancelable(false);
		// 联网获取购物车商品信息
		String url = "http://203.0.113.10:1693/linqibike/api/mallForLinQi/showCartList.json";

		Map<String, Object> params = new HashMap<>();
		
		//从数据库获取购物车数据
		DBForCart dbForCart = new DBForCart(this);
		// The list field is replaced with this user's database rows; parsing compares the server
		// reply against it to count rows and copy quantities.
		list = dbForCart.queryAll(user.getId());

		// An empty local cart skips the request and shows the empty layout straight away.
		if(list.size()==0){
			progressBar.dismiss();
			noGoods.setVisibility(View.VISIBLE);
			yougoods.setVisibility(View.GONE);
		}else{
			noGoods.setVisibility(View.GONE);
			yougoods.setVisibility(View.VISIBLE);
			params.put("cartList", list);
			params.put("gUserId", user.getId());

			HttpUtil.getInstance(getApplicationContext()).postString(url, params, new HttpResultListener() {
				@Override
				public void httpResult(boolean result, String content) {
					// With a null body no message is sent and the screen stays as it is.
					if (result) {
						if (content != null) {
							Log.e("获取购物车列表:", content);
							parseShoppingCarInfo(content);
							
							// Message 1 attaches whichever adapter parsing left in place and
							// dismisses the dialog.
							handler.sendEmptyMessage(1);
						}
					} else {
						// For a frozen account, stored login data is cleared and the login screen
						// opens with type "suoding".
						if(content.equals("用户已冻结")){
							progressBar.dismiss();
							SharedPreferences sp = getSharedPreferences("loginInfo", MODE_APPEND);
							SharedPreferences.Editor editor = sp.edit();//取得编辑器
							editor.clear();//清空登录保存信息
							editor.commit();//提交数据
							AccessToken.clear(ShoppingCarActivity.this);
							Intent intent = new Intent(ShoppingCarActivity.this, Login_Activity.class);
							intent.putExtra("type", "suoding");
							startActivity(intent);
						}else{
							// Any other failure shows the empty layout together with the server's
							// message.
							handler.sendEmptyMessage(4);
							Tools.showToast(content, ShoppingCarActivity.this);
						}
					}
				}
			}, null);
		}
	}
	
	
	

	/**
	 * 解析购物车数据
	 */
	public void parseShoppingCarInfo(String content) {
		// Cleared first so repeated loads do not duplicate entries.
		goodsListEntities.clear();
		try {
			JSONObject jsonObject = new JSONObject(content);
			JSONArray jsonArray = jsonObject.getJSONArray("goodsList");
			if (jsonArray.length() > 0) {
				//需要删除的商品
				if (list.size() != jsonArray.length()) {
					List<CartDataBean> listCartDataBean = new ArrayList<>();
					//和服务端返回的集合做比较，找出服务端不存在的商品，即下架商品
					if (list.size()!=jsonArray.length()) {
						for (int i = 0; i < list.size(); i++) {
							//false为没有对应的商品
							boolean found = false;
							CartDataBean bean = list.get(i);
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jObject = jsonArray.getJSONObject(j);
								int gId = jObject.getInt("id");
								JSONArray sArray = jObject.getJSONArray("goodsCombination");
								// Only the first combination of each goods is considered, here and
								// in the loop below.
								int sizeId = sArray.getJSONObject(0).getJSONObject("combinationPrice").getInt("id");
								if(bean.getId()==gId && bean.getSpecId()==sizeId){
									found = true;
									break;
								}else{
									found = false;
								}
								
							}
							if(!found){
								listCartDataBean.add(bean);
							}
							
						}
						
					}
					
					if(listCartDataBean.size()>0){
						DBForCart dbForCart = new DBForCart(ShoppingCarActivity.this);
						dbForCart.deleteCartData(listCartDataBean);
						showToast("已清理购物车中下架商品");
					}
				}
				
				for (int i = 0; i < jsonArray.length(); i++) {
					GoodsListEntityBean.GoodsListEntity gEntity = new GoodsListEntityBean.GoodsListEntity();
					GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity gActivityEntity = new GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity();
					
					JSONObject jObject = jsonArray.getJSONObject(i);
					int gId = jObject.getInt("id");
					String gName = jObject.getString("name");
					String image1 = jObject.getString("image1");
					// This local type shadows the field of the same name only inside the loop; the
					// check after the loop reads the field.
					int type = jObject.getInt("type");
					// type为1时读取活动折扣，其他类型折扣默认100.0（不打折）
					double percentage = 100.0;
					// Example: type 1 with percentage 80 and officialPrice 50 counts as 40 per
					// item in message 5's total.
					if (type == 1) {
						JSONObject gObject = jObject.getJSONObject("goodsActivity");
						percentage = gObject.getDouble("percentage");
					} 
					JSONArray jsonArray2 = jObject.getJSONArray("goodsCombination");
					
					//获取规格价格
					double officialPrice = jsonArray2.getJSONObject(0).getJSONObject("combinationPrice").getDouble("officialPrice");
					//获取规格ID
					int sizeId = jsonArray2.getJSONObject(0).getJSONObject("combinationPrice").getInt("id");

					// 设置已选商品的属性值
					List<String> optionNames = new ArrayList<String>();
					JSONArray jArray = jsonArray2.getJSONObject(0).getJSONArray("optionValues");
					if (jArray.length() > 0) {
						for (int j = 0; j < jArray.length(); j++) {
							JSONObject jObject2 = jArray.getJSONObject(j);
							String opName = jObject2.getString("name");
							optionNames.add(opName);
						}
					}

					gActivityEntity.setSizeId(sizeId);;
					gActivityEntity.setOfficialPrice(officialPrice);
					gActivityEntity.setPercentage(percentage);
					
					gEntity.setId(gId);
					gEntity.setName(gName);
					gEntity.setImage1(image1);
					gEntity.setType(type);
					
					// Option names are set only when there is at least one, so goods without
					// options leave the entity's value untouched.
					if(optionNames!=null && optionNames.size()>0){
						gEntity.setOpTionValues(optionNames);
					}
					
					// The quantity comes from the local row with the same goods and spec id; if
					// several match, the last wins, and if none, the entity keeps its default
					// count.
					for (CartDataBean cBean : list) {
						if (cBean.getId()==gId && cBean.getSpecId()==sizeId) {
							gEntity.setCount(cBean.getCount());
						}
					}
					
					gEntity.setGoodsActivityEntity(gActivityEntity);
					goodsListEntities.add(gEntity);
				}

				// A new adapter over the shared entity list, with the handler and list view, is
				// built for message 1 to attach.
				adapter_ListView_shopcar_List = new Adapter_ListView_shopcar_List(ShoppingCarActivity.this,goodsListEntities, handler, listView);
				handler.sendEmptyMessage(1);
			}else{
				
				// An empty goods list with local rows present gives a "join"-specific toast when
				// the type extra is set, and a generic toast otherwise.
				if(type!=null && !"".equals(type)){
					if(type.equals("join") && list.size()>0){
						showToast("该商品状态异常，请选择其他商品");
					}
				}else if(list.size()>0){
					showToast("清除已下架、规格异常商品");
				}
				//数据库删除商品
				DataCleanManager.cleanDatabases(ShoppingCarActivity.this);
				handler.sendEmptyMessage(4);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply is shown as an empty cart.
			handler.sendEmptyMessage(4);
		}

	}


	@Override
	protected void onStop() {
		super.onStop();
		Log.e("super.onStop()", "进入onStop()");
		// The adapter's current rows are written to the database under the user id, so the reload
		// in onResume picks up edits made here.
		if (adapter_ListView_shopcar_List != null) {
			adapter_ListView_shopcar_List.saveDataToDB(user.getId());
			Log.e("super.onStop()", "进入onStop(),启动保存功能");
		}
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends a running pull-to-refresh, whatever its code.
			stopRefresh();
			switch (msg.what) {
			case 0: {
				// The adapter reports which entities were swiped away; they are deleted from the
				// database as keys built the same way as when clearing.
				removeList = adapter_ListView_shopcar_List.getRemoveList();
				if (removeList != null && removeList.size() > 0) {
					DBForCart dbForCart = new DBForCart(ShoppingCarActivity.this);
					ArrayList<CartDataBean> deleteList = new ArrayList<>();
					for (int i = 0; i < removeList.size(); i++) {
						list.remove(removeList.get(i));
						CartDataBean cartDataBean = new CartDataBean(removeList.get(i).getId(), removeList.get(i).getCount(), 
								user.getId(), removeList.get(i).getGoodsActivityEntity().getSizeId(), removeList.get(i).getType());
						deleteList.add(cartDataBean);
					}
					//数据库删除商品
					dbForCart.deleteCartData(deleteList);
					showToast("此商品已移除购物车");
				}
				// Swipe state is reset, and a fresh adapter over the shared entity list replaces
				// the old one.
				listView.turnToNormal();
				adapter_ListView_shopcar_List = new Adapter_ListView_shopcar_List(ShoppingCarActivity.this,goodsListEntities, handler, listView);
				listView.setAdapter(adapter_ListView_shopcar_List);
				adapter_ListView_shopcar_List.notifyDataSetChanged();
				// When the last item is removed, initdata reloads and, finding no rows, shows the
				// empty layout.
				if(goodsListEntities.size()==0){
					initdata();
				}
				break;
			}
			case 1:// 刷新当前购物车页面
				if (adapter_ListView_shopcar_List != null) {
					listView.setAdapter(adapter_ListView_shopcar_List);
					adapter_ListView_shopcar_List.notifyDataSetChanged();
				}
				progressBar.dismiss();
				break;
			case 2: // 全选图标变为未选状态
				selectAllImage.setImageResource(R.drawable.shoppingcart_nonselected);
				break;
			case 3: // 全选图标变为全选状态
				selectAllImage.setImageResource(R.drawable.shoppingcart_selected);
				break;
			case 4: // 无商品
				progressBar.dismiss();
				noGoods.setVisibility(View.VISIBLE);
				yougoods.setVisibility(View.GONE);
				break;
			case 5:// 刷新金额和数量显示区域
				// The total is count × officialPrice, scaled by percentage/100 for type 1; for
				// example, count 2, price 50 and percentage 80 give 80.00.
				selectList = adapter_ListView_shopcar_List.getSelectList();
				goodsNum.setText("共" + selectList.size() + "件商品"); // 总件数
				double amount = 0;
				for (GoodsListEntityBean.GoodsListEntity gEntity : selectList) {
					if (gEntity.getType() == 1) {
						// 存在折扣的情况下
						amount = amount + gEntity.getCount()*(gEntity.getGoodsActivityEntity().getOfficialPrice()*gEntity.getGoodsActivityEntity().getPercentage()/100);
					} else {
						amount = amount + gEntity.getCount()*gEntity.getGoodsActivityEntity().getOfficialPrice();
					}
				}
				jine.setText("合计: ￥" +StrUtil.decimalFormat00(amount)); // 总金额
				
				// The checkout button turns active only when at least one item is selected.
				if(selectList.size()>0){
					jiesuan.setBackgroundResource(R.color.goods_class_first);
				}else{
					jiesuan.setBackgroundResource(R.color.pink);
				}
				break;
			case 6: // 全选图标变为未选状态
				selectAllImage.setImageResource(R.drawable.shoppingcart_nonselected);
				break;
			}
		};
	};

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Edits are saved before reloading, because initdata rebuilds the cart from the database.
		if (adapter_ListView_shopcar_List != null) {
			adapter_ListView_shopcar_List.saveDataToDB(user.getId());
			Log.e("onHeaderRefresh", "进入onHeaderRefresh,刷新之前启动保存功能");
		}
		
		type = "";
		initdata();
		// The reload is asynchronous, so this clears selection on the current adapter before the
		// reply replaces it.
		adapter_ListView_shopcar_List.cancelSelect();
		adapter_ListView_shopcar_List.notifyDataSetChanged();
	}
	
	 /**
	  * Called for every handler message, so both refresh indicators are finished even when only
	  * one was active.
	  */
	 public void stopRefresh() {
		 mAbPullToRefreshView.onHeaderRefreshFinish();
         mAbPullToRefreshView.onFooterLoadFinish();
	 }

}
