/*
 * Shows a paged list of news posts of postType 4, with pull-down refresh and pull-up load-more,
 * and opens InformationDetail_Activity for a tapped row. initData shows a blocking loading dialog
 * and posts the page request. The callback passes the reply to parseInformationListJson, which
 * appends Information items to informationList, builds the adapter once and signals the handler.
 * The handler runs on the thread that created the activity; it switches between the list and the
 * empty-state text, attaches or refreshes the adapter and closes the dialog. currentPage is shared
 * by refresh, load-more and the parser: at zero the next parse replaces the list instead of
 * appending to it.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.InformationAdapter;
import com.rentezo.linqibike.bean.Information;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DateUtil;
import com.rentezo.linqibike.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名：资讯
 */
public class Information_Activity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {

    private ImageView img;
    /**
     * Sent as postType in every request this screen makes.
     */
    private static final int postType = 4; // 类型为资讯
    /**
     * Never changed, so refresh and resume always request with pageNo 0.
     */
    private int pageNo = 0; // 当前页码
    private int pageSize = 15; // 每页条数
    private AbPullToRefreshView mAbPullToRefreshView = null;
    private ListView mListView = null;
    private InformationAdapter myListViewAdapter = null;
    /**
     * Offset of the page being loaded; 0 marks a first-page load, which makes the parser clear the
     * list before adding to it.
     */
    private int currentPage = 0;
    private int total = 50;
    private AbLoadDialogFragment mDialogFragment = null;
    /**
     * Shared by the adapter and the click listener, so a row position indexes straight into it.
     */
    private List<Information> informationList = new ArrayList<Information>(); // 资讯List
    private TextView noData; // 暂无数据提示
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        // 初始化控件
        initView();
        initListens();
    }

    private void initView() {
        noData = (TextView) findViewById(R.id.no_data);
        img = (ImageView) findViewById(R.id.ig_inf_back);
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mListView = (ListView) findViewById(R.id.mListView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        //点击查看详情
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent itent = new Intent(Information_Activity.this, InformationDetail_Activity.class);
                // The position maps directly onto informationList because the adapter is built on
                // that same list.
                Information infor = informationList.get(position);
                // The item is put under the key information, which the detail screen reads back
                // with getSerializableExtra.
                itent.putExtra("information", infor);
                startActivity(itent);
            }
        });
    }

    private void initListens() {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The parameter pageNo shadows the field; callers pass either 0 or currentPage.
     */
    private void initData(int pageNo, int pageSize) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
        View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
        progressBar.setContentView(layout);
        // Each call shows a new dialog sized to three fifths of the screen width by one tenth of
        // its height, e.g. 648x192 pixels on a 1080x1920 screen.
        progressBar.getWindow().setLayout(3 * width / 5, 1 * height / 10);
        ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
        load.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
        animationDrawable.start(); // 启动动画
        TextView tv = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
        tv.setText("努力加载中......");
        // The dialog cannot be cancelled and stays until the handler dismisses it after message 0
        // or 1.
        progressBar.setCancelable(false);

        String url = "http://203.0.113.10:1693/linqibike/api/community/getTopPost.json";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("postType", postType);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("key", "");
        HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {
            public void httpResult(boolean flag, String result) {
                if (flag) {
                    parseInformationListJson(result);
                } else {
                    Log.e(TAG, "连接失败");
                    // On a failed request the result text is shown as the toast, and message 1
                    // closes the dialog.
                    showToast(result);
                    handler.sendEmptyMessage(1);
                }
            }
        }, null);
    }

    // 上拉加载更多
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Each load-more moves the row offset sent as pageNo on by one page.
        currentPage += pageSize;
        initData(currentPage, pageSize);
    }

    // 下拉刷新
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Setting currentPage to 0 before the request makes the parser drop the old rows when the
        // reply arrives.
        currentPage = 0;
        initData(pageNo, pageSize);
    }

    private void parseInformationListJson(String json) {
        // Clearing only when currentPage is 0 makes refresh and resume replace the list while
        // load-more appends; e.g. after one load-more currentPage is 15 and the new rows go after
        // the first 15.
        if (currentPage == 0) {
            informationList.clear();
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Every post must carry all eight fields read below; a missing one throws, and the
            // catch sends message 1 with the posts parsed so far still in the list.
            JSONArray jsonInfor = jsonObject.getJSONArray("sysPost");
            if (jsonInfor.length() > 0) {
                for (int i = 0; i < jsonInfor.length(); i++) {
                    JSONObject jsonObject2 = jsonInfor.getJSONObject(i);
                    Information infor = new Information();
                    int id = jsonObject2.getInt("id");
                    String postTitle = jsonObject2.getString("postTitle");
                    String extend1 = jsonObject2.getString("extend1");
                    String coverImage = jsonObject2.getString("coverImage");
                    String readingNum = jsonObject2.getString("readingNum");
                    String status = jsonObject2.getString("status");
                    String type = jsonObject2.getString("type");
                    String createDate = jsonObject2.getString("createDate");
                    infor.setId(id);

                    // An empty string leaves the matching field unset instead of storing an empty
                    // value.
                    if (postTitle != null && !"".equals(postTitle)) {
                        infor.setPostTitle(postTitle);
                    }

                    if (extend1 != null && !"".equals(extend1)) {
                        infor.setExtend1(extend1);
                    }

                    if (coverImage != null && !"".equals(coverImage)) {
                        infor.setCoverImage(coverImage);
                    }

                    if (readingNum != null && !"".equals(readingNum)) {
                        // readingNum arrives as a string and is parsed to int; a non-numeric value
                        // throws and ends the parse through the catch below.
                        infor.setReadingNum(Integer.parseInt(readingNum));
                    }

                    if (status != null && !"".equals(status)) {
                        // status and type are parsed to int and narrowed to short, so "2" is
                        // stored as 2.
                        infor.setStatus((short) Integer.parseInt(status));
                    }

                    if (type != null && !"".equals(type)) {
                        infor.setType((short) Integer.parseInt(type));
                    }

                    if (createDate != null && !"".equals(createDate)) {
                        // createDate is parsed as a long number and turned into display text by
                        // DateUtil before it is stored.
                        infor.setCreateDate(DateUtil.getDateToString(Long.parseLong(createDate)));
                    }

                    if (infor != null) {
                        informationList.add(infor);
                    }
                }
                // The adapter is only created once a non-empty page has arrived; until then the
                // list view has none.
                if (informationList.size() > 0 && myListViewAdapter == null) {
                    // One adapter over the list; later pages only notify it.
                    myListViewAdapter = new InformationAdapter(this, informationList);
                }
                handler.sendEmptyMessage(0);
            } else {
                // An empty page sends message 1; on a first-page load the list was already
                // cleared, so the empty-state text appears.
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both the header and the footer animations are stopped on every message, whichever
            // one started the load.
            stopRefresh();
            switch (msg.what) {
                case 0:
                    if (informationList.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                        mAbPullToRefreshView.setVisibility(View.GONE);
                    } else {
                        noData.setVisibility(View.GONE);
                        mAbPullToRefreshView.setVisibility(View.VISIBLE);
                    }
                    if (myListViewAdapter != null) {
                        // setAdapter is skipped when this adapter is already attached, so
                        // appending a page only triggers a data change notice instead of
                        // reattaching the list.
                        if (mListView.getAdapter() != myListViewAdapter) {
                            mListView.setAdapter(myListViewAdapter);
                        }
                        myListViewAdapter.notifyDataSetChanged();
                    }
                    progressBar.dismiss();
                    break;
                case 1:
                    // A failure keeps any rows already shown and only switches to the empty-state
                    // text when nothing is loaded.
                    if (informationList.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                        mAbPullToRefreshView.setVisibility(View.GONE);
                    }
                    progressBar.dismiss();
                    break;
            }
        }
    };


    public void stopRefresh() {
        mAbPullToRefreshView.onHeaderRefreshFinish();
        mAbPullToRefreshView.onFooterLoadFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads from the first page, which replaces any rows gathered
        // by load-more.
        currentPage = 0;
        initData(pageNo, pageSize);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
