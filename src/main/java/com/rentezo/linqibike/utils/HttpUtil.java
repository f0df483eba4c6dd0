/*
 * Sends requests to the server and hands every outcome to a HttpResultListener on the main thread.
 * The two map-based POST methods check connectivity and then post from a new thread through
 * HttpURLConnection. The map is turned into JSON with Gson, AES-encrypted in one variant, and
 * wrapped as {"params": ...}. The reply envelope is parsed by success, which decrypts the data
 * field only when the code is "000000". The URL-only get and post go through the shared AbHttpUtil
 * and pass the raw body on. getInstance must run before any request, since the constructor reads
 * the static context.
 */
package com.rentezo.linqibike.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.bean.JsonBean;
import com.rentezo.linqibike.global.AppData;
import com.rentezo.linqibike.listener.HttpResultListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Built once, in the constructor, from whatever context the first getInstance call supplied.
	 */
	private static AbHttpUtil mHttpUtil = null;
	private static HttpUtil httpUtil = null;
	/**
	 * Overwritten on every getInstance call; the connectivity checks use the latest value, but
	 * mHttpUtil and pd keep the first one.
	 */
	private static Context context = null;
	/**
	 * Created once with the first context and dismissed in the finally block of each background
	 * post.
	 */
	private static ProgressDialog pd;
	private boolean D = AppData.DEBUG;
	private String TAG = "MyHttpUtil";

	/**
	 * The singleton is created only on the first call, so later contexts change only the static
	 * context field and not the dialog or AbHttpUtil.
	 */
	public static HttpUtil getInstance(Context context) {
		HttpUtil.context = context;
		if (httpUtil == null) {
			httpUtil = new HttpUtil();
		}
		return httpUtil;
	}

	private HttpUtil() {
		mHttpUtil = AbHttpUtil.getInstance(context);
		pd = Tools.cereateDialog(context, "正在加载数据...", true);
	}

	/**
	 * Fails at once with a "no network" message when neither Wi-Fi nor any network is reported,
	 * and makes no request; otherwise the encrypted post runs on a fresh thread so the caller is
	 * not blocked.
	 */
	public void postString(final String url,final Map<String, Object> map,
			final HttpResultListener listener, String head) {
		if (!MyApplication.isWifi(context)
				&& !MyApplication.isNetWork(context)) {
			// 无网络连接
					sendResult(listener, false, "无法连接到网络");
		} else {
			new Thread() {
				@Override
				public void run() {
					submitPostData(url, map, listener);
				}
			}.start();
		}

	}

	/**
	 * Same flow as the map-based postString, but the params go unencrypted through
	 * submitPostData_non.
	 */
	public void postString_non(final String url,
			final Map<String, Object> map, final HttpResultListener listener, String head) {
		if (!MyApplication.isWifi(context)
				&& !MyApplication.isNetWork(context)) {
			// 无网络连接
					sendResult(listener, false, "无法连接到网络");
		} else {
			new Thread() {
				@Override
				public void run() {
					submitPostData_non(url, map, listener);
				}
			}.start();

		}

	}

	/**
	 * GET with no params and an empty header argument; success passes the raw body without
	 * envelope parsing or decryption, and failure passes the throwable's message.
	 */
	public void getString(String url, final HttpResultListener listener) {
		mHttpUtil.headget(url, null, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				if (D)
					Log.d(TAG, "onStart");
			}

			@Override
			public void onFinish() {
				if (D)
					Log.d(TAG, "onFinish");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				sendResult(listener, false, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if (D)
					Log.d(TAG, content);
				sendResult(listener, true, content);
			}
		}, "");
	}

	/**
	 * POST counterpart of getString, with the same raw-body success and message-only failure.
	 */
	public void postString(String url, final HttpResultListener listener) {
		mHttpUtil.headpost(url, null, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				if (D)
					Log.d(TAG, "onStart");
			}

			@Override
			public void onFinish() {
				if (D)
					Log.d(TAG, "onFinish");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				sendResult(listener, false, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if (D)
					Log.d(TAG, content);
				sendResult(listener, true, content);
			}
		}, "");
	}

	/**
	 * Posting to the main looper lets listeners touch UI whichever thread produced the result; a
	 * null listener drops the result silently.
	 */
	private void sendResult(final HttpResultListener listener, final boolean isSuccess, final String content) {
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.httpResult(isSuccess, content);
				}
			});
	}

	/**
	 * Encrypted POST with a 15-second connect timeout. Status 200 goes to success for envelope
	 * handling; any other status reaches the else branch, whose body is decrypted and sent as a
	 * failure. An IOException yields the generic "cannot connect to server" message.
	 */
	private void submitPostData(String strUrlPath, Map<String, Object> params, HttpResultListener listener) {

		byte[] data = getRequestData(params, "aaa").toString().getBytes();// 获得请求体
		HttpURLConnection httpURLConnection = null;

		try {
			URL url = new URL(strUrlPath);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(15 * 1000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false);
			httpURLConnection
					.setRequestProperty("Content-Type", "application/json");
			// The length is the byte count of the encoded body, not its character count, so
			// multibyte characters in the JSON are counted correctly.
			httpURLConnection.setRequestProperty("Content-Length",
					String.valueOf(data.length));
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(data);

			// The body is written before this call, and getResponseCode is what sends the request
			// and waits for the status.
			int response = httpURLConnection.getResponseCode(); // 获得服务器的响应码
			if (D)
				Log.d(TAG, "响应码：" + response);
			InputStream inptStream = httpURLConnection.getInputStream();
			if (response == HttpURLConnection.HTTP_OK) {
				String returnData = dealResponseResult(inptStream); // 处理返回的响应结果
				success(returnData, listener);
			} else {
				String returnData = dealResponseResult(inptStream);
				// 将原json数据解密出来
				try {
					AESOperator aes = AESOperator.getInstance();
					// If decryption throws, returnData keeps the raw body, and that raw text is
					// what the listener receives.
					returnData = aes.decrypt(returnData);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (D)
					Log.d(TAG, "失败：" + returnData);
				sendResult(listener, false, returnData);
			}

		} catch (IOException e) {
			Log.e("2HttpUtils", String.valueOf(e.getMessage()));
			sendResult(listener, false, "无法连接到服务器");
		} finally {
			// Runs after every outcome, success or IOException, so the dialog never outlives the
			// request.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}

	}

	/**
	 * Same request flow as submitPostData, but the body comes from getRequestData2 and the connect
	 * timeout is 3 seconds instead of 15.
	 */
	private void submitPostData_non(String strUrlPath,
			Map<String, Object> params, HttpResultListener listener) {

		byte[] data = getRequestData2(params, "aaa").toString().getBytes();// 获得请求体
		HttpURLConnection httpURLConnection = null;

		try {
			URL url = new URL(strUrlPath);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(3 * 1000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setUseCaches(false);
			httpURLConnection
					.setRequestProperty("Content-Type", "application/json");
			httpURLConnection.setRequestProperty("Content-Length",
					String.valueOf(data.length));
			OutputStream outputStream = httpURLConnection.getOutputStream();
			outputStream.write(data);

			int response = httpURLConnection.getResponseCode(); // 获得服务器的响应码
			if (D)
				Log.d(TAG, "响应码：" + response);
			InputStream inptStream = httpURLConnection.getInputStream();
			if (response == HttpURLConnection.HTTP_OK) {
				String returnData = dealResponseResult(inptStream); // 处理返回的响应结果
				success(returnData, listener);
			} else {
				String returnData = dealResponseResult(inptStream);
				// 将原json数据解密出来
				try {
					AESOperator aes = AESOperator.getInstance();
					returnData = aes.decrypt(returnData);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (D)
					Log.d(TAG, "失败：" + returnData);
				sendResult(listener, false, returnData);
			}

		} catch (IOException e) {
			Log.e("1HttpUtils", String.valueOf(e.getMessage()));
			sendResult(listener, false, "无法连接到服务器");
		} finally {
			pd.dismiss();
		}

	}

	/**
	 * Expects an envelope with string fields code, message and data. A JSONException leaves the
	 * later fields unset, and the code check then takes the failure branch. Only "000000" is
	 * success; then data is decrypted and the plaintext sent. If decryption throws, result stays
	 * null and the listener gets true with null.
	 */
	private void success(String returnData, HttpResultListener listener) {
		Gson gson = new Gson();
		final JsonBean jsonBean = new JsonBean();

		try {
			// Json的解析类对象
			JSONObject parser = new JSONObject(returnData);
			jsonBean.setCode(parser.getString("code"));
			jsonBean.setMessage(parser.getString("message"));
			jsonBean.setData(parser.getString("data"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if ("000000".equals(jsonBean.getCode())) {// 成功

			String result = null;
			// 将原json数据解密出来
			try {
				AESOperator aes = AESOperator.getInstance();
				result = aes.decrypt(jsonBean.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (D)
				Log.d(TAG, "成功：" + result);

			sendResult(listener, true, result);

		} else {

			if (D)
				Log.d(TAG, "失败：" + jsonBean.getMessage());
			sendResult(listener, false, jsonBean.getMessage());
		}
	}

	/**
	 * The map goes through Gson to JSON, then AES encryption, then into {"params":"<ciphertext>"}.
	 * If encryption throws, str still holds the plain JSON, and that is what gets wrapped.
	 */
	private static String getRequestData(Map<String, Object> params,
			String encode) {

		Gson gson = new Gson();
		String str = gson.toJson(params);
		DebugLog.e("加密 param json:" + str);
		AESOperator aes;

		try {
			aes = AESOperator.getInstance();
			str = aes.encrypt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("params", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * The JSON is stored as a string value, so it is escaped: a map {a=1} becomes
	 * {"params":"{\"a\":1}"} rather than a nested object.
	 */
	private static String getRequestData2(Map<String, Object> params,
			String encode) {

		Gson gson = new Gson();
		String str = gson.toJson(params);
		DebugLog.e("param json:" + str);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("params", str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes with the platform
	 * default charset. A read error keeps the bytes gathered so far, so the result is never null,
	 * though it may be empty.
	 */
	private String dealResponseResult(InputStream inputStream) {
		String resultData = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}

}
