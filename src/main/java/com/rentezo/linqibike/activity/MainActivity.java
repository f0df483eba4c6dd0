/*
 * Builds the home screen: a pull-to-refresh page with a rotating banner of ads, a list of "sp"
 * activity goods and a grid of "hot" goods, plus entry points that open other screens. On every
 * resume getAdInfos shows a loading dialog, posts one request, parses the JSON reply into infos,
 * spGoodsList and hotGoodsList and posts message 0 or 1 to handler. handler runs on the main
 * thread and hides or shows each section, binds the adapters and builds the banner. adRunnable
 * separately polls infos until it has entries and then builds the banner too. Most entry points
 * check the stored user first and send anyone not logged in to Login_Activity.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.ab.view.sliding.AbSlidingPlayView.AbOnItemClickListener;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.AdInfoPagerAdapter;
import com.rentezo.linqibike.adapter.Adapter_ListView_Goods_List_home_hor;
import com.rentezo.linqibike.adapter.Adapter_ListView_Goods_List_home_ver;
import com.rentezo.linqibike.bean.ADInfo;
import com.rentezo.linqibike.bean.GoodsListEntityBean.GoodsListEntity;
import com.rentezo.linqibike.bean.GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DateUtils;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.SetListViewHeight;
import com.rentezo.linqibike.utils.Tools;
import com.rentezo.linqibike.utils.ViewUtile;
import com.rentezo.linqibike.view.AbSlidingPlayView;
import com.rentezo.linqibike.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the header-refresh listener, so a pull-down on the refresh view calls
 * onHeaderRefresh, which reloads everything through getAdInfos.
 */
public class MainActivity extends BaseActivity implements OnHeaderRefreshListener{
	private ViewPager vp;
	private AdInfoPagerAdapter vpAdapter;
	private AbSlidingPlayView viewPager;
	private List<View> adViews;
	private List<ImageView> views = new ArrayList<ImageView>();

	private ImageView[] dots;
	private int currentIndex;
	private TextView noSpGoods;
	private TextView noHotGoods;
	/**
	 * Banner entries from the last reply, in server order; a click on banner page N reads entry N,
	 * so the pages must be built from this same list.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private Adapter_ListView_Goods_List_home_hor listView_Goods_List_hor;
	private Adapter_ListView_Goods_List_home_ver gridView_Goods_List_ver;
	/**
	 * Activity goods from "spList"; the list view's click position indexes straight into this
	 * list, so it must stay in adapter order.
	 */
	private List<GoodsListEntity>spGoodsList=new ArrayList<GoodsListEntity>();
	/**
	 * Goods from "hotList", indexed by grid click position the same way as spGoodsList.
	 */
	private List<GoodsListEntity>hotGoodsList=new ArrayList<GoodsListEntity>();
	private ImageView homeUser,homeCar;//用户中心个购物车
	/**
	 * At most one loading dialog is kept; getAdInfos dismisses the old one before showing a new
	 * one, and handler dismisses it when a reply arrives.
	 */
	private ProgressDialog progressBar;
	private EditText seekEditText;
	private String seekInfo;
	private ImageView seek;

	private User user;
	/**
	 * Page views currently handed to the banner, rebuilt from scratch by initSlidingPlayView on
	 * each call.
	 */
	private ArrayList<View> slidingPlayListView;
	private ListView spGoodsListview;
	private MyGridView hotGoodsListview;
	private LinearLayout zixunLinearLayout,newLinearLayout,riddingLinearLayout,goodsLinearLayout,spLayout,hotLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Keeps the keyboard hidden on entry even though the search box is an EditText.
		getWindow().setSoftInputMode(                       
			android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		initListense();
		// Starts polling for ads; onResume also posts the same runnable, and adRunnable removes
		// pending copies once it has built the banner.
		adHandler.post(adRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored user is read again on each resume. The check below re-seeds riding info only
		// when the application holds no user with a positive id while the stored one has one.
		user=AccessToken.readUserInfo(this);
		infos.clear();
		// Runs on every return to the screen, not just the first, so coming back from a detail
		// page always reloads the data and shows the dialog again.
		getAdInfos();
		adHandler.post(adRunnable);
		//Application中没有已登录用户时,重新设置骑行信息
		if((MyApplication.user==null||MyApplication.user.getId()<=0)
				&&user!=null&&user.getId()>0)
		{
			((MyApplication) getApplication()).setRiddingInfo();
		}
	}

	/**
	 * Looks up all views and creates both adapters with null data as placeholders. getAdInfos
	 * calls notifyDataSetChanged on them before any reply arrives, so they must exist before
	 * onResume. The banner starts hidden until ads arrive.
	 */
	public void initView()
	{
		homeUser=(ImageView) findViewById(R.id.mine_center);
		homeCar=(ImageView) findViewById(R.id.mine_gouwuche);
		noSpGoods=(TextView) findViewById(R.id.home_no_spgoods_tishi);
		noHotGoods=(TextView) findViewById(R.id.home_no_hotgoods_tishi);
		spGoodsListview=(ListView) findViewById(R.id.home_spgoods_listview);
		hotGoodsListview=(MyGridView) findViewById(R.id.home_hotgoods_gridview);
		zixunLinearLayout=(LinearLayout) findViewById(R.id.home_zixun);
		newLinearLayout=(LinearLayout) findViewById(R.id.home_chuangxin);
		riddingLinearLayout=(LinearLayout) findViewById(R.id.home_ridding);
		goodsLinearLayout=(LinearLayout) findViewById(R.id.home_goods);
		spLayout=(LinearLayout) findViewById(R.id.home_spgoods_linearlayout);
		hotLayout=(LinearLayout) findViewById(R.id.home_hotgoods_linearlayout);
		seek=(ImageView) findViewById(R.id.home_search);
		seekEditText=(EditText) findViewById(R.id.home_search_input);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.home_refresh);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only pull-down refresh is used; the footer load-more is turned off.
		mAbPullToRefreshView.setLoadMoreEnable(false);
		listView_Goods_List_hor=new Adapter_ListView_Goods_List_home_hor(MainActivity.this,null,0);
		gridView_Goods_List_ver=new Adapter_ListView_Goods_List_home_ver(MainActivity.this,null,0);
		viewPager=(AbSlidingPlayView) findViewById(R.id.viewPager_menu);
		viewPager.setVisibility(View.GONE);
		ViewUtile.setViewHeightAboutWindow(MainActivity.this,
				viewPager,2);
	}

	/**
	 * Wires every click on the page. Several handlers share one login gate: a stored user with id
	 * > 0 and a non-null login name. Otherwise they show the "请登录" toast and open Login_Activity
	 * with type "login".
	 */
	public void initListense()
	{
		//个人中心
		homeUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				user=AccessToken.readUserInfo(MainActivity.this);
				// The user is read from storage at click time rather than taken from onResume, so
				// a login done elsewhere counts immediately.
				if(user!=null&&user.getId()>0&&user.getLoginName()!=null){
					startActivity(new Intent(MainActivity.this,
							Mine_Activity.class));
				}else{
					Tools.showToast("请登录",MainActivity.this);
					Intent intent=new Intent(MainActivity.this,
							Login_Activity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}
			}
		});
		//购物车
		homeCar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				user=AccessToken.readUserInfo(MainActivity.this);
				if(user!=null&&user.getId()>0&&user.getLoginName()!=null){
					//购物车
					startActivity(new Intent(MainActivity.this,
							ShoppingCarActivity.class));
				}else{
					Tools.showToast("请登录",MainActivity.this);
					Intent intent=new Intent(MainActivity.this,
							Login_Activity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}

			}
		});
		//搜索
		seek.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				seekInfo=seekEditText.getText().toString();
				if(seekInfo==null){
					seekInfo="";
				}
				// An empty box still opens the goods list, with an empty "search_info" string.
				Intent intent=new Intent(MainActivity.this,
						GoodsList_Activity.class);
				//传递搜索信息
				intent.putExtra("search_info", seekInfo);
				startActivity(intent);
			}
		});
		//骑行资讯
		zixunLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(MainActivity.this,
						Information_Activity.class);
				startActivity(intent);
			}
		});
		//创新社区
		newLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				user=AccessToken.readUserInfo(MainActivity.this);
				if(user!=null&&user.getId()>0&&user.getLoginName()!=null){
					Intent intent=new Intent(MainActivity.this,
							Community_Activity.class);
					startActivity(intent);
				}else{
					Tools.showToast("请登录",MainActivity.this);
					Intent intent=new Intent(MainActivity.this,
							Login_Activity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}
			}
		});
		//骑行中心
		riddingLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				user=AccessToken.readUserInfo(MainActivity.this);
				if(user!=null&&user.getId()>0&&user.getLoginName()!=null){
					Intent intent=new Intent(MainActivity.this,
							Riding_Activity.class);
					startActivity(intent);
				}else{
					Tools.showToast("请登录",MainActivity.this);
					Intent intent=new Intent(MainActivity.this,
							Login_Activity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}
				
			}
		});
		//生活用品
		goodsLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The goods category screen needs no login.
				Intent intent=new Intent(MainActivity.this,
						Goods_Classification_Activity.class);
				startActivity(intent);
			}
		});

		//商品事件监听
		spGoodsListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				user=AccessToken.readUserInfo(MainActivity.this);
				if(user!=null&&user.getId()>0&&user.getLoginName()!=null){
					Intent intent=new Intent(MainActivity.this,
							GoodsDetailActivity.class);
					// arg2 is the row position, taken as an index into spGoodsList. This relies on
					// the adapter showing that list in the same order.
					intent.putExtra("goods_id", spGoodsList.get(arg2).getId());
					intent.putExtra("totalCommentNum", spGoodsList.get(arg2).getTotalCommentNum());
					// endDate is a string parsed as a millisecond timestamp; a value that is not a
					// plain number throws NumberFormatException here.
					Date endDate=DateUtils.getDate(Long.parseLong(spGoodsList.get(arg2).getGoodsActivityEntity().getEndDate()));
					Date currentDate=new Date();
					// Less than one second left counts as ended. For example, an end time 500 ms
					// from now gives 500 < 1000, so only the toast shows and no detail page opens.
					if(endDate.getTime()-currentDate.getTime()<1000){
						Tools.showToast("活动已结束", MainActivity.this);
					}else{
						intent.putExtra("size_id", spGoodsList.get(arg2).getGoodsActivityEntity().getSizeId());
						intent.putExtra("zhekou", spGoodsList.get(arg2).getGoodsActivityEntity().getPercentage());
						intent.putExtra("activity_type", "sp");
						startActivity(intent);
					}
				}else{
					Tools.showToast("请登录",MainActivity.this);
					Intent intent=new Intent(MainActivity.this,
							Login_Activity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}
			}
		});
		hotGoodsListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
					user=AccessToken.readUserInfo(MainActivity.this);
					if(user!=null&&user.getId()>0&&user.getLoginName()!=null){
						Intent intent=new Intent(MainActivity.this,
								GoodsDetailActivity.class);
						intent.putExtra("goods_id", hotGoodsList.get(arg2).getId());
						intent.putExtra("totalCommentNum", hotGoodsList.get(arg2).getTotalCommentNum());
						// Hot goods skip the end-date check and always pass a discount of 0 with
						// activity type "hot", whatever percentage the reply held.
						intent.putExtra("size_id", hotGoodsList.get(arg2).getGoodsActivityEntity().getSizeId());
						intent.putExtra("zhekou", 0);
						intent.putExtra("activity_type", "hot");
						startActivity(intent);
				}else{
					Tools.showToast("请登录",MainActivity.this);
					Intent intent=new Intent(MainActivity.this,
							Login_Activity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// Back finishes the activity directly. The method returns false for every key code and
		// does not call the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){  
			finish();
		}
		return false;  
	}

	

	/**
	 * 获取活动信息包括slidingPlayLayout
	 */
	public void getAdInfos()
	{
		// Empties the lists and tells the current adapters, so the old goods vanish while the new
		// request is in flight.
		spGoodsList.clear();
		hotGoodsList.clear();
		listView_Goods_List_hor.notifyDataSetChanged();
		gridView_Goods_List_ver.notifyDataSetChanged();
		infos.clear();
		//网络请求获取信息
		DisplayMetrics metric = new DisplayMetrics();
		MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		if(progressBar!=null){
			progressBar.dismiss(); // the wait of a load still on its way when the user left and came back
		}
		progressBar=ProgressDialog.show(MainActivity.this,"温馨提示","努力加载中......");
		View view1=LayoutInflater.from(MainActivity.this).inflate(R.layout.alert_dialog_style_progress,null);
		progressBar.setContentView(view1);
		// Sizes the dialog from the screen in pixels. For example, 1080×1920 gives 1080*3/5 = 648
		// wide and 1920*1/10 = 192 high.
		progressBar.getWindow().setLayout(width*3/5, height*1/10);
		final ImageView loadingImageView=(ImageView) view1.findViewById(R.id.loadingImageView);
		loadingImageView.setVisibility(View.VISIBLE);
		// The loading image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		animationDrawable.start();
		TextView tishi=(TextView) view1.findViewById(R.id.alert_dialog_tishi_info);
		tishi.setText("努力加载中......");
		// The user may cancel the dialog; the request still completes and handler dismisses it
		// again.
		progressBar.setCancelable(true);

		adViews = new ArrayList<View>();
		String url="http://203.0.113.10:1693/bikeapp/api/user/indexToMallByList.json";
		// The map stays empty, so the request is posted with no parameters.
		Map<String, Object> map=new HashMap<String, Object>();
		HttpUtil.getInstance(MainActivity.this)
		.postString(url, map, new HttpResultListener() {
			
			@Override
			public void httpResult(boolean httpResult, String httpResultStr) {
				// A failed request posts message 1 and shows the result string as a toast. A
				// successful one is parsed fully before any message is sent.
				if(httpResult==true){
					try {
						//解析返回的Json数据
						JSONObject jsonObject = new JSONObject(httpResultStr);
						//判断是否为空
						if(jsonObject.has("adList")){
							// Each ad needs id, url1, adDesc, image1 and name. If any key is
							// missing, getInt or getString throws JSONException, parsing stops,
							// and message 1 is sent with whatever was already added.
							JSONArray jsonAd = jsonObject.getJSONArray("adList");
							for(int i=0;i<jsonAd.length();i++){
								JSONObject jsonObject2=jsonAd.getJSONObject(i);
								ADInfo adInfo=new ADInfo();
								int id=jsonObject2.getInt("id");
								String url=jsonObject2.getString("url1");
								String adDesc=jsonObject2.getString("adDesc");//说明
								String image=jsonObject2.getString("image1");
								String name=jsonObject2.getString("name");
								adInfo.setId(id);
								// Empty strings are not stored, so the ADInfo field keeps whatever
								// value it had from construction.
								if(url!=null&&!"".equals(url)){
									adInfo.setUrl1(url);
								}
								if(adDesc!=null&&!"".equals(adDesc)){
									adInfo.setAdDesc(adDesc);
								}
								if(image!=null&&!"".equals(image)){
									adInfo.setImage1(image);
								}
								if(name!=null&&!"".equals(name)){
									adInfo.setName(name);
								}
								// adInfo was just constructed, so this test always passes and
								// every parsed ad is added.
								if(adInfo!=null){
									//解析数据,添加数据
									infos.add(adInfo);
								}
							}
						}else{
							// With no "adList" key the banner list is emptied, which makes handler
							// hide the banner.
							infos.clear();
						}
						//判断是否为空
						if(jsonObject.has("spList")){
							JSONArray jsonSp = jsonObject.getJSONArray("spList");
							// A new adapter is built only for a non-empty array. An empty or
							// absent "spList" keeps the earlier adapter, whose list field was
							// emptied above.
							if(jsonSp.length()>0){
								for(int j=0;j<jsonSp.length();j++){
									JSONObject jsonSpObject= jsonSp.getJSONObject(j);
									//商品详情
									JSONObject jsonGoods= jsonSpObject.getJSONObject("goods");
									GoodsListEntity goodsListEntity=new GoodsListEntity();
									int id=jsonGoods.getInt("id");//商品ID
									String image1=jsonGoods.getString("image1");//图片
									String image2=jsonGoods.getString("image2");//图片
									String image3=jsonGoods.getString("image3");//图片
									String image4=jsonGoods.getString("image4");//图片
									String image5=jsonGoods.getString("image5");//图片
									String name=jsonGoods.getString("name");//商品名称
									int soldCount=jsonGoods.getInt("soldCount");//商品已售量
									int totalCommentNum=jsonGoods.getInt("totalCommentNum");//商品评价数
									if(image1!=null){
										goodsListEntity.setImage1(image1);
									}
									if(image2!=null){
										goodsListEntity.setImage2(image2);
									}
									if(image3!=null){
										goodsListEntity.setImage3(image3);
									}
									if(image4!=null){
										goodsListEntity.setImage4(image4);
									}
									if(image5!=null){
										goodsListEntity.setImage5(image5);
									}
									if(name!=null){
										goodsListEntity.setName(name);
									}
									goodsListEntity.setId(id);
									goodsListEntity.setTotalCommentNum(totalCommentNum);
									goodsListEntity.setSoldCount(soldCount);
									//商品活动
									String beginDate=jsonSpObject.getString("beginDate");//活动开始日期
									String endDate=jsonSpObject.getString("endDate");//结束日期
									double percentage=jsonSpObject.getDouble("percentage");//商品折扣
									int purchasCount=jsonSpObject.getInt("purchasCount");//活动总销售量
									int activitySoldCount=jsonSpObject.getInt("soldCount");//活动已售量
									//商品规格型号
									double officialPrice=jsonSpObject.getJSONObject("goodsCombination")
											.getJSONObject("combinationPrice").getDouble("officialPrice");//官方价格
									int sizeId=jsonSpObject.getJSONObject("goodsCombination")
											.getJSONObject("combinationPrice").getInt("id");//活动商品规则型号ID
									GoodsActivityEntity goodsActivityEntity=new GoodsActivityEntity();
									goodsActivityEntity.setBeginDate(beginDate);
									goodsActivityEntity.setEndDate(endDate);
									goodsActivityEntity.setPercentage(percentage);
									goodsActivityEntity.setPurchasCount(purchasCount);
									goodsActivityEntity.setSoldCount(activitySoldCount);
									goodsActivityEntity.setOfficialPrice(officialPrice);
									goodsActivityEntity.setSizeId(sizeId);
									goodsListEntity.setGoodsActivityEntity(goodsActivityEntity);
									// Hot goods are flagged as activity goods too; only the click
									// handlers treat the two lists differently.
									goodsListEntity.setActivityGoods(true);
									spGoodsList.add(goodsListEntity);
								}
								// The adapter field is replaced here on the callback, but the view
								// gets it only when handler runs case 0 and calls setAdapter.
								listView_Goods_List_hor=new Adapter_ListView_Goods_List_home_hor(MainActivity.this,
										spGoodsList,0);
							}
						}
						//判断是否为空
						if(jsonObject.has("hotList")){
							JSONArray jsonHot = jsonObject.getJSONArray("hotList");
							if(jsonHot.length()>0){
								for(int k=0;k<jsonHot.length();k++){
									JSONObject jsonHotObject= jsonHot.getJSONObject(k);
									//商品详情
									JSONObject jsonGoods= jsonHotObject.getJSONObject("goods");
									GoodsListEntity goodsListEntity=new GoodsListEntity();
									int id=jsonGoods.getInt("id");//商品ID
									String image1=jsonGoods.getString("image1");//图片
									String image2=jsonGoods.getString("image2");//图片
									String image3=jsonGoods.getString("image3");//图片
									String image4=jsonGoods.getString("image4");//图片
									String image5=jsonGoods.getString("image5");//图片
									String name=jsonGoods.getString("name");//商品名称
									int soldCount=jsonGoods.getInt("soldCount");//商品已售量
									int totalCommentNum=jsonGoods.getInt("totalCommentNum");//商品评价数
									if(image1!=null){
										goodsListEntity.setImage1(image1);
									}
									if(image2!=null){
										goodsListEntity.setImage2(image2);
									}
									if(image3!=null){
										goodsListEntity.setImage3(image3);
									}
									if(image4!=null){
										goodsListEntity.setImage4(image4);
									}
									if(image5!=null){
										goodsListEntity.setImage5(image5);
									}
									if(name!=null){
										goodsListEntity.setName(name);
									}
									goodsListEntity.setId(id);
									goodsListEntity.setTotalCommentNum(totalCommentNum);
									goodsListEntity.setSoldCount(soldCount);
									//商品活动
									String beginDate=jsonHotObject.getString("beginDate");//活动开始日期
									String endDate=jsonHotObject.getString("endDate");//结束日期
									double percentage=jsonHotObject.getDouble("percentage");//商品折扣
									int purchasCount=jsonHotObject.getInt("purchasCount");//活动总销售量
									int activitySoldCount=jsonHotObject.getInt("soldCount");//活动已售量
									//商品规格型号
									double officialPrice=jsonHotObject.getJSONObject("goodsCombination")
											.getJSONObject("combinationPrice").getDouble("officialPrice");//官方价格
									int sizeId=jsonHotObject.getJSONObject("goodsCombination")
											.getJSONObject("combinationPrice").getInt("id");//活动商品规则型号ID
									GoodsActivityEntity goodsActivityEntity=new GoodsActivityEntity();
									goodsActivityEntity.setBeginDate(beginDate);
									goodsActivityEntity.setEndDate(endDate);
									goodsActivityEntity.setPercentage(percentage);
									goodsActivityEntity.setPurchasCount(purchasCount);
									goodsActivityEntity.setSoldCount(activitySoldCount);
									goodsActivityEntity.setOfficialPrice(officialPrice);
									goodsActivityEntity.setSizeId(sizeId);
									goodsListEntity.setGoodsActivityEntity(goodsActivityEntity);
									goodsListEntity.setActivityGoods(true);
									hotGoodsList.add(goodsListEntity);
								}
								// Replaced only for a non-empty "hotList", as with the sp adapter.
								gridView_Goods_List_ver=new Adapter_ListView_Goods_List_home_ver(MainActivity.this,
										hotGoodsList,0);
							}
						}
						// UI work is not done here; the message hands it to handler, which was
						// created on the main thread with the activity.
						handler.sendEmptyMessage(0);
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure is reported like a network failure, so both lists show
						// their empty hints.
						handler.sendEmptyMessage(1);
					}
				}else{
					handler.sendEmptyMessage(1);
					Tools.showToast(httpResultStr, MainActivity.this);
				}
			}
		}, null);
	}
	/**
	 * 绑定slidingPlayViewPager数据适配器
	 */
	public void initSlidingPlayView(){
		// Stops rotation and drops the old pages before rebuilding, so repeated calls from handler
		// and adRunnable do not stack duplicate pages.
		viewPager.stopPlay();
		viewPager.removeAllViews();
		if(slidingPlayListView!=null){
			slidingPlayListView.clear();
			slidingPlayListView=null;
		}
		slidingPlayListView=new ArrayList<View>();
		// infos is never null here, since it is created with the field; an empty list still adds
		// no pages and starts play on an empty view.
		if(infos!=null){
			for(int i=0;i<infos.size();i++){
				View picView = LayoutInflater.from(MainActivity.this).inflate(R.layout.imageview,null);
				ImageView imageView=(ImageView) picView.findViewById(R.id.pic_item);
				ViewUtile.setViewHeightAboutWindow(MainActivity.this,
						imageView,2);
				// The launcher icon is shown until Picasso loads the image, and again if loading
				// fails.
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
				if(infos.get(i).getImage1()!=null&&!"".equals(infos.get(i).getImage1())){
					//使用Picasso进行数据的请求,可使用默认图,可根据尺寸裁剪
					Picasso.with(MainActivity.this).load(infos.get(i).getImage1())
					.fit().centerCrop().error(R.drawable.ic_launcher)
					.into(imageView);
				}
				slidingPlayListView.add(picView);
			}
			viewPager.addViews(slidingPlayListView);
			viewPager.startPlay();
			viewPager.setOnItemClickListener(new AbOnItemClickListener() {
				@Override
				public void onClick(int position) {
					Intent intent=new Intent(MainActivity.this,WebViewActivity.class);
					// The position indexes infos when clicked, not when built; a reload between
					// those moments can change which ad opens.
					intent.putExtra("url", infos.get(position).getUrl1());
					intent.putExtra("name", infos.get(position).getName());
					startActivity(intent);
				}
			});
		}
	}

	//加载图片
	private Handler adHandler=new Handler();
	/**
	 * Polls once a second until infos has entries, then builds the banner and stops. With no ads
	 * in the reply it keeps polling while the activity runs.
	 */
	Runnable adRunnable=new Runnable() {
		@Override
		public void run() {
			if(infos.size()>0){
				// Clears every queued copy, since onCreate and onResume may each have posted one.
				adHandler.removeCallbacks(adRunnable);
				initSlidingPlayView();
			}else{
				adHandler.postDelayed(adRunnable, 1000);
			}
		}
	};

	/**
	 * 消息处理
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//停止刷新
			stopRefresh();
			switch(msg.what){
			case 0:
				// progressBar was set by getAdInfos before the request, so it is not null when a
				// reply arrives.
				progressBar.dismiss();
				if(spGoodsList.size()==0){
					noSpGoods.setVisibility(View.VISIBLE);
					spLayout.setVisibility(View.GONE);
				}else{
					// The application-wide list is swapped for spGoodsList only when it exists and
					// its size differs. A null application list is left as it is.
					if(MyApplication.list!=null&&MyApplication.list.size()!=spGoodsList.size()){
						MyApplication.removeAll();
						MyApplication.set(spGoodsList);
					}
					noSpGoods.setVisibility(View.GONE);
					spLayout.setVisibility(View.VISIBLE);
				}
				if(hotGoodsList.size()==0){
					noHotGoods.setVisibility(View.VISIBLE);
					hotLayout.setVisibility(View.GONE);
				}else{
					noHotGoods.setVisibility(View.GONE);
					hotLayout.setVisibility(View.VISIBLE);
				}
				if(infos.size()==0){
					//隐藏广告栏
					viewPager.setVisibility(View.GONE);
				}else{
					//显示广告栏
					viewPager.setVisibility(View.VISIBLE);
					initSlidingPlayView();
				}
				if(listView_Goods_List_hor!=null){
					spGoodsListview.setAdapter(listView_Goods_List_hor);
					listView_Goods_List_hor.notifyDataSetChanged();
					// The list's height is set from its rows.
					SetListViewHeight.setListViewHeightBasedOnChildren(spGoodsListview);
					// Message 2 falls through to an empty case and does nothing.
					handler.sendEmptyMessage(2);
					listView_Goods_List_hor.start();
				}
				if(gridView_Goods_List_ver!=null){
					hotGoodsListview.setAdapter(gridView_Goods_List_ver);
					gridView_Goods_List_ver.notifyDataSetChanged();
				}
				break;
			// On failure the banner keeps any ads already parsed, but both goods sections are
			// always hidden and show their hints.
			case 1:
				progressBar.dismiss();
				if(infos.size()==0){
					//隐藏广告栏
					viewPager.setVisibility(View.GONE);
				}else{
					//显示广告栏
					viewPager.setVisibility(View.VISIBLE);
				}
				noSpGoods.setVisibility(View.VISIBLE);
				noHotGoods.setVisibility(View.VISIBLE);
				spLayout.setVisibility(View.GONE);
				hotLayout.setVisibility(View.GONE);
				break;
			case 2:
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
			//刷新数据
			infos.clear();
			spGoodsList.clear();
			hotGoodsList.clear();
			getAdInfos();
	}
	
	/**
	 * Must run on the main thread; handler calls it first for every message.
	 */
	public void stopRefresh(){
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
