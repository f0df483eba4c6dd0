/*
 * Shows the signed-in user's ride history as a paged, pull-to-refresh list, lets the user open one
 * ride's details, and offers to clear all records. onResume, header refresh and footer load all
 * call initData, which shows a loading dialog and posts the user id with an offset and page size.
 * parseRidingHistoryJson turns the reply into SysRideRecord objects in ridingHistoryList. It then
 * signals the Handler with 0 (data) or 1 (failure or empty page). The Handler ends the refresh
 * animations, dismisses the dialog and switches between the list and the empty-data view.
 */
package com.rentezo.linqibike.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Riding_History;
import com.rentezo.linqibike.bean.SysRideRecord;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DateUtil;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 骑行历史
 *
 */
public class RidingHistory_Activity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	private ImageView iv_back;
	private ProgressDialog progressBar;
	private Adapter_ListView_Riding_History mAdapter;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ListView mListView = null;
	private TextView noData, ridding_history_qingkong;// 没有数据的时候显示
	/**
	 * Offset sent as pageNo by refresh and footer load; while it is 0, the next successful parse
	 * replaces the list instead of appending to it.
	 */
	private int currentPage = 0;
	private User user;
	/**
	 * Same list instance is handed to the adapter and read by the item click handler, so list
	 * positions match row positions.
	 */
	private List<SysRideRecord> ridingHistoryList = new ArrayList<SysRideRecord>();
	/**
	 * Never reassigned in this class, so onResume always requests from 0.
	 */
	private int pageNo = 0;
	private int pageSize = MyApplication.PAGE_SIZE;
	/**
	 * Message 0 means a page was parsed and at least one record arrived; message 1 means the
	 * request failed, the page was empty or parsing threw.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both animations are ended whichever gesture started the load, so neither stays
			// spinning after a failure.
			stopRefresh();
			// Visibility follows the whole accumulated list, not the last page, so an empty footer
			// page keeps earlier rows on screen.
			if (ridingHistoryList.size() == 0) {
				noData.setVisibility(View.VISIBLE);
				mAbPullToRefreshView.setVisibility(View.GONE);
			} else {
				noData.setVisibility(View.GONE);
				mAbPullToRefreshView.setVisibility(View.VISIBLE);
			}
			switch (msg.what) {
				case 0:
					progressBar.dismiss();
					if (mAdapter != null) {
						// The adapter is re-attached because parsing builds a new adapter object
						// on every successful page.
						mListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					progressBar.dismiss();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riding_history);
		user = AccessToken.readUserInfo(this);
		initView();
		initListens();
	}

	private void initView() {
		noData = (TextView) findViewById(R.id.mine_ridding_no);
		noData.setVisibility(View.GONE);
		iv_back = (ImageView) findViewById(R.id.ig_riding_history_back);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.riding_history_mPullRefreshView);
		mListView = (ListView) findViewById(R.id.riding_history_mListView);
		ridding_history_qingkong = (TextView) findViewById(R.id.riding_history_qingkong);
		// 设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
	}

	private void initListens() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent itent = new Intent(RidingHistory_Activity.this, RidingHistoryDetail_Activity.class);
				SysRideRecord rideReport = ridingHistoryList.get(position);
				itent.putExtra("rideReport", rideReport);
				startActivity(itent);
			}
		});
		ridding_history_qingkong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View layout = LayoutInflater.from(RidingHistory_Activity.this).inflate(R.layout.alert_dialog_style_pay, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(RidingHistory_Activity.this);
				// The dialog is shown before setContentView because it installs its own content
				// when first shown, which would otherwise replace the custom layout.
				final AlertDialog mAlertDialog = builder.create();
				mAlertDialog.show();
				mAlertDialog.setCancelable(false);
				mAlertDialog.getWindow().setContentView(layout);

				TextView tishi = (TextView) layout.findViewById(R.id.alert_dialog_pay_tishi_info);
				tishi.setText("是否清空骑行记录？");
				TextView zuo = (TextView) layout.findViewById(R.id.alert_dialog_zuo);
				TextView you = (TextView) layout.findViewById(R.id.alert_dialog_you);
				TextView title = (TextView) layout.findViewById(R.id.alert_dialog_pay_title);
				title.setText("提示");
				// The left button confirms; clearing is only requested when rows are present,
				// otherwise a toast is shown.
				zuo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						if (ridingHistoryList != null && ridingHistoryList.size() > 0) {
							deleteRidingReport();
						} else {
							RidingHistory_Activity.this.showToast("您还没有骑行记录");
						}

					}
				});
				you.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
			}
		});
	}

	private void initData(int pageNo, int pageSize) {
		DisplayMetrics metric = new DisplayMetrics();
		RidingHistory_Activity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		final int width = metric.widthPixels; // 屏幕宽度
		final int height = metric.heightPixels; // 屏幕高度
		// A new dialog is created on every load and stored in progressBar, which the Handler
		// dismisses; it cannot be cancelled by the user.
		progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
		View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
		progressBar.setContentView(layout);
		// Sized from the screen, e.g. a 1080×1920 display gives 1080*3/5 = 648 by 1920/10 = 192
		// pixels.
		progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
		ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
		load.setVisibility(View.VISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
		animationDrawable.start();
		TextView tishi = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
		tishi.setText("努力加载中......");
		progressBar.setCancelable(false);
		String url = "http://203.0.113.21:1693/linqibike/api/rideRecord/getRideRecord.json";
		final Map<String, Object> map = new HashMap<String, Object>();
		// The user id is read again from AccessToken on each request rather than from the user
		// field.
		map.put("userId", AccessToken.readUserInfo(this).getId());
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {

			@Override
			public void httpResult(boolean result, String content) {

				// On failure the server text is shown as a toast and message 1 clears the dialog;
				// the list is left untouched.
				if (result) {
					parseRidingHistoryJson(content);
				} else {
					Log.e(TAG, "连接失败");
					showToast(content);
					handler.sendEmptyMessage(1);
				}
			}
		}, null);
	}

	/**
	 * 解析json数据
	 *
	 * @param content
	 */
	protected void parseRidingHistoryJson(String content) {
		// Runs before parsing, so a refresh whose reply then fails to parse still leaves the list
		// emptied.
		if (currentPage == 0) {
			ridingHistoryList.clear();
		}
		try {
			JSONObject jsonObject = new JSONObject(content);
			// getJSONArray and getString throw when a key is missing, which jumps to the catch and
			// drops the rest of the page.
			JSONArray jsonHistory = jsonObject.getJSONArray("sysRideRecord");
			if (jsonHistory.length() > 0) {
				for (int i = 0; i < jsonHistory.length(); i++) {
					JSONObject jsonObject1 = jsonHistory.getJSONObject(i);
					SysRideRecord record = new SysRideRecord();
					String aveSpeed = jsonObject1.getString("aveSpeed");
					String calorie = jsonObject1.getString("calorie");
					String createTime = jsonObject1.getString("createTime");
					String entityName = jsonObject1.getString("entityName");
					String id = jsonObject1.getString("id");
					String mileage = jsonObject1.getString("mileage");
					String realTimeSpeed = jsonObject1.getString("realTimeSpeed");
					String rideImage = jsonObject1.getString("rideImage");
					String startStamp = jsonObject1.getString("startStamp");
					String stopStamp = jsonObject1.getString("stopStamp");
					String time = jsonObject1.getString("time");
					String title = jsonObject1.getString("title");
					String userId = jsonObject1.getString("userId");

					// Empty strings are skipped, leaving the record's default value for that
					// field.
					if (aveSpeed != null && !"".equals(aveSpeed)) {
						record.setAveSpeed(Double.parseDouble(aveSpeed));
					}
					if (calorie != null && !"".equals(calorie)) {
						record.setCalorie(Double.parseDouble(calorie));
					}
					if (createTime != null && !"".equals(createTime)) {
						// createTime arrives as a number in a string; it is parsed to long and
						// stored as the text DateUtil formats from it.
						record.setCreateTime(DateUtil.getDateToString(Long.parseLong(createTime)));
					}
					if (entityName != null && !"".equals(entityName)) {
						record.setEntityName(entityName);
					}
					if (id != null && !"".equals(id)) {
						record.setId(Integer.parseInt(id));
					}
					if (mileage != null && !"".equals(mileage)) {
						record.setMileage(Double.parseDouble(mileage));
					}
					if (realTimeSpeed != null && !"".equals(realTimeSpeed)) {
						record.setRealTimeSpeed(Double.parseDouble(realTimeSpeed));
					}
					if (rideImage != null && !"".equals(rideImage)) {
						record.setRideImage(rideImage);
					}
					if (startStamp != null && !"".equals(startStamp)) {
						record.setStartStamp(startStamp);
					}
					if (stopStamp != null && !"".equals(stopStamp)) {
						record.setStopStamp(stopStamp);
					}
					if (time != null && !"".equals(time)) {
						record.setTime(Integer.parseInt(time));
					}
					if (title != null && !"".equals(title)) {
						record.setTitle(title);
					}
					if (userId != null && !"".equals(userId)) {
						record.setUserId(Integer.parseInt(userId));
					}
					if (record != null) {
						ridingHistoryList.add(record);
					}
				}
				if (ridingHistoryList.size() > 0) {
					// A new adapter wraps the shared list each time, and the Handler attaches it.
					mAdapter = new Adapter_ListView_Riding_History(this, ridingHistoryList);
				}
				handler.sendEmptyMessage(0);
			} else {
				// An empty page sends 1, so a footer load past the last record only stops the
				// animations.
				handler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			// Records added before the exception stay in the list, and message 1 still dismisses
			// the dialog.
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// The offset grows by the page size, e.g. with a size of 10 successive footer loads send
		// 0, 10, 20 and so on.
		currentPage = currentPage + pageSize;
		initData(currentPage, pageSize);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		// Resetting to 0 makes the next successful parse clear the list before adding the first
		// page.
		currentPage = 0;
		initData(currentPage, pageSize);

	}

	/**
	 * 停止加载
	 */
	public void stopRefresh() {
		// Called for every Handler message, so both calls must tolerate a view that is not
		// currently refreshing.
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset so returning to the screen, for example from the detail screen, reloads from the
		// first page instead of appending.
		currentPage = 0;
		initData(pageNo, pageSize);
	}

	/**
	 * 删除骑行记录
	 */
	public void deleteRidingReport() {
		String url = "http://203.0.113.21:1693/linqibike/api/rideRecord/deleteRideRecord.json";
		final Map<String, Object> map = new HashMap<String, Object>();
		// The same id is sent under both keys the server reads.
		map.put("userId", user.getId());
		map.put("gUserId", user.getId());
		HttpUtil.getInstance(mContext).postString(url, map, new HttpResultListener() {

			@Override
			public void httpResult(boolean result, String content) {

				if (result) {
					Tools.showToast("删除骑行记录成功", mContext);
					// On success the screen closes instead of clearing its list, so reopening it
					// reloads from the server.
					finish();
				} else {
					// An exact match on this server message logs the user out: stored login info
					// and the token are cleared, and the login screen opens with a type flag. No
					// toast is shown.
					if (content.equals("用户已冻结")) {
						SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_APPEND);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						AccessToken.clear(RidingHistory_Activity.this);
						Intent intent = new Intent(RidingHistory_Activity.this, Login_Activity.class);
						intent.putExtra("type", "suoding");
						startActivity(intent);
						return;
					}
					// Any other failure text is shown to the user as it is.
					Tools.showToast(content, mContext);
				}

			}
		}, null);
	}
}
