/*
 * Lets a user reset a forgotten password by phone verification. The send-code control checks the
 * number, posts it to a check-phone endpoint, and on success runs a countdown that keeps the
 * control disabled for 60 one-second ticks. The save control checks all inputs in order, then
 * posts the phone, the code and an MD5 hash of the new password. The reply is passed to a Handler
 * as message 0 (success) or 1 (failure). The Handler dismisses the progress dialog shown before
 * the request and, on success, opens the login screen and closes this one.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.Md5;
import com.rentezo.linqibike.utils.StrUtil;
import com.rentezo.linqibike.utils.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassWord_Activity extends BaseActivity {

	private EditText phone;
	private EditText code;
	private TextView sendCode;
	private EditText password;
	private EditText passwordTo;
	private TextView save;
	private ImageView back;
	private ProgressDialog progressBar;
	/**
	 * Seconds left in the resend countdown, shared by every timer tick; it is reset to 60 when it
	 * reaches zero so the next send starts a full minute again.
	 */
	private int recLen = 60;
	/**
	 * Written to preferences by remeberLoginInfo; both start empty.
	 */
	private String account = "";
	private String passWordText = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		init();
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout; initView
	 * then relies on these fields being non-null when it attaches listeners.
	 */
	private void init() {
		phone = (EditText) findViewById(R.id.forget_et_phone_number);
		code = (EditText) findViewById(R.id.forget_et_code);
		sendCode = (TextView) findViewById(R.id.forget_tv_send_code);
		password = (EditText) findViewById(R.id.forget_et_password);
		passwordTo = (EditText) findViewById(R.id.forget_et_password_to);
		save = (TextView) findViewById(R.id.forget_save);
		back = (ImageView) findViewById(R.id.forget_back);
		initView();
	}

	private void initView() {

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = phone.getText().toString();
				if (phoneNumber == null || !StrUtil.isMobileNo(phoneNumber)) {
					showToast(getString(R.string.phone_number_format_is_wrong));
					return;
				}else{
					Tools.showToast("获取验证码", ForgetPassWord_Activity.this);
					sendVerificationCode(phoneNumber);
				}
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneText = phone.getText().toString();
				String codeText = code.getText().toString();
				String passwordText = password.getText().toString();
				String passwordToText = passwordTo.getText().toString();
				// Checks run top to bottom and stop at the first failure, so only one toast is
				// shown; for example, an empty code together with mismatched passwords reports
				// only the missing code. The request is sent only when every field is filled and
				// the two passwords match exactly.
				if (phoneText == null || "".equals(phoneText)) {
					showToast("手机号不能为空");
					return;
				} else if (!StrUtil.isMobileNo(phoneText)) {
					showToast("请输入正确的手机号");
					return;
				} else if (codeText == null || "".equals(codeText)) {
					showToast("验证码不能为空");
					return;
				} else if (passwordText == null || "".equals(passwordText)) {
					showToast("密码不能为空");
					return;
				} else if (passwordToText == null || "".equals(passwordToText)) {
					showToast("确认密码不能为空");
					return;
				} else if(!passwordText.equals(passwordToText)){
					showToast("两次密码不一致");
					return;
				}else {
					dealForgetData(phoneText, codeText, passwordText);
				}
			}
		});
	}
	
	private void remeberLoginInfo() {
		// Stores the current account and passWordText values under the keys "account" and
		// "passWord"; commit writes synchronously before returning.
		SharedPreferences sp = getSharedPreferences("loginInfo",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("account", account);
		editor.putString("passWord", passWordText);
		editor.commit();
	}
	
	/**
	 * 重置密码的处理
	 * 
	 * @param phone
	 * @param code
	 * @param password
	 */
	public void dealForgetData(String phone, String code,
			String password) {
		// 加载进度条
		progressBar = ProgressDialog.show(this, "", "努力加载中......");
		// Not cancelable, so the user cannot dismiss it while the request is pending; only the
		// Handler's messages 0 and 1 close it.
		progressBar.setCancelable(false);
		String url;
		url = "http://203.0.113.1:1693/linqibike/api/user/resetting.json";

		Map<String, Object> map = new HashMap<String, Object>();
		// Only the MD5 hash of the password leaves the device; the code and phone are sent as
		// typed.
		map.put("loginPass", Md5.MD5(password));
		map.put("validationCode", code);
		map.put("phone", phone);
		HttpUtil.getInstance(this).postString(url, map,
				new HttpResultListener() {

					@Override
					public void httpResult(boolean result, String content) {
						// Both branches toast the server's content; dismissal and navigation go
						// through the Handler, which was created on the activity's main thread
						// when the field was initialised.
						if (result) {
							showToast(content);
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
							showToast(content);
						}
					}
				}, null);
	}
	
	// 0为成功，1为失败
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				progressBar.dismiss();
				Intent intent = new Intent(ForgetPassWord_Activity.this,
						Login_Activity.class);
				intent.putExtra("type", "forget");
				startActivity(intent);
				finish();
				break;
			}
			case 1: {
				progressBar.dismiss();
				break;
			}
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 发送验证码
	 * 
	 * @param phoneNumber
	 */
	public void sendVerificationCode(String phoneNumber) {
		String url = "http://203.0.113.1:1693/linqibike/api/user/checkPhone.json";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phoneNumber);
		map.put("type", 1);
		
		// Repeats the click listener's format check, so a malformed number never reaches the
		// request even when this method is called from elsewhere.
		if (!StrUtil.isMobileNo(phoneNumber)) {
			AbToastUtil.showToast(this, getString(R.string.phone_number_format_is_wrong));
			return;
		} else {
			HttpUtil.getInstance(this).postString(url, map,
					new HttpResultListener() {

						@Override
						public void httpResult(boolean result, String content) {
							if (D)Log.d(TAG, content);
							if (result) {
								// Only a successful reply starts the countdown; on failure the
								// server message is shown and the control stays clickable.
								verificationCodeSuccess();
							} else {
								showToast(content);
							}
						}
					}, null);
		}
	}
	
	/**
	 * 发送验证码成功后的页面处理
	 */
	protected void verificationCodeSuccess() {
		super.showToast("已发送验证码,请注意查收");
		// Timer ticks run on a background thread, so each tick posts its work through
		// runOnUiThread, because views may only be changed on the UI thread.
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() { // UI thread
					@Override
					public void run() {
						// Trace: the first tick after one second shows 59, and so on down to the
						// 60th tick. At 0 that tick cancels the timer, restores the label,
						// re-enables the control and sets recLen back to 60.
						recLen--;
						sendCode.setText(recLen + getString(R.string.behind_send_verification_code));
						sendCode.setClickable(false);
						if (recLen <= 0) {
							timer.cancel();
							sendCode.setText(getString(R.string.send_verification_code));
							sendCode.setClickable(true);
							recLen = 60;
						}
					}
				});
			}
		};
		// The first run comes after 1000 ms, then one run every 1000 ms until cancelled.
		timer.schedule(timerTask, 1000, 1000);// 等待时间一秒，停顿时间一秒
	}

}
