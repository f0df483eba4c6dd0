/*
 * Loads the whole product category tree from the server and shows it as two linked lists: a
 * horizontal strip of top-level categories and a vertical list built from the selected one.
 * initdata shows a blocking loading dialog and posts the request. Its callback unwraps the nested
 * reply and passes the category array text to parseClassJson, which builds both adapters and
 * signals the handler. The handler runs on the thread that created the activity; it attaches the
 * adapters, restores the selection held in classPostion, ends the pull-down animation and
 * dismisses the dialog. Pull-down refresh resets the selection to the first category and repeats
 * the load.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_GoodsClass_First;
import com.rentezo.linqibike.bean.ProductBean;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.Tools;
import com.rentezo.linqibike.view.adapter.HorizontalListView;
import com.rentezo.linqibike.view.adapter.HorizontalListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：商品分类
 */
public class Goods_Classification_Activity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener {

    private ImageView back; // 返回
    private HorizontalListView hListView; // 商品一级分类
    private ListView firstClassList; // 商品二级分类
    /**
     * Replaced by a fresh list on every parse; both adapters are built over it, and the
     * second-level adapter is also given the selected index.
     */
    private List<ProductBean.AllClassesEntity> allClassesFirstList; // 一级分类列表数据List
    private List<ProductBean.AllClassesEntity.ChildrenEntity> allClassesSecondList; // 某一级分类下二级分类List数据
    private HorizontalListViewAdapter hListViewAdapter; // 一级分类Adapter
    private Adapter_ListView_GoodsClass_First adClass_First; // 二级分类Adapter
    private AbPullToRefreshView mAbPullToRefreshView = null; // 下拉刷新效果
    private TextView noData; // 暂无数据时提示
    /**
     * Index into allClassesFirstList of the selected top-level category; set to 0 on create and on
     * every refresh, so a reload always reopens the first category.
     */
    private int classPostion = 0; // 标记一级分类列表点击Position
    private ProgressDialog progressBar; // 对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_class_list);
        classPostion = 0;
        initView(); // 初始化控件
        initdata(); // 初始化数据
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.goods_class_back); // 返回
        hListView = (HorizontalListView) findViewById(R.id.goods_class_first_hList); // 商品一级分类
        firstClassList = (ListView) findViewById(R.id.goods_class_second_list); // 商品二级分类
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.goods_class_refresh); // 下拉刷新控件View
        noData = (TextView) findViewById(R.id.goods_class_no); // 暂无数据提示
        // The whole tree arrives in one response, so only the header refresh listener is
        // registered and footer loading is turned off.
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setLoadMoreEnable(false);
        initListense(); // 初始化监听事件
    }

    private void initListense() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击一级分类列表
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Store the tapped index before rebuilding, so the highlight in the strip and the
                // new second-level adapter use the same position.
                classPostion = position;
                hListViewAdapter.setSelectIndex(position);
                hListViewAdapter.notifyDataSetChanged();
                adClass_First.notifyDataSetChanged();
                // A new second-level adapter is created for each tap, with the tapped index, and
                // then attached in place of the old one.
                adClass_First = new Adapter_ListView_GoodsClass_First(Goods_Classification_Activity.this,
                        allClassesFirstList, position);
                firstClassList.setAdapter(adClass_First);
                firstClassList.setSelection(position);
                adClass_First.notifyDataSetChanged();
            }
        });
    }

    private void initdata() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
        View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
        progressBar.setContentView(layout);
        // The dialog is sized from the screen: three fifths of the width by one tenth of the
        // height, so a 1080x1920 screen gives 648x192 pixels.
        progressBar.getWindow().setLayout(3 * width / 5, 1 * height / 10);
        ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
        load.setVisibility(View.VISIBLE);
        // The cast requires the background of loadingImageView in that layout to be an
        // AnimationDrawable; any other drawable throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
        animationDrawable.start(); // 启动动画
        TextView tv = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
        tv.setText("努力加载中......");
        // The dialog cannot be cancelled, so it stays up until a handler message dismisses it;
        // each branch of the callback ends by sending message 0 or 1.
        progressBar.setCancelable(false);
        String url = "http://203.0.113.10:1693/linqibike/api/LinQiProduct/getAllClassInfo.json";
        HttpUtil.getInstance(this).postString(url, new HttpResultListener() {

            @Override
            public void httpResult(boolean flag, String result) {
                if (flag) {
                    try {
                        // data is read as a string and parsed again, then getAllClassInfo is read
                        // the same way and handed on as the text of the category array.
                        JSONObject json = new JSONObject(result);
                        String data = json.getString("data");
                        JSONObject obj = new JSONObject(data);
                        String classList = obj.getString("getAllClassInfo");
                        parseClassJson(classList);
                    } catch (Exception e) {
                        // Any failure here, including a missing key, only dismisses the dialog
                        // through message 1; the lists keep whatever adapters they already had.
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // On a failed request the result text itself is shown to the user as the toast
                    // message.
                    Tools.showToast(result, Goods_Classification_Activity.this);
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @SuppressWarnings("null")
    protected void parseClassJson(String decrypt) {

        // Starts a new list on each call; adapters built by an earlier load stay attached until
        // this parse succeeds and message 0 attaches the new ones.
        allClassesFirstList = new ArrayList<ProductBean.AllClassesEntity>();
        ProductBean.AllClassesEntity allEntity = null;
        try {
            JSONArray jsonArray = new JSONArray(decrypt);
            // An empty array is handled like an error: message 1 closes the dialog and no adapter
            // is replaced.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    allEntity = new ProductBean.AllClassesEntity();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each top-level entry must carry name, id, firstLetter and a children array;
                    // a missing one throws JSONException and abandons the whole parse.
                    String className = jsonObject.getString("name");
                    int id = jsonObject.getInt("id");
                    String firstLetter = jsonObject.getString("firstLetter");
                    List<ProductBean.AllClassesEntity.ChildrenEntity> children = new ArrayList<ProductBean.AllClassesEntity.ChildrenEntity>();
                    JSONArray jArray = jsonObject.getJSONArray("children");
                    // A category whose children array is empty still gets an empty list, so
                    // setChildren is never given null.
                    if (jArray.length() > 0) {
                        for (int j = 0; j < jArray.length(); j++) {
                            ProductBean.AllClassesEntity.ChildrenEntity cEntity = new ProductBean.AllClassesEntity.ChildrenEntity();
                            JSONObject jObject = jArray.getJSONObject(j);
                            // Each child entry needs name, id and icon; any missing key ends the
                            // parse through the catch below.
                            String name = jObject.getString("name");
                            int childId = jObject.getInt("id");
                            String icon = jObject.getString("icon");
                            cEntity.setName(name);
                            cEntity.setId(childId);
                            cEntity.setIcon(icon);
                            children.add(cEntity);
                        }
                    }
                    allEntity.setName(className);
                    allEntity.setId(id);
                    allEntity.setFirstLetter(firstLetter);
                    if (children != null) {
                        allEntity.setChildren(children);
                    }
                    allClassesFirstList.add(allEntity);
                }
                // The adapters are only built here and are attached in the handler; classPostion
                // is 0 after create or refresh, so the first category is selected by default.
                hListViewAdapter = new HorizontalListViewAdapter(Goods_Classification_Activity.this, allClassesFirstList);
                // 默认读取第一个分类数据
                adClass_First = new Adapter_ListView_GoodsClass_First(Goods_Classification_Activity.this,
                        allClassesFirstList, classPostion);
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(1);
        }
    }

    // 下拉刷新
    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Resetting before the reload makes the handler highlight the first category again once
        // the new data arrives.
        classPostion = 0;
        initdata();
    }

    /**
     * Every message first ends the pull-down animation; message 0 then applies the parsed
     * adapters, and message 1 only closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            stopRefresh(); // 数据加载返回后停止下拉刷新动画效果
            switch (msg.what) {
                case 0: {
                    // Both adapters must exist; they are set together in parseClassJson just
                    // before message 0 is sent.
                    if (hListViewAdapter != null && adClass_First != null) {
                        hListView.setAdapter(hListViewAdapter);
                        hListViewAdapter.setSelectIndex(classPostion);
                        hListViewAdapter.notifyDataSetChanged();
                        firstClassList.setAdapter(adClass_First);
                        // Scrolls the second-level list to the stored index after the new adapter
                        // is attached.
                        firstClassList.setSelection(classPostion);
                        adClass_First.notifyDataSetChanged();
                    }
                    progressBar.dismiss();
                    break;
                }
                case 1: {
                    progressBar.dismiss();
                    break;
                }
            }
        }
    };


    public void stopRefresh() {
        // Called for both success and failure, so the pull-down header never stays spinning after
        // a reply.
        mAbPullToRefreshView.onHeaderRefreshFinish();
    }

}
