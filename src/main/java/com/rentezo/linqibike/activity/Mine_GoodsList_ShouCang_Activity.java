/*
 * Shows the signed-in user's collected goods as a paged, pull-to-refresh list and opens a goods
 * detail screen when a row is tapped. onResume checks the stored login, resets paging and calls
 * initdata, which shows a blocking progress dialog and posts the user id and paging values to the
 * server. The HTTP callback either parses the JSON into goodsList or reports a failure. The parser
 * then posts a message to the handler, which runs on the main thread, stops the refresh
 * indicators, toggles between the list and the empty-state text, and dismisses the dialog. Header
 * and footer gestures change curIndex and call initdata again, so all loads share goodsList,
 * curIndex and progressBar.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Goods_List_hor;
import com.rentezo.linqibike.bean.GoodsListEntityBean;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏列表
 */
public class Mine_GoodsList_ShouCang_Activity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    private ImageView back;
    private User user;
    private ListView mListView;
    private AbPullToRefreshView mAbPullToRefreshView_ListView = null;
    private Adapter_ListView_Goods_List_hor mListViewAdapter;
    /**
     * Sent as pageNo, but it works as an offset rather than a page number: it starts at 0 and each
     * footer load adds pageSize, so with a pageSize of 10 the requests go 0, 10, 20.
     */
    int curIndex = 0;
    int pageSize = MyApplication.PAGE_SIZE;
    /**
     * Holds every page loaded since the last reset; it is cleared only when initdata runs with
     * curIndex at 0.
     */
    private List<GoodsListEntityBean.GoodsListEntity> goodsList = new ArrayList<GoodsListEntityBean.GoodsListEntity>();
    private TextView noShoucang;
	private ProgressDialog progressBar;
    /**
     * Created without a Looper on the main thread, so parse results delivered from the HTTP
     * callback are applied to views on the UI thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	// Runs before the switch, so whatever the outcome, both the header and footer spinners
        	// stop once a load ends.
        	stopRefresh();
        	switch (msg.what) {
			// Message 0 is sent only after at least one item was parsed, and it means
			// parseProductListJson has just built a new adapter.
			case 0:
				if (goodsList.size()>0) {
					mAbPullToRefreshView_ListView.setVisibility(View.VISIBLE);
					noShoucang.setVisibility(View.GONE);
					if (mListViewAdapter != null) {
						// The adapter must be set again here because the parser replaced the
						// instance that initView created and first bound.
						mListView.setAdapter(mListViewAdapter);
						mListViewAdapter.notifyDataSetChanged();
					}
				}else {
					mAbPullToRefreshView_ListView.setVisibility(View.GONE);
					noShoucang.setVisibility(View.VISIBLE);
				}
				progressBar.dismiss();
				break;
			case 1:
				break;
			// Message 2 covers an empty page, a JSON error or a server failure message. It updates
			// only visibility, so rows already loaded stay visible after a failed footer load.
			case 2:
				if (goodsList.size()>0) {
					mAbPullToRefreshView_ListView.setVisibility(View.VISIBLE);
					noShoucang.setVisibility(View.GONE);
				}else {
					mAbPullToRefreshView_ListView.setVisibility(View.GONE);
					noShoucang.setVisibility(View.VISIBLE);
				}
				progressBar.dismiss();
				break;
			default:
				break;
			}
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_goods_shoucang_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		user = AccessToken.readUserInfo(this);
		// A missing user, a non-positive id or a null login name counts as signed out and sends
		// the user to the login screen.
		if (user==null || user.getId() <=0 || user.getLoginName() ==null) {
			Intent intent = new Intent(this, Login_Activity.class);
			intent.putExtra("type", "login");
			startActivity(intent);
			finish();
		}
        initView();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	user = AccessToken.readUserInfo(this);
		if (user==null || user.getId() <=0 || user.getLoginName() ==null) {
			Intent intent = new Intent(this, Login_Activity.class);
			intent.putExtra("type", "login");
			startActivity(intent);
			finish();
			return;
		}
    	// Each return to the screen reloads from the first page, which also picks up collections
    	// removed on the detail screen.
    	curIndex = 0;
		initdata();
    }
    
    private void initView(){
        back = (ImageView) findViewById(R.id.mine_shoucang_back);
        mListView = (ListView) findViewById(R.id.listview_goods_list);
        noShoucang = (TextView) findViewById(R.id.no_shoucang);
		// Starts with a null list so initdata can call notifyDataSetChanged on it before any
		// response arrives.
		mListViewAdapter = new Adapter_ListView_Goods_List_hor(Mine_GoodsList_ShouCang_Activity.this, null, 0);
        mAbPullToRefreshView_ListView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView_listView);
        mAbPullToRefreshView_ListView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView_ListView.setOnFooterLoadListener(this);
        mAbPullToRefreshView_ListView.setVisibility(View.VISIBLE);
    	noShoucang.setVisibility(View.GONE);

        initListense();
    }
    
    private void initListense(){
    	back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                Intent intent = new Intent(Mine_GoodsList_ShouCang_Activity.this,GoodsDetailActivity.class);
                intent.putExtra("goods_id",goodsList.get(arg2).getId());
                intent.putExtra("totalCommentNum",goodsList.get(arg2).getTotalCommentNum());
                intent.putExtra("activity_type","normal");
                startActivity(intent);
            }
        });
    }
    
    private void initdata(){
    	DisplayMetrics metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    int width = metric.widthPixels;  // 屏幕宽度（像素）
	    int height = metric.heightPixels;  // 屏幕高度（像素）
	    
        // A new dialog is shown on every load, and it is dismissed in handler cases 0 and 2 or in
        // the frozen-account branch.
        progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
		View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
		progressBar.setContentView(layout);
		// Sizes the dialog from the screen size: a 1080x1920 display gives a 648x192 pixel window.
		progressBar.getWindow().setLayout(width*3/5, (height*1)/10);  //自定义大小
		
        ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
        load.setVisibility(View.VISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
		animationDrawable.start();
		((TextView) layout.findViewById(R.id.alert_dialog_tishi_info)).setText("努力加载中......");
		// The dialog can't be cancelled, so the screen stays blocked until a result path dismisses
		// it.
		progressBar.setCancelable(false);
    	
		// Only a reset load empties the list; footer loads append to what is already there.
		if (curIndex==0) {
			goodsList.clear();
			mListViewAdapter.notifyDataSetChanged();
		}
    	
    	String url = "http://203.0.113.10:1693/linqibike/api/LinQiProduct/getCollGoodsList.json";
        Map<String, Object> map = new HashMap<String, Object>();
		// userId and gUserId both carry the signed-in user's id.
		map.put("userId", user.getId());
		map.put("pageNo", curIndex);
		map.put("pageSize", pageSize);
		map.put("gUserId", user.getId());
		HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {
			@Override
			public void httpResult(boolean result, String content) {
				if (result) {
					parseProductListJson(content);
				} else {
					// When the server reports this exact status text, the saved login preferences
					// and the token are wiped and the login screen opens with type "suoding". No
					// handler message is sent on this path.
					if (content.equals("用户已冻结")) {
						progressBar.dismiss();
						SharedPreferences sp = getSharedPreferences("loginInfo", MODE_APPEND);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						AccessToken.clear(Mine_GoodsList_ShouCang_Activity.this);
						Intent intent = new Intent(Mine_GoodsList_ShouCang_Activity.this, Login_Activity.class);
						intent.putExtra("type", "suoding");
						startActivity(intent);
					}else {
						// Any other failure text is shown to the user, and the screen then updates
						// its visibility through message 2.
						showToast(content);
						handler.sendEmptyMessage(2);
					}
				}
			}
		}, null);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly and returns false instead of passing the event
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    private void parseProductListJson(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            // If the response has no "goodsList" array, a JSONException is thrown and the catch
            // block sends message 2.
            JSONArray jsonArray = jsonObject.getJSONArray("goodsList");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    GoodsListEntityBean.GoodsListEntity goodsListEntity = new GoodsListEntityBean.GoodsListEntity();

                    // Each get call throws when its key is missing, which ends the loop early.
                    // Items added before that point remain in goodsList.
                    int id = jObject.getInt("id");
                    String im1 = jObject.getString("image1");
                    String im2 = jObject.getString("image2");
                    String im3 = jObject.getString("image3");
                    String im4 = jObject.getString("image4");
                    String im5 = jObject.getString("image5");
                    String name = jObject.getString("name");
                    String goodDesc = jObject.getString("goodDesc");
                    int soldCount = jObject.getInt("soldCount");
                    int totalCommentNum = jObject.getInt("totalCommentNum");
                    double maxPrice = jObject.getDouble("maxPrice");
                    double minPrice = jObject.getDouble("minPrice");

                    if (im1!=null) {
                    	goodsListEntity.setImage1(im1);
					}
                    if (im2!=null) {
                    	goodsListEntity.setImage2(im2);
					}
                    if (im3!=null) {
                    	goodsListEntity.setImage3(im3);
					}
                    if (im4!=null) {
                    	goodsListEntity.setImage4(im4);
					}
                    if (im5!=null) {
                    	goodsListEntity.setImage5(im5);
					}
                    if (name!=null) {
                    	goodsListEntity.setName(name);
					}
                    if (goodDesc != null) {
                        goodsListEntity.setGoodDesc(goodDesc);
                    }
                    goodsListEntity.setId(id);
                    goodsListEntity.setMaxPrice(maxPrice);
                    goodsListEntity.setMinPrice(minPrice);
                    goodsListEntity.setTotalCommentNum(totalCommentNum);
                    goodsListEntity.setSoldCount(soldCount);
                    // Marks every collected item as a normal item, which matches the "normal"
                    // activity_type that the item click passes to the detail screen.
                    goodsListEntity.setActivityGoods(false);
                    goodsList.add(goodsListEntity);
                }
                // Wraps the same goodsList each time, so after a footer load the new adapter holds
                // every page loaded so far.
                mListViewAdapter = new Adapter_ListView_Goods_List_hor(Mine_GoodsList_ShouCang_Activity.this, goodsList,0);
                handler.sendEmptyMessage(0);
            } else {
                // An empty page sends message 2. After a footer load the list stays visible,
                // because goodsList still holds the earlier pages.
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Moves the offset forward by one page before fetching, so results are appended below the
        // existing rows.
        curIndex += pageSize;
        initdata();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Returning to offset 0 makes initdata clear goodsList before it fetches the first page
        // again.
        curIndex = 0;
        initdata();
    }
    
    /**
     * Finishes both gestures because the handler can't tell whether a header refresh or a footer
     * load started the request.
     */
    public void stopRefresh(){
        mAbPullToRefreshView_ListView.onHeaderRefreshFinish();
        mAbPullToRefreshView_ListView.onFooterLoadFinish();
    }
}
