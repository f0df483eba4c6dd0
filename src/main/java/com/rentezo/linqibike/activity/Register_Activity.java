/*
 * Registers a new account by phone number. The send-code button checks the number and posts it to
 * the verification endpoint; on success verificationCodeSuccess disables the button for a
 * 60-second countdown. The save button validates the fields in order and shows the first failure
 * as a toast. dealRegisterData then posts the data with an MD5 password, and on success saves the
 * login details, stores the token, marks MyApplication as logged in and closes.
 */
package com.rentezo.linqibike.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.JSONAnalysis;
import com.rentezo.linqibike.utils.Md5;
import com.rentezo.linqibike.utils.StrUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 类描述  
 * 注册页面
 */
public class Register_Activity extends BaseActivity {
	private EditText userName;
	private EditText phone;
	private EditText code;
	private EditText password;
	private EditText passwordTo;
	private TextView save;
	private ImageView back;
	private TextView sendCode;
	/**
	 * Seconds left in the resend countdown; decremented once per tick and restored to 60 when it
	 * reaches zero.
	 */
	private int recLen = 60;

	/**
	 * Filled only after a successful registration, just before remeberLoginInfo writes them.
	 */
	private String account = "";
	private String passWordText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);

		init();
	}

	private void init() {
		userName = (EditText) findViewById(R.id.et_user_name);
		phone = (EditText) findViewById(R.id.et_phone_number);
		code = (EditText) findViewById(R.id.et_code);
		sendCode = (TextView) findViewById(R.id.tv_send_code);
		password = (EditText) findViewById(R.id.et_password);
		passwordTo = (EditText) findViewById(R.id.et_password_to);
		save = (TextView) findViewById(R.id.phone_register);
		back = (ImageView) findViewById(R.id.register_back);
		
		initView();
	}

	private void initView() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		sendCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phoneNumber = phone.getText().toString();
				// The format is checked here and again inside sendVerificationCode.
				if (phoneNumber != null && StrUtil.isMobileNo(phoneNumber)) {
					sendVerificationCode(phoneNumber);
				} else {
					showToast(getString(R.string.phone_number_format_is_wrong));
				}
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 用户名
				String userNameText = userName.getText().toString();
				// 手机号
				String phoneText = phone.getText().toString();
				// 验证码
				String codeText = code.getText().toString();
				// 密码
				String passwordText = password.getText().toString();
				// 确认密码
				String passwordToText = passwordTo.getText().toString();

				// 用户名判断
				if (userNameText == null || "".equals(userNameText)) {
					showToast("昵称不能为空");
				} else if (userNameText.length() >= 4 && userNameText.length() < 20) {
					// 手机号是否为空判断
					if (phoneText == null || "".equals(phoneText)) {
						showToast("手机号不能为空");
					} else if (!StrUtil.isMobileNo(phoneText)) {
						showToast("请输入正确的手机号");
					} else if (codeText == null || "".equals(codeText)) {
						// 验证码是否为空判断
						showToast("验证码不能为空");
					} else {
						// 密码判断
						if (passwordText == null || "".equals(passwordText)) {
							showToast("密码不能为空");
						} else {
							// 确认密码判断
							if (passwordToText == null || "".equals(passwordToText)) {
								showToast("确认密码不能为空");
							} else if (passwordText.equals(passwordToText)) {
								// Only reached when every field is non-empty, the phone passes
								// StrUtil.isMobileNo and both passwords are equal.
								dealRegisterData(userNameText, phoneText, codeText, passwordText);
							} else {
								showToast("两次密码不一致");
							}
						}
					}
				} else {
					// Reached when the nickname length is outside 4 to 19 characters; 3 or 20
					// characters both land here because the upper bound is exclusive.
					showToast("昵称长度为4-20");
				}
			}
		});

	}

	/**
	 * Writes account and passWordText under the keys account and passWord in the loginInfo
	 * preferences; commit writes synchronously.
	 */
	private void remeberLoginInfo() {
		SharedPreferences sp = getSharedPreferences("loginInfo",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("account", account);
		editor.putString("passWord", passWordText);
		editor.commit();
	}

	/** 注册 */
	public void dealRegisterData(String username, String phone, String code,
			String password) {
		// Posts the registration; the listener's content is the server response on success and the
		// message toasted on failure.
		String url = "http://203.0.113.10:1693/linqibike/api/user/register.json";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", username); // 用户名
		// Only the MD5 digest of the password is sent.
		map.put("password", Md5.MD5(password)); // 密码
		map.put("verifyCode", code); // 验证码
		map.put("mobile", phone); // 手机号
		map.put("loginType", 0); // 登录类型（手机注册登录）

		HttpUtil.getInstance(this).postString(url, map,
				new HttpResultListener() {
					@Override
					public void httpResult(boolean result, String content) {
						if (result) {
							showToast("注册成功");

							// Set before remeberLoginInfo because it reads these fields rather
							// than taking arguments.
							account = phone;
							passWordText = password;
							remeberLoginInfo();

							// The same response text is parsed into a User and also passed whole
							// to AccessToken for storage.
							User user = JSONAnalysis
									.phoneLoginResultAnalysis(content);
							AccessToken.writeAccessToken(
									Register_Activity.this, user, content);
							MyApplication.isLogin = true;
							finish();
						} else {
							showToast(content);
						}
					}
				}, null);
	}

	/** 发送验证码 */
	public void sendVerificationCode(String phoneNumber) {
		// Checks the number again before posting, so direct callers also get the format toast.
		String url = "http://203.0.113.10:1693/linqibike/api/user/checkPhone.json";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phoneNumber); // 手机号
		map.put("type", 0); // 0 注册验证码

		if (!StrUtil.isMobileNo(phoneNumber)) {
			AbToastUtil.showToast(Register_Activity.this,
					getString(R.string.phone_number_format_is_wrong));
		} else {
			HttpUtil.getInstance(this).postString(url, map,
					new HttpResultListener() {
						@Override
						public void httpResult(boolean result, String content) {
							// The raw response is logged only when the D flag is set.
							if (D)
								Log.d(TAG, content);
							if (result) {
								verificationCodeSuccess();
							} else {
								showToast(content);
							}
						}
					}, null);
		}
	}

	protected void verificationCodeSuccess() {
		super.showToast("已发送验证码,请注意查收");
		// A fresh Timer is created per successful send, and its own task cancels it when the
		// countdown ends.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run on a background thread, so the view and recLen updates are
				// posted to the UI thread.
				runOnUiThread(new Runnable() { // UI thread
							@Override
							public void run() {
								recLen--;
								// The first tick shows 59 followed by the suffix string; the 60th
								// tick reaches 0, restores the label, re-enables the button and
								// resets recLen.
								sendCode.setText(recLen
										+ getString(R.string.behind_send_verification_code));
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
		// The first tick comes after one second and then every second, so the button stays
		// disabled for about 60 seconds.
		timer.schedule(task, 1000, 1000);
	}

}
