/*
 * Independent static helpers, with one instance method for location. They build the progress
 * dialog HttpUtil uses, check external storage, read the last known location, check connectivity
 * with a toast on failure, match phone numbers, read the version name, show toasts on the main
 * thread and save one preference value. The only shared state is skipMobileCheck, which governs
 * isMobile.
 */
package com.rentezo.linqibike.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.rentezo.linqibike.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 各种工具方法
 */
public class Tools {

	/**
	 * dialogType decides only whether the back button cancels the dialog; touches outside never
	 * cancel it. The title comes from R.string.me_dialog_title.
	 */
	public static ProgressDialog cereateDialog(Context context,
			String content, boolean dialogType) {
		ProgressDialog m_pDialog = new ProgressDialog(context);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setTitle(context.getString(R.string.me_dialog_title));
		m_pDialog.setMessage(content);
		m_pDialog.setIndeterminate(false);
		if (dialogType) {
			m_pDialog.setCancelable(true);
		} else {
			m_pDialog.setCancelable(false);
		}
		m_pDialog.setCanceledOnTouchOutside(false);
		return m_pDialog;
	}

	/**
	 * 是否存在手机SD卡
	 * 
	 * @return
	 */
	public static boolean hasSdcard() {
		// Only the exact MEDIA_MOUNTED state counts, so a read-only mount is reported as no card.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	/**
	 * 获取手机外部存储目录
	 * 
	 * @return 如果存在，路径字符串，否则返回null
	 */
	public static String getSdcardDir() {
		// Returns null when storage is not mounted, so callers must check before building paths.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	// 获取定位
	public Location getLocation(Context mContext) {
		Location loc = null;
		LocationManager locManger = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		loc = locManger.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null) {
			loc = locManger.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return loc;
	}

	// 检测网络
	public static boolean isNetwork(Context context) {
		boolean flag = false;
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		// The toast needs a Looper, so call this from the main thread.
		if (networkinfo == null || !networkinfo.isAvailable()) {// 当网络不可用的时候
			Toast.makeText(context.getApplicationContext(),
					context.getString(R.string.network_connect_ts),
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}

		return flag;
	}

	// 验证手机号码
	public static boolean isMobile(String str) {
		boolean b = false;
		
		// When skipMobileCheck is true every string passes, including ones that are not numbers.
		if(skipMobileCheck){
			b = true;
		}else{
		// Eleven digits in all: a leading 1, a second digit from the class, then nine digits. E.g.
		// "13812345678" matches, and "12812345678" fails on the second digit.
		Pattern	p = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$"); // 验证手机号
			Matcher m = p.matcher(str);
			b = m.matches();
		}
		return b;
	}
	
	/**
	 * Read by isMobile on each call; while false, the pattern is always applied.
	 */
	private static boolean skipMobileCheck = false;

	// 获取版本号
	public static String GetVersion(Context context) {
		// Stays "Unknown" when the package lookup fails.
		String str = "Unknown";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			str = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return str;
	}

	// 弹出吐司
	public static void showToast(final String toast, final Context context) {
		// Posting to the main looper lets background threads, such as HttpUtil's workers, show
		// toasts.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context,
						toast,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 保存到Data
	 * @param context
	 * @param data
	 */
	public static void PutDataToStetho(Context context,String data){
		// Overwrites the single "stethoData" key; commit writes synchronously and blocks the
		// calling thread until it is stored.
		SharedPreferences shared = context.getSharedPreferences("stethoData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("stethoData", data);
		editor.commit();
	}
	
	public static void printCuttentThreadId() {
		// Logs the id of the calling thread under an empty tag, for checking where code runs.
		Log.e("", "当前线程Id:" + Thread.currentThread().getId());
	}
}
