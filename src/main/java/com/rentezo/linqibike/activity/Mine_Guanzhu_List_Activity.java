/*
 * Shows a paged list of community posts fetched for the signed-in user, with pull-down refresh and
 * pull-up load-more. Every load goes through getGuanzhuList, which opens a blocking loading dialog
 * and posts the query. Its callback hands the JSON to parseGuanzhuList, which fills
 * informationList and signals the UI through handler. handler dismisses the dialog, ends the pull
 * animations and chooses between the list and the empty-text view. curIndex is the shared paging
 * state: a value of 0 makes the parser clear the list, and any other value appends to it.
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
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Notice;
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

public class Mine_Guanzhu_List_Activity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private ImageView back;//返回
	private ListView listView;
	private TextView noData;
	private ProgressDialog progressBar;//加载提示框
	/**
	 * The adapter is built over this same list object, so the parser changes it in place and
	 * notifyDataSetChanged redraws it; item clicks also index into it by position.
	 */
	private List<Information> informationList=new ArrayList<Information>();
	private Adapter_ListView_Community_Notice mAdapter_Notice;
	private User user;
	/**
	 * Sent as pageNo. It is reset to 0 on resume and pull-down, and each pull-up adds pageSize, so
	 * with a page size of 10 the values go 0, 10, 20.
	 */
	private int curIndex=0;//分页查询当前索引，初始值为0
	/**初始化每页显示的条数*/
	private int pageSize=MyApplication.PAGE_SIZE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_guanzhu_list);
		user=AccessToken.readUserInfo(this);
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		user=AccessToken.readUserInfo(this);
		// onResume also runs right after onCreate, so the first load happens here, and coming back
		// from another screen always reloads from the first page.
		curIndex=0;
		getGuanzhuList();
	}
	public void initData(){
		back = (ImageView) findViewById(R.id.mine_guanzhu_list_back);
		listView=(ListView)findViewById(R.id.mine_guanzhu_listview);
		noData=(TextView)findViewById(R.id.mine_guanzhu_no);
		/*上下拉刷新*/
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);// 设置监听
		mAbPullToRefreshView.setOnFooterLoadListener(this);// 设置监听
		/*各种点击事件*/
		initListense();
	}
	
	public void initListense(){
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Mine_Guanzhu_List_Activity.this.finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent itent = new Intent(Mine_Guanzhu_List_Activity.this,
						CommunityDetail_Activity.class);
				// position lines up with informationList because the adapter shows exactly this
				// list.
				Information infor = informationList.get(position);
				// Putting the whole Information into the Intent requires it to be Serializable or
				// Parcelable.
				itent.putExtra("infor", infor);
				startActivity(itent);
			}
		});
	}
	
	/**
	 * 获取关注列表
	 */
	public void getGuanzhuList() {
		// 获取屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		Mine_Guanzhu_List_Activity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度
		// The custom dialog is sized to 3/5 of screen width and 1/10 of height; for example, a
		// 1080x1920 screen gives 648x192 pixels.
		int height = metric.heightPixels; // 屏幕高度
		// 初始化弹出框对象
		progressBar = ProgressDialog.show(this,"温馨提示","努力加载中......");
		// 为该progressbar加载自定义的progressBardialog
		View loadingLayout = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_style_progress, null);
		// 显示progressBar
		progressBar.setContentView(loadingLayout);
		// 定义progressbar的大小
		progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
		// 加载动画
		ImageView loadingImageView = (ImageView) loadingLayout
				.findViewById(R.id.loadingImageView);
		loadingImageView.setVisibility(View.VISIBLE);
		// 加载动画资源
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		// 开始播放动画
		animationDrawable.start();
		// 提示信息
		TextView promptInfo = (TextView) loadingLayout
				.findViewById(R.id.alert_dialog_tishi_info);
		promptInfo.setText("努力加载中......");
		// 不可取消
		progressBar.setCancelable(false);
		String url="http://203.0.113.21:1693/linqibike/api/community/getTopPost.json";
		Map<String, Object> map=new HashMap<String, Object>();
		// The user is read again so that the request carries the current account, and the same id
		// is sent as both userId and gUserId.
		user=AccessToken.readUserInfo(this);
		map.put("userId", user.getId());
		map.put("postType", 8);
		map.put("pageNo", curIndex);
		map.put("gUserId", user.getId());
		map.put("key", "");
		map.put("pageSize", pageSize);
		// On failure, data carries the server's message text, and only the exact frozen-account
		// text takes the logout path.
		HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {
			
			@Override
			public void httpResult(boolean isSuccess, String data) {
				if(isSuccess){
					parseGuanzhuList(data);
				}else{
					// A frozen account clears the stored login info and token, then opens the
					// login screen with type suoding. handler is not signalled on this path.
					if (data.equals("用户已冻结")) {
						progressBar.dismiss();// 关闭进度条
						SharedPreferences sp = getSharedPreferences("loginInfo",MODE_APPEND);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						AccessToken.clear(Mine_Guanzhu_List_Activity.this);
						Intent intent = new Intent(Mine_Guanzhu_List_Activity.this, Login_Activity.class);
						intent.putExtra("type", "suoding");
						startActivity(intent);
					} else {
						// Other failures show the message and send 1. That branch keeps the
						// current list when an adapter and rows already exist, so a failed
						// load-more leaves earlier pages visible.
						showToast(data);
						handler.sendEmptyMessage(1);
					}
				}
			}
		}, null);
		
		
	}
	
	/**
	 * Created on the main thread, so it runs UI updates there. Message 0 means the reply had no
	 * usable rows or failed to parse. Message 1 means rows were parsed or the request failed.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Both pull animations are finished whichever gesture started the load, and a plain
			// resume load is also covered.
			stopRefresh();
			switch (msg.what) {
			case 0:
				progressBar.dismiss();
				if(informationList.size()>0){
					noData.setVisibility(View.GONE);
					mAbPullToRefreshView.setVisibility(View.VISIBLE);
				}else{
					noData.setVisibility(View.VISIBLE);
					mAbPullToRefreshView.setVisibility(View.GONE);
				}
				
				break;
			case 1:
				progressBar.dismiss();
				if(mAdapter_Notice!=null&&informationList.size()>0){
					//将适配器绑定到ListView控件上
					if(listView.getAdapter()!=mAdapter_Notice){
						listView.setAdapter(mAdapter_Notice);
					}
					//数据改变时，做出提示						
					mAdapter_Notice.notifyDataSetChanged();
				}else{
					noData.setVisibility(View.VISIBLE);
					mAbPullToRefreshView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			
		}
		
	};
	
	/**
	 * 解析关注列表
	 * @param json
	 */
	public void parseGuanzhuList(String json){
		// Page 0 replaces the list and later pages append to it. Clearing happens before parsing,
		// so a first page that fails to parse leaves the list empty.
		if(curIndex==0){
			informationList.clear();
		}
		try {
			JSONObject jsonObject=new JSONObject(json);
			// getJSONArray throws when sysPost is absent; the catch then sends 0.
			JSONArray jsonInfor=jsonObject.getJSONArray("sysPost");
			if(jsonInfor!=null&&jsonInfor.length()>0){
				for(int i=0;i<jsonInfor.length();i++){
					JSONObject jsonObject2=jsonInfor.getJSONObject(i);
					Information infor=new Information();
					// Only a missing id is skipped. The other fields use getString and
					// getJSONObject, which throw when a key is absent, so one incomplete entry
					// abandons the rest of the page.
					if(!jsonObject2.has("id")){
						continue;
					}
					int id=jsonObject2.getInt("id"); //资讯ID
					String postTitle=jsonObject2.getString("postTitle"); //帖子标题
					String summary=jsonObject2.getString("summary"); //帖子提要
					String coverImage=null;
					if(jsonObject2.has("coverImage")){
						coverImage=jsonObject2.getString("coverImage"); //封面图片
					}
					String readingNum=jsonObject2.getString("readingNum"); //阅读量
					String replyNum=jsonObject2.getString("replyNum"); //回复量
					String praiseNum=jsonObject2.getString("praiseNum"); //点赞量
					String status=jsonObject2.getString("status"); //状态
					String type=jsonObject2.getString("type"); //类型
					String createDate=jsonObject2.getString("createDate"); //发布时间
					JSONObject jsonUser=jsonObject2.getJSONObject("user");
					// The author fields are read as strings and parsed below. A non-numeric value
					// throws NumberFormatException, which is also caught by the generic catch.
					String consumptionSum=jsonUser.getString("consumptionSum");
					String dataStatus=jsonUser.getString("dataStatus");
					String icon=jsonUser.getString("icon");
					String userId=jsonUser.getString("id");
					String loginType=jsonUser.getString("loginType");
					String nickName=jsonUser.getString("nickName");
					User author=new User();//发布者
					if(consumptionSum!=null&&!"".equals(consumptionSum)){
						author.setConsumptionSum(Integer.parseInt(consumptionSum));
					}
					if(dataStatus!=null&&!"".equals(dataStatus)){
						author.setDataStatus(Integer.parseInt(dataStatus));
					}
					if(icon!=null&&!"".equals(icon)){
						author.setIcon(icon);
					}
					if(userId!=null&&!"".equals(userId)){
						author.setId(Integer.parseInt(userId));
					}
					if(loginType!=null&&!"".equals(loginType)){
						author.setLoginType(Integer.parseInt(loginType));
					}
					if(nickName!=null&&!"".equals(nickName)){
						author.setNickName(nickName);
					}
					// imageList is required and may be empty; each element is kept as its string
					// form.
					JSONArray array=jsonObject2.getJSONArray("imageList");
					List<String> imageList= new ArrayList<String>();
					if(array!=null){
						for(int j=0;j<array.length();j++){
							String ob=array.getString(j);
							imageList.add(ob);
						}
					}
					if(imageList!=null){
						infor.setImageList(imageList);
					}
					infor.setId(id);
					if(postTitle!=null&&!"".equals(postTitle)){
						infor.setPostTitle(postTitle);
					}
					if(author!=null){
						infor.setAuthor(author);
					}
					if(summary!=null&&!"".equals(summary)){
						infor.setSummary(summary);
					}
					if(coverImage!=null&&!"".equals(coverImage)){
						infor.setCoverImage(coverImage);
					}
					if(readingNum!=null&&!"".equals(readingNum)){
						infor.setReadingNum(Integer.parseInt(readingNum));
					}
					if(replyNum!=null&&!"".equals(replyNum)){
						infor.setReplyNum(Integer.parseInt(replyNum));
					}
					if(praiseNum!=null&&!"".equals(praiseNum)){
						infor.setPraiseNum(Integer.parseInt(praiseNum));
					}
					if(status!=null&&!"".equals(status)){
						// The parsed int is narrowed to short, so values outside the short range
						// wrap around.
						infor.setStatus((short) Integer.parseInt(status));
					}
					if(type!=null&&!"".equals(type)){
						infor.setType((short) Integer.parseInt(type));
					}
					if(createDate!=null&&!"".equals(createDate)){
						// createDate is parsed as a long and formatted by DateUtil before it is
						// stored as text.
						infor.setCreateDate(DateUtil.getDateToString(Long.parseLong(createDate)));
					}
					if(infor!=null){
						informationList.add(infor);
					}					
				}
				// The adapter is created once over informationList, and every later page reuses
				// it.
				if(mAdapter_Notice==null){
					mAdapter_Notice = new Adapter_ListView_Community_Notice(this, informationList);
				}
				// Sends 1 even when every entry was skipped. On page 0 the list is then empty, so
				// case 1 shows the empty view.
				handler.sendEmptyMessage(1);
			}else{
				// An empty sysPost sends 0, which shows the empty view only if the list is also
				// empty. An empty later page therefore keeps the rows already loaded.
				handler.sendEmptyMessage(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}	}
	
	// 上拉加载的接口实现
	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Advances by one page size before requesting. From 0 with pageSize 10, the request sends
		// pageNo 10.
		curIndex = curIndex+pageSize;
		getGuanzhuList();
		
	}

	// 下拉刷新的接口实现
	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		curIndex = 0;
		getGuanzhuList();
		
	}
	/**
	 * Ends both pull states on the widget, whichever one is active.
	 */
	public void stopRefresh(){
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}
	
	
}
