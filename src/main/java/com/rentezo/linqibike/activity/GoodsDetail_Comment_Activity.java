/*
 * Shows the paged comments for one product, whose id comes from the goods_id intent extra, but
 * only to a logged-in user; anyone else is sent to the login screen and this screen finishes.
 * getCommentList shows an animated modal dialog and posts the product id, the offset curIndex as
 * pageNo, the page size and the user id. parseGoodsCommentJson turns the commentList array into
 * beans in list and builds a new adapter, then signals the Handler. The Handler stops both pull
 * indicators, binds the adapter, shows the count and dismisses the dialog. Pulling down resets
 * curIndex to 0; pulling up advances it by pageSize.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_GoodsDetail_Commet;
import com.rentezo.linqibike.bean.GoodsDetailsCommentsBean;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情的评论的类
 */

public class GoodsDetail_Comment_Activity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{

	private ImageView back;
	private ListView listView;
	private Adapter_ListView_GoodsDetail_Commet commentAdapter;
	private TextView goods_comment_num;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Read from AccessToken on create and on every resume; its id is sent with each request.
	 */
	private User user;
	/**
	 * Accumulates comments across pages, and each new adapter is handed this same list instance.
	 */
	private List<GoodsDetailsCommentsBean.CommentList> list = new ArrayList<GoodsDetailsCommentsBean.CommentList>();

	private int goodsId = 0;
	/**
	 * Offset of the next page, sent as pageNo; 0 means a full refresh that clears list before
	 * parsing.
	 */
	private int curIndex = 0;
	private int pageSize = MyApplication.PAGE_SIZE;
	private ProgressDialog progressBar;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comment_list);
		goodsId = getIntent().getIntExtra("goods_id", 0);

		user = AccessToken.readUserInfo(GoodsDetail_Comment_Activity.this);
		// An id of zero or less, or a null login name, counts as logged out. getCommentList is
		// called only in the other branch because it dereferences user.
		if(user==null || user.getId()<=0 || user.getLoginName()==null){//未登录，登录
			Intent intent = new Intent(GoodsDetail_Comment_Activity.this, Login_Activity.class);
			intent.putExtra("type", "login");
			startActivity(intent);
			finish();
			
		}else{//已登录，获取评论信息
			getCommentList();
		}
		
		// Runs in both branches, so views and pull listeners are set up even while the activity is
		// finishing.
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Login state is checked again each time the screen returns to the foreground, so a logout
		// elsewhere redirects on return; comments are not reloaded here.
		goodsId = getIntent().getIntExtra("goods_id", 0);
		//判断是否登录
		user = AccessToken.readUserInfo(GoodsDetail_Comment_Activity.this);
		if(user==null || user.getId()<=0 || user.getLoginName()==null){//未登录，登录
			Intent intent = new Intent(GoodsDetail_Comment_Activity.this, Login_Activity.class);
			intent.putExtra("type", "login");
			startActivity(intent);
			finish();
		}
	}
	
	private void init() {
		back = (ImageView) findViewById(R.id.goods_comment_back);
		listView = (ListView) findViewById(R.id.goods_comment_list);
		goods_comment_num = (TextView) findViewById(R.id.goods_comment_num);
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.goods_comment_refresh);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		initView();
	}

	private void initView() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取商品的评论列表
	 */
	public void getCommentList() {
		// The dialog window is sized to 3/5 of the screen width and 1/10 of its height; for
		// example, a 1080×1920 screen gives 648×192 pixels.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int width = metric.widthPixels;  
		int height = metric.heightPixels; 
		progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
		View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
		progressBar.setContentView(layout);
		progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
		ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
		load.setVisibility(View.VISIBLE);
		// The loading image's background must be an AnimationDrawable for this cast to succeed;
		// start begins the frame animation.
		AnimationDrawable animationDrawable = (AnimationDrawable) load
				.getBackground();
		animationDrawable.start();
		TextView tishiInfo = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
		tishiInfo.setText("努力加载中......");
		progressBar.setCancelable(false);
		
		String url = "http://203.0.113.1:1693/linqibike/api/LinQiProduct/commentsByProductId.json";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("productId", goodsId);
		params.put("pageNo", curIndex);
		params.put("pageSize", pageSize);
		params.put("gUserId",user.getId());
		HttpUtil.getInstance(getApplicationContext()).postString_non(url, params,
				new HttpResultListener() {

					@Override
					public void httpResult(boolean result, String content) {
						if (result) {
							parseGoodsCommentJson(content);
						}else {
							// Failure sends message 1, which stops the pull indicators and
							// dismisses the dialog without touching the list.
							handler.sendEmptyMessage(1);
							Tools.showToast(content,GoodsDetail_Comment_Activity.this);
						}
					}
					
				}, null);
		
	}
	
	/**
	 * 解析获取商品的评论列表
	 * @param decrypt
	 */
	protected void parseGoodsCommentJson(String decrypt) {
		// Clearing only at offset 0 makes a pull-down replace the list and a pull-up append to it.
		if(curIndex==0){//刷新
			list.clear();
		}
		
		try {
			JSONObject jsonObject = new JSONObject(decrypt);
			JSONArray jsonArray = jsonObject.getJSONArray("commentList");
			// An empty array leaves commentAdapter as it was, which is null on a first load, so
			// the Handler skips binding and the count; message 0 is still sent.
			if(jsonArray.length() > 0) {
				for(int i=0; i<jsonArray.length(); i++) {
					JSONObject jObject=jsonArray.getJSONObject(i);
					int cid = jObject.getInt("id");
					String context = jObject.getString("context");
					String postDate = jObject.getString("postDate");
					
					// A missing key or a wrong type throws JSONException, which jumps to the catch
					// and sends message 1; entries added before the failure remain in list.
					JSONObject jObject2=jObject.getJSONObject("user");
					int uid = jObject2.getInt("id");
					String icon = jObject2.getString("icon");
					String nickName = jObject2.getString("nickName");
					
					GoodsDetailsCommentsBean.CommentList commentList = new GoodsDetailsCommentsBean.CommentList();
					GoodsDetailsCommentsBean.CommentList.User user = new GoodsDetailsCommentsBean.CommentList.User();
					user.setId(uid);
					user.setIcon(icon);
					user.setNickName(nickName);
					
					commentList.setId(cid);
					commentList.setContext(context);
					// postDate arrives as a string and is parsed into a long before being stored.
					commentList.setPostDate(Long.parseLong(postDate));
					commentList.setUser(user);
					
					list.add(commentList);
				}
				// A fresh adapter wraps the same list after each non-empty page; the Handler sets
				// it on the ListView.
				commentAdapter = new Adapter_ListView_GoodsDetail_Commet(GoodsDetail_Comment_Activity.this, list);
			}
			handler.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message, so neither pull indicator keeps spinning after success or
			// failure.
			stopRefresh();
			switch (msg.what) {
			case 0: {//成功
				if(commentAdapter!=null){
					// The count is list.size(), the number of comments loaded so far across pages.
					goods_comment_num.setText("总评论数: " + list.size());
					listView.setAdapter(commentAdapter);
					commentAdapter.notifyDataSetChanged();
				}
				progressBar.dismiss();
				break;
			}
			case 1: {//失败
				progressBar.dismiss();
				break;
			}
			default:
				break;
			}
		}
	};

	
	public void stopRefresh() {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// For example, with a pageSize of 10, successive pull-ups send pageNo 10, 20, 30, each
		// appending its results.
		curIndex += pageSize;
		getCommentList();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Resetting to 0 makes parseGoodsCommentJson clear the list before adding the first page
		// again.
		curIndex = 0;
		getCommentList();
	}

}
