/*
 * Starts UnionPay payments for a transaction number, builds order numbers, and polls a server
 * endpoint to confirm payment. payByUnionpay stores the activity and the caller's handler;
 * mHandler later uses them to show toasts and dialogs and to forward payment results as what codes
 * 0, 1 or -1. checkPayResult posts the order id, retries on status -1 with a delay that grows with
 * a static counter, and on status 0 posts the ticket details through payTicket.
 */
package com.rentezo.linqibike.unionpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.rentezo.linqibike.payutils.PayResult;
import com.rentezo.linqibike.utils.Tools;
import com.unionpay.UPPayAssistEx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {

    /**
     * Mode string passed to every UPPayAssistEx.startPay call in this class.
     */
    private final String mMode = "00";
    /**
     * Message what values that mHandler switches on: 1 carries a payment result string, 2 a check
     * result shown as a toast, 3 a transaction number.
     */
    private static final int ALIPAY_SDK_PAY_FLAG = 1;
    private static final int ALIPAY_SDK_CHECK_FLAG = 2;
    private static final int UNIONPAY_SDK_PAY_FLAG = 3;
    /**
     * Both are assigned only in payByUnionpay, so mHandler's toasts, dialogs and forwarded
     * messages depend on that call having run.
     */
    private Activity mActivity;
    private Handler handler;

    private static final String alipay_service_url = "http://notify.msp.hk/notify.htm";
    private static final String tn_url = "http://101.231.204.84:8091/sim/getacptn";






    public int payByUnionpay(Activity activity, String tn, Handler handler) {
        mActivity = activity;
        this.handler = handler;
        // A -1 result shows a toast; any other result is only logged. The result is returned, so
        // that on -1 the caller can close its "支付中" dialog.
        int t = UPPayAssistEx.startPay(activity, null, null, tn, mMode);

        Log.e("银联支付", tn + ":" + t);
        if (t == -1) {
            Tools.showToast("支付失败，手机未安装银联在线支付服务", mActivity);
        }
        return t;
    }


    /**
     * Builds a 15-character number from 10 characters of month, day, hour, minute and second plus
     * the first five characters of a random int's decimal text, which may start with a minus sign;
     * a random value of 123456789 adds 12345.
     */
    public String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALIPAY_SDK_PAY_FLAG: {

                    // Status 9000 is forwarded as what 0, 8000 as what 1, and anything else,
                    // including a null status, as what -1, each with a Chinese message in obj.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {

                        Message msg2 = new Message();
                        msg2.what = 0;
                        msg2.obj = "支付成功";
                        handler.sendMessage(msg2);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Message msg2 = new Message();
                        msg2.what = 1;
                        msg2.obj = "支付结果确认中";
                        handler.sendMessage(msg2);

                    } else {
                        Message msg2 = new Message();
                        msg2.what = -1;
                        msg2.obj = "支付失败";
                        handler.sendMessage(msg2);

                    }
                    break;
                }
                case ALIPAY_SDK_CHECK_FLAG: {
                    // Shows whatever object the message carries as a short toast.
                    Toast.makeText(mActivity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }

                case UNIONPAY_SDK_PAY_FLAG:
                    Log.e("", " " + msg.obj);
                    // A null or empty transaction number shows a dialog asking to retry the
                    // network; otherwise payment starts with it.
                    if (msg.obj == null || ((String) msg.obj).length() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle("错误提示");
                        builder.setMessage("网络连接失败,请重试!");
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        String tn = (String) msg.obj;
                        UPPayAssistEx.startPay(mActivity, null, null, tn, mMode);
                    }
                // Case 3 has no break and falls into default, which only breaks.
                default:
                    break;
            }
        }
    };

    /**
     * Static, so it is shared by every PayUtils instance; it counts successful replies to
     * checkPayResult and sets both the retry delay and the cutoff.
     */
    private static int checkCount = 0;

    /**
     * Posts the order id and inspects the status of a successful reply; a failed request is only
     * logged, which ends polling.
     */
    public void checkPayResult(final Context context, final String orderId, final String lockedSeatStr, final String userId, final String showId, final String paiZuoStr, final String jiageStr) {
        AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(context);
        // Ten-second timeout for this request.
        abHttpUtil.setTimeout(10 * 1000);
        AbRequestParams params = new AbRequestParams();
        params.put("orderId", orderId);
        final String API_URL_PAY = "api/mallForLinQi/cancelOrder.json";
        abHttpUtil.headpost(API_URL_PAY, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                Log.e("", "确认支付结果  orderId:" + orderId);
                Log.e("", "seatId:" + lockedSeatStr + "\n userId:" + userId + "\n videoId:" + showId
                        + "paySerialNum" + orderId + "\n paizuo:" + paiZuoStr + "\n jiageStr:" + jiageStr);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Log.e("", "" + content);

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                checkCount++;
                try {
                    Tools.printCuttentThreadId();
                    JSONObject jsonObject = new JSONObject(content);
                    // getString throws JSONException for a missing key, so a reply without status
                    // or resultData goes to the catch block; resultMsg is required only once
                    // status is non-empty.
                    String status = jsonObject.getString("status");

                    String resultData = jsonObject.getString("resultData");

                    // The literal text "null" counts as no status, and nothing further happens.
                    if (status == null || "".equals(status) || "null".equals(status)) {
                        return;
                    }

                    String resultMsg = jsonObject.getString("resultMsg");

                    // Status 0 moves on to payTicket, status -1 schedules another check, and any
                    // other status ends polling.
                    if (status.equals("0")) {
                        String json = jsonObject.getString("resultData");
                        payTicket(lockedSeatStr, orderId, userId, showId, paiZuoStr, jiageStr, context);

                    } else if (status.equals("-1")) {
                        // Once the counter passes 10, a status -1 reply only logs a timeout.
                        if (checkCount > 10) {
                            Log.e("", "确认超时！");
                        } else {
                            // The wait runs on a new thread, not in the callback; with checkCount
                            // at 3 it sleeps 6000 ms before posting again.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If the thread is interrupted, the trace is printed and
                                        // the recheck still runs.
                                        Thread.sleep(checkCount * 2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    checkPayResult(context, orderId, lockedSeatStr, userId, showId, paiZuoStr, jiageStr);
                                }
                            }).start();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "");

    }

    /**
     * Posts user, seat, video, serial number, row and column, and price; checkPayResult passes its
     * order id as the serial number.
     */
    private void payTicket(String lockedSeatStr, String outTradeNo, String userId, String showId, String paiZuoStr,
                           String jiageStr, Context context) {
        AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(context);
        abHttpUtil.setTimeout(10 * 1000);
        AbRequestParams params = new AbRequestParams();
        params.put("user_id", userId);
        params.put("ticket", lockedSeatStr);
        params.put("video_id", showId);
        params.put("paySerialNum", outTradeNo);
        params.put("row_col", paiZuoStr);
        params.put("price", jiageStr);
        Log.e("", "seatId:" + lockedSeatStr + "\n userId:" + userId + "\n videoId:" + showId
                + "paySerialNum" + outTradeNo + "\n paizuo:" + paiZuoStr + "\n jiageStr:" + jiageStr);
        final String API_URL_PAY = "api/mallForLinQi/cancelOrder.json";
        abHttpUtil.headpost(API_URL_PAY, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            }

            // Parses the reply with the same key and status checks as checkPayResult; bad JSON or
            // a missing key ends in the catch block.
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String status = jsonObject.getString("status");
                    String resultData = jsonObject.getString("resultData");
                    if (status == null || "".equals(status) || "null".equals(status)) {
                        return;
                    }

                    String resultMsg = jsonObject.getString("resultMsg");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, "");
    }
}
