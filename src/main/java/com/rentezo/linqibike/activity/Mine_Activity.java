/*
 * Shows the signed-in rider's profile header and a menu leading to rides, orders, favorites,
 * wallet, questions, follows, the about page, a support call, logout and cache clearing. Each time
 * the screen resumes it fills the header from the stored user, then silently logs in again with
 * the credentials kept in the "loginInfo" preferences. A successful login stores the new user
 * through AccessToken and posts message 0 to the handler, which refreshes the header on the main
 * thread. The shared user field is read at click time by listeners that send a missing or
 * unregistered user to Login_Activity. Logout and cache clearing wipe stored state and end this
 * screen.
 */
package com.rentezo.linqibike.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.rentezo.linqibike.utils.DataCleanManager;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.JSONAnalysis;
import com.rentezo.linqibike.utils.Tools;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 */
public class Mine_Activity extends BaseActivity {
	private ImageView back;
	private ImageView headpic;
	private TextView username;
	private TextView userinfo;
	private LinearLayout ridingRecord;// 骑行记录
	private LinearLayout order;// 订单
	private LinearLayout collection;// 收藏
	private LinearLayout wallet;// 钱包
	private LinearLayout ask;// 骑行发问
	private LinearLayout focus;// 关注
	private LinearLayout about;// 关于领骑
	private LinearLayout kefu;// 客服电话
	private LinearLayout loginout;// 退出登录
	private LinearLayout clear;// 清除缓存
	/**
	 * A new dialog is created by every loginAuto call; it is closed by the handler on success or
	 * by the failure branches.
	 */
	private ProgressDialog progressBar;
	private LinearLayout mine_info;
	/**
	 * Reloaded in onCreate, in onResume and after each successful silent login, so the login
	 * checks in the click listeners always see the latest stored user.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		user = AccessToken.readUserInfo(this);
		init();
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and on every return to this screen, so the header is rebuilt from
		// storage each time.
		super.onResume();
		user = AccessToken.readUserInfo(this);
		username.setText(user.getNickName());
		// Sex 0 shows female and any other value shows male; for example sex 1, age 25 and address
		// "X" give "男,25岁 X".
		String sex = "女";
		if (user.getSex() != 0) {
			sex = "男";
		}
		String text = sex + "," + user.getAge() + "岁 " + user.getAddress();
		userinfo.setText(text);
		// The image is loaded only for a non-empty icon URL, so an empty icon leaves the layout's
		// default picture; a failed load falls back to ic_launcher.
		if (user.getIcon() != null && !"".equals(user.getIcon())) {
			Picasso.with(Mine_Activity.this)
					.load(user.getIcon())
					.fit()
					.centerCrop()
					.error(R.drawable.ic_launcher)
					.into(headpic);
		}
		// Every resume starts a silent login and a blocking progress dialog, even when the header
		// was just filled from storage.
		loginAuto();
	}

	/**
	 * Views must be bound here before initView attaches listeners to them, otherwise those fields
	 * would still be null.
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.mine_back);
		headpic = (ImageView) findViewById(R.id.mine_user_headpic);
		username = (TextView) findViewById(R.id.mine_user_name);
		userinfo = (TextView) findViewById(R.id.mine_user_info);
		ridingRecord = (LinearLayout) findViewById(R.id.mine_riding_record);
		order = (LinearLayout) findViewById(R.id.mine_order);
		collection = (LinearLayout) findViewById(R.id.mine_collection);
		wallet = (LinearLayout) findViewById(R.id.mine_wallet);
		ask = (LinearLayout) findViewById(R.id.mine_ask);
		focus = (LinearLayout) findViewById(R.id.mine_focus);
		about = (LinearLayout) findViewById(R.id.mine_about_linqi);
		kefu = (LinearLayout) findViewById(R.id.mine_kefu_phone);
		clear = (LinearLayout) findViewById(R.id.mine_clear);
		loginout = (LinearLayout) findViewById(R.id.mine_loginout);
		mine_info = (LinearLayout) findViewById(R.id.mine_info);

		initView();
	}

	private void initView() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mine_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user counts as logged out when there is none, its id is zero or negative, or
				// it has no login name; only this entry and riding records make this check.
				if (user == null || user.getId() <= 0
						|| user.getLoginName() == null) {
					Intent intent = new Intent(Mine_Activity.this,
							Login_Activity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
					return;
				}
				startActivity(new Intent(Mine_Activity.this,
						Mine_Center_Activity.class));
			}
		});
		ridingRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null || user.getId() <= 0
						|| user.getLoginName() == null) {
					Intent intent = new Intent(Mine_Activity.this,
							Login_Activity.class);
					intent.putExtra("type", "login");
					startActivity(intent);
				} else {
					Intent intent = new Intent(Mine_Activity.this,
							RidingHistory_Activity.class);
					startActivity(intent);
				}
			}
		});
		// Opened without a login check, like collection, wallet, focus and ask below.
		order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Mine_Activity.this,
						Mine_Order_List_Activity.class));
			}
		});
		collection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Mine_Activity.this,
						Mine_GoodsList_ShouCang_Activity.class));
			}
		});
		wallet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Mine_Activity.this,
						Mine_History_Order_Activity.class));
			}
		});

		about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Mine_Activity.this,
						RegisterProDetailInfoActivity.class);
				// The "type" extra is the only thing that tells the target activity that this
				// launch is for the about page.
				intent.putExtra("type", "about");
				startActivity(intent);
			}
		});
		focus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Mine_Activity.this,
						Mine_Guanzhu_List_Activity.class));
			}
		});
		ask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Mine_Activity.this,
						Mine_Ask_List_Activity.class));
			}
		});
		kefu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View layout = LayoutInflater.from(Mine_Activity.this).inflate(
						R.layout.alert_dialog_style_no_title, null);
				// 创建自定义样式dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(Mine_Activity.this);
				final AlertDialog mAlertDialog = builder.create();
				// The custom layout is set after show, since the dialog window builds its default
				// content when shown and would otherwise replace it.
				mAlertDialog.show();
				mAlertDialog.setCancelable(false);
				mAlertDialog.getWindow().setContentView(layout);
				final TextView tixi = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
				// The number shown here is the same text the dial button reads back, so changing
				// it changes what gets dialled.
				tixi.setText("020-00000000");
				TextView zuo = (TextView) layout.findViewById(R.id.alert_dialog_zuo);
				final TextView you = (TextView) layout.findViewById(R.id.alert_dialog_you);
				zuo.setText("拨打");
				zuo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_DIAL);
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						intent.setData(Uri.parse("tel:" + tixi.getText().toString()));
						startActivity(intent);
					}
				});
				you.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
			}
		});

		loginout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View layout = LayoutInflater.from(Mine_Activity.this).inflate(
						R.layout.alert_dialog_style_no_title, null);
				// 创建自定义样式dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(Mine_Activity.this);
				final AlertDialog mAlertDialog = builder.create();
				mAlertDialog.show();
				mAlertDialog.setCancelable(false);
				mAlertDialog.getWindow().setContentView(layout);
				TextView tixi = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
				tixi.setText("是否退出本次登陆？");
				TextView zuo = (TextView) layout.findViewById(R.id.alert_dialog_zuo);
				TextView you = (TextView) layout.findViewById(R.id.alert_dialog_you);
				zuo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						// Logout resets the global flag, the saved credentials and the token
						// before moving to login, so the next loginAuto has nothing to log in
						// with.
						MyApplication.isLogin = false;
						SharedPreferences sp = getSharedPreferences(
								"loginInfo", MODE_APPEND);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();// 清除所有数据
						editor.commit();// 提交数据
						AccessToken.clear(Mine_Activity.this);
						Intent intent = new Intent(Mine_Activity.this,
								Login_Activity.class);
						// The "login_out" type sets this launch apart from the plain "login" used
						// elsewhere in this screen.
						intent.putExtra("type", "login_out");
						startActivity(intent);
						// Finishing keeps the back button from returning to a profile that no
						// longer has a user.
						Mine_Activity.this.finish();
					}
				});
				you.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
			}
		});

		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View layout = LayoutInflater.from(Mine_Activity.this).inflate(
						R.layout.alert_dialog_style_no_title, null);
				// 创建自定义样式dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(Mine_Activity.this);
				final AlertDialog mAlertDialog = builder.create();
				mAlertDialog.show();
				mAlertDialog.setCancelable(false);
				mAlertDialog.getWindow().setContentView(layout);
				TextView tixi = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
				tixi.setText("确定删除本地缓存数据？");
				TextView zuo = (TextView) layout.findViewById(R.id.alert_dialog_zuo);
				TextView you = (TextView) layout.findViewById(R.id.alert_dialog_you);
				zuo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						// The first confirmation already wipes preferences, internal cache and the
						// token; the second dialog only decides whether the databases go too.
						MyApplication.isLogin = false;
						DataCleanManager.cleanSharedPreference(Mine_Activity.this);
						DataCleanManager.cleanInternalCache(Mine_Activity.this);
						AccessToken.clear(Mine_Activity.this);
						View layout = LayoutInflater.from(Mine_Activity.this)
								.inflate(R.layout.alert_dialog_style_no_title, null);
						// 创建自定义样式dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(Mine_Activity.this);
						// This inner dialog hides the outer one of the same name, which has
						// already been dismissed.
						final AlertDialog mAlertDialog = builder.create();
						mAlertDialog.show();
						mAlertDialog.setCancelable(false);
						mAlertDialog.getWindow().setContentView(layout);
						TextView tixi = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
						tixi.setText("是否删除购物车数据？");
						TextView zuo = (TextView) layout.findViewById(R.id.alert_dialog_zuo);
						TextView you = (TextView) layout.findViewById(R.id.alert_dialog_you);
						zuo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mAlertDialog.dismiss();
								// Only the confirming button deletes the databases; both buttons
								// then open login and close this screen.
								DataCleanManager.cleanDatabases(Mine_Activity.this);
								Intent intent = new Intent(Mine_Activity.this, Login_Activity.class);
								intent.putExtra("type", "login");
								startActivity(intent);
								Mine_Activity.this.finish();
							}
						});
						you.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mAlertDialog.dismiss();
								Intent intent = new Intent(Mine_Activity.this, Login_Activity.class);
								intent.putExtra("type", "login");
								startActivity(intent);
								Mine_Activity.this.finish();
							}
						});
					}
				});
				you.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
			}
		});
	}
	/**
	 * Created on the main thread with this activity, so its messages run on the main looper
	 * whichever thread the login callbacks use.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 is the only one handled, and it is sent only after a successful login has
			// written the user through AccessToken.
			case 0:
				progressBar.dismiss();
				// Read again from storage so the header shows what the login just saved rather
				// than the older field value.
				user = AccessToken.readUserInfo(Mine_Activity.this);
				username.setText(user.getNickName());
				String sex = "女";
				if (user.getSex() != 0) {
					sex = "男";
				}
				String text = sex + "," + user.getAge() + "岁 "
						+ user.getAddress();
				userinfo.setText(text);
				if (user.getIcon() != null && !"".equals(user.getIcon())) {
					Picasso.with(Mine_Activity.this)
							.load(user.getIcon())
							.fit()
							.centerCrop()
							.error(R.drawable.ic_launcher)
							.into(headpic);
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * <p>Title：loginAuto</p>
	 * <p>Description:自动登录 </p>
	 */
	private void loginAuto() {
		// Screen size sets the progress window's size; on a 1080x1920 screen the window below
		// becomes 648 by 192 pixels.
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
		LayoutInflater inflater = LayoutInflater.from(Mine_Activity.this);
		View layout = inflater.inflate(
				R.layout.alert_dialog_style_progress, null);
		progressBar.setContentView(layout);
		progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
		ImageView load = (ImageView) layout
				.findViewById(R.id.loadingImageView);
		load.setVisibility(View.VISIBLE);
		// The cast only works if the loadingImageView background in the layout is a frame
		// animation.
		AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
		animationDrawable.start();
		TextView tixi = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
		tixi.setText("努力加载中......");
		// Not cancelable, so only the success handler or a failure branch can close it.
		progressBar.setCancelable(false);
		SharedPreferences sp = getSharedPreferences(
				"loginInfo", MODE_APPEND);
		// With nothing stored these give empty strings and loginType 0, so a fresh install takes
		// the phone login path.
		final String account = sp.getString("account", "");
		final String passWord = sp.getString("passWord", "");
		final int loginType = sp.getInt("loginType", 0);
		// 0 为手机号登录，其余走账号接口登录
		if (loginType == 0) {
			LoginFactory.getLogin(Mine_Activity.this, account, passWord,
					new LoginResultListener() {
						@Override
						public void result(boolean result, String content) {
							// On success the parsed user and the raw response are stored before
							// the handler is told to refresh the header.
							if(result) {
								User user = JSONAnalysis
										.phoneLoginResultAnalysis(content);
								AccessToken.writeAccessToken(Mine_Activity.this,
										user, content);
								handler.sendEmptyMessage(0);
							} else {
								// A failed phone login closes the dialog, clears the global login
								// flag and opens login, while this screen stays on the back stack.
								progressBar.dismiss();
								showToast(content);
								MyApplication.isLogin = false;
								Intent intent = new Intent(Mine_Activity.this,
										Login_Activity.class);
								intent.putExtra("type", "login");
								startActivity(intent);
							}
						}

					}).login();
		} else {
			String url = "http://203.0.113.10:1693/linqibike/api/user/login.json";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("loginName", account);
			map.put("loginPass", account);
			// The account branch reports results through HttpResultListener instead of
			// LoginResultListener, with null as the last argument.
			HttpUtil.getInstance(Mine_Activity.this).postString(url, map,
					new HttpResultListener() {

						@Override
						public void httpResult(boolean result, String content) {
							if(result) {
								User user = JSONAnalysis
										.phoneLoginResultAnalysis(content);
								AccessToken.writeAccessToken(Mine_Activity.this,
										user, content);
								handler.sendEmptyMessage(0);
							} else {
								// Unlike the phone branch, a failure here only shows the message
								// and leaves the login flag and the screen as they are.
								progressBar.dismiss();
								Tools.showToast(content, Mine_Activity.this);
							}}
					}, null);
		}
	}
}
