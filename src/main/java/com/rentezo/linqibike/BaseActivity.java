/*
 * Base class for the app's screens. onCreate caches the context, the application, the runtime
 * class's simple name, a private preferences file and the screen size for subclasses to use, so it
 * must run before the other methods. showToast wraps the text in a Message and posts it to
 * baseHandler, so the toast is shown on the thread that built the activity. isExit asks for
 * confirmation, then calls the overridable stopService hook before myApplication.exit.
 */
package com.rentezo.linqibike;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.rentezo.linqibike.global.AppData;

/**
 * <p>
 * Description:所有页面的基类
 * </p>
 */
public class BaseActivity extends AbActivity {
	protected static final String T = "tag";

	/**
	 * Filled in onCreate with the concrete subclass's simple name, not this base class's name.
	 */
	protected String TAG; // 获取每个类的名字
	protected boolean D = AppData.DEBUG;
	protected MyApplication myApplication;

	private WindowManager mWindowManager = null;

	/** 当前手机屏幕的宽度 */
	public int diaplayWidth = 320;
	/** 当前手机屏幕的高度 */
	protected int diaplayHeight = 480;
	protected Context mContext;

	protected SharedPreferences preferences;

	private MyOnclick onclick = new MyOnclick();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myApplication = (MyApplication) getApplication();
		TAG = getClass().getSimpleName(); // 获取各自的类名

		// Every subclass opens the same preferences file, literally named "TAG", whatever the TAG
		// field holds.
		preferences = getSharedPreferences("TAG", Context.MODE_PRIVATE);

		// 屏幕宽度的处理
		mWindowManager = getWindowManager();
		Display display = mWindowManager.getDefaultDisplay();
		// Replaces the 320x480 defaults with the real display size in pixels.
		diaplayWidth = display.getWidth();
		diaplayHeight = display.getHeight();
	}

	public void startService() {
	}

	public void stopService() {
	}

	public void isExit() {
		new AlertDialog.Builder(mContext)
				.setTitle("确定退出吗?")
				.setNeutralButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The hook runs before exit, so an override can stop its work
								// while the application is still up.
								stopService();
								myApplication.exit();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * 在主线程中显示提示信息
	 */
	private Handler baseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is handled; showToast always sends 0, and other codes are ignored.
			switch (msg.what) {
			// 系统消息
			case 0:
				AbToastUtil.showToast(mContext, msg.getData().getString("Msg"));
				break;
			default:
				break;
			}
		}
	};

	private static String age = "";

	protected void showLoginPopupWindow(final View convertView) {
	}

	public void showAgeSelctPopupWindow(final View convertView) {
	}

	private PopupWindow popupWindow;

	// 点击关闭弹出框
	private class MyOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			closePopupWindow();
		}
	}

	private void closePopupWindow() {
		// A popup that is null or already hidden leaves the window alpha untouched; clearing the
		// field makes a second click a no-op.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			// 设置背景信息，屏蔽掉之前的透明效果
			WindowManager.LayoutParams lp2 = getWindow().getAttributes();
			// Alpha 1 restores a fully opaque window after the dimming used while the popup was
			// shown.
			lp2.alpha = 1f;
			getWindow().setAttributes(lp2);
		}
	}

	protected void showToast(String toastContent) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("Msg", toastContent);
		msg.setData(bundle);
		msg.what = 0;
		// Going through the handler lets background threads call showToast.
		baseHandler.sendMessage(msg);
	}

}
