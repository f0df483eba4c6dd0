/*
 * Drives sign-in for the bike app: phone-number and password login, QQ/WeChat/Weibo third-party
 * login, and a silent automatic login from credentials saved in SharedPreferences. The phone
 * button validates the input, shows a blocking progress dialog and hands the credentials to
 * LoginFactory, whose listener saves them and closes the screen on success. Third-party logins
 * share one listener and set login_type, so onResume can show a cancellable spinner with a
 * five-second timeout when the user returns from the external app. The "type" intent extra picks
 * the mode: "login" triggers auto-login, and "suoding" hides the back arrow and swallows the
 * hardware back key.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.factory.login.LoginFactory;
import com.rentezo.linqibike.factory.login.phone.LoginResultListener;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DebugLog;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.JSONAnalysis;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class Login_Activity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private EditText phone_number;
	private EditText password;
	private User user;
	private String account,passWordText;
	private TextView phone_login,forgot_password,go_registered,tv_register_pro_detail;
	private LinearLayout qq_login,weixin_login,sina_login;
	private ProgressDialog progressBar;
	private String type="login";
	/**
	 * Read from the saved "loginType" preference; 0 means the saved account is a phone login, so
	 * backLoginInfo fills the fields and loginAuto uses the phone path.
	 */
	private int loginType=0;
	private int login_type=0;//登陆方式 0 手机号，1 QQ 2微信 3 新浪
	/**
	 * Ticks counted by runnable; reset to 0 before each timeout starts so every wait runs its full
	 * length.
	 */
	private int loginTime=0;
	/**
	 * Posted from onResume, the runnable re-posts itself every second until it dismisses the
	 * dialog.
	 */
	Handler handler=new Handler();
	Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			// Tracing from loginTime 0, runs at 0 to 4 seconds raise it to 5, and the run at about
			// 5 seconds dismisses the dialog and stops posting.
			if(loginTime>=5){
				if(progressBar!=null&&progressBar.isShowing()){
					progressBar.dismiss();
				}
				
				loginTime=0;
				handler.removeCallbacks(runnable);
			}else{
				loginTime++;
				handler.postDelayed(runnable, 1*1000);
			}
		}
	};
	/**
	 * Shared by QQ, WeChat and Weibo logins; success opens Mine_Activity and closes this screen.
	 */
	LoginResultListener thirdPartyLoginListener=new LoginResultListener() {
		
		@Override
		public void result(boolean result, String content) {
			if(result){
				if(progressBar!=null&&progressBar.isShowing()){
					progressBar.dismiss();
				}
				
				startActivity(new Intent(Login_Activity.this,Mine_Activity.class));
				finish();
			}else{
				// Resetting to phone mode stops onResume from showing the spinner again after a
				// failed third-party attempt.
				login_type=0;
				if(progressBar!=null&&progressBar.isShowing()){
					progressBar.dismiss();
				}
				showToast(content);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Keeps the keyboard closed on entry, because the fields may already be filled by
		// backLoginInfo.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		type = getIntent().getStringExtra("type");
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A non-zero login_type means a third-party login is in flight and the user is coming back
		// from that app, so the spinner is shown cancellable and limited by the five-second
		// timeout.
		if(login_type!=0){
			if(progressBar!=null&&progressBar.isShowing()){
				progressBar.setCancelable(true);
			}else{
				DisplayMetrics metric1 = new DisplayMetrics(); 
			     getWindowManager().getDefaultDisplay().getMetrics(metric1);
			 	int width1=metric1.widthPixels;
			 	int height1=metric1.heightPixels;
			 	progressBar=ProgressDialog.show(this,"温馨提示", "努力加载中......");
			 	View v=LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
			 	progressBar.setContentView(v);
			 	// The dialog takes three-fifths of the screen width and a tenth of its height; on
			 	// a 1080x1920 display that is 648x192 pixels.
			 	progressBar.getWindow().setLayout(3*width1/5, 1*height1/10);
			 	ImageView load=(ImageView)v.findViewById(R.id.loadingImageView);
			 	load.setVisibility(View.VISIBLE);
				AnimationDrawable animationDrawable=(AnimationDrawable) load.getBackground();
				animationDrawable.start();
				TextView tv=(TextView)v.findViewById(R.id.alert_dialog_tishi_info);
				tv.setText("努力加载中......");
				progressBar.setCancelable(true);
				loginTime=0;
				handler.post(runnable);
			}
		}
		// When a login completed elsewhere, this screen has nothing left to do; otherwise the
		// saved credentials are reloaded into the fields.
		if(MyApplication.isLogin){
			finish();
		}else{
		type = getIntent().getStringExtra("type");
		backLoginInfo();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("22222222", "222222222222");
		// Dismissing on pause keeps the dialog from staying attached while another app, such as a
		// third-party login client, is in front.
		if(progressBar!=null&&progressBar.isShowing()){
			progressBar.dismiss();
		}
	}
	private void init() {
		back = (ImageView)findViewById(R.id.back);
		phone_number=(EditText)findViewById(R.id.et_phone_number);
		password=(EditText)findViewById(R.id.et_password);
		phone_login=(TextView)findViewById(R.id.phone_login);
		forgot_password=(TextView)findViewById(R.id.tv_forgot_password);
		go_registered=(TextView)findViewById(R.id.tv_register_now);
		qq_login=(LinearLayout)findViewById(R.id.qq_login);
		weixin_login=(LinearLayout)findViewById(R.id.weixin_login);
		sina_login=(LinearLayout)findViewById(R.id.sina_login);
		tv_register_pro_detail=(TextView)findViewById(R.id.tv_register_pro_detail);
		back.setOnClickListener(this);
		phone_login.setOnClickListener(this);
		forgot_password.setOnClickListener(this);
		go_registered.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		weixin_login.setOnClickListener(this);
		sina_login.setOnClickListener(this);
		tv_register_pro_detail.setOnClickListener(this);
		initView();
		back.setVisibility(View.VISIBLE);
		// In locked mode the back arrow is hidden and onKeyDown consumes the back key, so the only
		// way out is a successful login.
		if(type.equals("suoding")){
			showToast("用户已锁定");
			back.setVisibility(View.GONE);
		}
	}
	private void initView() {
		// Only the plain "login" mode fills the fields and tries the silent login; other modes
		// just show the empty form.
		if(type.equals("login")){
			backLoginInfo();
			loginAuto();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.tv_forgot_password:
			startActivity(new Intent(this,ForgetPassWord_Activity.class));
			break;
		case R.id.phone_login:
			// Marks the user as logged out until the new attempt succeeds.
			MyApplication.isLogin=false;
			login_type=0;
			account=phone_number.getText().toString();
			passWordText=password.getText().toString();
			// Checks run in order (empty number, invalid mobile number, empty password), and the
			// first failure shows a toast and stops without any request.
			if(account==null||"".equals(account)){
				showToast("手机号不可为空");
				break;
			}
			if(!StrUtil.isMobileNo(account)){
				showToast("输入正确的手机号");
				break;
			}
			if(passWordText==null||"".equals(passWordText)){
				showToast("密码不可为空");
				break;
			}
			//发送手机号，密码到服务器
			DisplayMetrics metric = new DisplayMetrics(); 
		     getWindowManager().getDefaultDisplay().getMetrics(metric);
		 	int width=metric.widthPixels;
		 	int height=metric.heightPixels;
		 	progressBar=ProgressDialog.show(this,"温馨提示", "努力加载中......");
		 	View layout=LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
		 	progressBar.setContentView(layout);
		 	progressBar.getWindow().setLayout(3*width/5, 1*height/10);
		 	ImageView load=(ImageView)layout.findViewById(R.id.loadingImageView);
		 	load.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable=(AnimationDrawable) load.getBackground();
			animationDrawable.start();
			TextView tv=(TextView)layout.findViewById(R.id.alert_dialog_tishi_info);
			tv.setText("努力加载中......");
			// Not cancellable, so the user can't dismiss it while the phone request runs; only the
			// result callback closes it.
			progressBar.setCancelable(false);
			LoginFactory.getLogin(this, account, passWordText, new LoginResultListener() {
				
				@Override
				public void result(boolean result, String content) {
					progressBar.dismiss();
					if(result){
						// Credentials are saved only after the server accepts them, so the next
						// auto-login reuses a pair known to work.
						remeberLoginInfo();
						MyApplication.isLogin=true;
						finish();
					}else{
						showToast(content);
					}
				}
			}).login();
			break;
		case R.id.tv_register_pro_detail:{
				Intent intent=new Intent(this, RegisterProDetailInfoActivity.class);
				intent.putExtra("type", "register");
				startActivity(intent);
			}
			break;
		case R.id.tv_register_now:
			startActivity(new Intent(this,Register_Activity.class));
			break;
		case R.id.qq_login:
			// The spinner and login_type are set before the SDK login starts, so onResume and the
			// timeout runnable can see that a QQ attempt is pending.
			if(MyApplication.isQQClientAvailable(this)){
				
				DisplayMetrics metric1 = new DisplayMetrics(); 
			     getWindowManager().getDefaultDisplay().getMetrics(metric1);
			 	int width1=metric1.widthPixels;
			 	int height1=metric1.heightPixels;
			 	progressBar=ProgressDialog.show(this,"温馨提示", "努力加载中......");
			 	View v1=LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
			 	progressBar.setContentView(v1);
			 	progressBar.getWindow().setLayout(3*width1/5, 1*height1/10);
			 	ImageView load1=(ImageView)v1.findViewById(R.id.loadingImageView);
			 	load1.setVisibility(View.VISIBLE);
				AnimationDrawable animationDrawable1=(AnimationDrawable) load1.getBackground();
				animationDrawable1.start();
				TextView tv1=(TextView)v1.findViewById(R.id.alert_dialog_tishi_info);
				tv1.setText("努力加载中......");
				progressBar.setCancelable(false);
				MyApplication.isLogin=false;
				login_type=1;
			LoginFactory.getLogin(this, 1, thirdPartyLoginListener, this).login();
			}else{
				showToast("您还未安装QQ");
			}
			break;
		case R.id.weixin_login:
			
			if(MyApplication.isWeixinAvilible(this)){
				
				DisplayMetrics metric2 = new DisplayMetrics(); 
			     getWindowManager().getDefaultDisplay().getMetrics(metric2);
			 	int width2=metric2.widthPixels;
			 	int height2=metric2.heightPixels;
			 	progressBar=ProgressDialog.show(this,"温馨提示", "努力加载中......");
			 	View v2=LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
			 	progressBar.setContentView(v2);
			 	progressBar.getWindow().setLayout(3*width2/5, 1*height2/10);
			 	ImageView load2=(ImageView)v2.findViewById(R.id.loadingImageView);
			 	load2.setVisibility(View.VISIBLE);
				AnimationDrawable animationDrawable2=(AnimationDrawable) load2.getBackground();
				animationDrawable2.start();
				TextView tv2=(TextView)v2.findViewById(R.id.alert_dialog_tishi_info);
				tv2.setText("努力加载中......");
				progressBar.setCancelable(false);
				MyApplication.isLogin=false;
				login_type=2;
			LoginFactory.getLogin(this, 2, thirdPartyLoginListener, this).login();
			}else{
				showToast("您还未安装微信");
			}
			break;
		case R.id.sina_login:
			
			// Unlike QQ and WeChat, Weibo shows no dialog and leaves login_type unchanged, so
			// returning to this screen shows no spinner.
			if(MyApplication.isInstalled(this, "com.sina.weibo")){
			LoginFactory.getLogin(this, 3, thirdPartyLoginListener, this).login();		
			}else{
			showToast("您还未安装新浪微博");
			}
			break;
		}
	}
	/**
	 * 记住登陆信息
	 */
	private void remeberLoginInfo() {
		// All three preference methods use the same "loginInfo" file and the "account" and
		// "passWord" keys; changing either on one side breaks auto-login.
		SharedPreferences sp=getSharedPreferences("loginInfo", Context.MODE_APPEND);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("account", account);
		editor.putString("passWord", passWordText);
		editor.commit();
	}
	/**
	 * 返回登陆数据
	 */
	private void backLoginInfo(){
		SharedPreferences sp=getSharedPreferences("loginInfo", Context.MODE_APPEND);
		// Missing entries come back as empty strings, which loginAuto treats as no saved login.
		account=sp.getString("account", "");
		passWordText=sp.getString("passWord", "");
		loginType=sp.getInt("loginType", 0);
		if(loginType==0){
		phone_number.setText(account);
		password.setText(passWordText);
		}
	}
	private void loginAuto(){
		// Runs only when both saved values are non-empty, so a first launch never sends a request.
		if(!"".equals(account)&&!"".equals(passWordText)&&account!=null&&passWordText!=null){
			if(loginType==0){
			LoginFactory.getLogin(this, account, passWordText, new LoginResultListener() {
					
					@Override
					public void result(boolean result, String content) {
						if(result){
							// Only logs the phone number from the application's user, and only
							// when it is not empty.
							if(!TextUtils.isEmpty(MyApplication.user.getPhone())){
		    					DebugLog.e(" set alias:"+MyApplication.user.getPhone());
		    				}
							remeberLoginInfo();
							// The reply is parsed into a User and stored together with the raw
							// response as the access token before the screen closes.
							User user = JSONAnalysis.phoneLoginResultAnalysis(content);
							AccessToken.writeAccessToken(Login_Activity.this, user, content);
							finish();
						}else{
							showToast(content);
						}
					}
				}).login();
			}else {
				// For non-phone login types the saved account is posted straight to the login
				// endpoint instead of going through LoginFactory.
				String url = "http://203.0.113.10:1693/linqibike/api/user/login.json";
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("loginName", account);
				map.put("loginPass", account);
				HttpUtil.getInstance(this).postString(url,map,new HttpResultListener(){
					@Override
					public void httpResult(boolean result, String content) {
						if(result){
							User user = JSONAnalysis.phoneLoginResultAnalysis(content);
							AccessToken.writeAccessToken(Login_Activity.this, user, content);
							finish();
						}else{
							Tools.showToast(content, Login_Activity.this);
						}
					}
				}, null);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Returning true in locked mode marks the back key as handled, so the activity stays
			// open; in other modes the default handling applies.
			return type.equals("suoding") || super.onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
