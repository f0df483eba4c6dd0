/*
 * Lets a signed-in user edit their profile (nickname, sex, birthday, height, weight, province and
 * city) and send it to the server. onCreate loads the stored user, and init copies it into the
 * fields and parses YEAR, MONTH and DAY from the birthday before initView wires the listeners. Sex
 * is picked in a dialog whose radio group writes sexInfo and sexIsEdit. The birthday is picked in
 * a bottom popup of three wheels, and the address in a separate screen whose reply comes back
 * through onActivityResult. The save button checks the fields, builds a request map and hands it
 * to dealUpdateUserInfo, which posts it and, on success, stores the returned user and closes the
 * screen.
 */
package com.rentezo.linqibike.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.JSONAnalysis;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.view.MyAlertDialog;
import com.rentezo.linqibike.view.adapter.NumericWheelAdapter;
import com.rentezo.linqibike.view.adapter.OnWheelScrollListener;
import com.rentezo.linqibike.view.adapter.WheelView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat") 
public class Mine_Center_Edit_Activity extends BaseActivity {
	/**
	 * Re-read from storage in onCreate and onResume; the save handler reads its id, so it must not
	 * be null when save is tapped.
	 */
	private User user;
	private EditText username,height,weight;
	private TextView sex,birthday,address,save;
	private ImageView back;
	private LayoutInflater inflater = null;
	PopupWindow menuWindow;
	private String cityTxt;
	private String province,chengshi;
	private ProgressDialog progressBar;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	/**
	 * Birthday parts parsed in init; 0 means no stored birthday, so getDataPick falls back to
	 * today's date.
	 */
	private int YEAR = 0;
	private int MONTH = 0;
	private int DAY = 0;
	/**
	 * Label picked in the sex dialog, copied into the sex field when that dialog is saved.
	 */
	private String sexInfo;
	/** 0代表女，1代表男 */
	private int sexSet;
	private int pItemSetNum;
	private int cItemSetNum;
	private int pItem;
	/**
	 * Set to 1 once a radio button is checked in the open dialog; both dialog buttons reset it to
	 * 0, so the next dialog starts unedited.
	 */
	private int sexIsEdit = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_myinfo_edit);
		// The inflater must be ready before init, because selectSex and getDataPick inflate their
		// views through it.
		inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
		user = AccessToken.readUserInfo(this); 
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading on return means the next save uses whatever user record is stored at that
		// moment.
		user = AccessToken.readUserInfo(this); 
	}
	/**
	 * 初始化控件
	 */
	private void init(){
		back = (ImageView) findViewById(R.id.mine_info_edit_back);
		username = (EditText) findViewById(R.id.mine_info_nickname_edit);
		sex = (TextView) findViewById(R.id.mine_info_sex_edit);
		birthday = (TextView) findViewById(R.id.mine_info_birthday_edit);
		address = (TextView) findViewById(R.id.mine_info_address_edit);
		height = (EditText) findViewById(R.id.mine_info_height_edit);
		weight = (EditText) findViewById(R.id.mine_info_weight_edit);
		save = (TextView) findViewById(R.id.mine_info_edit_save);
		// Fields are filled only for a user with a positive id and a login name; otherwise they
		// stay blank and YEAR, MONTH and DAY stay 0.
		if(user != null && user.getId() > 0 && user.getLoginName() != null){
			username.setText(user.getNickName());// 昵称
			String str;
			/** 0代表女，1代表男 */
			if(user.getSex() == 0){
				str = "女";
			}else{
				str = "男";
			}
			sex.setText(str);
			birthday.setText(user.getBirthday());
			address.setText(user.getAddress());//地址
			height.setText(user.getUserHigh());
			weight.setText(user.getUserWeight());
			province = user.getProvince();// 省份
			chengshi = user.getCity();// 城市
			// The birthday must be at least ten characters in yyyy-MM-dd layout; e.g. "1990-03-07"
			// gives YEAR 1990, MONTH 3, DAY 7, and a shorter or non-numeric value throws here.
			YEAR = Integer.parseInt(user.getBirthday().substring(0, 4));// 获得年份
			MONTH = Integer.parseInt(user.getBirthday().substring(5, 7));// 获得月份
			DAY = Integer.parseInt(user.getBirthday().substring(8, 10));// 获得日
		}
		initView();
	}
	/**
	 * 添加控件事件
	 */
	private void initView(){
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		sex.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// With setCancelable(false), only the cancel or save button closes the dialog.
				MyAlertDialog dialog = new MyAlertDialog(
						Mine_Center_Edit_Activity.this).builder().setTitle("选择性别")
						.setView(selectSex())
						.setCancelable(false).setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								sexIsEdit = 0;//点击取消按钮取消编辑
							}

						});
				dialog.setPositiveButton("保存", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no pick, sexInfo is reset from the current label, so a value left
						// from an earlier dialog is not applied.
						if(sexIsEdit == 0){// 未选择时保留原来的性别
							sexInfo = sex.getText().toString();
							sex.setText(sexInfo);
						}else{
							sexIsEdit = 0;//重置编辑状态
							sex.setText(sexInfo);
						}
					}

				});
				dialog.show();
			}
		});
		birthday.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showPopwindow(getDataPick());
			}
		});
		address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(Mine_Center_Edit_Activity.this, Choose_Address_Activity.class);
				// Province and city are joined by one space, the same layout onActivityResult
				// splits on; request code 10 routes the reply there.
				intent.putExtra("address_info", province+" "+chengshi);
				intent.putExtra("type", "mine_info");
				startActivityForResult(intent, 10);
			}
		});
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				String usernameText = username.getText().toString();
				String heightText = height.getText().toString();
				String weightText = weight.getText().toString();
				String sexText = sex.getText().toString();
				// The label maps to the server code: the female label gives 0, while the male
				// label, empty text or any other text gives 1.
				int sexCode = 1;
				if(sexText != null && sexText.equals("")){
					sexCode = 1;
				}else if(sexText != null && sexText.equals("男")){
					sexCode = 1;
				}else if(sexText != null && sexText.equals("女")){
					sexCode = 0;
				}
				String birthdayText = birthday.getText().toString();
				// Checks run in order and stop at the first failure with a single toast; nicknames
				// of length 4 through 19 pass the length test.
				if(usernameText != null && !"".equals(usernameText)){//判断昵称是否为空
					if(usernameText.length() >= 4 && usernameText.length() < 20){//判断昵称长度
						if(heightText != null && !"".equals(heightText)){//判断身高是否为空
							if(StrUtil.isNumber(heightText)){//判断身高是否为数字
								if(weightText != null && !"".equals(weightText)){//判断体重是否为空
									if(StrUtil.isNumber(weightText)){//判断体重是否为数字
										// id and gUserId both carry the user's id; province and
										// city come from the stored user or the last address pick,
										// not from the address field's text.
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("id", user.getId());
										map.put("nickName", usernameText);
										map.put("userHigh", heightText);
										map.put("userWeight", weightText);
										map.put("birthday", birthdayText);
										map.put("sex", sexCode);
										map.put("province", province);
										map.put("city", chengshi);
										map.put("gUserId", user.getId());
										dealUpdateUserInfo(map);
									}else{	
										showToast("输入非法的体重值");
									}
								}else{
									showToast("体重不可为空");
								}
							}else{	
								showToast("输入非法的身高值");
							}
						}else{
							showToast("身高不可为空");
						}
					}else{
						showToast("昵称长度为4-20");
					}
				}else{
					showToast("昵称不可为空");
				}
			}
		});
	}
	
	/**
	 * 处理用户修改信息
	 */
	public void dealUpdateUserInfo(Map<String, Object> map){
		// The dialog cannot be cancelled, so the screen stays blocked until httpResult dismisses
		// it.
		progressBar = ProgressDialog.show(Mine_Center_Edit_Activity.this, "", "努力加载中......");
		progressBar.setCancelable(false);//设置进度条不可以取消
		String url = "http://203.0.113.21:1693/linqibike/api/user/updateUserInfo.json";
		// The callback gets a success flag and the response body; on failure the body is the
		// message shown to the user.
		HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {
			@Override
			public void httpResult(boolean result, String content) {
				progressBar.dismiss();
				if (result){
					showToast("修改成功");
					// The response is parsed as a user and written both through AccessToken and to
					// MyApplication.user, so onResume and later screens see the new profile.
					User user = JSONAnalysis.phoneLoginResultAnalysis(content);
					AccessToken.writeAccessToken(Mine_Center_Edit_Activity.this, user, content);
					MyApplication.user = user;
					finish();
				}else{
					// A frozen-account reply wipes the "loginInfo" preferences and the stored
					// token, then opens the login screen with type "suoding"; this screen is not
					// finished here.
					if (content.equals("用户已冻结")) {
						SharedPreferences sp = getSharedPreferences("loginInfo",
								Context.MODE_APPEND);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						
						AccessToken.clear(Mine_Center_Edit_Activity.this);
						Intent intent = new Intent(Mine_Center_Edit_Activity.this, Login_Activity.class);
						intent.putExtra("type", "suoding");
						startActivity(intent);
						
					} else {
						showToast(content);
					}
				}
			}
		}, null);
	}
	/**
	 * 选择性别
	 */
	private View selectSex(){
		// Each call inflates a fresh view, so the radio group starts with nothing checked.
		View view = inflater.inflate(R.layout.wheelcity_sex_layout, null);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.sex_radioGroup);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's label decides the values: male gives sexSet 1 and female
				// gives 0; sexInfo keeps the label, and sexIsEdit marks the dialog as edited.
				int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)view.findViewById(radioButtonId);
                if(rb.getText().toString().equals("男")){
                	sexSet = 1;
                }else if(rb.getText().toString().equals("女")){
                	sexSet = 0;
                }
                sexInfo = rb.getText().toString();
                sexIsEdit = 1;
			}
		});
		return view;
	}
	
	@SuppressWarnings("deprecation")
	private void showPopwindow(View view) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The popup spans the full screen width, and its height fits the content.
		menuWindow = new PopupWindow(view, metric.widthPixels, LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
		menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);// 在屏幕底部显示
		// Clearing menuWindow on dismiss means the set and cancel handlers only work while the
		// popup is showing.
		menuWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				menuWindow = null;
			}
		});
	}
	
	
	private View getDataPick() {
		// Builds the three-wheel date picker. Wheel items are zero-based offsets: the year item is
		// year minus 1900, and the month and day items are the value minus 1.
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);
		View view = inflater.inflate(R.layout.datapick, null);
		// year
		year = (WheelView) view.findViewById(R.id.year);
		year.setAdapter(new NumericWheelAdapter(1900, curYear));// 设置"年"的显示数据
		year.setCyclic(true);// 可循环滚动
		year.addScrollingListener(scrollListener);
		// month
		month = (WheelView) view.findViewById(R.id.month);
		month.setAdapter(new NumericWheelAdapter(1, 12));// 设置"月"的显示数据
		month.setCyclic(true);// 可循环滚动
		month.addScrollingListener(scrollListener);
		// day
		day = (WheelView) view.findViewById(R.id.day);
		// The day count follows the stored birthday's month, or else the current month; e.g. YEAR
		// 1990 and MONTH 2 give 28 items.
		initDay(YEAR != 0 ? YEAR : curYear, MONTH != 0 ? MONTH : curMonth);
		day.setCyclic(true);

		if (YEAR != 0) {
			// E.g. YEAR 1990 selects item 90.
			year.setCurrentItem(YEAR - 1900);
		} else {
			year.setCurrentItem(curYear - 1900);// 初始化时显示的数据
		}
		if (MONTH != 0) {
			month.setCurrentItem(MONTH - 1);
		} else {
			month.setCurrentItem(curMonth - 1);
		}
		if (DAY != 0) {
			day.setCurrentItem(DAY - 1);
		} else {
			day.setCurrentItem(curDate - 1);
		}
		TextView bt = (TextView) view.findViewById(R.id.set);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picked items are turned back into yyyy-MM-dd with month and day zero-padded;
				// items 90, 2 and 6 give "1990-03-07", the layout init parses.
				StringBuilder sb = new StringBuilder();
				String str = sb
						.append(year.getCurrentItem() + 1900)
						.append("-")
						.append(
								(month.getCurrentItem() + 1) < 10 ? "0"
										+ (month.getCurrentItem() + 1)
										: (month.getCurrentItem() + 1))
						.append("-")
						.append(
								(day.getCurrentItem() + 1) < 10 ? "0"
										+ (day.getCurrentItem() + 1) : (day
										.getCurrentItem() + 1)).toString();
				birthday.setText(str);
				menuWindow.dismiss();
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				menuWindow.dismiss();
			}
		});
		return view;// 返回PopupWindow显示的视图
	}
	
	private int getDay(int year, int month) {
		// Months 1, 3, 5, 7, 8, 10 and 12 get 31 days, February gets 29 when the year divides by 4
		// and 28 otherwise, and every other month gets 30; e.g. 2000 gives 29 and 1999 gives 28.
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private void initDay(int year, int month) {
		// The "%02d" format pads the day labels, so 1 shows as 01.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1,
				getDay(year, month), "%02d");
		day.setAdapter(numericWheelAdapter);
	}
	
	/**
	 * When the year or month wheel stops, the day adapter is rebuilt for the new month length; the
	 * day wheel has no listener, since its value does not change the length.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + 1900;// 年
			int n_month = month.getCurrentItem() + 1;// 月
			initDay(n_year, n_month);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 10, the address screen, is handled; other codes fall through unchanged.
		switch (requestCode) {
		case 10:
			// 地址
			if (resultCode == Activity.RESULT_OK) {
				// Expects "province city" separated by a space; e.g. "A B" sets province A and
				// city B, and a value with no space throws at index 1.
				cityTxt = data.getStringExtra("address");
				province = cityTxt.split(" ")[0];
				chengshi = cityTxt.split(" ")[1];
				// The address is shown with no separator, while the outgoing intent joins the two
				// parts with a space.
				address.setText(province+chengshi);
			}
			break;
		}
	}
}
