/*
 * Shows the tracking history of one shipment as a list. onCreate reads the carrier type and
 * tracking number from the launching intent, shows a custom loading dialog and sends a GET request
 * to a public tracking service. The success callback parses the JSON into OrderLogisticsInfo rows
 * in list. Every outcome reaches the UI through handler message codes: 0 binds the adapter, and 2
 * shows a blocking dialog that closes the screen. progressBar is created in getLogisticsList and
 * dismissed by handler, so it must exist before any message arrives.
 */
package com.rentezo.linqibike.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Order_Logistics;
import com.rentezo.linqibike.bean.OrderLogisticsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 类描述  
 * 物流查询页面
 */
public class OrderLogisticsSearch_Activity extends BaseActivity {
	private ImageView back;
	private ListView listView;
	
	/**
	 * Rows are only appended, never cleared; it holds one query's results because the query runs
	 * once per onCreate.
	 */
	private List<OrderLogisticsInfo> list = new ArrayList<OrderLogisticsInfo>();
	/**
	 * Stays null when the response has an empty data array; the handler then skips binding and the
	 * list stays blank.
	 */
	private Adapter_ListView_Order_Logistics adapter_ListView_Order_Logistics;
	
	private AbHttpUtil mHttpUtil;
	private String type = "";
	private String logisticsNum = "";

	// 进度条
	private ProgressDialog progressBar;

	/**
	 * Created on the thread that constructs the activity, so handleMessage runs there; the request
	 * and parse code only post message codes and leave all dialog and list work to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 物流信息总查询成功
				progressBar.dismiss();
				// Null here means data was present but empty, which still counts as success and
				// just closes the loading dialog.
				if(adapter_ListView_Order_Logistics != null){
					listView.setAdapter(adapter_ListView_Order_Logistics);
					adapter_ListView_Order_Logistics.notifyDataSetChanged();
				}
				break;
			case 1:// 失败
				progressBar.dismiss();
				break;
			case 2:// 物流信息总查询失败
				progressBar.dismiss();
				final View layout = LayoutInflater.from(OrderLogisticsSearch_Activity.this)
						.inflate(R.layout.alert_dialog_style_no_logistics_info, null);
				// 使用自定义布局显示dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderLogisticsSearch_Activity.this);
				final AlertDialog mAlertDialog = builder.create();
				// The custom layout is installed after show() because an AlertDialog builds its
				// own content the first time it is shown and would replace a layout set earlier.
				mAlertDialog.show();
				mAlertDialog.setCancelable(false);
				mAlertDialog.getWindow().setContentView(layout);
				TextView tv_alert_dialog_tishi_info = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
				tv_alert_dialog_tishi_info.setText("未查询到该订单物流信息");
				TextView tv_alert_dialog_zuo = (TextView) layout.findViewById(R.id.alert_dialog_zuo);
				tv_alert_dialog_zuo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mAlertDialog.dismiss();
						// Leaving the screen is the only way out, since the dialog cannot be
						// cancelled and this is the only button wired.
						OrderLogisticsSearch_Activity.this.finish();
					}
				});
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_order_logistics_search);
		mHttpUtil = AbHttpUtil.getInstance(this);
		
		initView();
		
		initListens();
		
		// 获取物流
		getLogisticsList();
	}

	private void initView() {
		// Both values come from the intent and go straight into the request parameters; a missing
		// extra yields null.
		type = getIntent().getStringExtra("type");
		logisticsNum = getIntent().getStringExtra("logisticsNum");
		
		back = (ImageView) findViewById(R.id.order_logistics_search_back);
		
		listView = (ListView) findViewById(R.id.order_logistics_search_listview);
	}

	private void initListens() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/*
	 * 物流信息总查询
	 */
	public void getLogisticsList() {
		// 获取屏幕高宽
		DisplayMetrics metric = new DisplayMetrics();
		// Uses the screen size to size the loading dialog before starting the request; handler
		// dismisses the dialog for every outcome.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;

		// 初始化ProgressDialog
		progressBar = ProgressDialog.show(OrderLogisticsSearch_Activity.this, "温馨提示", "努力加载中......");
		// 通过inflate获得要显示的View
		final View layout = LayoutInflater.from(OrderLogisticsSearch_Activity.this)
				.inflate(R.layout.alert_dialog_style_progress, null);
		// Replaces the default progress layout with a custom one carrying an animated image.
		progressBar.setContentView(layout);
		// Sizes the dialog to three fifths of the width and a tenth of the height, e.g. a 1080 by
		// 1920 pixel screen gives 648 by 192.
		progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
		// 动态显示进度条
		ImageView img = (ImageView) layout.findViewById(R.id.loadingImageView);
		img.setVisibility(View.VISIBLE);
		// 加载动画资源
		AnimationDrawable animationDrawable = (AnimationDrawable) img.getBackground();
		// The image background must be an AnimationDrawable, or the cast above throws.
		animationDrawable.start();
		TextView tv_alert_dialog_tishi_info = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
		tv_alert_dialog_tishi_info.setText("努力加载中......");
		progressBar.setCancelable(false);

		String url = "http://www.kuaidi100.com/query";
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "youshuwuliu");// 快递公司类型
		map.put("postid", "900145668572");// 物流单号

		AbRequestParams abRequestParams = new AbRequestParams();

		// These become the query parameters of the GET request: the carrier type and the tracking
		// number taken from the intent.
		abRequestParams.put("type", type);
		abRequestParams.put("postid", logisticsNum);

		/*
		 * url- 地址 abRequestParams – 上传的参数
		 * AbStringHttpResponseListener-返回String类型数据的响应接口AbHttpResponseListener
		 * -返回二进制数据的响应接口 contentType – 请求数据的编码类型
		 */
		mHttpUtil.headget(url, abRequestParams, new AbStringHttpResponseListener() {// 请求结果回调
					public void onStart() {
						Log.e(TAG, "onStart");
					}

					public void onFinish() {
						Log.e(TAG, "onFinish");
					}

					// Any request failure shows the same no-information dialog as a malformed
					// response or one without data.
					public void onFailure(int statusCode, String content, Throwable error) {
						Log.e(TAG, content);
						// 请求失败,发送handler消息
						handler.sendEmptyMessage(2);
					}

					// Parsing happens inside this callback; only the finished result is handed to
					// handler as a message code.
					public void onSuccess(int statusCode, String content) {
						Log.e(TAG, content);
						// 解析返回内容
						parseLogisticsInfo(content);
					}
				}, "");
	}
	
	/*
	 * 解析物流信息
	 */
	private void parseLogisticsInfo(String content) {
		// A JSON error or a missing data key sends code 2; a present data array, even an empty
		// one, sends 0.
		try {
			JSONObject jObject = new JSONObject(content);
			if (jObject.has("data")) {
				JSONArray jsonArray = jObject.getJSONArray("data");
				if(jsonArray.length() > 0){
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String info = jsonObject.getString("context");
						String time = jsonObject.getString("time");
						// Each time string is split at index 10, so it must have at least 10
						// characters; a 19-character value yields its first 10 characters as yTime
						// and the remaining 9 as mTime.
						String yTime = time.substring(0, 10);
						String mTime = time.substring(10, time.length());
						OrderLogisticsInfo orderLogisticsInfo = new OrderLogisticsInfo();
						orderLogisticsInfo.setInfo(info);
						orderLogisticsInfo.setmTime(mTime);
						orderLogisticsInfo.setyTime(yTime);
						list.add(orderLogisticsInfo);
					}
					// A new adapter wraps the shared list on each successful parse and is bound
					// later by the handler.
					adapter_ListView_Order_Logistics = new Adapter_ListView_Order_Logistics(this, list);
				}
				handler.sendEmptyMessage(0);
			}else{
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

}
