/*
 * Shows a pageable product list that the user can filter by class, brand, price band and search
 * text, with a list view and a grid view over the same items. On every resume, initdata fetches
 * class and brand info, builds the fixed price bands and starts a load chain. getProductSpListData
 * clears everything and fetches the disCountGoods entries; the Handler then triggers
 * getProductListData, which appends normal goods to the same goodsList and finally binds both
 * adapters. All filter state lives in filterMap: intent extras, the three popups and the search
 * button write it, and only getProductListData reads it into request parameters. A non-cancelable
 * progress dialog opens at the start of each full reload, and Handler message 0 dismisses it at
 * the end of the chain.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_AllBrands_Second;
import com.rentezo.linqibike.adapter.Adapter_ListView_AllClasses_First;
import com.rentezo.linqibike.adapter.Adapter_ListView_AllClasses_Second;
import com.rentezo.linqibike.adapter.Adapter_ListView_AllPrices_First;
import com.rentezo.linqibike.adapter.Adapter_ListView_Goods_List_hor;
import com.rentezo.linqibike.adapter.Adapter_ListView_Goods_List_ver;
import com.rentezo.linqibike.bean.GoodsListEntityBean;
import com.rentezo.linqibike.bean.ProductBean;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.AESOperator;
import com.rentezo.linqibike.utils.DateUtils;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.SystemUtils;
import com.rentezo.linqibike.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class GoodsList_Activity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    private TextView mainTab1TV;

    private GridView gridView;

    private ImageView back, seek;

    private List<ProductBean.AllClassesEntity> allClassesFirstList;//所有分类商品  一级分类
    private List<ProductBean.BrandsEntity> allBrandsFirstList;//所有品牌  一级分类
    private List<ProductBean.AllPricesEntity> allPricesList;//所有价格  一级分类
    private List<ProductBean.AllClassesEntity.ChildrenEntity> allClassesSecondList;//所有分类商品  二级分类

    private LinearLayout brand_ll, price_ll, classification_ll;
    private TextView brand_tv, price_tv, classification_tv;
    private ImageView brand_iv, price_iv, classification_iv;

    /**
     * Single backing list for both adapters and both item-click listeners, so a clicked position
     * always indexes this list. Activity goods are added first and normal goods are appended after
     * them.
     */
    private List<GoodsListEntityBean.GoodsListEntity> goodsList = new ArrayList<GoodsListEntityBean.GoodsListEntity>();
    /**
     * Holds only the activity goods from the last home-page response. Its size is compared with
     * MyApplication.list to decide whether that shared list gets replaced.
     */
    private List<GoodsListEntityBean.GoodsListEntity> spgoodsList = new ArrayList<GoodsListEntityBean.GoodsListEntity>();


    private User user;
    private ListView mListView;
    private EditText searEditText;

    private Adapter_ListView_Goods_List_hor mListViewAdapter;
    private Adapter_ListView_Goods_List_ver mAdapter_ListView_Goods_List_ver;

    /**
     * Recreated by every initPopup call, so this always refers to the most recently opened popup;
     * onKeyDown relies on it to dismiss an open popup.
     */
    private PopupWindow popupWindow;
    private View darkView;
    private ListView leftLV, rightLV;

    private ImageView viewChange;

    Animation animIn, animOut;
    /**
     * Offset of the next normal-goods page. It is sent as pageNo, reset to 0 on full reloads, and
     * advanced by pageSize on footer loads.
     */
    int curIndex = 0;//请求页码
    int pageSize = MyApplication.PAGE_SIZE;//每次请求条数
    private int classPosition = 0;
    private String className;
    /**
     * Current request filters. brandId and classId use -1 for no filter, isRoot is 1 or 2 for the
     * class level, and key holds the search text.
     */
    private Map<String,Object> filterMap=new HashMap<>();
    Map<String,Object> pageMap=new HashMap<>();
    private AbPullToRefreshView mAbPullToRefreshView_ListView = null;
    private AbPullToRefreshView mAbPullToRefreshView_GridView = null;
    private View view;
    private int isHorOrVer = 1;//0:显示gridview,1:显示listview
    /**
     * Remembered row indexes in the price and brand popups, so the previous choice is highlighted
     * when a popup is rebuilt.
     */
    private int pricePosition = 0;
    private int brandPosition = 0;
    private String searchInfo = "";
    private ProgressDialog progressBar;
    /**
     * Current class selection, first from the intent and then from popup clicks.
     * initAllClassesPopup matches both id and name against these to restore the highlighted rows.
     */
    private String clName;
    private int clId;
    private String childrenName;
    private int childrenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        // Keeps the keyboard closed on entry, even though the search field may be prefilled below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        user = AccessToken.readUserInfo(GoodsList_Activity.this);
        classPosition = getIntent().getIntExtra("classPosition", 0);
        className = getIntent().getStringExtra("className");
        if (className == null) {
            className = "";
        }
        pageMap.put("curIndex",curIndex*pageSize);
        pageMap.put("pageSize", pageSize);
        // Defaults mean no brand, no class, first-level class and no price bounds. The placeholder
        // rows added by parseClassJson and parseBrandJson also carry id -1, so choosing them
        // restores these defaults.
        filterMap.put("brandId", -1);
        filterMap.put("classId", -1);
        filterMap.put("isRoot", 1);
        filterMap.put("highPrice", -1);
        filterMap.put("lowPrice", -1);

        // Must run before setItemName and searEditText.setText below, because those views are only
        // looked up inside initView.
        initView();

        clName = getIntent().getStringExtra("class_name");
        clId = getIntent().getIntExtra("class_id", -1);

        childrenName = getIntent().getStringExtra("children_name");
        childrenId = getIntent().getIntExtra("children_id", -1);

        // A child id only counts together with a parent id. With both set, the filter targets the
        // child class at level 2. With only class_id, it targets the parent at level 1. With
        // neither, the defaults stay.
        if(clId!=-1&&childrenId!=-1){
            setItemName(0,childrenName);
            filterMap.put("classId", childrenId);
            filterMap.put("isRoot", 2);
        }else{
            if(clId!=-1&&childrenId==-1) {
                setItemName(0,clName);
                filterMap.put("classId", clId);
                filterMap.put("isRoot", 1);
            }
        }

        isHorOrVer = 1;
        pricePosition = 0;
        brandPosition = 0;
        // A non-null search_info goes into the filter even when empty. The text box is only filled
        // when there is text to show.
        searchInfo = getIntent().getStringExtra("search_info");
        if(searchInfo!=null){
            filterMap.put("key", searchInfo);
            if(!searchInfo.equals("")){
                searEditText.setText(searchInfo);
            }
        }else{
            filterMap.put("key", "");
        }
    }

    /**
     * 重新读取用户信息并刷新数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The user is re-read here because item clicks send logged-out users to Login_Activity,
        // and the login state may have changed on return.
        user = AccessToken.readUserInfo(GoodsList_Activity.this);
        curIndex = 0;

        mListViewAdapter.setT(0);

        isHorOrVer = 1;

        // Every resume refetches class and brand data and, through parseJson, fully reloads the
        // goods list from page zero.
        initdata();
    }


    private void initView() {
        back = (ImageView) findViewById(R.id.goods_list_back);
        seek = (ImageView) findViewById(R.id.goods_list_search);
        view = findViewById(R.id.ll_select);

        classification_ll = (LinearLayout) findViewById(R.id.ll_classification);
        brand_ll = (LinearLayout) findViewById(R.id.ll_brand);
        price_ll = (LinearLayout) findViewById(R.id.ll_price);

        classification_tv = (TextView) findViewById(R.id.tv_classification);
        brand_tv = (TextView) findViewById(R.id.tv_brand);
        price_tv = (TextView) findViewById(R.id.tv_price);

        classification_iv = (ImageView) findViewById(R.id.iv_classification);
        brand_iv = (ImageView) findViewById(R.id.iv_brand);
        price_iv = (ImageView) findViewById(R.id.iv_price);

        viewChange = (ImageView) findViewById(R.id.goods_list_view_change);

        searEditText = (EditText) findViewById(R.id.home_search_input);

        // Returning false only logs the touch and lets the click listener below still fire.
        classification_ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("onTouch", "classification_ll");
                return false;
            }
        });

        animIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
        animOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);

        mListView = (ListView) findViewById(R.id.listview_goods_list);
        // Both adapters start with no data; only Handler message 0 attaches adapters to the views.
        // They must exist before getProductSpListData runs, because it calls notifyDataSetChanged
        // on them.
        mListViewAdapter = new Adapter_ListView_Goods_List_hor(GoodsList_Activity.this, null, 0);
        gridView = (GridView) findViewById(R.id.gridview_goods_list);
        mAdapter_ListView_Goods_List_ver = new Adapter_ListView_Goods_List_ver(GoodsList_Activity.this, null);



        // Each pull view routes header refresh and footer load back to this activity, so both view
        // modes page through the same data.
        mAbPullToRefreshView_ListView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView_listView);
        mAbPullToRefreshView_GridView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView_gridview);
        mAbPullToRefreshView_ListView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView_ListView.setOnFooterLoadListener(this);
        mAbPullToRefreshView_GridView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView_GridView.setOnFooterLoadListener(this);
        // The list mode is visible at start, matching isHorOrVer = 1.
        mAbPullToRefreshView_ListView.setVisibility(View.VISIBLE);
        mAbPullToRefreshView_GridView.setVisibility(View.GONE);

        initListense();
    }

    private void initListense() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        seek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pressing search writes the current text into filterMap and runs a full reload
                // from page zero. The other filters stay as they are.
                searchInfo = searEditText.getText().toString();
                if(searchInfo==null){
                    searchInfo="";
                }
                filterMap.put("key", searchInfo);
                getProductSpListData();
            }
        });

        classification_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The class popup needs the class list, which exists only after the class-info
                // response has been parsed; until then only a toast is shown.
                if (allClassesFirstList == null) {
                    Toast.makeText(GoodsList_Activity.this, "获取数据错误", Toast.LENGTH_SHORT).show();
                } else {
                    classification_tv.setTextColor(getResources().getColor(R.color.pink_01));
                    brand_tv.setTextColor(Color.BLACK);
                    price_tv.setTextColor(Color.BLACK);

                    classification_iv.setImageResource(R.drawable.arrow_up_pink);
                    brand_iv.setImageResource(R.drawable.arrow_down_gray);
                    price_iv.setImageResource(R.drawable.arrow_down_gray);

                    // initPopup builds a new PopupWindow, so the isShowing check below is made on
                    // that fresh window.
                    initPopup(0);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAsDropDown(findViewById(R.id.ll_select));
                        popupWindow.setAnimationStyle(-1);
                    }
                }
            }
        });

        // Highlights the brand tab and resets the other two, then opens the brand list under the
        // filter bar. This tab does not check that the brand list has loaded.
        brand_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                classification_tv.setTextColor(Color.BLACK);
                brand_tv.setTextColor(getResources().getColor(R.color.pink_01));
                price_tv.setTextColor(Color.BLACK);

                classification_iv.setImageResource(R.drawable.arrow_down_gray);
                brand_iv.setImageResource(R.drawable.arrow_up_pink);
                price_iv.setImageResource(R.drawable.arrow_down_gray);
                initPopup(1);
                popupWindow.showAsDropDown(findViewById(R.id.ll_select));
                popupWindow.setAnimationStyle(-1);
            }
        });

        price_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The price tab is gated on the class list, which initdata fills in the same
                // response callback that builds allPricesList.
                if (allClassesFirstList == null) {
                    Toast.makeText(GoodsList_Activity.this, "获取数据错误", Toast.LENGTH_SHORT).show();
                } else {
                    classification_tv.setTextColor(Color.BLACK);
                    brand_tv.setTextColor(Color.BLACK);
                    price_tv.setTextColor(getResources().getColor(R.color.pink_01));

                    classification_iv.setImageResource(R.drawable.arrow_down_gray);
                    brand_iv.setImageResource(R.drawable.arrow_down_gray);
                    price_iv.setImageResource(R.drawable.arrow_up_pink);
                    initPopup(2);
                    popupWindow.showAsDropDown(findViewById(R.id.ll_select));
                    popupWindow.setAnimationStyle(-1);
                }
            }
        });

        viewChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two pull views and swaps the icon; 0 shows the grid and 1
                // shows the list, as the field comment states.
                if (isHorOrVer == 0) {
                    isHorOrVer = 1;
                    mAbPullToRefreshView_ListView.setVisibility(View.VISIBLE);
                    mAbPullToRefreshView_GridView.setVisibility(View.GONE);
                    viewChange.setImageDrawable(getResources().getDrawable(R.drawable.category_show_list));
                } else if (isHorOrVer == 1) {
                    isHorOrVer = 0;
                    mAbPullToRefreshView_ListView.setVisibility(View.GONE);
                    mAbPullToRefreshView_GridView.setVisibility(View.VISIBLE);
                    viewChange.setImageDrawable(getResources().getDrawable(R.drawable.category_show_bigpicture));
                }
            }
        });


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Opening details requires a stored user with a positive id and a login name.
                // Otherwise a toast is shown and Login_Activity opens with type "login".
                if(user!=null&&user.getId()>0&&user.getLoginName()!=null){
                    Intent intent = new Intent(GoodsList_Activity.this, GoodsDetailActivity.class);
                    intent.putExtra("goods_id",  goodsList.get(position).getId());
                    intent.putExtra("totalCommentNum", goodsList.get(position).getTotalCommentNum());
                    if(goodsList.get(position).getGoodsActivityEntity() != null){
                        // For an activity item, endDate is parsed as a long, turned into a Date by
                        // DateUtils and compared with the current time. If less than 1000 ms
                        // remain, for example an end 500 ms away, only a toast is shown and no
                        // detail screen opens.
                        long endTime = DateUtils.getDate(Long.parseLong(goodsList.get(position).getGoodsActivityEntity().getEndDate())).getTime();
                        long now = new Date().getTime();
                        if(endTime-now < 1000){
                            showToast("活动已结束");
                        }else{
                            intent.putExtra("size_id",goodsList.get(position).getGoodsActivityEntity().getSizeId());
                            intent.putExtra("zhekou", goodsList.get(position).getGoodsActivityEntity().getPercentage());
                            intent.putExtra("activity_type", "sp");
                            startActivity(intent);
                        }
                    }else{
                        intent.putExtra("activity_type", "normal");
                        startActivity(intent);
                    }
                }else{
                    showToast("请登录");
                    Intent intent = new Intent(GoodsList_Activity.this, Login_Activity.class);
                    intent.putExtra("type", "login");
                    startActivity(intent);
                }


            }
        });

        // Same rules as the list click above. Both views share goodsList, so the same position
        // gives the same item.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(user!=null&&user.getId()>0&&user.getLoginName()!=null){
                    Intent intent = new Intent(GoodsList_Activity.this, GoodsDetailActivity.class);
                    intent.putExtra("goods_id", goodsList.get(position).getId());
                    intent.putExtra("totalCommentNum", goodsList.get(position).getTotalCommentNum());

                    if(goodsList.get(position).getGoodsActivityEntity() != null){
                        long endTime = DateUtils.getDate(Long.parseLong(goodsList.get(position).getGoodsActivityEntity().getEndDate())).getTime();
                        long now = new Date().getTime();

                        if(endTime-now < 1000){
                            showToast("活动已结束");
                        }else{
                            intent.putExtra("size_id", goodsList.get(position).getGoodsActivityEntity().getSizeId());
                            intent.putExtra("zhekou", goodsList.get(position).getGoodsActivityEntity().getPercentage());
                            intent.putExtra("activity_type", "sp");
                            startActivity(intent);
                        }
                    }else{
                        intent.putExtra("activity_type", "normal");
                        startActivity(intent);
                    }
                }else{
                    showToast("请登录");
                    Intent intent = new Intent(GoodsList_Activity.this, Login_Activity.class);
                    intent.putExtra("type", "login");
                    startActivity(intent);
                }
            }
        });
    }

    private void initdata() {
        // Fetches class and brand information once per resume. A failure only shows the returned
        // message, and the goods list is not loaded.
        String url="http://203.0.113.1:1693/linqibike/api/LinQiProduct/getAllClassInfo.json";
        HttpUtil.getInstance(GoodsList_Activity.this).postString(url, new HttpResultListener() {

            @Override
            public void httpResult(boolean success, String data) {
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String result = jsonObject.getString("data");
                        // parseJson runs first, so the goods reload starts before the class and
                        // brand lists are built. An exception in the later parsing does not stop
                        // that reload.
                        parseJson(AESOperator.decrypt(result));
                        JSONObject jsonObject2 = new JSONObject(result);
                        String getAllClassInfo = jsonObject2.getString("getAllClassInfo");
                        String brandInfo = jsonObject2.getString("brandList");
                        // getAllClassInfo feeds the class popup and brandList feeds the brand
                        // popup; each parser replaces its list entirely.
                        parseClassJson(getAllClassInfo);
                        parseBrandJson(brandInfo);
                        System.out.println("一级分类解密后的数据 ："+AESOperator.decrypt(result));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else {
                    showToast(data);
                }
            }
        });

    }


    /**
     * Ignores its argument and builds a fixed price-band list, then starts the goods reload. Row
     * order here fixes the indexes stored in pricePosition.
     */
    protected void parseJson(String decrypt) {

        //假数据
        ProductBean productBean = new ProductBean();

        allPricesList = new ArrayList<ProductBean.AllPricesEntity>();
        // Entry 0 carries -1 values, the same value filterMap uses for an open price bound.
        ProductBean.AllPricesEntity allPricesEntity = new ProductBean.AllPricesEntity(0,-1,-1);
        allPricesList.add(allPricesEntity);
        ProductBean.AllPricesEntity allPricesEntity1 = new ProductBean.AllPricesEntity(1,0,1000);
        allPricesList.add(allPricesEntity1);
        ProductBean.AllPricesEntity allPricesEntity2 = new ProductBean.AllPricesEntity(2,1000,2000);
        allPricesList.add(allPricesEntity2);
        ProductBean.AllPricesEntity allPricesEntity3 = new ProductBean.AllPricesEntity(3,2000,3000);
        allPricesList.add(allPricesEntity3);
        ProductBean.AllPricesEntity allPricesEntity4 = new ProductBean.AllPricesEntity(4,3000,4000);
        allPricesList.add(allPricesEntity4);
        ProductBean.AllPricesEntity allPricesEntity5 = new ProductBean.AllPricesEntity(5,4000,5000);
        allPricesList.add(allPricesEntity5);
        ProductBean.AllPricesEntity allPricesEntity6 = new ProductBean.AllPricesEntity(6,5000,-1);
        allPricesList.add(allPricesEntity6);
        productBean.setAllPrices(allPricesList);
        // Triggers the full reload chain: activity goods first, then normal goods.
        getProductSpListData();
    }

    protected void parseClassJson(String decrypt) {
        // Index 0 is always a placeholder class with id -1 and a single "all" child with id -1.
        // initAllClassesPopup shows that child list first. For a response with two classes, the
        // list ends up with three entries.
        allClassesFirstList = new ArrayList<ProductBean.AllClassesEntity>();

        ProductBean.AllClassesEntity allEntity1 = new ProductBean.AllClassesEntity();
        allEntity1.setId(-1);
        allEntity1.setName("分类");

        List<ProductBean.AllClassesEntity.ChildrenEntity> children1 = new ArrayList<ProductBean.AllClassesEntity.ChildrenEntity>();
        ProductBean.AllClassesEntity.ChildrenEntity cEntity1 = new ProductBean.AllClassesEntity.ChildrenEntity();
        cEntity1.setId(-1);
        cEntity1.setName("全部");
        children1.add(cEntity1);
        allEntity1.setChildren(children1);
        allClassesFirstList.add(allEntity1);

        try {
            // Each class needs name, id, firstLetter and children. Each child needs name, id and
            // icon. Because org.json getters throw on a missing key, a bad entry stops the loop
            // and only the earlier entries are kept.
            JSONArray jsonArray = new JSONArray(decrypt);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ProductBean.AllClassesEntity allEntity = new ProductBean.AllClassesEntity();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String className = jsonObject.getString("name");
                    int id = jsonObject.getInt("id");
                    String firstLetter = jsonObject.getString("firstLetter");

                    List<ProductBean.AllClassesEntity.ChildrenEntity> children = new ArrayList<ProductBean.AllClassesEntity.ChildrenEntity>();
                    JSONArray jArray = jsonObject.getJSONArray("children");
                    if (jArray.length() > 0) {
                        for (int j = 0; j < jArray.length(); j++) {
                            ProductBean.AllClassesEntity.ChildrenEntity cEntity = new ProductBean.AllClassesEntity.ChildrenEntity();
                            JSONObject jObject = jArray.getJSONObject(j);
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
                    if(children!=null){
                        allEntity.setChildren(children);
                    }
                    allClassesFirstList.add(allEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void parseBrandJson(String decrypt) {

        // Index 0 is a placeholder brand with id -1. Choosing it puts -1 back into brandId, which
        // clears the brand filter.
        allBrandsFirstList = new ArrayList<ProductBean.BrandsEntity>();

        ProductBean.BrandsEntity brandsEntity1 = new ProductBean.BrandsEntity();
        brandsEntity1.setId(-1);
        brandsEntity1.setName("品牌");
        allBrandsFirstList.add(brandsEntity1);

        try {
            // Each brand needs name, id and firstSpelling. A parse failure keeps the placeholder
            // and any brands read before the bad entry.
            JSONArray jsonArray = new JSONArray(decrypt);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ProductBean.BrandsEntity brandsEntity = new ProductBean.BrandsEntity();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    int id = jsonObject.getInt("id");
                    String firstSpelling = jsonObject.getString("firstSpelling");
                    brandsEntity.setId(id);
                    brandsEntity.setFirstSpelling(firstSpelling);
                    brandsEntity.setName(name);
                    allBrandsFirstList.add(brandsEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据index初始化对应的弹出窗（分类、品牌、价格）
     */
    public void initPopup(int index) {
        // A new window and new list views are built on every open. leftLV and rightLV are then
        // rebound, so listeners from earlier popups refer to the current views.
        popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_layout, null);
        leftLV = (ListView) view.findViewById(R.id.pop_listview_left);
        rightLV = (ListView) view.findViewById(R.id.pop_listview_right);

        popupWindow.setContentView(view);

        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setFocusable(true);

        // The popup spans the full screen width and half the screen height, opening below the
        // filter bar.
        popupWindow.setHeight(SystemUtils.getScreenHeight(GoodsList_Activity.this) / 2);
        popupWindow.setWidth(SystemUtils.getScreenWidth(GoodsList_Activity.this));

        // Closing any popup, whether by a choice, outside touch or back key, scrolls both lists to
        // the top and returns all three tabs to grey arrows and black text.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                leftLV.setSelection(0);//设置第一个item被选中
                rightLV.setSelection(0);

                classification_iv.setImageResource(R.drawable.arrow_down_gray);
                brand_iv.setImageResource(R.drawable.arrow_down_gray);
                price_iv.setImageResource(R.drawable.arrow_down_gray);

                classification_tv.setTextColor(Color.BLACK);
                brand_tv.setTextColor(Color.BLACK);
                price_tv.setTextColor(Color.BLACK);
            }
        });
        // 0 fills the class popup with two columns, 1 the brand popup and 2 the price popup; both
        // single-column cases hide rightLV.
        switch (index) {
            case 0:
                initAllClassesPopup(allClassesFirstList);
                break;
            case 1:
                initAllBrandsPopup(allBrandsFirstList);
                break;
            case 2:
                initAllPrices(allPricesList);
                break;
            default:
                break;
        }
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup and otherwise leaves the screen. Returning false in both
        // cases stops the base class from also handling the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                super.onBackPressed();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化价格的PopupWindow
     */
    public void initAllPrices(final List<ProductBean.AllPricesEntity> list) {
        // A single column. A tap stores the row, closes the popup and filters by that row's low
        // and high prices.
        rightLV.setVisibility(View.GONE);
        Adapter_ListView_AllPrices_First firstAdapter = new Adapter_ListView_AllPrices_First(this, list);
        leftLV.setAdapter(firstAdapter);
        firstAdapter.setSelectedPosition(pricePosition);
        leftLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                pricePosition = position;
                popupWindow.dismiss();
                handleResult(2, list.get(position).getName(), list.get(position).getLowPrice(), list.get(position).getHighPrice());
            }
        });
    }

    /**
     * 初始化全部品牌的PopupWindow
     */
    public void initAllBrandsPopup(final List<ProductBean.BrandsEntity> list) {
        // A single column. A tap stores the row and filters by that brand's id, with -1 for the
        // placeholder row.
        rightLV.setVisibility(View.GONE);
        final Adapter_ListView_AllBrands_Second firstAdapter = new Adapter_ListView_AllBrands_Second(this, list);
        leftLV.setAdapter(firstAdapter);
        firstAdapter.setSelectedPosition(brandPosition);

        leftLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                firstAdapter.setSelectedPosition(position);
                brandPosition = position;
                popupWindow.dismiss();
                handleResult(1, list.get(position).getName(), list.get(position).getId(), "brand");
            }
        });
    }

    /**
     * 初始化全部分类的PopupWindow
     */
    public void initAllClassesPopup(final List<ProductBean.AllClassesEntity> list) {
        // The two-column case: parent classes on the left and the children of the highlighted
        // parent on the right. A null list leaves the popup empty.
        rightLV.setVisibility(View.VISIBLE);
        if (list != null) {
            //一级列表适配器
            final Adapter_ListView_AllClasses_First firstAdapter = new Adapter_ListView_AllClasses_First(this, list);
            leftLV.setAdapter(firstAdapter);

            //二级列表适配器
            allClassesSecondList = new ArrayList<ProductBean.AllClassesEntity.ChildrenEntity>();
            // allClassesSecondList is the right adapter's data and is later refilled in place by
            // updateAllClassesSecondListView. It starts with the placeholder parent's "all" child.
            allClassesSecondList.addAll(list.get(0).getChildren());
            final Adapter_ListView_AllClasses_Second secondAdapter = new Adapter_ListView_AllClasses_Second(this, allClassesSecondList);
            rightLV.setAdapter(secondAdapter);



            // Restores the last choice. The parent must match both clId and clName, and its child
            // row is highlighted only when childrenId and childrenName both match; otherwise the
            // right column shows that parent's children with nothing selected.
            if(clId!=-1) {
                for (int i = 0; i < list.size(); i++) {
                    ProductBean.AllClassesEntity aEntity = list.get(i);
                    if (aEntity.getId() == clId && aEntity.getName().equals(clName)) {
                        firstAdapter.setSelectedPosition(i);
                        secondAdapter.setSelectedPosition(-1);
                        if (childrenId != -1) {
                            for (int j = 0; j < list.get(i).getChildren().size(); j++) {
                                ProductBean.AllClassesEntity.ChildrenEntity cEntity = list.get(i).getChildren().get(j);
                                if (cEntity.getId() == childrenId && cEntity.getName().equals(childrenName)) {
                                    secondAdapter.setSelectedPosition(j);
                                }
                            }
                        }
                        updateAllClassesSecondListView(list.get(i).getChildren(), secondAdapter);
                    }
                }
            }


            // Choosing a parent clears the child selection and childrenId. A parent with no
            // children filters immediately at level 1. A parent with children only switches the
            // right column, and tapping the already selected parent does nothing.
            leftLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    secondAdapter.setSelectedPosition(-1);
                    clId=list.get(position).getId();
                    clName=list.get(position).getName();
                    childrenId=-1;
                    List<ProductBean.AllClassesEntity.ChildrenEntity> list2 = list.get(position).getChildren();
                    if (list2 == null || list2.size() == 0) {
                        popupWindow.dismiss();
                        int firstId = list.get(position).getId();
                        String firstName = list.get(position).getName();
                        handleResult(0, list.get(position).getName(), firstId, "ofClass",1);
                    } else {
                        Adapter_ListView_AllClasses_First adapter = (Adapter_ListView_AllClasses_First) parent.getAdapter();
                        if (adapter.getSelectedPosition() != position) {
                            adapter.setSelectedPosition(position);
                            adapter.notifyDataSetChanged();

                            updateAllClassesSecondListView(list2, secondAdapter);

                        }
                    }
                }
            });

            // The child row is resolved through the left adapter's selected position. For example,
            // selected parent 2 and tapped row 0 give classId = list[2].children[0].id at level 2,
            // and the id and name state is updated so the popup can restore this choice later.
            rightLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    popupWindow.dismiss();
                    int firstPosition = firstAdapter.getSelectedPosition();
                    int firstId = list.get(firstPosition).getId();
                    int secondId = list.get(firstPosition).getChildren().get(position).getId();
                    clId=firstId;
                    childrenId=secondId;
                    clName=list.get(firstPosition).getName();
                    childrenName=list.get(firstPosition).getChildren().get(position).getName();
                    String secondName = list.get(firstPosition).getChildren().get(position).getName();
                    handleResult(0, list.get(firstPosition).getChildren().get(position).getName(), secondId, "ofClass",2);
                }
            });

        }
    }

    /**
     * 更新二级分类
     */
    private void updateAllClassesSecondListView(List<ProductBean.AllClassesEntity.ChildrenEntity> list2, Adapter_ListView_AllClasses_Second secondAdapter) {
        // The list is refilled in place rather than replaced, because the right adapter holds this
        // same list object.
        allClassesSecondList.clear();
        allClassesSecondList.addAll(list2);
        secondAdapter.notifyDataSetChanged();
    }

    /**
     * 处理品牌列表点击的事件
     */
    private void handleResult(int menuIndex, String itemName, int id, String selectedName) {
        // Brand version: only brandId changes, and the other filters stay as they are before the
        // full reload.
        setItemName(menuIndex, itemName);

        String s = "id:" + id + "selectedName:" + selectedName;

        filterMap.put("brandId",id);
        getProductSpListData();
    }

    /**
     * 处理分类列表点击的事件，level为1表示一级分类，2表示二级分类
     */
    private void handleResult(int menuIndex, String itemName, int id, String selectedName, int level) {
        setItemName(menuIndex, itemName);

        String s = "id:" + id + "selectedName:" + selectedName;

        // Class version: classId plus isRoot, which is 1 for a parent and 2 for a child.
        filterMap.put("classId",id);
        filterMap.put("isRoot", level);
        getProductSpListData();
    }

    /**
     * 处理价格列表点击的事件
     */
    private void handleResult(int menuIndex, String itemName, double LowPrice, double HighPrice) {
        setItemName(menuIndex, itemName);

        String s = "LowPrice:" + LowPrice + "HighPrice:" + HighPrice + "selectedName:" + "Price";
        // Price version: both bounds are stored. A high bound of -1 is replaced by null in the
        // request.
        filterMap.put("highPrice",HighPrice);
        filterMap.put("lowPrice",LowPrice);
        if(HighPrice==-1){
            filterMap.put("highPrice",null);
        }
        if(LowPrice==-1){
            filterMap.put("lowPrice",LowPrice);
        }
        getProductSpListData();
    }
    /**
     * 进入正常商品的数据
     */
    private void getProductListData() {
        String url="http://203.0.113.1:1693/linqibike/api/LinQiProduct/findLinQiGoodsByCondition.json";

        Map<String, Object> params=new HashMap<String, Object>();

        // pageNo carries curIndex, which is an offset advanced by pageSize and not a page count.
        // All filters are copied from filterMap, with null where a key was never set.
        params.put("pageNo", curIndex);
        params.put("pageSize", pageSize);
        // gUserId is 0 when no user is stored or the stored id is 0.
        if(user!=null&&user.getId()!=0) {
            params.put("gUserId", user.getId());
        }else{
            params.put("gUserId", 0);
        }
        params.put("brandId", filterMap.get("brandId"));
        params.put("classId", filterMap.get("classId"));
        params.put("isRoot", filterMap.get("isRoot"));
        params.put("highPrice", filterMap.get("highPrice"));
        params.put("lowPrice", filterMap.get("lowPrice"));
        params.put("key", filterMap.get("key"));

        HttpUtil.getInstance(getApplicationContext()).postString_non(url, params,
                new HttpResultListener() {

                    @Override
                    public void httpResult(boolean success, String data) {
                        if (success) {
                            parseProductListJson(data);
                        } else {
                            // This exact error text forces a logout: the loginInfo preferences and
                            // AccessToken are cleared, and Login_Activity opens with type
                            // "suoding". The dialog is dismissed here because the Handler is not
                            // reached on this path.
                            if(data.equals("用户已冻结")){
                                progressBar.dismiss();
                                SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_APPEND);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.clear();
                                editor.commit();
                                AccessToken.clear(GoodsList_Activity.this);
                                Intent intent = new Intent(GoodsList_Activity.this, Login_Activity.class);
                                intent.putExtra("type", "suoding");
                                startActivity(intent);
                            }else{
                                // For any other failure, the goods already loaded, such as the
                                // activity goods, are still bound through message 0, which also
                                // closes the dialog.
                                if (goodsList != null && goodsList.size() > 0) {

                                    mListViewAdapter = new Adapter_ListView_Goods_List_hor(GoodsList_Activity.this, goodsList, 0);
                                    mAdapter_ListView_Goods_List_ver = new Adapter_ListView_Goods_List_ver(GoodsList_Activity.this, goodsList);
                                }
                                handler.sendEmptyMessage(0);
                                Tools.showToast(data, GoodsList_Activity.this);
                            }

                        }
                    }
                }, null);

    }

    /**
     * 进入正常商品与特价攒的数据
     */
    private void getProductSpListData() {
        // Every call is a full reload. Because curIndex is reset here, the first branch below is
        // always taken.
        curIndex = 0;
        Log.e("努力加载中......", "努力加载中......");
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）

        // Only one dialog reference is kept, so any earlier dialog is closed before a new one
        // replaces it.
        if (progressBar != null) {
            progressBar.dismiss(); // the wait of a load still on its way when the user left and came back
        }
        progressBar = ProgressDialog.show(this,
                "温馨提示", "努力加载中......");
        View layout = LayoutInflater.from(this).inflate(
                R.layout.alert_dialog_style_progress, null);
        progressBar.setContentView(layout);
        // The dialog is three fifths of the screen width by one tenth of the height; a 1080×1920
        // screen gives 648×192 pixels.
        progressBar.getWindow().setLayout(width * 3 / 5,
                height * 1 / 10);
        ImageView load = (ImageView) layout
                .findViewById(R.id.loadingImageView);
        load.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) load
                .getBackground();
        animationDrawable.start();
        TextView tishiInfo = (TextView) layout
                .findViewById(R.id.alert_dialog_tishi_info);
        tishiInfo.setText("努力加载中......");
        // The dialog cannot be cancelled, so it stays until Handler message 0, message 2 or the
        // frozen-user path dismisses it.
        progressBar.setCancelable(false);
        if (curIndex == 0) {
            // Both lists are cleared and the adapters notified, so rows from the previous filter
            // disappear before new data arrives.
            goodsList.clear();
            spgoodsList.clear();
            mListViewAdapter.notifyDataSetChanged();
            mAdapter_ListView_Goods_List_ver.notifyDataSetChanged();

            String url_home="http://203.0.113.1:1693/linqibike/api/LinQiProduct/productHomePage.json";
            // The home-page request takes no parameters, so filters do not apply to activity
            // goods. Both success and failure continue to the normal-goods request, through
            // message 1.
            HttpUtil.getInstance(getApplicationContext()).postString_non(url_home, null, new HttpResultListener() {

                        @Override
                        public void httpResult(boolean success, String data) {
                            if (success) {
                                parseProductSpListJson(data);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }, null);
        } else {
            handler.sendEmptyMessage(1);

        }

    }

    /**
     * 解析正常商品列表数据数据
     *
     * @param json
     */
    private void parseProductListJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each entry needs id, five image fields, name, goodDesc, soldCount, totalCommentNum,
            // maxPrice and minPrice. If any is missing, the loop stops and only the entries read
            // so far are kept.
            JSONArray jsonArray = jsonObject.getJSONArray("GoodsList");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    GoodsListEntityBean.GoodsListEntity goodsListEntity = new GoodsListEntityBean.GoodsListEntity();

                    int id = jObject.getInt("id");
                    String im1 = jObject.getString("image1");
                    String im2 = jObject.getString("image2");
                    String im3 = jObject.getString("image3");
                    String im4 = jObject.getString("image4");
                    String im5 = jObject.getString("image5");
                    String name = jObject.getString("name");
                    String goodDesc = jObject.getString("goodDesc");
                    int soldCount = jObject.getInt("soldCount");
                    int totalCommentNum = jObject.getInt("totalCommentNum");

                    double maxPrice = jObject.getDouble("maxPrice");
                    double minPrice = jObject.getDouble("minPrice");


                    if (im1 != null) {
                        goodsListEntity.setImage1(im1);
                    }
                    if (im2 != null) {
                        goodsListEntity.setImage2(im2);
                    }
                    if (im3 != null) {
                        goodsListEntity.setImage3(im3);
                    }
                    if (im4 != null) {
                        goodsListEntity.setImage4(im4);
                    }
                    if (im5 != null) {
                        goodsListEntity.setImage5(im5);
                    }
                    if (name != null) {
                        goodsListEntity.setName(name);
                    }
                    if (goodDesc != null) {
                        goodsListEntity.setGoodDesc(goodDesc);
                    }
                    goodsListEntity.setId(id);
                    goodsListEntity.setMaxPrice(maxPrice);
                    goodsListEntity.setMinPrice(minPrice);
                    goodsListEntity.setTotalCommentNum(totalCommentNum);
                    goodsListEntity.setSoldCount(soldCount);
                    // Normal goods have no activity entity, so item clicks take the "normal"
                    // branch for them.
                    goodsListEntity.setActivityGoods(false);


                    // Appends to goodsList, so on a footer load the new page follows the rows
                    // already shown.
                    goodsList.add(goodsListEntity);
                }

                // New adapters are built over the same goodsList; message 0 then attaches them to
                // both views.
                mListViewAdapter = new Adapter_ListView_Goods_List_hor(GoodsList_Activity.this, goodsList, 0);
                mAdapter_ListView_Goods_List_ver = new Adapter_ListView_Goods_List_ver(GoodsList_Activity.this, goodsList);

                // Message 0 is sent on success, on an empty page and on a parse error, so the
                // dialog and refresh indicators always finish.
                handler.sendEmptyMessage(0);

            } else {
                handler.sendEmptyMessage(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 解析正常商品列表与特价攒商品数据
     *
     * @param json
     */
    private void parseProductSpListJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each disCountGoods entry holds the product fields in a nested "goods" object and the
            // activity fields at its own top level.
            JSONArray jsonArray = jsonObject.getJSONArray("disCountGoods");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    JSONObject jsonObject2 = jObject.getJSONObject("goods");
                    GoodsListEntityBean.GoodsListEntity goodsListEntity = new GoodsListEntityBean.GoodsListEntity();

                    int id = jsonObject2.getInt("id");
                    String im1 = jsonObject2.getString("image1");
                    String im2 = jsonObject2.getString("image2");
                    String im3 = jsonObject2.getString("image3");
                    String im4 = jsonObject2.getString("image4");
                    String im5 = jsonObject2.getString("image5");
                    String name = jsonObject2.getString("name");
                    int soldCount = jsonObject2.getInt("soldCount");
                    int totalCommentNum = jsonObject2.getInt("totalCommentNum");

                    if (im1 != null) {
                        goodsListEntity.setImage1(im1);
                    }
                    if (im2 != null) {
                        goodsListEntity.setImage2(im2);
                    }
                    if (im3 != null) {
                        goodsListEntity.setImage3(im3);
                    }
                    if (im4 != null) {
                        goodsListEntity.setImage4(im4);
                    }
                    if (im5 != null) {
                        goodsListEntity.setImage5(im5);
                    }
                    if (name != null) {
                        goodsListEntity.setName(name);
                    }
                    goodsListEntity.setId(id);
                    goodsListEntity.setTotalCommentNum(totalCommentNum);
                    goodsListEntity.setSoldCount(soldCount);


                    // The activity entry's own soldCount is stored separately from the product's
                    // soldCount read above.
                    String beginDate = jObject.getString("beginDate");
                    String endDate = jObject.getString("endDate");
                    double percentage = jObject.getDouble("percentage");
                    int purchasCount = jObject.getInt("purchasCount");
                    int activitySoldCount = jObject.getInt("soldCount");

                    // Price and size id both come from goodsCombination.combinationPrice. The size
                    // id is later sent to the detail screen as size_id.
                    double officialPrice = jObject.getJSONObject("goodsCombination").getJSONObject("combinationPrice").getDouble("officialPrice");

                    int sizeId = jObject.getJSONObject("goodsCombination").getJSONObject("combinationPrice").getInt("id");

                    GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity goodsActivityEntity = new GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity();
                    goodsActivityEntity.setBeginDate(beginDate);
                    goodsActivityEntity.setEndDate(endDate);
                    goodsActivityEntity.setPercentage(percentage);
                    goodsActivityEntity.setPurchasCount(purchasCount);
                    goodsActivityEntity.setSoldCount(activitySoldCount);
                    goodsActivityEntity.setOfficialPrice(officialPrice);
                    goodsActivityEntity.setSizeId(sizeId);
                    goodsListEntity.setGoodsActivityEntity(goodsActivityEntity);
                    goodsListEntity.setActivityGoods(true);//为true就是活动商品

                    // Activity goods go into both lists. goodsList gets them first, so they come
                    // before the normal goods appended next.
                    goodsList.add(goodsListEntity);
                    spgoodsList.add(goodsListEntity);
                }

                // MyApplication.list is replaced only when it is non-null and its size differs
                // from the number of activity goods just read.
                if (MyApplication.list != null && MyApplication.list.size() != spgoodsList.size()) {
                    MyApplication.removeAll();
                    MyApplication.set(goodsList);
                }

                mListViewAdapter = new Adapter_ListView_Goods_List_hor(GoodsList_Activity.this, goodsList, 0);
                mAdapter_ListView_Goods_List_ver = new Adapter_ListView_Goods_List_ver(GoodsList_Activity.this, goodsList);

                // Message 1 continues the chain to the normal-goods request, whether this parse
                // succeeded, found nothing or failed.
                handler.sendEmptyMessage(1);

            } else {
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Sets the label of a filter tab: 0 is class, 1 is brand and 2 is price. Other values change
     * nothing.
     */
    private void setItemName(int menuIndex, String itemName) {
        switch (menuIndex) {
            case 0:
                classification_tv.setText(itemName);
                break;
            case 1:
                brand_tv.setText(itemName);
                break;
            case 2:
                price_tv.setText(itemName);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the thread that created the activity and joins the load steps. 0 binds the adapters
     * and closes the dialog, 1 requests normal goods, and 2 only closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every message first ends the header and footer animations on both pull views,
            // whichever view is visible.
            stopRefresh();
            switch (msg.what) {
                case 0:
                    if (mListViewAdapter != null) {
                        // Before binding, MyApplication.list is replaced with the activity goods
                        // when it is non-null and its size differs from spgoodsList.
                        if (MyApplication.list != null && MyApplication.list.size() != spgoodsList.size()) {
                            MyApplication.removeAll();
                            MyApplication.set(spgoodsList);
                        }
                        // Adapters are attached again on every bind because they may have been
                        // rebuilt as new objects over goodsList.
                        mListView.setAdapter(mListViewAdapter);
                        gridView.setAdapter(mAdapter_ListView_Goods_List_ver);
                        mListViewAdapter.notifyDataSetChanged();
                        handler.sendEmptyMessage(3);
                        mAdapter_ListView_Goods_List_ver.notifyDataSetChanged();
                        // Chooses which adapter gets start() based on the current view mode.
                        if (isHorOrVer == 0) {

                            mListViewAdapter.start();
                        } else {

                            mAdapter_ListView_Goods_List_ver.start();
                        }
                    }
                    // The dialog is dismissed even when no adapter exists, so a failed load does
                    // not leave the screen blocked.
                    progressBar.dismiss();
                    break;
                case 1:
                    // The second step of the chain: fetch normal goods with the current filters
                    // and curIndex.
                    getProductListData();
                    break;
                case 2:
                    progressBar.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Advances the offset by one page, for example from 0 to 10 to 20 with a page size of 10,
        // and appends that page. The dialog is not shown, and activity goods are not refetched.
        curIndex = curIndex + pageSize;
        mListViewAdapter.setT(0);
        getProductListData();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A pull from the top performs the same full reload as a filter change, starting from
        // offset 0.
        curIndex = 0;
        mListViewAdapter.setT(0);
        getProductSpListData();
    }

    /**
     * Both pull views are finished together, because only one is visible while either may have
     * started the refresh.
     */
    public void stopRefresh() {
        mAbPullToRefreshView_ListView.onHeaderRefreshFinish();
        mAbPullToRefreshView_ListView.onFooterLoadFinish();
        mAbPullToRefreshView_GridView.onHeaderRefreshFinish();
        mAbPullToRefreshView_GridView.onFooterLoadFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
