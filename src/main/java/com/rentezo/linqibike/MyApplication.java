/*
 * Keeps process-wide state in static fields: login status, the current User, a reusable goods
 * list, a wake lock, and the ride-trace setup that Riding_Activity reads and writes. onCreate
 * builds the wake lock and then calls setRiddingInfo, so the trace client and entity name exist
 * before any screen uses them. The static helpers report network state and whether a given package
 * is installed.
 */
package com.rentezo.linqibike;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.LocationMode;
import com.rentezo.linqibike.bean.GoodsListEntityBean.GoodsListEntity;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	public static final int PAGE_SIZE = 10;// 每页条数
	public static final String WEIXIN_APPID = "wx0123456789abcdef";// 微信开放平台 appid
	public static final String WEIXIN_APPKEY = "1000000001";// 微信支付商户号

	public static boolean isLogin = false;
	public static User user;
	// 限时抢购商品，TimeView 按位置读取倒计时
	public static List<GoodsListEntity> list = new ArrayList<GoodsListEntity>();
	// 骑行时屏幕关闭后保持 CPU 运行，由 PowerReceiver 申请/释放
	public static PowerManager.WakeLock wakeLock;

	// 骑行轨迹：服务 id、当前用户的 entity 标识、轨迹客户端、是否正在骑行
	public static long serviceId = 117022;
	public static String entityName = "";
	public static LBSTraceClient client;
	public static boolean isRidding = false;

	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps only the CPU running; creating it here does not acquire it,
		// and releasing is guarded by isHeld elsewhere.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "linqibike:riding");
		setRiddingInfo();
	}

	/**
	 * 设置骑行信息：当前登录用户及其轨迹 entity
	 */
	public void setRiddingInfo() {
		user = AccessToken.readUserInfo(this);
		// The entity name is "LQ_" plus the user id, so id 42 gives "LQ_42". Riding_Activity
		// builds the same string to detect a change of user.
		entityName = "LQ_" + user.getId();
		// The trace client is built only once per process; later calls only refresh user and
		// entityName.
		if (client == null) {
			client = new LBSTraceClient(this);
			client.setLocationMode(LocationMode.High_Accuracy);
		}
	}

	/**
	 * 退出程序：结束所有任务
	 */
	public void exit() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Finishes every task this app owns, which closes all its activities and removes them from
		// the recent tasks.
		for (ActivityManager.AppTask task : am.getAppTasks()) {
			task.finishAndRemoveTask();
		}
	}

	public static void removeAll() {
		list.clear();
	}

	public static void set(List<GoodsListEntity> goods) {
		// Clears and refills the same list object, so code that holds a reference to list sees the
		// new goods.
		list.clear();
		list.addAll(goods);
	}

	public static GoodsListEntity get(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return list.get(position);
	}

	/**
	 * wifi 是否已连接
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns true only when an active network exists, is connected and is Wi-Fi; with no
		// active network it returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 是否安装了某应用
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that
			// case becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isQQClientAvailable(Context context) {
		return isInstalled(context, "com.tencent.mobileqq");
	}

	public static boolean isWeixinAvilible(Context context) {
		return isInstalled(context, "com.tencent.mm");
	}
}
