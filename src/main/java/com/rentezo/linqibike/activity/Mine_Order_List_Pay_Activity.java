/*
 * Lets the user pay an existing order with Alipay, WeChat Pay or UnionPay. A click on the confirm
 * button runs postOrder, which asks the server for payment data for orderId and payType and hands
 * it to the matching SDK. The outcome comes back through the handler (Alipay), the local broadcast
 * receiver (WeChat) or onActivityResult, and each path reports it to the server's notifyUrl
 * through notifyServerPayResult. The shared fields isPay, serialNumber, notifyUrl and progressBar
 * tie these asynchronous paths together and decide whether the progress dialog is shown.
 */
package com.rentezo.linqibike.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.payutils.PayResult;
import com.rentezo.linqibike.payutils.WechatPayUtils;
import com.rentezo.linqibike.unionpay.PayUtils;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.Tools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Mine_Order_List_Pay_Activity extends BaseActivity {

    private ProgressDialog progressBar; // 进度条
    private ImageView back;
    private TextView queren;

    private LinearLayout zhifubao;
    private LinearLayout weixin;
    private LinearLayout yinhangka;

    private CheckBox zhifubaoCheck;
    private CheckBox weixinCheck;
    private CheckBox yinhangkaCheck;

    /**
     * Selected channel: 0 goes to payByAlipay, 1 to payByWechat and 2 to the UnionPay branch of
     * the handler; 0 matches the Alipay box that initview checks first.
     */
    private int payType = 0;
    /**
     * Taken from the "orderId" intent extra, or 0 when the extra is absent.
     */
    private int orderId = 0;
    /**
     * Set from the toPayOrder response; notifyServerPayResult sets it to "-1" after a server reply
     * so that later reports are only logged.
     */
    private String serialNumber;
    /**
     * Report address returned by toPayOrder, with "error" used when the response lacks it;
     * notifyServerPayResult posts to it.
     */
    private String notifyUrl = "";
    private PayUtils payUtils = new PayUtils();
    /**
     * Read only by the UnionPay branch (message 6), so only payType 2 writes this field; the
     * Alipay and WeChat branches use a local of the same name.
     */
    private String payresult = "";
    private LocalReceiver localReceiver;

    /**
     * 微信支付成功
     */
    private int WechatPaySuccess = -1;

    private User user;

    /**
     * 是否正在支付
     */
    private boolean isPay = false;
    /**
     * Ticks counted by runnable; reset to 0 whenever a wait starts or ends.
     */
    private int payWaitSeconds = 0;
    Handler payWaitHandler = new Handler();

    /**
     * Polls once a second and dismisses the dialog after five ticks: it runs at 0 s (0→1), 1 s, 2
     * s, 3 s and 4 s (4→5), then at 5 s sees 5, clears isPay and stops posting itself.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (payWaitSeconds >= 5) {
                isPay = false;
                if (progressBar != null && progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                payWaitSeconds = 0;
                payWaitHandler.removeCallbacks(runnable);
            } else {
                payWaitSeconds++;
                payWaitHandler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * Reads the order id and stored user, builds the views and registers the WeChat result
     * receiver, which onDestroy unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_liji_pay);

        orderId = getIntent().getIntExtra("orderId", 0);
        user = AccessToken.readUserInfo(this);

        initview();

        registerLocalBroadcast();
    }

    /**
     * Runs again when the user returns from an external payment app, so it refreshes user and
     * orderId before any report is sent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        user = AccessToken.readUserInfo(Mine_Order_List_Pay_Activity.this);

        orderId = getIntent().getIntExtra("orderId", 0);

        // WechatPaySuccess becomes 0 only in LocalReceiver; the report is sent again here, and
        // once a server reply has set serialNumber to "-1" the repeat is only logged.
        if (WechatPaySuccess == 0) {
            notifyServerPayResult("Success");

            WechatPaySuccess = -1;
        }

        // isPay still true means a payment was started without a result yet; onPause dismissed the
        // old dialog, so one is rebuilt here.
        if (isPay) {
            if (progressBar != null && progressBar.isShowing()) {
                // Only reached if the dialog survived onPause; it becomes cancelable so the user
                // is not locked out.
                progressBar.setCancelable(true);

            } else {
                DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                int width = metric.widthPixels;  // 屏幕宽度（像素）
                int height = metric.heightPixels;

                progressBar = ProgressDialog.show(Mine_Order_List_Pay_Activity.this, "温馨提示", "支付中......");

                View layout = LayoutInflater.from(Mine_Order_List_Pay_Activity.this).inflate(R.layout.alert_dialog_style_progress, null);
                progressBar.setContentView(layout);

                // Integer sizing to 3/5 of the screen width and 1/10 of its height, e.g. 1080×1920
                // gives 648×192 pixels.
                progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);

                ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
                load.setVisibility(View.VISIBLE);
                AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
                animationDrawable.start();

                TextView textView = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
                textView.setText("支付中......");

                progressBar.setCancelable(true);

                // Unlike the dialog shown by postOrder, this one is cancelable and closes itself
                // after about five seconds through runnable.
                payWaitSeconds = 0;
                payWaitHandler.post(runnable);
            }
        }
    }

    /**
     * Dismissing here keeps the dialog from outliving the window while a payment app is in front;
     * onResume shows it again if isPay is set.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    /**
     * Binds the views; the initial check states match the default payType of 0.
     */
    private void initview() {
        back = (ImageView) findViewById(R.id.order_pay_back);
        queren = (TextView) findViewById(R.id.order_pay_ok);

        zhifubao = (LinearLayout) findViewById(R.id.order_pay_type_zhifubao);
        weixin = (LinearLayout) findViewById(R.id.order_pay_type_weixin);
        yinhangka = (LinearLayout) findViewById(R.id.order_pay_type_yinhangka);

        zhifubaoCheck = (CheckBox) findViewById(R.id.order_zhfiubao_checkbox);
        weixinCheck = (CheckBox) findViewById(R.id.order_weixin_checkbox);
        yinhangkaCheck = (CheckBox) findViewById(R.id.order_yinhangka_checkbox);

        // The Alipay box starts checked to match payType 0.
        zhifubaoCheck.setChecked(true);
        weixinCheck.setChecked(false);
        yinhangkaCheck.setChecked(false);

        initListense();
    }

    /**
     * Each payment row sets payType and keeps exactly one box checked with the selected drawable;
     * postOrder sends and switches on that payType.
     */
    public void initListense() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        zhifubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;

                zhifubaoCheck.setChecked(true);
                weixinCheck.setChecked(false);
                yinhangkaCheck.setChecked(false);

                zhifubaoCheck.setButtonDrawable(R.drawable.shoppingcart_selected);
                weixinCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
                yinhangkaCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
            }
        });

        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;

                zhifubaoCheck.setChecked(false);
                weixinCheck.setChecked(true);
                yinhangkaCheck.setChecked(false);

                zhifubaoCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
                weixinCheck.setButtonDrawable(R.drawable.shoppingcart_selected);
                yinhangkaCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
            }
        });

        yinhangka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;

                zhifubaoCheck.setChecked(false);
                weixinCheck.setChecked(false);
                yinhangkaCheck.setChecked(true);

                zhifubaoCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
                weixinCheck.setButtonDrawable(R.drawable.shoppingcart_nonselected);
                yinhangkaCheck.setButtonDrawable(R.drawable.shoppingcart_selected);
            }
        });

        // Only the Alipay choice checks that the app is installed before ordering; WeChat checks
        // its app later in payByWechat, and UnionPay goes straight to postOrder.
        queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType == 0) {
                    if (MyApplication.isInstalled(Mine_Order_List_Pay_Activity.this, "com.eg.android.AlipayGphone")) {
                        postOrder();
                    } else {
                        showToast("您还未安装支付宝");
                    }

                } else {
                    postOrder();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pairs with registerLocalBroadcast in onCreate so the receiver does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    /**
     * Marks a payment as in progress, shows a non-cancelable dialog and requests payment data; the
     * response fills notifyUrl and serialNumber before any SDK call, which notifyServerPayResult
     * later needs.
     */
    public void postOrder() {
        isPay = true;

        // Reuses a dialog that is already showing instead of stacking a second one.
        if (progressBar == null || !progressBar.isShowing()) {

            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;  // 屏幕宽度（像素）
            int height = metric.heightPixels;

            progressBar = ProgressDialog.show(Mine_Order_List_Pay_Activity.this, "温馨提示", "支付中......");

            View layout = LayoutInflater.from(Mine_Order_List_Pay_Activity.this).inflate(R.layout.alert_dialog_style_progress, null);
            progressBar.setContentView(layout);

            progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);

            ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
            load.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
            animationDrawable.start();

            TextView textView = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
            textView.setText("支付中......");

            progressBar.setCancelable(false);
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("orderId", orderId);
        params.put("payType", payType);
        // Both user fields carry the same id.
        params.put("userId", user.getId());
        params.put("gUserId", user.getId());
        params.put("type", "Android");

        String url = "http://203.0.113.10:1693/linqibike/api/mallForLinQi/toPayOrder.json";

        HttpUtil.getInstance(getApplicationContext()).postString(url, params, new HttpResultListener() {
            @Override
            public void httpResult(boolean result, String content) {
                if (result) {
                    // Switches on the current payType field, not a copy, so the response is
                    // handled with whatever channel is selected when it arrives.
                    switch (payType) {
                        case 0:
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                // Parsing uses optString, so missing keys give defaults instead of
                                // exceptions; only malformed JSON reaches the catch, and then
                                // nothing dismisses the dialog.
                                notifyUrl = jsonObject.optString("notifyUrl", "error");
                                String payresult = jsonObject.optString("payresult", "");
                                serialNumber = jsonObject.optString("serialNumber", "");

                                // For Alipay, payresult is the order string given to PayTask.
                                payByAlipay(notifyUrl, payresult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                notifyUrl = jsonObject.optString("notifyUrl", "error");
                                String payresult = jsonObject.optString("payresult", "");
                                serialNumber = jsonObject.optString("serialNumber", "");

                                Log.e("", "payresult:" + payresult);
                                // For WeChat, payresult is itself a JSON object whose prepay_id is
                                // passed on, or "error" when it is missing.
                                jsonObject = new JSONObject(payresult);
                                String prepayId = jsonObject.optString("prepay_id", "error");
                                Log.e("", "prepayId:" + prepayId);

                                payByWechat(prepayId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                notifyUrl = jsonObject.optString("notifyUrl", "error");
                                // Writes the field, not a local, because the handler reads it when
                                // message 6 is processed.
                                payresult = jsonObject.optString("payresult", "");
                                serialNumber = jsonObject.optString("serialNumber", "");

                                // Message 6 makes the handler call payByUnionpay in handleMessage.
                                handler.sendEmptyMessage(6);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }

                } else {
                    // On a failed request the error text is shown and the screen closes, so the
                    // user is never left on a stuck dialog.
                    isPay = false;
                    if (progressBar != null && progressBar.isShowing()) {
                        progressBar.dismiss();
                    }

                    showToast(content);

                    finish();
                }
            }
        }, null);
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void payByAlipay(final String notifyUrl, final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and the result
        // returns as message 5.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(Mine_Order_List_Pay_Activity.this);
                // 调用支付接口，获取支付结果
                final String result = alipay.pay(payInfo, true);

                // The raw result string travels in msg.obj and PayResult parses it in the handler.
                Message msg = new Message();
                msg.what = 5;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付
     *
     * @param prepayid
     */
    public void payByWechat(String prepayid) {
        // The app is registered under WEIXIN_APPID before use; the result comes back later as a
        // local broadcast that LocalReceiver handles.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(Mine_Order_List_Pay_Activity.this, MyApplication.WEIXIN_APPID, false);
        msgApi.registerApp(MyApplication.WEIXIN_APPID);

        // Without WeChat the dialog is closed and the request is not sent.
        if (!msgApi.isWXAppInstalled()) {
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
            Tools.showToast("没有安装微信", Mine_Order_List_Pay_Activity.this);
            return;
        }

        PayReq req = new PayReq();

        // The TreeMap keeps the keys sorted for createSign, and its values must match the PayReq
        // fields set below or the signature will not fit the request.
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();

        String nonceStr = WechatPayUtils.getNonceStr();

        // The timestamp is in whole seconds, e.g. 1700000000123 ms gives "1700000000".
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        parameters.put("appid", MyApplication.WEIXIN_APPID);
        parameters.put("partnerid", MyApplication.WEIXIN_APPKEY);
        parameters.put("prepayid", prepayid);
        parameters.put("timestamp", timeStamp);
        parameters.put("noncestr", nonceStr);
        parameters.put("package", "Sign=WXPay");

        req.appId = MyApplication.WEIXIN_APPID;
        req.partnerId = MyApplication.WEIXIN_APPKEY;
        req.prepayId = prepayid;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = WechatPayUtils.createSign(parameters);
        req.extData = "app data"; // optional

        Log.e("", "req:" + req);
        // sendReq hands the signed request to WeChat and returns at once; the result arrives
        // asynchronously.
        msgApi.sendReq(req);
    }

    /**
     * 回调服务器
     */
    public void notifyServerPayResult(String result) {
        // "-1" means the result for this serialNumber has already been reported after a server
        // reply.
        if (serialNumber.equals("-1")) {
            Log.e("不该存在回调", "不该存在回调");
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result", result);
            map.put("serialNumber", serialNumber);

            // Posts the outcome ("Success", "Fail", "Cancel") with the order's serialNumber to the
            // address from toPayOrder.
            HttpUtil.getInstance(Mine_Order_List_Pay_Activity.this).postString(notifyUrl, map, new HttpResultListener() {
                @Override
                public void httpResult(boolean result, String content) {
                    // Any reply, good or bad, ends the payment: later reports are blocked, isPay
                    // is cleared and the dialog closes.
                    serialNumber = "-1";
                    isPay = false;
                    if (progressBar != null && progressBar.isShowing()) {
                        progressBar.dismiss();
                    }

                    // Only a successful report closes the screen; after a failure the user stays
                    // and can try again.
                    if (result) {
                        finish();
                    }
                }
            }, null);
        }
    }

    /**
     * Created on the thread that builds the activity (the UI thread), so message 5 from the Alipay
     * thread and message 6 from the HTTP callback are both handled there.
     */
    @SuppressLint({"HandlerLeak", "ShowToast"})
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Alipay result from payByAlipay's worker thread.
                case 5: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("支付成功");

                        notifyServerPayResult("Success");
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // The pending status is only shown: no report is sent, and the dialog
                            // and isPay stay as they are.
                            showToast("支付结果确认中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

                            notifyServerPayResult("Fail");

                            showToast("支付失败");
                        }
                    }
                }
                break;

                case 6:
                    // A return value of -1 ends the wait at once; other values leave the dialog up
                    // for the result, which onActivityResult reads later.
                    if (payUtils.payByUnionpay(Mine_Order_List_Pay_Activity.this, payresult, handler) == -1) {
                        isPay = false;
                        progressBar.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Reads the "pay_result" extra from any returning activity, whatever the request code, and
     * maps success, fail and cancel to a message and a report value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String msg = "";
            String str = data.getExtras().getString("pay_result");
            String info = "";
            // Matches ignore case; any other value leaves msg and info blank, yet both are still
            // shown and sent.
            if (str.equalsIgnoreCase("success")) {
                msg = "支付成功";
                info = "Success";
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败";
                info = "Fail";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消支付";
                info = "Cancel";
            }

            // A null data intent skips both the toast and the report.
            showToast(msg);
            notifyServerPayResult(info);
        }
    }

    /**
     * Listens only for the WeChat result action broadcast inside the app.
     */
    private void registerLocalBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.linqibike.LOCAL_WECHAT_PAY_SUCCESS");
        localReceiver = new LocalReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Mine_Order_List_Pay_Activity.this);
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Receives the WeChat outcome; the "pay_status" extra decides between reporting success and
     * closing the screen.
     */
    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.linqibike.LOCAL_WECHAT_PAY_SUCCESS")) {
                String payStatus = intent.getStringExtra("pay_status");

                // Clears isPay on every broadcast, so onResume will not show the dialog again.
                isPay = false;
                // On a non-null status the dialog is closed here; a null status skips the dismiss
                // and leaves it to notifyServerPayResult.
                if (payStatus != null) {
                    if (progressBar != null && progressBar.isShowing()) {
                        progressBar.dismiss();
                    }

                    if (payStatus.equals("success")) {
                        WechatPaySuccess = 0;

                        notifyServerPayResult("Success");
                    } else {
                        // Any status other than "success" closes the screen without reporting to
                        // the server.
                        finish();
                    }

                } else {
                    // A missing status is treated as success and reported the same way.
                    WechatPaySuccess = 0;

                    notifyServerPayResult("Success");
                }
            }
        }
    }

}
