/*
 * Shows the user's billing history grouped by month. postHistoryOrderInfo opens a blocking loading
 * dialog and posts the user id. parseHistoryOrderInfo turns the reply into month entries, each
 * holding that month's orders, and builds a fresh adapter over them. handler then switches between
 * the list and the empty text and attaches the adapter. There is no paging: resume, pull-down and
 * pull-up all re-request the full history, and a successful parse replaces the previous months.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Mine_History_Order;
import com.rentezo.linqibike.bean.HistoryOrderDayInfo;
import com.rentezo.linqibike.bean.HistoryOrderMonthInfo;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DateUtil;
import com.rentezo.linqibike.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史账单的Activity
 *
 */
public class Mine_History_Order_Activity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    private Adapter_ListView_Mine_History_Order adapter_ListView_Mine_History_Order;
    private ImageView back;// 标题返回
    private ListView listView;
    private TextView mine_lishi_zhangdan_no;
    private User user;
    private ProgressDialog progressBar;// 加载提示框

    private AbPullToRefreshView mAbPullToRefreshView = null;

    /**
     * Months are kept in the order the server lists them. handler reads this list to choose
     * between the list and the empty view.
     */
    private List<HistoryOrderMonthInfo> listHistoryOrderMonthInfos = new ArrayList<HistoryOrderMonthInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_history_order);
        user = AccessToken.readUserInfo(this);
        // Built with null data. handler only attaches an adapter once months exist, and by then
        // parsing has replaced this instance.
        adapter_ListView_Mine_History_Order = new Adapter_ListView_Mine_History_Order(Mine_History_Order_Activity.this, null, null);
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        user = AccessToken.readUserInfo(this);
        // Reloads the full history every time the screen returns to the foreground, including the
        // first time after onCreate.
        postHistoryOrderInfo();
    }

    /**
     * 初始化控件
     */
    private void initview() {
        back = (ImageView) findViewById(R.id.mine_lishi_zhangdan_back);
        listView = (ListView) findViewById(R.id.mine_lishi_zhangdan_listview);
        mine_lishi_zhangdan_no = (TextView) findViewById(R.id.mine_lishi_zhangdan_no);
        // Hidden until the first reply decides between the list and the empty text.
        mine_lishi_zhangdan_no.setVisibility(View.GONE);

        // 上下拉刷新
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);// 设置下拉刷新的监听
        mAbPullToRefreshView.setOnFooterLoadListener(this);// 设置加载更多的监听

        initListense();
    }

    /**
     * 初始化所有监听器
     */
    public void initListense() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Mine_History_Order_Activity.this.finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 请求历史账单
     */
    public void postHistoryOrderInfo() {
        // 获取屏幕分辨率
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度
        int height = metric.heightPixels; // 屏幕高度
        // 初始化弹出框对象
        progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
        // 为该progressbar加载自定义的progressBardialog
        View loadingLayout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
        // 显示progressBar
        progressBar.setContentView(loadingLayout);
        // 定义progressbar的大小
        progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
        // 加载动画
        ImageView loadingImageView = (ImageView) loadingLayout.findViewById(R.id.loadingImageView);
        loadingImageView.setVisibility(View.VISIBLE);
        // 加载动画资源
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
        // 开始播放动画
        animationDrawable.start();
        // 提示信息
        TextView promptInfo = (TextView) loadingLayout.findViewById(R.id.alert_dialog_tishi_info);
        promptInfo.setText("努力加载中......");
        // 不可取消
        progressBar.setCancelable(false);

        String url = "http://203.0.113.21:1693/linqibike/api/user/getHistoryBilling.json";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", user.getId());
        // The same id is sent under both keys.
        map.put("gUserId", user.getId());
        HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {

            @Override
            public void httpResult(boolean result, String content) {
                if (result) {
                    parseHistoryOrderInfo(content);
                } else {
                    // A frozen account clears the stored login info and token, then opens the
                    // login screen with type suoding; handler is not signalled on this path.
                    if (content.equals("用户已冻结")) {
                        progressBar.dismiss();// 关闭进度条
                        SharedPreferences sp = getSharedPreferences("loginInfo", MODE_APPEND);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.commit();
                        AccessToken.clear(Mine_History_Order_Activity.this);
                        Intent intent = new Intent(Mine_History_Order_Activity.this, Login_Activity.class);
                        intent.putExtra("type", "suoding");
                        startActivity(intent);
                    } else {
                        // Other failures show the message and send 1, which only dismisses the
                        // dialog; visibility then follows whatever months are already held.
                        showToast(content);
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }, null);

    }

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Visibility is decided from the held months before the switch, so both messages apply
            // it the same way.
            stopRefresh();
            if (listHistoryOrderMonthInfos == null || listHistoryOrderMonthInfos.size() == 0) {
                mine_lishi_zhangdan_no.setVisibility(View.VISIBLE);
                mAbPullToRefreshView.setVisibility(View.GONE);
            } else {
                mine_lishi_zhangdan_no.setVisibility(View.GONE);
                mAbPullToRefreshView.setVisibility(View.VISIBLE);
            }
            switch (msg.what) {
                case 0:
                    progressBar.dismiss();
                    if (adapter_ListView_Mine_History_Order != null && listHistoryOrderMonthInfos.size() > 0) {
                        // setAdapter is called on every 0 because each successful parse creates a
                        // new adapter object.
                        listView.setAdapter(adapter_ListView_Mine_History_Order);
                        adapter_ListView_Mine_History_Order.notifyDataSetChanged();
                    }
                    break;

                case 1:
                    progressBar.dismiss();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * 解析历史账单
     */
    public void parseHistoryOrderInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A reply without monthList, or with an empty one, sends 1 and leaves the held months
            // untouched.
            if (jsonObject.has("monthList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("monthList");
                if (jsonArray.length() > 0) {
                    // saleList is read alongside monthList, with entry i holding the total for
                    // month i. If saleList is missing or shorter than monthList, a JSONException
                    // goes to the catch.
                    JSONArray saleList = jsonObject.getJSONArray("saleList");
                    // The list is cleared only once the reply has months. If parsing then fails
                    // partway, the months added before the failure stay in the list.
                    if (listHistoryOrderMonthInfos.size() > 0) {
                        listHistoryOrderMonthInfos.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each month name is also a key of the top-level object that holds that
                        // month's orders. For example, monthList ["m1"] means the orders sit under
                        // "m1" and their total is saleList[0].
                        JSONArray jArray = jsonObject.getJSONArray(jsonArray
                                .getString(i));
                        HistoryOrderMonthInfo historyOrderMonthInfo = new HistoryOrderMonthInfo();
                        List<HistoryOrderDayInfo> listDayInfos = new ArrayList<HistoryOrderDayInfo>();
                        for (int j = 0; j < jArray.length(); j++) {
                            HistoryOrderDayInfo hDayInfo = new HistoryOrderDayInfo();
                            JSONObject jObject = jArray.getJSONObject(j);
                            String orderDesc = jObject.getString("orderDesc");// 订单描述
                            // totallMoney is the key spelling the server reply uses.
                            double money = jObject.getDouble("totallMoney");// 账单金额
                            // updateTime is read as a long and formatted by DateUtil's month-day
                            // form.
                            long time = jObject.getLong("updateTime");// 订单时间

                            hDayInfo.setOrderDesc(orderDesc);
                            hDayInfo.setMoney(money);
                            hDayInfo.setTime(DateUtil.getDateToStringMDMS(time));
                            listDayInfos.add(hDayInfo);

                        }
                        historyOrderMonthInfo.setMoney(saleList.getDouble(i));// 月消费总金额
                        historyOrderMonthInfo.setName(jsonArray.getString(i));// 月份
                        historyOrderMonthInfo.setList(listDayInfos);
                        listHistoryOrderMonthInfos.add(historyOrderMonthInfo);
                    }

                    // The adapter also receives listView, and it is rebuilt here so handler can
                    // attach the newly filled list.
                    adapter_ListView_Mine_History_Order = new Adapter_ListView_Mine_History_Order(Mine_History_Order_Activity.this, listHistoryOrderMonthInfos, listView);

                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            } else {
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is caught here, so other runtime errors in parsing are not turned
            // into message 1.
            handler.sendEmptyMessage(1);
        }
    }

    // 上拉加载的接口实现
    @Override
    public void onFooterLoad(AbPullToRefreshView arg0) {
        // There is no next page, so a pull-up reloads the full history, just like a pull-down.
        postHistoryOrderInfo();
    }

    // 下拉刷新的接口实现
    @Override
    public void onHeaderRefresh(AbPullToRefreshView arg0) {
        postHistoryOrderInfo();
    }

    /**
     * Ends both pull states on the widget, whichever one started the load.
     */
    public void stopRefresh() {
        mAbPullToRefreshView.onHeaderRefreshFinish();
        mAbPullToRefreshView.onFooterLoadFinish();
    }

}
