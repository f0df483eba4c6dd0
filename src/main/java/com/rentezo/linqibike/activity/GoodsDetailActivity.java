/*
 * Shows one product's detail page and lets the user favourite it, add it to the cart or buy it at
 * once. onCreate reads the product and the preselected size from the Intent, checks the stored
 * login and starts getProductDetailData. The response is parsed into goods, the option groups in
 * optionList and the purchasable combinations in combinationMap and combinationList. The parsers
 * then post to handler (0 for base info, 3 for option data), and all view updates happen there.
 * Option taps come back as message 4, which rebuilds the combination key, updates the price and
 * sets combinationId for the cart and buy buttons.
 */
package com.rentezo.linqibike.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.Gson;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_GoodsDetail_Guige;
import com.rentezo.linqibike.bean.GoodsCombinationEntity;
import com.rentezo.linqibike.bean.GoodsListEntityBean.GoodsListEntity;
import com.rentezo.linqibike.bean.GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity;
import com.rentezo.linqibike.bean.OptionValueListEntity;
import com.rentezo.linqibike.bean.OptionValuesEntity;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.sqlite.DBForCart;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.SetListViewHeight;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.utils.Tools;
import com.rentezo.linqibike.utils.ViewUtile;
import com.rentezo.linqibike.view.AbSlidingPlayView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own pull-to-refresh view: pulling up from the footer expands the picture-and-text
 * detail, and pulling down from the header collapses it again.
 */
public class GoodsDetailActivity extends BaseActivity implements
		OnHeaderRefreshListener, OnFooterLoadListener
{

	/**
	 * Detail endpoint posted to by getProductDetailData with userId, productId, sizeId and
	 * gUserId.
	 */
	private final static String URLWEB = "http://203.0.113.10:1693/linqibike/api/product/getProductDetail.json";

	private ImageView back;
	private LinearLayout kefu;
	private TextView goodsName;
	private TextView realPrice;
	private TextView zheKPrice;
	private TextView soldCount;
	private TextView jianNum;
	private TextView jiaNum;
	private TextView goodsNum;

	private LinearLayout gouwuche;
	private LinearLayout shoucang;
	private ImageView shoucangImage;
	private TextView joinGouwuche;
	private TextView lijiGoumai;
	private ListView guigeListView;

	private TextView goodDetailInfo;
	private TextView noGoodDetailInfo;
	private WebView tv_information_content;
	private LinearLayout goodDetailInfoLayout;

	private AbPullToRefreshView mAbPullToRefreshView_ListView = null;

	/**
	 * True while goodDetailInfoLayout is expanded; set by onFooterLoad, cleared by onHeaderRefresh
	 * and reset to false on every onResume.
	 */
	private boolean isDetailInfoShow = false;
	private ProgressDialog progressBar;

	private User user;
	private int goodsId = 0;
	/**
	 * A non-zero value means the page was opened for a specific size; it selects the price layout
	 * in message 3 and the flag passed to the cart database.
	 */
	private int sizeId = 0;
	/**
	 * Discount as a percentage of the official price, e.g. 80 turns 200.00 into 160.00 in message
	 * 3; 0.0 when the Intent has no extra.
	 */
	private double zhekou = 0.0;
	private int totalCommentNum = 0;

	private List<String> imageList = new ArrayList<String>();
	private AbSlidingPlayView viewPager;

	private Adapter_ListView_GoodsDetail_Guige adapter_ListView_GoodsDetail_Guige;

	/**
	 * Purchase quantity, always re-read from the goodsNum text before it changes, so the text view
	 * holds the real value.
	 */
	private int gNum = 0;

	/**
	 * Option groups in server order; each value carries a checked flag that the adapter, message 4
	 * and the buy button all read.
	 */
	private List<OptionValueListEntity> optionList = new ArrayList<OptionValueListEntity>();
	/**
	 * Maps a combination key of option value ids joined by "-", such as "12-34", to its id and
	 * price.
	 */
	private Map<String, GoodsCombinationEntity> combinationMap = new HashMap<String, GoodsCombinationEntity>();
	/**
	 * Combination keys in the order produced by refushComb; when it is empty no combination can be
	 * bought, and the favourite, cart and buy buttons refuse.
	 */
	private List<String> combinationList = new ArrayList<String>();

	private DBForCart dbForCart;

	/**
	 * Combination sent to the cart; starts as sizeId, is replaced by the first sorted combination
	 * in parseOptionInfo and follows the user's choice in message 4.
	 */
	private int combinationId = 0;

	/**
	 * "sp" marks a promotion item, which cannot be favourited and is bought with type 1; "hot"
	 * hides the struck-through price; null counts as "sp" for the favourite button but not for the
	 * buy button.
	 */
	private String activityType = "";

	private LinearLayout goodsComment;

	private TextView goodsCommentNum;

	private ScrollView scrollView;

	/**
	 * Filled in by parseGoodsDetailJson; until the response arrives the click handlers read an
	 * empty entity.
	 */
	private GoodsListEntity goods;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// 获取焦点，避免Activity启动时EditText自动获取焦点弹出输入法
		getWindow()
				.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Stored login; its id goes into every request this page sends.
		user = AccessToken.readUserInfo(this);

		goodsId = getIntent().getIntExtra("goods_id", 0);
		sizeId = getIntent().getIntExtra("size_id", 0);
		// Until parseOptionInfo picks a combination, the size passed in is used as the combination
		// id.
		combinationId = sizeId;
		zhekou = getIntent().getDoubleExtra("zhekou", 0.0);
		totalCommentNum = getIntent().getIntExtra("totalCommentNum", 0);
		activityType = getIntent().getStringExtra("activity_type");

		goods = new GoodsListEntity();
		gNum = 0;
		dbForCart = new DBForCart(this);

		initView();
		// Only a user with a positive id and a login name may load the page; otherwise the login
		// screen is opened and this activity closes without a request.
		if (user != null && user.getId() > 0 && user.getLoginName() != null)
		{
			getProductDetailData();
		} else
		{
			Intent intent = new Intent(GoodsDetailActivity.this,
					Login_Activity.class);
			intent.putExtra("type", "login");
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The quantity text survives a pause, so gNum is resynchronised from the view here.
		gNum = Integer.parseInt(goodsNum.getText().toString());

		user = AccessToken.readUserInfo(this);
		// Repeats the login check in case the user logged out while this page was in the
		// background.
		if (user == null || user.getId() <= 0 || user.getLoginName() == null)
		{
			Intent intent = new Intent(GoodsDetailActivity.this,
					Login_Activity.class);
			intent.putExtra("type", "login");
			startActivity(intent);
			finish();
		}

		// The extras are re-read, but combinationId and the option selection are left alone, so a
		// choice made before leaving the page is kept.
		goodsId = getIntent().getIntExtra("goods_id", 0);
		sizeId = getIntent().getIntExtra("size_id", 0);
		zhekou = getIntent().getDoubleExtra("zhekou", 0.0);
		totalCommentNum = getIntent().getIntExtra("totalCommentNum", 0);
		activityType = getIntent().getStringExtra("activity_type");
		// The detail section always starts collapsed after a resume; the header and footer
		// handlers keep the flag and the visibility in step.
		isDetailInfoShow = false;
		goodDetailInfoLayout.setVisibility(View.GONE);
	}

	private void initView()
	{
		back = (ImageView) findViewById(R.id.goods_details_back);
		kefu = (LinearLayout) findViewById(R.id.goods_kefu);
		goodsName = (TextView) findViewById(R.id.goods_name);
		realPrice = (TextView) findViewById(R.id.goods_price_real);
		zheKPrice = (TextView) findViewById(R.id.goods_price_zhekou);
		soldCount = (TextView) findViewById(R.id.goods_sold_count);
		jianNum = (TextView) findViewById(R.id.goods_num_less);
		jiaNum = (TextView) findViewById(R.id.goods_num_more);
		goodsNum = (TextView) findViewById(R.id.goods_num);

		goodsComment = (LinearLayout) findViewById(R.id.goods_comment);
		goodsCommentNum = (TextView) findViewById(R.id.goods_comment_num);

		gouwuche = (LinearLayout) findViewById(R.id.goods_gouwuche);
		shoucang = (LinearLayout) findViewById(R.id.goods_shoucang);
		shoucangImage = (ImageView) findViewById(R.id.goods_shoucang_image);
		joinGouwuche = (TextView) findViewById(R.id.join_gouwuche);
		lijiGoumai = (TextView) findViewById(R.id.liji_goumai);

		guigeListView = (ListView) findViewById(R.id.goods_guige_list);
		goodDetailInfo = (TextView) findViewById(R.id.good_detail_info);
		tv_information_content = (WebView) findViewById(R.id.good_detail_info_content);
		goodDetailInfoLayout = (LinearLayout) findViewById(R.id.good_detail_info_linearlayout);

		noGoodDetailInfo = (TextView) findViewById(R.id.no_good_detail_info);

		mAbPullToRefreshView_ListView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView_listView);
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		mAbPullToRefreshView_ListView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView_ListView.setOnFooterLoadListener(this);

		// zheKPrice shows the undiscounted price in message 3, so it is drawn struck through.
		zheKPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线

		// Placeholder adapter with no data; parseOptionInfo replaces it with one built on
		// optionList, combinationList and handler.
		adapter_ListView_GoodsDetail_Guige = new Adapter_ListView_GoodsDetail_Guige(
				this, null, null, null);

		viewPager = (AbSlidingPlayView) findViewById(R.id.goods_detail_image_list);
		// 设置屏幕适配
		ViewUtile.setViewHeightAboutWindow(this, viewPager, 0.0);

		initListense();
	}

	private void initListense()
	{
		goodDetailInfo.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only reacts when there is no detail text; expanding the detail is done by
				// pulling up (onFooterLoad), not by this tap.
				String detailInfo = goods.getDetailInfo();
				if (detailInfo == null || "".equals(detailInfo)
						|| "null".equals(detailInfo))
				{
					showToast("暂无商品图文信息");
				}
			}
		});

		back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		kefu.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opens a chat through a URI scheme only when MyApplication.isQQClientAvailable
				// finds the client; otherwise it shows a toast.
				if (MyApplication.isQQClientAvailable(GoodsDetailActivity.this))
				{
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=1000000000";
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(url)));
				} else
				{
					showToast("您还未安装QQ");
				}

			}
		});

		jianNum.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				gNum = Integer.parseInt(goodsNum.getText().toString());
				// The quantity never goes below 1: at 1 a toast explains why, and other values
				// below 1 are ignored.
				if (gNum > 1)
				{
					gNum = gNum - 1;
					goodsNum.setText("" + gNum);
				} else if (gNum == 1)
				{
					showToast("购买数量不可为0，不可继续减少");
				}
			}
		});

		jiaNum.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				gNum = Integer.parseInt(goodsNum.getText().toString());
				// There is no upper limit on the quantity here.
				gNum = gNum + 1;
				goodsNum.setText(gNum + "");
			}
		});

		goodsComment.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Uses the comment count from the Intent, not the count parsed from the response.
				if (totalCommentNum == 0)
				{
					showToast("没有商品评论");
				} else
				{
					Intent intent = new Intent(GoodsDetailActivity.this,
							GoodsDetail_Comment_Activity.class);
					intent.putExtra("goods_id", goods.getId());
					startActivity(intent);
				}

			}
		});

		gouwuche.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(GoodsDetailActivity.this,
						ShoppingCarActivity.class));
			}
		});

		shoucang.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 促销商品不可收藏
				if (activityType == null || activityType.equals("sp"))
				{
					showToast("促销商品不可收藏");
				} else
				{
					// 判断有无可收藏的商品规格
					if (combinationList.size() > 0)
					{
						// An already favourited item asks before removing it; collectGoods toggles
						// the state on the server, so the same call both adds and removes.
						if (goods.getCollection())
						{
							final View layout = LayoutInflater.from(
									GoodsDetailActivity.this).inflate(
									R.layout.alert_dialog_style, null);
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									GoodsDetailActivity.this);
							final AlertDialog mAlertDialog = builder.create();
							mAlertDialog.show();
							mAlertDialog.setCancelable(false);
							mAlertDialog.getWindow().setContentView(layout);
							TextView tishi_text = (TextView) layout
									.findViewById(R.id.alert_dialog_tishi_info);
							tishi_text.setText("是否取消收藏该商品？");
							TextView cancel = (TextView) layout
									.findViewById(R.id.alert_dialog_zuo);
							TextView confirm = (TextView) layout
									.findViewById(R.id.alert_dialog_you);

							// The left button of the dialog sends the toggle and the right one
							// only closes the dialog.
							cancel.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									mAlertDialog.dismiss();
									collectGoods(goods.getId());

								}
							});
							confirm.setOnClickListener(new OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									mAlertDialog.dismiss();
								}
							});
						} else
						{
							// 收藏商品
							collectGoods(goods.getId());
						}
					} else
					{
						showToast("该商品的规格全部是促销，不可收藏");
					}
				}
			}
		});

		joinGouwuche.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (combinationList.size() > 0)
				{
					// Stores the chosen combination and quantity locally, then opens the cart with
					// type "join".
					addCartDataToDB(goods.getId(), combinationId, gNum);
					Intent intent = new Intent(GoodsDetailActivity.this,
							ShoppingCarActivity.class);
					intent.putExtra("type", "join");
					startActivity(intent);
				} else
				{
					showToast("该商品的规格全部是促销，请选择其他商品");
				}
			}
		});

		lijiGoumai.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (combinationList.size() > 0)
				{
					List<GoodsListEntity> selectList = new ArrayList<GoodsListEntity>();
					GoodsListEntity entity = new GoodsListEntity();
					GoodsActivityEntity gActivityEntity = new GoodsActivityEntity();
					gActivityEntity.setSizeId(combinationId);
					entity.setId(goods.getId());
					entity.setName(goods.getName());
					entity.setImage1(goods.getImage1() == null ? "" : goods
							.getImage1());
					// The official price is rebuilt from the shown price by dropping its first
					// character, the currency sign; e.g. "￥12.50" with zhekou 80 gives 12.5 * 100
					// / 80 = 15.625 and percentage 80.
					if (activityType != null && activityType.equals("sp"))
					{
						entity.setType(1);
						gActivityEntity
								.setOfficialPrice(Double.parseDouble(realPrice
										.getText()
										.toString()
										.substring(
												1,
												realPrice.getText().toString()
														.length()))
										* 100 / zhekou);
						gActivityEntity.setPercentage(zhekou);
					} else
					{
						entity.setType(0);
						gActivityEntity
								.setOfficialPrice(Double.parseDouble(realPrice
										.getText()
										.toString()
										.substring(
												1,
												realPrice.getText().toString()
														.length())));
						gActivityEntity.setPercentage(100);
					}
					// Collects the names, not the ids, of the checked option values, in group
					// order, for the order screen.
					List<String> key = new ArrayList<String>();
					for (int i = 0; i < optionList.size(); i++)
					{
						OptionValueListEntity oEntity = optionList.get(i);
						for (int j = 0; j < oEntity.getList().size(); j++)
						{
							if (oEntity.getList().get(j).isChecked())
							{
								key.add(oEntity.getList().get(j).getName());
							}
						}
					}
					entity.setOpTionValues(key);
					entity.setCount(gNum);
					entity.setGoodsActivityEntity(gActivityEntity);
					selectList.add(entity);

					Intent intent = new Intent(GoodsDetailActivity.this,
							CreateOrderActivity.class);
					Gson gson = new Gson();
					gson.toJson(selectList);
					// The single-item list goes to CreateOrderActivity as a JSON string under
					// "list".
					intent.putExtra("list", gson.toJson(selectList));
					startActivity(intent);
				} else
				{
					showToast("该商品的规格全部是促销，请选择其他商品");
				}
			}
		});
	}

	/**
	 * 访问网络数据
	 */
	private void getProductDetailData()
	{
		// The loading dialog is sized from the screen, e.g. 1080x1920 pixels gives a 648x192
		// window; it stays up until message 0 or 2 dismisses it.
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		// setCancelable(false) below means the user cannot close the dialog, so a handler message
		// must always follow.
		progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
		View layout = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_style_progress, null);
		progressBar.setContentView(layout);
		progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
		ImageView load = (ImageView) layout
				.findViewById(R.id.loadingImageView);
		load.setVisibility(View.VISIBLE);
		// 通过AnimationDrawable来进行帧动画的显示
		AnimationDrawable animationDrawable = (AnimationDrawable) load
				.getBackground();
		animationDrawable.start();
		TextView tishi_text = (TextView) layout
				.findViewById(R.id.alert_dialog_tishi_info);
		tishi_text.setText("努力加载中......");
		progressBar.setCancelable(false);
		Map<String, Object> params = new HashMap<String, Object>();
		// The same user id is sent as both userId and gUserId.
		params.put("userId", user.getId());
		params.put("productId", goodsId);
		params.put("sizeId", sizeId);
		params.put("gUserId", user.getId());
		HttpUtil.getInstance(getApplicationContext()).postString_non(URLWEB,
				params, new HttpResultListener()
				{

					@Override
					public void httpResult(boolean result, String content)
					{
						if (result)
						{

							// The base info is parsed first so that message 0 is queued before
							// message 3; message 3 can then overwrite the price range that message
							// 0 writes.
							parseGoodsDetailJson(content);
							parseOptionInfo(content);
						} else
						{
							// Message 2 only dismisses the loading dialog; the page keeps its
							// empty fields and the server text is shown as a toast.
							handler.sendEmptyMessage(2);
							Tools.showToast(content, GoodsDetailActivity.this);
						}
					}
				}, null);
	}

	protected void parseGoodsDetailJson(String decrypt)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(decrypt);

			JSONObject jObject = jsonObject.getJSONObject("goods");
			int id = jObject.getInt("id");
			String name = jObject.getString("name");
			String image1 = jObject.getString("image1");
			String image2 = jObject.getString("image2");
			String image3 = jObject.getString("image3");
			String image4 = jObject.getString("image4");
			String image5 = jObject.getString("image5");
			double maxPrice = jObject.getDouble("maxPrice");
			double minPrice = jObject.getDouble("minPrice");
			int soldCount = jObject.getInt("soldCount");
			// This count is stored in goods only; the comment label and button still use the field
			// read from the Intent.
			int totalCommentNum = 0;
			// A value whose text is "null" is skipped, so getInt is only called on a real number
			// and the count otherwise stays 0.
			if (jObject.getString("totalCommentNum") != null
					&& !"null".equals(jObject.getString("totalCommentNum")))
			{
				totalCommentNum = jObject.getInt("totalCommentNum");
			}

			int collection = jObject.getInt("collection");

			String detailInfo = jObject.getString("extend1");

			goods.setId(id);
			goods.setName(name);

			// 加入轮播图片
			if (image1 != null && !"".equals(image1))
			{
				goods.setImage1(image1);
				imageList.add(image1);

			}
			if (image2 != null && !"".equals(image2))
			{
				goods.setImage2(image2);
				imageList.add(image2);
			}
			if (image3 != null && !"".equals(image3))
			{
				goods.setImage3(image3);
				imageList.add(image3);
			}
			if (image4 != null && !"".equals(image4))
			{
				goods.setImage4(image4);
				imageList.add(image4);
			}
			if (image5 != null && !"".equals(image5))
			{
				goods.setImage5(image5);
				imageList.add(image5);

			}
			goods.setMaxPrice(maxPrice);
			goods.setMinPrice(minPrice);
			goods.setSoldCount(soldCount);
			goods.setTotalCommentNum(totalCommentNum);
			// Any value other than 1 counts as not favourited.
			if (collection == 1)
			{
				goods.setCollection(true);
			} else
			{
				goods.setCollection(false);
			}
			if (detailInfo != null && !"".equals(detailInfo)
					&& !"null".equals(detailInfo))
			{
				goods.setDetailInfo(detailInfo);
			}
			// Message 0 fills the views from goods on the handler's thread.
			handler.sendEmptyMessage(0);

		} catch (JSONException e)
		{
			e.printStackTrace();
			// A parse error still sends message 0 so the loading dialog is dismissed; goods keeps
			// whatever was set before the failing field.
			handler.sendEmptyMessage(0);
		}
	}

	protected void parseOptionInfo(String content)
	{

		// Cleared so a repeated parse does not append duplicate groups.
		optionList.clear();

		// Must run first, because which branch is taken and the preselected key both depend on
		// combinationList.
		parseCombinationInfo(content);

		// With no combinations every option value starts unchecked, and combinationId keeps the
		// size passed in.
		if (combinationList.size() == 0)
		{
			// 解析OptionInfo
			try
			{
				JSONObject jsonObject = new JSONObject(content);
				JSONObject jObject = jsonObject.getJSONObject("goodSize");
				JSONArray opJArray = jObject.getJSONObject("gMap").getJSONArray(
						"opName");
				if (opJArray != null && opJArray.length() > 0)
				{
					for (int i = 0; i < opJArray.length(); i++)
					{
						OptionValueListEntity opEntity = new OptionValueListEntity();
						JSONArray jArray = jObject.getJSONObject("gMap")
								.getJSONArray(opJArray.getString(i));
						if (jArray.length() > 0)
						{
							List<OptionValuesEntity> list = new ArrayList<OptionValuesEntity>();
							for (int j = 0; j < jArray.length(); j++)
							{
								OptionValuesEntity oEntity = new OptionValuesEntity();
								JSONObject jObject2 = jArray.getJSONObject(j);
								int id = jObject2.getInt("id");
								String name = jObject2.getString("name");

								oEntity.setId(id);
								oEntity.setName(name);
								oEntity.setChecked(false);

								list.add(oEntity);
							}

							opEntity.setName(opJArray.getString(i));
							opEntity.setList(list);

							optionList.add(opEntity);
						}

					}

					adapter_ListView_GoodsDetail_Guige = new Adapter_ListView_GoodsDetail_Guige(
							this, optionList, combinationList, handler);
					handler.sendEmptyMessage(3);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else
		{
			// The first key in sorted order becomes the default selection, and its id replaces
			// combinationId.
			String keyInfo = combinationList.get(0);
			combinationId = combinationMap.get(keyInfo).getId();

			// 解析OptionInfo
			try
			{
				JSONObject jsonObject = new JSONObject(content);
				JSONObject jObject = jsonObject.getJSONObject("goodSize");
				JSONArray opJArray = jObject.getJSONObject("gMap").getJSONArray(
						"opName");
				if (opJArray != null && opJArray.length() > 0)
				{
					for (int i = 0; i < opJArray.length(); i++)
					{
						OptionValueListEntity opEntity = new OptionValueListEntity();
						JSONArray jArray = jObject.getJSONObject("gMap")
								.getJSONArray(opJArray.getString(i));
						if (jArray.length() > 0)
						{
							List<OptionValuesEntity> list = new ArrayList<OptionValuesEntity>();
							for (int j = 0; j < jArray.length(); j++)
							{
								OptionValuesEntity oEntity = new OptionValuesEntity();
								JSONObject jObject2 = jArray.getJSONObject(j);
								int id = jObject2.getInt("id");
								String name = jObject2.getString("name");

								oEntity.setId(id);
								oEntity.setName(name);

								// Checks the values that appear in the default key by position:
								// for key "12-34-56" the first group matches on the prefix "12-",
								// the last on the suffix "-56" and a middle group on "-34-"; a
								// single group must equal the key exactly, e.g. "12".
								if (i == 0)
								{
									if (opJArray.length() == 1)
									{
										if (keyInfo.equals(id + ""))
										{
											oEntity.setChecked(true);
										} else
										{
											oEntity.setChecked(false);
										}
									} else
									{
										if (keyInfo.startsWith(id + "-"))
										{
											oEntity.setChecked(true);
										} else
										{
											oEntity.setChecked(false);
										}
									}

								} else if (i == opJArray.length() - 1)
								{
									if (keyInfo.endsWith("-" + id))
									{
										oEntity.setChecked(true);
									} else
									{
										oEntity.setChecked(false);
									}
								} else
								{
									if (keyInfo.contains("-" + id + "-"))
									{
										oEntity.setChecked(true);
									} else
									{
										oEntity.setChecked(false);
									}
								}

								list.add(oEntity);
							}

							opEntity.setName(opJArray.getString(i));
							opEntity.setList(list);

							optionList.add(opEntity);
						}

					}

					adapter_ListView_GoodsDetail_Guige = new Adapter_ListView_GoodsDetail_Guige(
							this, optionList, combinationList, handler);
					// Message 3 shows the price for the default selection and attaches the new
					// adapter.
					handler.sendEmptyMessage(3);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void parseCombinationInfo(String content)
	{
		// Both collections are rebuilt from scratch on every response.
		combinationMap.clear();
		combinationList.clear();
		// 解析CombinationInfo
		try
		{
			JSONObject jsonObject = new JSONObject(content);
			JSONArray opJArray = jsonObject.getJSONObject("goodSize")
					.getJSONArray("dMap");
			if (opJArray != null && opJArray.length() > 0)
			{
				// Combinations are reordered by refushComb before they are stored, so
				// combinationList.get(0) is the smallest key.
				JSONArray json = refushComb(opJArray);
				for (int i = 0; i < json.length(); i++)
				{
					GoodsCombinationEntity gCombinationEntity = new GoodsCombinationEntity();
					JSONObject jObject2 = json.getJSONObject(i);
					int id = jObject2.getInt("id");
					String key = jObject2.getString("key");
					double price = jObject2.getDouble("price");

					gCombinationEntity.setId(id);
					gCombinationEntity.setOfficialPrice(price);
					gCombinationEntity.setOptionValuesId(key);

					// A key that appears twice keeps the later entry in the map but is listed
					// twice.
					combinationMap.put(key, gCombinationEntity);
					combinationList.add(key);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses each dMap entry's key into its integer ids, sorts the entries by those ids and
	 * returns them as a new array of id, price and key objects; e.g. keys "3-7" and "3-5" come
	 * back as "3-5" then "3-7".
	 */
	public JSONArray refushComb(JSONArray opJArray)
	{
		Map<Integer, GoodsCombinationEntity> mapGoodsCombinationEntity = new HashMap<Integer, GoodsCombinationEntity>();
		Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
		if (opJArray != null)
		{
			try
			{
				if (opJArray.length() > 0)
				{
					for (int i = 0; i < opJArray.length(); i++)
					{
						List<Integer> list = new ArrayList<Integer>();
						GoodsCombinationEntity gCombinationEntity = new GoodsCombinationEntity();
						JSONObject jObject2 = opJArray.getJSONObject(i);
						int id = jObject2.getInt("id");
						String key = jObject2.getString("key");
						double price = jObject2.getDouble("price");
						String[] ids = key.split("-");
						for (int j = 0; j < ids.length; j++)
							list.add(Integer.parseInt(ids[j]));

						gCombinationEntity.setId(id);
						gCombinationEntity.setOfficialPrice(price);
						gCombinationEntity.setOptionValuesId(key);
						mapGoodsCombinationEntity.put(id, gCombinationEntity);
						map.put(id, list);
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// The TreeMap orders combination ids by their id lists; two entries whose lists compare as
		// equal are merged into one.
		ValueComparator bvc = new ValueComparator(map);
		TreeMap<Integer, List<Integer>> sorted_map = new TreeMap<Integer, List<Integer>>(
				bvc);
		Log.e("unsorted map: ", map + "");
		sorted_map.putAll(map);
		Log.e("results: ", sorted_map + "");
		JSONArray jArray = new JSONArray();
		for (Map.Entry<Integer, List<Integer>> entry : sorted_map.entrySet())
		{
			GoodsCombinationEntity goodsCombinationEntity = mapGoodsCombinationEntity
					.get(entry.getKey());
			JSONObject jObject = new JSONObject();
			try
			{
				jObject.put("id", goodsCombinationEntity.getId());
				jObject.put("price", goodsCombinationEntity.getOfficialPrice());
				jObject.put("key", goodsCombinationEntity.getOptionValuesId());
				jArray.put(jObject);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			System.out.println("key= " + entry.getKey() + " and value= "
					+ entry.getValue());
		}
		Log.e("", jArray + "");
		return jArray;
	}

	/**
	 * Compares the option id lists of two combination ids position by position, for as many
	 * positions as the left list has, numerically rather than as text, so 5 sorts before 12.
	 */
	class ValueComparator implements Comparator<Integer>
	{

		Map<Integer, List<Integer>> base;

		public ValueComparator(Map<Integer, List<Integer>> base)
		{
			this.base = base;
		}

		@Override
		public int compare(Integer lhs, Integer rhs)
		{
			List<Integer> lhsList = base.get(lhs);
			List<Integer> rhsList = base.get(rhs);
			for (int index = 0; index < lhsList.size(); index++)
			{
				if (lhsList.get(index) < rhsList.get(index))
				{
					return -1;
				} else if (lhsList.get(index) > rhsList.get(index))
				{
					return 1;
				}
			}
			return 0; // 若要显示新增重复项，则去掉返回0的情况。或者在构建Map<Integer,List<String>>时，对List<String>中的元素进行去重
		}

	}

	/**
	 * Built when the activity is constructed, so handleMessage runs on that thread's looper; the
	 * network callbacks and the adapter post here instead of touching views directly.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:// 初始化数据
				// 初始化固定产品的轮播图片
				initSlidingPlayView();

				goodsName.setText(goods.getName());
				// Shows the price range first; message 3 may later narrow it to one combination's
				// price.
				realPrice.setText("￥"
						+ StrUtil.decimalFormat00(goods.getMinPrice()) + "~￥"
						+ StrUtil.decimalFormat00(goods.getMaxPrice()));
				soldCount.setText(goods.getSoldCount()
						+ getResources().getString(R.string.ren_goumai));
				goodsCommentNum.setText(totalCommentNum + "条");

				// 判读是否显示收藏的心形状态
				if (activityType != null && !activityType.equals("sp"))
				{// 不是促销商品才可收藏
					if (goods.getCollection())
					{// 当前产品已被收藏
						shoucangImage.setImageResource(R.drawable.mine_icon_shoucang);
					} else
					{
						shoucangImage
								.setImageResource(R.drawable.commoditydetail_shoucang);
					}
				} else
				{
					shoucangImage
							.setImageResource(R.drawable.commoditydetail_shoucang);
				}

				// 加载商品详情页面图片
				if (goods.getDetailInfo() == null
						|| "".endsWith(goods.getDetailInfo())
						|| "null".equals(goods.getDetailInfo()))
				{
					noGoodDetailInfo.setVisibility(View.VISIBLE);
					tv_information_content.setVisibility(View.GONE);
				} else
				{
					// The HTML is sized to half the screen width, e.g. 1080 pixels gives a 540px
					// wide block with images at most 530px wide.
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					String title = "<!doctype html><html><head><style type='text/css'>img{text-align:center;max-width:"
							+ (metric.widthPixels / 2 - 10)
							+ "px;}</style></head><body><div style='width: "
							+ metric.widthPixels
							/ 2
							+ "px;display:block;word-break: break-all;word-wrap: break-word;'>";

					StringBuffer sb = new StringBuffer();
					sb.append(title);
					sb.append(goods.getDetailInfo());
					sb.append("</div></body></html>");
					tv_information_content.loadDataWithBaseURL(null,
							sb.toString(), "text/html", "utf-8", null);
				}
				// The loading dialog opened by getProductDetailData is closed here on success or
				// after a parse error.
				progressBar.dismiss();
				break;
			// Sent only after the server accepted the toggle; the toast and new icon follow from
			// the state before the flip.
			case 1:// 切换收藏状态
				if (goods.getCollection())
				{
					showToast("取消收藏成功");
					goods.setCollection(false);
					shoucangImage
							.setImageResource(R.drawable.commoditydetail_shoucang);
				} else
				{
					showToast("收藏成功");
					goods.setCollection(true);
					shoucangImage
							.setImageResource(R.drawable.mine_icon_shoucang);
				}

				break;
			case 2:// 加载异常
				progressBar.dismiss();
				break;
			case 3:// 规格加载数据
				// When the page was opened for a specific size and combinations exist, the first
				// sorted combination's price is shown, either as the plain price for "hot" items
				// or struck through with the discounted price next to it.
				if (sizeId != 0 && combinationList.size() > 0)
				{// 商品带规格推荐进来的
					if (activityType != null && activityType.equals("hot"))
					{
						zheKPrice.setVisibility(View.GONE);
						realPrice.setText("￥"
								+ StrUtil.decimalFormat00(combinationMap.get(
										combinationList.get(0))
										.getOfficialPrice()) + "");
					} else
					{
						zheKPrice.setVisibility(View.VISIBLE);
						zheKPrice.setText("￥"
								+ StrUtil.decimalFormat00(combinationMap.get(
										combinationList.get(0))
										.getOfficialPrice()) + "");
						// Applies the percentage discount, e.g. 200.00 * 80 / 100 = 160.00.
						realPrice
								.setText("￥"
										+ StrUtil.decimalFormat00(combinationMap
												.get(combinationList.get(0))
												.getOfficialPrice()
												* zhekou / 100) + "");
					}
				} else
				{// 商品不是带规格推荐进来的
					// Without a preselected size, the first combination's price is shown, or the
					// range when no combination exists.
					if (combinationList.size() > 0)
					{
						realPrice.setText("￥"
								+ StrUtil.decimalFormat00(combinationMap.get(
										combinationList.get(0))
										.getOfficialPrice()) + "");
					} else
					{
						realPrice.setText("￥"
								+ StrUtil.decimalFormat00(goods.getMinPrice())
								+ "~￥"
								+ StrUtil.decimalFormat00(goods.getMaxPrice()));

					}
				}
				// The list sits inside a scroll view, so its height is set from its children after
				// the data changes.
				guigeListView.setAdapter(adapter_ListView_GoodsDetail_Guige);
				adapter_ListView_GoodsDetail_Guige.notifyDataSetChanged();
				SetListViewHeight
						.setListViewHeightBasedOnChildren(guigeListView);
				break;
			case 4:// 改变组合状态
				// Rebuilds the key from the checked value ids in group order, e.g. checked ids 12
				// and 34 give "-12-34" and then "12-34".
				String key = "";
				for (int i = 0; i < optionList.size(); i++)
				{
					OptionValueListEntity oEntity = optionList.get(i);
					for (int j = 0; j < oEntity.getList().size(); j++)
					{
						if (oEntity.getList().get(j).isChecked())
						{
							key = key + "-" + oEntity.getList().get(j).getId();
						}
					}
				}

				key = key.substring(1, key.length());
				// Completes a partial key with the first combination that begins with it, e.g.
				// "12-34" becomes "12-34-56"; the appended "-" keeps "12-3" from matching "12-34".
				for (String str : combinationList)
				{
					if ((str + "-").startsWith(key + "-"))
					{
						key = str;
						break;
					}
				}

				// The product of the group sizes, e.g. 2 x 3 = 6; when dMap lists exactly that
				// many keys, every choice has its own combination and the checks are left as the
				// user set them.
				int possibleCombinations = 1;
				for (int i = 0; i < optionList.size(); i++)
				{
					List<OptionValuesEntity> op = optionList.get(i).getList();
					possibleCombinations = possibleCombinations * op.size();
				}

				if (possibleCombinations == combinationList.size())
				{// 组合的数量===所有选项全排列的数量，是一个完整的笛卡尔积组合
				} else
				{

					// Otherwise the values of the completed key are marked checked, using the same
					// prefix, suffix and middle rules as parseOptionInfo; this loop only sets
					// flags to checked and never clears one.
					for (int i = 0; i < optionList.size(); i++)
					{
						for (int j = 0; j < optionList.get(i).getList().size(); j++)
						{
							if (i == 0)
							{

								if (key.startsWith(optionList.get(i).getList()
										.get(j).getId()
										+ "-"))
								{
									optionList.get(i).getList().get(j)
											.setChecked(true);
								}

							} else if (i == optionList.size() - 1)
							{
								if (key.endsWith("-"
										+ optionList.get(i).getList().get(j)
												.getId()))
								{
									optionList.get(i).getList().get(j)
											.setChecked(true);
								}
							} else
							{
								if (key.contains("-"
										+ optionList.get(i).getList().get(j)
												.getId() + "-"))
								{
									optionList.get(i).getList().get(j)
											.setChecked(true);
								}
							}
						}
					}

				}
				adapter_ListView_GoodsDetail_Guige.notifyDataSetChanged();
				// When the key matches no combination, the price and combinationId keep their
				// previous values.
				if (combinationMap.containsKey(key))
				{
					realPrice
							.setText("￥"
									+ StrUtil.decimalFormat00(combinationMap
											.get(key).getOfficialPrice()) + "");
					combinationId = combinationMap.get(key).getId();
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Rebuilds the carousel from imageList: playback is stopped and the old pages are dropped
	 * before new ones are added, so repeated calls do not stack pages.
	 */
	public void initSlidingPlayView()
	{
		viewPager.stopPlay();
		viewPager.removeAllViews();
		if (slidingPlayListView != null)
		{
			slidingPlayListView.clear();
			slidingPlayListView = null;
		}

		slidingPlayListView = new ArrayList<View>();
		if (imageList != null)
		{
			for (int i = 0; i < imageList.size(); i++)
			{
				// 导入ImageView
				View picView = LayoutInflater.from(this).inflate(
						R.layout.imageview, null);
				ImageView imageView = (ImageView) picView
						.findViewById(R.id.pic_item);
				// 设置屏幕适配
				ViewUtile.setViewHeightAboutWindow(this, imageView, 0.0);
				// The launcher icon is shown until Picasso finishes loading and is also used on
				// error.
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_launcher));
				Picasso.with(this).load(imageList.get(i)).fit().centerCrop()
						.error(R.drawable.ic_launcher).into(imageView);

				slidingPlayListView.add(picView);
			}
			viewPager.addViews(slidingPlayListView);
			viewPager.startPlay();
		}
	}

	/**
	 * Carousel pages currently given to viewPager; replaced on every initSlidingPlayView call.
	 */
	private ArrayList<View> slidingPlayListView;

	/**
	 * Toggles the favourite on the server; on success message 1 flips the local flag, and on
	 * failure the server text is shown and the local state stays as it was.
	 */
	public void collectGoods(int goodsId)
	{
		String url = "http://203.0.113.10:1693/linqibike/api/product/addOrRemoveWishOrder.json";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productId", goodsId);
		map.put("userId", user.getId());
		map.put("gUserId", user.getId());
		HttpUtil.getInstance(this).postString(url, map,
				new HttpResultListener()
				{

					@Override
					public void httpResult(boolean result, String content)
					{
						if (result)
						{
							handler.sendEmptyMessage(1);
						} else
						{
							showToast(content);
						}
					}
				}, null);
	}

	private void addCartDataToDB(int productId, int combinationId, int amount)
	{
		Log.e("insert to car db",
				"addCartDataToDB   productId:" + productId + " combinationId:"
						+ combinationId + " amount:" + amount);
		int userId = user.getId();

		// The last argument passed to the cart database is 1 for a preselected size with a
		// discount, 2 for a preselected size without one and 0 otherwise.
		if (sizeId != 0 && zhekou != 0.0)
		{
			dbForCart.addCartData(productId, combinationId, amount, userId, 1);
		} else if (sizeId != 0 && zhekou == 0.0)
		{
			dbForCart.addCartData(productId, combinationId, amount, userId, 2);
		} else
		{
			dbForCart.addCartData(productId, combinationId, amount, userId, 0);
		}
	}

	/**
	 * Pulling up expands the detail section when text exists and moves focus to its title so the
	 * scroll view brings it into view; without text only a toast is shown.
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view)
	{
		String detailInfo = goods.getDetailInfo();
		if (detailInfo == null || "".equals(detailInfo)
				|| "null".equals(detailInfo))
		{
			mAbPullToRefreshView_ListView.onFooterLoadFinish();
			showToast("暂无商品图文信息");
		} else
		{
			if (!isDetailInfoShow)
			{
				isDetailInfoShow = true;
				goodDetailInfoLayout.setVisibility(View.VISIBLE);
			}
			mAbPullToRefreshView_ListView.onFooterLoadFinish();
			goodDetailInfo.setFocusable(true);
			goodDetailInfo.setFocusableInTouchMode(true);
			goodDetailInfo.requestFocus();
			goodDetailInfo.requestFocusFromTouch();
		}
		// Both refresh indicators are finished in every case, so the pull view never stays in a
		// loading state.
		mAbPullToRefreshView_ListView.onHeaderRefreshFinish();

	}

	/**
	 * Pulling down collapses the detail section and moves focus back to the carousel at the top.
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view)
	{
		if (isDetailInfoShow)
		{
			isDetailInfoShow = false;
			goodDetailInfoLayout.setVisibility(View.GONE);
		}
		mAbPullToRefreshView_ListView.onHeaderRefreshFinish();
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		viewPager.requestFocusFromTouch();
	}

}
