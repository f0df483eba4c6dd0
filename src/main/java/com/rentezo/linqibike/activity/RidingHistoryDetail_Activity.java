/*
 * Shows the detail page for one past ride, filling text fields from a ride record passed in the
 * Intent. When the record has a mileage value, it asks the Baidu trace client for the ride's
 * stored track points. The listener's callback filters those points and draws them on the map as a
 * red line with two end markers. If fewer than three points survive the filter, or the reply can't
 * be parsed, the saved route image is shown instead of the map. A delete button confirms with a
 * dialog and then posts the record id to the server.
 */
package com.rentezo.linqibike.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.LocationMode;
import com.baidu.trace.OnTrackListener;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.SysRideRecord;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.utils.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName:com.rentezo.linqibike.activity.RidingHistoryDetail_Activity.java
 * @Description:骑行记录详情页面
 *
 */
public class RidingHistoryDetail_Activity extends BaseActivity {
	/**
	 * Back button, full-screen toggle, the fallback route image and the delete button; all are
	 * bound in initView and need the layout set first.
	 */
	private ImageView ig_riding_history_detail_back,//返回按钮
					  iv_riding_report_fillscreen,//全屏放缩按钮
					  iv_riding_report_rideImage,//骑行路线图片
					  iv_riding_report_delete;//删除按钮
	private TextView tv_riding_report_kilo,//骑行总里程
					 tv_riding_report_speed,//骑行时速
					 tv_riding_report_time,//骑行时间
					 tv_riding_report_colrie,//骑行卡路里
					 tv_riding_report_avespeed,//骑行平均速度
					 tv_riding_report_title;//骑行名称
	/**
	 * Arrives as a Serializable Intent extra under "rideReport"; null leaves every field at its
	 * layout default and skips the track query.
	 */
	private SysRideRecord rideReport;//骑行报告
	private boolean isFullScreen = false;
	private LinearLayout layout;
	private User user;
	private Marker mMarkerA;
	private Marker mMarkerB;
	InfoWindow mInfoWindow;
    /**
     * Built in onCreate as "LQ_" plus the user id, so the track query reads the track stored under
     * that user's entity.
     */
    protected static String entityName = "";// entity标识
    protected static long serviceId = 117022;// 轨迹服务ID
    //初始化轨迹服务客户端
    protected static LBSTraceClient client = null;
    private OnTrackListener trackListener = null;//轨迹服务监听器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_riding_history_detail);
		//实例化轨迹服务客户端
        client = new LBSTraceClient(mContext);
        client.setLocationMode(LocationMode.High_Accuracy);
        user = AccessToken.readUserInfo(this);
        entityName = "LQ_"+user.getId();
        //清空点集
        pointList.clear();
        rideReport  =(SysRideRecord)this.getIntent().getSerializableExtra("rideReport");//获取系统骑行记录，得到骑行信息
        // The end drawable goes into realtimeBitmap, which marks the first kept point; the start
        // drawable marks the last one.
        realtimeBitmap = BitmapDescriptorFactory.fromResource(R.drawable.riding_route_end);
        startRealtimeBitmap = BitmapDescriptorFactory.fromResource(R.drawable.riding_route_star);
		initView();
		initOnTrackListener();
		initData();
		initListens();
	}
	//初始化控件
	private void initView(){
		ig_riding_history_detail_back = (ImageView)findViewById(R.id.ig_riding_history_detail_back);
		iv_riding_report_fillscreen = (ImageView)findViewById(R.id.iv_riding_report_fillscreen);
		iv_riding_report_rideImage  = (ImageView)findViewById(R.id.iv_riding_report_rideImage);
		iv_riding_report_delete  = (ImageView)findViewById(R.id.iv_riding_report_delete);
		tv_riding_report_kilo = (TextView)findViewById(R.id.tv_riding_report_kilo);
		tv_riding_report_speed = (TextView)findViewById(R.id.tv_riding_report_speed);
		tv_riding_report_time = (TextView)findViewById(R.id.tv_riding_report_time);
		tv_riding_report_colrie = (TextView)findViewById(R.id.tv_riding_report_colrie);
		tv_riding_report_avespeed = (TextView)findViewById(R.id.tv_riding_report_avespeed);
		tv_riding_report_title = (TextView)findViewById(R.id.tv_riding_report_title);
		layout = (LinearLayout)findViewById(R.id.iv_ridding_linearlayout);
		//获取地图控件引用
		bmapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = bmapView.getMap();
		bmapView.showZoomControls(false);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
        // Hides the map view's second child when it is an ImageView or ZoomControls; it stays
        // INVISIBLE, so it still takes up its space.
        View child = bmapView.getChildAt(1);
    	if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
    		child.setVisibility(View.INVISIBLE);
        }
    	bmapView.setVisibility(View.VISIBLE);
    	iv_riding_report_rideImage.setVisibility(View.VISIBLE);
	}
	//初始化数据
	private void initData(){
		if(rideReport!=null){
			if(rideReport.getRideImage()!=null&&!"".equals(rideReport.getRideImage())){
				//如果图片地址不为空，则请求服务器
				Picasso.with(this).load(rideReport.getRideImage()).fit().centerCrop()
				.error(R.drawable.ic_launcher).into(iv_riding_report_rideImage); 
			}

			// Only a non-empty formatted mileage starts the track query; otherwise the map stays
			// empty and "0.00" is shown.
			if(!"".equals(StrUtil.decimalFormat00(rideReport.getMileage()))){
				tv_riding_report_kilo.setText(StrUtil.decimalFormat00(rideReport.getMileage()));
				// The stamps must be numeric strings, or parseInt throws. The value after the stop
				// stamp is 5000 when time/5 is at least 1000 and 1000 otherwise: time 6000 gives
				// 1200, so 5000; time 3000 gives 600, so 1000. The reply arrives later, in
				// trackListener.
				client.queryHistoryTrack(serviceId,entityName, 0, Integer.parseInt(rideReport.getStartStamp()), Integer.parseInt(rideReport.getStopStamp()), (rideReport.getTime()/5)>=1000?5000:1000, 0, trackListener);
				
			}else{
				tv_riding_report_kilo.setText("0.00");
			}
			if(!"".equals(rideReport.getRealTimeSpeed())){
				tv_riding_report_speed.setText(StrUtil.decimalFormat00(rideReport.getRealTimeSpeed()));
			} else {
				tv_riding_report_speed.setText("0.00");
			}
			if(!"".equals(rideReport.getTime())){
				tv_riding_report_time.setText(StrUtil.formatRiddingTime(rideReport.getTime()));
			} else {
				tv_riding_report_time.setText("0.00");
			}
			if(!"".equals(rideReport.getAveSpeed())){
				tv_riding_report_avespeed.setText(StrUtil.decimalFormat00(rideReport.getAveSpeed()));
			} else {
				tv_riding_report_avespeed.setText("0.00");
			}
			if(!"".equals(rideReport.getCalorie())){
				tv_riding_report_colrie.setText(StrUtil.decimalFormat00(rideReport.getCalorie()));
			} else {
				tv_riding_report_colrie.setText("0.00");
			}
			if(!"".equals(rideReport.getTitle())){
				tv_riding_report_title.setText(rideReport.getTitle());
			} else {
				tv_riding_report_title.setText("缺少名称");
			}
			
		}
	}
	//初始化监听者
	private void initListens(){
		ig_riding_history_detail_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		iv_riding_report_fillscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each press flips isFullScreen, hides or shows the stats layout, and swaps the
				// button icon to match the new state.
				if (isFullScreen) {
					isFullScreen = false;
					layout.setVisibility(View.VISIBLE);
					iv_riding_report_fillscreen.setImageResource(R.drawable.riding_report_quanping);
				} else {
					isFullScreen = true;
					layout.setVisibility(View.GONE);
					iv_riding_report_fillscreen.setImageResource(R.drawable.riding_report_tuichuquanping);
				}
			}
		});
		iv_riding_report_delete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The dialog is shown before setContentView, then filled with the custom layout;
				// its text views are looked up in that inflated view.
				View layout = LayoutInflater.from(RidingHistoryDetail_Activity.this).inflate(R.layout.alert_dialog_style_pay,null);
				AlertDialog.Builder builder = new AlertDialog.Builder(RidingHistoryDetail_Activity.this);
				final AlertDialog mAlertDialog = builder.create();
				mAlertDialog.show();
				mAlertDialog.setCancelable(false);
				mAlertDialog.getWindow().setContentView(layout);
				TextView tishi_info = (TextView)layout.findViewById(R.id.alert_dialog_pay_tishi_info);
				tishi_info.setText("是否删除本次骑行记录？");
				TextView zuo = (TextView)layout.findViewById(R.id.alert_dialog_zuo);
				TextView you = (TextView)layout.findViewById(R.id.alert_dialog_you);
				TextView tishi_title = (TextView)layout.findViewById(R.id.alert_dialog_pay_title);
				tishi_title.setText("提示");
				// The left button confirms: it closes the dialog and then sends the delete
				// request. The right button only closes the dialog.
				zuo.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						deleteRidingReport();
					}
					
				});
				you.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
					
				});
			}
			
		});
	}
	/**
	 * 删除骑行记录(根据骑行ID删除)
	 */
	public void deleteRidingReport(){
		// user and rideReport must be non-null here, or building the map throws; the user id is
		// sent both as userId and as gUserId.
		String url = "http://203.0.113.10:1693/linqibike/api/rideRecord/deleteRideRecord.json";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", user.getId());
		map.put("id", rideReport.getId());
		map.put("gUserId", user.getId());
		HttpUtil.getInstance(mContext).postString(url, map, new HttpResultListener(){

			@Override
			public void httpResult(boolean result, String content) {
				// On success the page closes. On failure, a content that exactly matches the
				// frozen-user text clears the stored login prefs and the token and opens the login
				// page with type "suoding". Any other content is shown as a toast.
				if(result){
					Tools.showToast("删除骑行记录成功",mContext);
					RidingHistoryDetail_Activity.this.finish();
				}else{
					if(content.equals("用户已冻结")){
						SharedPreferences sp = getSharedPreferences("loginInfo",Context.MODE_APPEND);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						AccessToken.clear(RidingHistoryDetail_Activity.this);
						Intent intent= new Intent(RidingHistoryDetail_Activity.this,Login_Activity.class);
						intent.putExtra("type", "suoding");
						startActivity(intent);
					}else{
						Tools.showToast(content,mContext);
					}
				}
			}
		}, null);
	}
	/** 初始化OnTrackListener */
	private void initOnTrackListener() {
		trackListener = new OnTrackListener() {
			
            @Override
            public void onRequestFailedCallback(final String arg0) {
            	// The toast is posted to the UI thread, since this callback may arrive on another
            	// thread; the log line runs right away.
            	runOnUiThread(new Runnable() {
            		@Override
            		public void run() {
                Toast.makeText(RidingHistoryDetail_Activity.this,
    					"track请求失败回调接口消息 : " + arg0, Toast.LENGTH_SHORT)
    					.show();
            		}
            	});
            	Log.e("track请求失败回调接口消息 ", "track请求失败回调接口消息 : " + arg0);
            }

            @Override
            public void onQueryHistoryTrackCallback(String arg0) {
                // The raw JSON reply is handed straight to parseBaiduMapPoints.
                super.onQueryHistoryTrackCallback(arg0);
                parseBaiduMapPoints(arg0);
            }
        };
	}

	/**
	 * 解析百度云端传来的轨迹点集
	 * @param json
	 */
    public void parseBaiduMapPoints(String json) {
        JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("points");//拿到百度云端定位点数组
			double distance =0.0;
			if(jsonArray.length()>0){
				iv_riding_report_rideImage.setVisibility(View.GONE);
				Log.e("", "骑行轨迹："+jsonArray.length());
		        for (int i = 0; i < jsonArray.length(); i++) {
		        	JSONObject object=  jsonArray.getJSONObject(i);
		        	JSONArray point = object.getJSONArray("location");//拿到经纬度
		        	double speed = 0.0d;
		        	// A point without "speed" counts as speed 0, so it is dropped in the under-100
		        	// band.
		        	if(object.has("speed")){
		        		 speed = object.getDouble("speed");
		        	}
		        	double latitude = point.getDouble(1);
		            double longitude = point.getDouble(0);
		            LatLng latLng = new LatLng(latitude, longitude);
					double juli= StrUtil.gps2m(latitude, longitude, lat,lon);//获取两点之间的距离
					if(juli<=0.0){
						if(i==jsonArray.length()-1||i==0){
							pointList.add(latLng);
						}
					}else if(juli<100.0){
						if(speed>0.0){
							distance+=juli;
							pointList.add(latLng);
						}
					}else if(juli>=100.0&&juli<1000){
						Log.e("", "距离变化太大："+juli);
					}else{
						pointList.add(latLng);
					}
					// lat/lon move on for every point, dropped ones too, so a run of small steps
					// is always measured against its direct neighbour.
					lat = latitude;
		            lon = longitude;
		        }
		        Log.e("", "骑行轨迹："+jsonArray.length()+" : "+pointList.size());
		        // At least three kept points are needed for the line; with fewer the map is hidden
		        // and the saved image is shown.
		        if(pointList.size()>2){
		        	bmapView.setVisibility(View.VISIBLE);
		        	iv_riding_report_rideImage.setVisibility(View.GONE);
		        	LatLng cenpt = new LatLng(
			        		pointList.get(0).latitude,
			        		pointList.get(0).longitude);
		        	// Centres on the first kept point at zoom 18, not on the whole route.
		        	mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenpt).zoom(18.0f).build()));
			        // Only indices 0 and size-1 get markers; the loop adds nothing for the points
			        // in between.
			        for(int i = 0; i < pointList.size(); i++){
			        	LatLng latlng = new LatLng(
				        		pointList.get(i).latitude,
				        		pointList.get(i).longitude);
			        	if(i == 0){
     			        	 OverlayOptions options = new MarkerOptions()
 				                 .position(latlng)//必传参数
 				                 .icon(realtimeBitmap);//必传参数
 				             //在地图上添加该图层
 				            mBaiduMap.addOverlay(options);
     			         }
			        	if(i == pointList.size() - 1){
     			        	 OverlayOptions options = new MarkerOptions()
 				                 .position(latlng)//必传参数
 				                 .icon(startRealtimeBitmap);//必传参数
 				             //在地图上添加该图层
 				            mBaiduMap.addOverlay(options);
     			         }
			         }
			         //添加纹理线
			         polyline = new PolylineOptions()
			                 .width(10)
			                 .color(Color.RED)
			                 .points(pointList);
			         mBaiduMap.addOverlay(polyline);
		        }else{
		        	bmapView.setVisibility(View.GONE);
		        	iv_riding_report_rideImage.setVisibility(View.VISIBLE);
		        }
			}else{
				bmapView.setVisibility(View.GONE);
				iv_riding_report_rideImage.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			// A malformed reply, or a point missing "location", falls back to the route image in
			// the same way as an empty track.
			e.printStackTrace();
			bmapView.setVisibility(View.GONE);
        	iv_riding_report_rideImage.setVisibility(View.VISIBLE);
		}
    }
    // 上一定位点纬度
    public double lat = 0;
    // 上一定位点经度
    public double lon = 0;
    /**
     * Static map view and map, assigned in initView; the lifecycle methods below forward to
     * whichever view was assigned last.
     */
    protected static MapView bmapView = null;
    // 初始化地图引用
    protected static BaiduMap mBaiduMap = null;
    protected static MapStatusUpdate msUpdate = null;
	protected static OverlayOptions overlay;// 覆盖物
	private BikingRouteLine line = null;// 路线覆盖物
	private static BitmapDescriptor realtimeBitmap;// 显示自定义图标
	private static BitmapDescriptor startRealtimeBitmap;// 显示起点自定义图标
	private static PolylineOptions polyline = null;
	/**
	 * Static list shared by all instances, cleared in onCreate and filled in parseBaiduMapPoints.
	 */
	private static List<LatLng> pointList = new ArrayList<LatLng>();// 位置点集合
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView needs destroy, resume and pause forwarded from the activity lifecycle; these
		// calls use the static reference.
		bmapView.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		bmapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		bmapView.onPause();
	}
	
}
