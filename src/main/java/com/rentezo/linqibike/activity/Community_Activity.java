/*
 * Shows community posts in a pull-to-refresh list with five tabs, fetched page by page from a
 * server. Tab clicks, search, resume, header pull and footer pull all call initData, which shows a
 * loading dialog and posts the tab's index, page offset and search text. The reply goes to
 * parseJson, which fills informationList, creates the tab's adapter on first use and sends the
 * tab's index to handler. The handler binds that adapter, refreshes it, ends the pull animations
 * and closes the dialog. All five adapters wrap the same informationList, so clearing or appending
 * to it changes whichever adapter is shown.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Hot;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Mine;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_New;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Notice;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Recommend;
import com.rentezo.linqibike.bean.Information;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DateUtil;
import com.rentezo.linqibike.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own pull listener: a header pull reloads the first page and a footer pull fetches
 * the next page.
 */
public class Community_Activity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	
	private ImageView iv_back;
	private LinearLayout iv_write;
	private LinearLayout ll_community_recommend;
	private LinearLayout ll_community_hot;
	private LinearLayout ll_community_new;
	private LinearLayout ll_community_focuse;
	private LinearLayout ll_community_mine;
	private TextView tv_community_recommend;
	private TextView tv_community_hot;
	private TextView tv_community_new;
	private TextView tv_community_focuse;
	private TextView tv_community_mine;
	private ListView mListView = null;
	
	private Adapter_ListView_Community_Recommend mAdapter_Recommend;
	private Adapter_ListView_Community_Hot mAdapter_Hot;
	private Adapter_ListView_Community_New mAdapter_New;
	private Adapter_ListView_Community_Mine mAdapter_Mine;
	private Adapter_ListView_Community_Notice mAdapter_Notice;
	
	/**
	 * The one list shared by every adapter and read by the item click handler, so all of them
	 * always see the same entries.
	 */
	private List<Information> informationList = new ArrayList<Information>();
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * Sent as postType and used to pick the adapter: 5 to 9 are set by the recommend, hot, new,
	 * focuse and mine tabs. It starts at 5, matching the tab that initView highlights.
	 */
	private int index = 5;
	private User user;
	private EditText et_community_search_input;
	private ImageView et_community_search;
	/**
	 * Never changed, so onResume and search, which pass it, always request offset 0.
	 */
	private int pageNo = 0;
	private int pageSize = 10;
	/**
	 * Offset of the next request, raised by pageSize on each footer load, for example 0, 10, 20.
	 * Zero tells parseJson to replace the list rather than append to it.
	 */
	private int currentPage = 0;
	/**
	 * Last text submitted by search. It stays in effect across tab switches and refreshes until
	 * the user searches again.
	 */
	private String searchMsg = null;
	private TextView noData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		// Keeps the keyboard closed when the screen opens, even though the search box can take
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView(); // 找到控件
		initListens(); // 初始化监听
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		currentPage = 0;
		// Runs after onCreate and again on return from the write or detail screens, so the current
		// tab always reloads from offset 0. currentPage is reset first so that parseJson clears
		// the old entries.
		initData(pageNo,pageSize);
	}
	
	private void initListens() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		iv_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Community_Activity.this,WriteCommunity_Activity.class);
				startActivity(intent);
			}
		});
		ll_community_recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_community_recommend.setTextColor(getResources().getColor(R.color.pink_01));
				tv_community_hot.setTextColor(getResources().getColor(R.color.black));
				tv_community_new.setTextColor(getResources().getColor( R.color.black));
				tv_community_focuse.setTextColor(getResources().getColor( R.color.black));
				tv_community_mine.setTextColor(getResources().getColor( R.color.black));
				// Each tab follows the same steps: highlight its label, set index, then reset
				// currentPage before initData, so the reply replaces the previous tab's entries
				// instead of appending to them.
				index = 5;
				currentPage = 0;
				initData(currentPage,pageSize);
			}
		});
		ll_community_hot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_community_recommend.setTextColor(getResources().getColor(R.color.black));
				tv_community_hot.setTextColor(getResources().getColor(R.color.pink_01));
				tv_community_new.setTextColor(getResources().getColor(R.color.black));
				tv_community_focuse.setTextColor(getResources().getColor( R.color.black));
				tv_community_mine.setTextColor(getResources().getColor(R.color.black));
				index = 6;
				currentPage = 0;
				initData(currentPage,pageSize);
			}
		});
		ll_community_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_community_recommend.setTextColor(getResources().getColor( R.color.black));
				tv_community_hot.setTextColor(getResources().getColor( R.color.black));
				tv_community_new.setTextColor(getResources().getColor(R.color.pink_01));
				tv_community_focuse.setTextColor(getResources().getColor( R.color.black));
				tv_community_mine.setTextColor(getResources().getColor( R.color.black));
				index = 7;
				currentPage = 0;
				initData(currentPage,pageSize);
			}
		});
		ll_community_focuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_community_recommend.setTextColor(getResources().getColor(R.color.black));
				tv_community_hot.setTextColor(getResources().getColor( R.color.black));
				tv_community_new.setTextColor(getResources().getColor( R.color.black));
				tv_community_focuse.setTextColor(getResources().getColor(R.color.pink_01));
				tv_community_mine.setTextColor(getResources().getColor( R.color.black));
				index = 8;
				currentPage = 0;
				initData(currentPage,pageSize);
			}
		});
		
		ll_community_mine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_community_recommend.setTextColor(getResources().getColor( R.color.black));
				tv_community_hot.setTextColor(getResources().getColor( R.color.black));
				tv_community_new.setTextColor(getResources().getColor( R.color.black));
				tv_community_focuse.setTextColor(getResources().getColor( R.color.black));
				tv_community_mine.setTextColor(getResources().getColor(R.color.pink_01));
				index = 9;
				currentPage = 0;
				initData(currentPage,pageSize);
			}
		});
		
		et_community_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchMsg = et_community_search_input.getText().toString();
				currentPage = 0;
				// Passes pageNo, which is 0, so a search always starts from the first page of the
				// current tab.
				initData(pageNo,pageSize);
			}
		});
	}

	private void initView() {
		noData = (TextView) findViewById(R.id.no_data);
		iv_back = (ImageView) findViewById(R.id.ig_com_back);
		iv_write = (LinearLayout) findViewById(R.id.iv_community_write);
		ll_community_recommend = (LinearLayout) findViewById(R.id.ll_community_recommend);
		ll_community_hot = (LinearLayout) findViewById(R.id.ll_community_hot);
		ll_community_new = (LinearLayout) findViewById(R.id.ll_community_new);
		ll_community_focuse = (LinearLayout) findViewById(R.id.ll_community_focuse);
		ll_community_mine = (LinearLayout) findViewById(R.id.ll_community_mine);
		tv_community_recommend = (TextView) findViewById(R.id.tv_community_recommend);
		tv_community_hot = (TextView) findViewById(R.id.tv_community_hot);
		tv_community_new = (TextView) findViewById(R.id.tv_community_new);
		tv_community_focuse = (TextView) findViewById(R.id.tv_community_focuse);
		tv_community_mine = (TextView) findViewById(R.id.tv_community_mine);
		et_community_search = (ImageView) findViewById(R.id.et_community_search);
		et_community_search_input = (EditText) findViewById(R.id.et_community_search_input);
		
		mListView = (ListView) findViewById(R.id.listview_community_01);
		
		
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.fresh_community);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent itent = new Intent(Community_Activity.this,CommunityDetail_Activity.class);
				// The position indexes informationList directly, which is valid because every
				// adapter is built on this same list.
				Information infor = informationList.get(position);
				itent.putExtra("infor", infor);
				startActivity(itent);
			}
		});
		tv_community_recommend.setTextColor(getResources().getColor(R.color.pink_01));
		tv_community_hot.setTextColor(getResources().getColor(R.color.black));
		tv_community_new.setTextColor(getResources().getColor( R.color.black));
		tv_community_focuse.setTextColor(getResources().getColor( R.color.black));
		tv_community_mine.setTextColor(getResources().getColor( R.color.black));
	}


	private ProgressDialog progressBar;
	
	/**
	 * 网络请求01
	 */
	private void initData(int pageNo,int pageSize) {
		// A new dialog is opened only when none is showing, so a footer pull during a load reuses
		// the open dialog instead of stacking a second one.
		if (progressBar == null || !progressBar.isShowing()) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			int height = metric.heightPixels; // 屏幕高度（像素）
			progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
			View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
			progressBar.setContentView(layout);
			// The dialog takes three fifths of the screen width and one tenth of its height, for
			// example 648 by 192 on a 1080 by 1920 display.
			progressBar.getWindow().setLayout((width * 3 / 5), (height * 1 / 10));
			ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
			load.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
			animationDrawable.start();
			// 提示信息
			TextView text = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
			text.setText("努力加载中......");
			// Cannot be dismissed by the user; only handler closes it, once a reply or failure
			// arrives.
			progressBar.setCancelable(false);
		}
		
		String url = "http://203.0.113.10:1693/linqibike/api/community/getTopPost.json";
		Map<String, Object> map = new HashMap<>();
		// The stored user is read again on every request, and its id is sent both as userId and as
		// gUserId.
		user = AccessToken.readUserInfo(this);
		map.put("userId", user.getId());
		map.put("postType", index);
		map.put("pageNo", pageNo);
		map.put("gUserId", user.getId());
		// "".endsWith(searchMsg) is true only when searchMsg is empty, so any non-empty text is
		// sent as key, while null or empty text sends an empty key.
		if (searchMsg!=null && !"".endsWith(searchMsg)) {
			map.put("key",searchMsg);
		}else {
			map.put("key","");
		}
		map.put("pageSize", pageSize);
		
		HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {
			@Override
			public void httpResult(boolean result, String content) {
				if (result) {
					runOnUiThread(new Runnable() { public void run() { parseJson(content); } }); // the shown adapter's list may change only on the UI thread
				} else {
					showToast(content);
					// On failure the returned content is shown as a toast, and message 0 stops the
					// pull animations and closes the dialog without changing the list.
					handler.sendEmptyMessage(0);
				}
			}
		}, null);
	}
	
	
	/**
	 * 网络请求back
	 */
	private void parseJson(String json) {
		// A first-page reply replaces the list, while later pages append to what is already shown.
		if(currentPage == 0){
			informationList.clear();
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			// getJSONArray throws if sysPost is absent; the catch below then sends message 0.
			JSONArray jsonInfor = jsonObject.getJSONArray("sysPost");
			// An empty page sends message 0. On the first page the list is already cleared, so the
			// no-data view appears; on a later page the existing entries stay.
			if (jsonInfor!=null && jsonInfor.length()>0) {
				for (int i = 0; i < jsonInfor.length(); i++) {
					 JSONObject jsonObject2 = jsonInfor.getJSONObject(i);
					 
					 Information infor = new Information();
					 
					 /**帖子存在*/
					 if (!jsonObject2.has("id")) {
						 continue;
					 }
					 int id = jsonObject2.getInt("id");
					 // These keys are required: getString throws when one is missing, which ends
					 // parsing of the rest of the page. Entries added before that point stay in
					 // the list. Only coverImage is optional.
					 String postTitle = jsonObject2.getString("postTitle");
					 String summary = jsonObject2.getString("summary");
					 String coverImage = null;
					 if (jsonObject2.has("coverImage")) {
						 coverImage = jsonObject2.getString("coverImage");
					}
					 String readingNum = jsonObject2.getString("readingNum");
					 String replyNum = jsonObject2.getString("replyNum");
					 String praiseNum = jsonObject2.getString("praiseNum");
					 String status = jsonObject2.getString("status");
					 String type = jsonObject2.getString("type");
					 String createDate = jsonObject2.getString("createDate");
					 
					 // The nested user object is also required, along with each of the six keys
					 // read from it.
					 JSONObject jsonUser = jsonObject2.getJSONObject("user");
					 
					 String consumptionSum = jsonUser.getString("consumptionSum");
					 String dataStatus = jsonUser.getString("dataStatus");
					 String icon = jsonUser.getString("icon");
					 String userId = jsonUser.getString("id");
					 String loginType = jsonUser.getString("loginType");
					 String nickName = jsonUser.getString("nickName");
					 
					 User author = new User();
					 
					 // Empty strings leave the author's field unset, and non-numeric text makes
					 // Integer.parseInt throw NumberFormatException, which is handled by the same
					 // catch.
					 if (consumptionSum!=null && !"".equals(consumptionSum)) {
						 author.setConsumptionSum(Integer.parseInt(consumptionSum));
					 }
					 if (dataStatus!=null && !"".equals(dataStatus)) {
						 author.setDataStatus(Integer.parseInt(dataStatus));
					 }
					 if (icon!=null && !"".equals(icon)) {
						 author.setIcon(icon);
					 }
					 if (userId!=null && !"".equals(userId)) {
						 author.setId(Integer.parseInt(userId));
					 }
					 if (loginType!=null && !"".equals(loginType)) {
						 author.setLoginType(Integer.parseInt(loginType));
					 }
					 if (nickName!=null && !"".equals(nickName)) {
						 author.setNickName(nickName);
					 }
					 
					 // imageList must be present, even when it is an empty array. Each element is
					 // read as a string.
					 JSONArray array = jsonObject2.getJSONArray("imageList");
					 List<String> imageList = new ArrayList<String>();
					 if (array!=null) {
						for (int j = 0; j < array.length(); j++) {
							String ob = array.getString(j);
							imageList.add(ob);
						}
					}
					 if (imageList!=null) {
						 infor.setImageList(imageList);
					 }
					
					 infor.setId(id);
					 if (postTitle!=null && !"".equals(postTitle)) {
						 infor.setPostTitle(postTitle);
					 }
					 if (author!=null) {
						 infor.setAuthor(author);
					 }
					 if (summary != null && !"".equals(summary)) {
						 infor.setSummary(summary);
					 }
					 if (coverImage!=null && !"".equals(coverImage)) {
						 infor.setCoverImage(coverImage);
					 }
					 if (readingNum!=null && !"".equals(readingNum)) {
						 infor.setReadingNum(Integer.parseInt(readingNum));
					 }
					 if (replyNum!=null && !"".equals(replyNum)) {
						 infor.setReplyNum(Integer.parseInt(replyNum));
					 }
					 if (praiseNum!=null && !"".equals(praiseNum)) {
						 infor.setPraiseNum(Integer.parseInt(praiseNum));
					 }
					 if (status!=null && !"".equals(status)) {
						 // status and type are narrowed to short by a cast, so values outside the
						 // short range wrap.
						 infor.setStatus((short)Integer.parseInt(status));
					 }
					 if (type!=null && !"".equals(type)) {
						 infor.setType((short)Integer.parseInt(type));
					 }
					 if (createDate!=null && !"".equals(createDate)) {
						 // createDate is parsed as a long before DateUtil formats it, so
						 // non-numeric text aborts the page.
						 infor.setCreateDate(DateUtil.getDateToString(Long.parseLong(createDate)));
					 }
					
					 if (infor!=null) {
						 informationList.add(infor);
					 }
				}
				if (informationList.size()>=0) {
					// The tab selected when the reply arrives picks the adapter. Each adapter is
					// created once and reused on later loads because it wraps the shared list.
					switch (index) {
					case 5:
						if (mAdapter_Recommend == null) {
							mAdapter_Recommend = new Adapter_ListView_Community_Recommend(Community_Activity.this, informationList);
						}
						handler.sendEmptyMessage(5);
						break;
					case 6:
						if (mAdapter_Hot == null) {
							mAdapter_Hot = new Adapter_ListView_Community_Hot(Community_Activity.this, informationList);
						}
						handler.sendEmptyMessage(6);
						break;
					case 7:
						if (mAdapter_New == null) {
							mAdapter_New = new Adapter_ListView_Community_New(Community_Activity.this, informationList);
						}
						handler.sendEmptyMessage(7);
						break;
					case 8:
						if (mAdapter_Notice == null) {
							mAdapter_Notice = new Adapter_ListView_Community_Notice(Community_Activity.this, informationList);
						}
						handler.sendEmptyMessage(8);
						break;
					case 9:
						if (mAdapter_Mine == null) {
							mAdapter_Mine = new Adapter_ListView_Community_Mine(Community_Activity.this, informationList);
						}
						handler.sendEmptyMessage(9);
						break;
					}
				}else {
					 handler.sendEmptyMessage(0);
				}
			}else {
				 handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			 handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Built with the no-argument constructor in a field initializer, so it is bound to the looper
	 * of the thread that creates the activity, and handleMessage runs there. Codes 5 to 9 show the
	 * matching adapter, and 0 only closes the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including failures, so a pull gesture never stays stuck in
			// its loading state.
			stopRefresh();
			// Switches between the no-data view and the list based on the shared list, whatever
			// message arrived.
			if (informationList.size() == 0) {
				noData.setVisibility(View.VISIBLE);
				mAbPullToRefreshView.setVisibility(View.GONE);
			}else {
				noData.setVisibility(View.GONE);
				mAbPullToRefreshView.setVisibility(View.VISIBLE);
			}
			switch (msg.what) {
			case 5:
				if (mAdapter_Recommend!=null) {
					// setAdapter is called only when the tab changed, because resetting the
					// adapter scrolls back to the top and would lose the position after a footer
					// load.
					if (mListView.getAdapter() != mAdapter_Recommend) {
						mListView.setAdapter(mAdapter_Recommend);
					}
					mAdapter_Recommend.notifyDataSetChanged();
				}
				progressBar.dismiss();
				break;
			case 6:
				if (mAdapter_Hot!=null) {
					if (mListView.getAdapter() != mAdapter_Hot) {
						mListView.setAdapter(mAdapter_Hot);
					}
					mAdapter_Hot.notifyDataSetChanged();
				}
				progressBar.dismiss();
				break;
			case 7:
				if (mAdapter_New!=null) {
					if (mListView.getAdapter() != mAdapter_New) {
						mListView.setAdapter(mAdapter_New);
					}
					mAdapter_New.notifyDataSetChanged();
				}
				progressBar.dismiss();
				break;
			case 8:
				if (mAdapter_Notice!=null) {
					if (mListView.getAdapter() != mAdapter_Notice) {
						mListView.setAdapter(mAdapter_Notice);
					}
					mAdapter_Notice.notifyDataSetChanged();
				}
				progressBar.dismiss();
				break;
			case 9:
				if (mAdapter_Mine!=null) {
					if (mListView.getAdapter() != mAdapter_Mine) {
						mListView.setAdapter(mAdapter_Mine);
					}
					mAdapter_Mine.notifyDataSetChanged();
				}
				progressBar.dismiss();
				break;
			// Sent on request failure, on a parse error and on an empty page, and only closes the
			// dialog.
			case 0:
				progressBar.dismiss();
				break;
			}
			}
	};

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Advances the offset by one page, for example 10 to 20, and sends it as pageNo. Because
		// currentPage is not zero, parseJson appends the new entries.
		currentPage += pageSize;
		initData(currentPage,pageSize);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView arg0) {
    	// Restarts at offset 0 with the current tab and search text, so the whole list is
    	// replaced.
    	currentPage = 0;
    	initData(currentPage,pageSize);
    }
    /**
     * 刷新结束
     */
    public void stopRefresh() {
    	// Ends both animations whichever gesture started the load, since the handler does not
    	// track which one it was.
    	mAbPullToRefreshView.onHeaderRefreshFinish();
    	mAbPullToRefreshView.onFooterLoadFinish();
    }

}
