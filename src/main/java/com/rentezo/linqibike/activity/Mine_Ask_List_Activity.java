/*
 * Loads the signed-in user's own posts from the community API into a pull-to-refresh list, and
 * opens a post's detail screen when one is tapped. getAskList shows a blocking progress dialog and
 * posts the paging parameters. parseAskList fills the shared informationList and then signals the
 * handler, which dismisses the dialog, toggles between the list and the empty-state text, and
 * refreshes the adapter. onResume, a header pull and a footer pull all reset or advance curIndex
 * before they call getAskList, so that field decides whether a response replaces the list or is
 * appended to it.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Mine;
import com.rentezo.linqibike.bean.Information;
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
import org.json.JSONObject;

public class Mine_Ask_List_Activity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    private ImageView back;
    private ListView listView;
    private Adapter_ListView_Community_Mine mAdapter_Mine;
    private AbPullToRefreshView mAbPullToRefreshView = null;
    private TextView noData;
    /**
     * Created once in the constructor and handed by reference to the adapter, so later clears and
     * appends show up through notifyDataSetChanged without building a new adapter.
     */
    private List<Information> informationList;

    private User user;
    /**
     * Sent as pageNo. It is zero for a first page or a refresh, and onFooterLoad advances it by
     * pageSize.
     */
    private int curIndex = 0;
    private int pageSize;
    /**
     * Replaced by a new dialog on every getAskList call; the handler and the frozen-account branch
     * dismiss whichever dialog was shown last.
     */
    private ProgressDialog progressBar;

    public Mine_Ask_List_Activity() {
        super();
        this.informationList = new ArrayList<Information>();
        this.pageSize = MyApplication.PAGE_SIZE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_tiwen_list);
        // onCreate only binds views; the first fetch happens in onResume, which always follows
        // onCreate.
        user = AccessToken.readUserInfo(this);
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        user = AccessToken.readUserInfo(this);
        // Every return to the screen reloads from the first page, so any pages appended by footer
        // loads are dropped.
        curIndex = 0;
        getAskList();
    }

    /**
     * Built with the no-argument constructor in a field initializer, so it is bound to the looper
     * of the thread that creates the activity. What 0 means: nothing to show (empty array or a
     * parse exception), so only the dialog is dismissed. What 1 means: data was parsed, or a
     * non-frozen failure was already reported by toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Header and footer are both stopped on every message, whichever gesture started the
            // load.
            stopRefresh();
            // The list view and the empty-state text are toggled from the list size before any
            // case runs, so an empty result hides the list even for message 0.
            if (informationList.size() > 0) {
                noData.setVisibility(View.GONE);
                mAbPullToRefreshView.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.VISIBLE);
                mAbPullToRefreshView.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case (0):
                    progressBar.dismiss();
                    break;
                case (1):
                    progressBar.dismiss();
                    if (null != mAdapter_Mine) {
                        if (informationList.size() > 0) {
                            // The adapter is attached only once, on the first non-empty result;
                            // later messages just notify it.
                            if (listView.getAdapter() != mAdapter_Mine) {
                                listView.setAdapter(mAdapter_Mine);
                            }
                            mAdapter_Mine.notifyDataSetChanged();
                        } else {
                            noData.setVisibility(View.VISIBLE);
                            mAbPullToRefreshView.setVisibility(View.GONE);
                        }

                    } else {
                        noData.setVisibility(View.VISIBLE);
                        mAbPullToRefreshView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public void initData() {
        back = (ImageView) findViewById(R.id.mine_ask_list_back);
        listView = (ListView) findViewById(R.id.mine_ask_listview);
        noData = (TextView) findViewById(R.id.mine_ask_no);
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);


        initListense();
    }

    public void initListense() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent itent = new Intent(Mine_Ask_List_Activity.this,CommunityDetail_Activity.class);
                // position indexes informationList directly, which is the same list the adapter
                // displays.
                Information infor = informationList.get(position);
                itent.putExtra("infor",infor);
                startActivity(itent);
            }
        });
    }

    public void getAskList() {

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The screen size is read only to size the progress dialog's window below.
        int width = metric.widthPixels; // 屏幕宽度
        int height = metric.heightPixels; // 屏幕高度
        progressBar = ProgressDialog.show(Mine_Ask_List_Activity.this, "温馨提示", "努力加载中......");

        View layout = LayoutInflater.from(Mine_Ask_List_Activity.this).inflate(R.layout.alert_dialog_style_progress, null);
        progressBar.setContentView(layout);
        // The dialog takes three fifths of the screen width and one tenth of its height, e.g.
        // 1080x1920 gives a 648x192 window.
        progressBar.getWindow().setLayout(3 * width / 5, 1 * height / 10);
        ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
        load.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) load.getBackground();
        animationDrawable.start();
        TextView text = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
        text.setText("努力加载中......");
        // Non-cancelable, so the user cannot dismiss it with Back; only a handler message or the
        // frozen branch closes it.
        progressBar.setCancelable(false);
        String url = "http://203.0.113.10:1693/linqibike/api/community/getTopPost.json";
        Map<String, Object> map = new HashMap<String, Object>();
        // This third read of the stored user is the one the request uses; a null result would fail
        // on getId below.
        user = AccessToken.readUserInfo(Mine_Ask_List_Activity.this);
        map.put("userId", user.getId());
        map.put("postType", 9);
        // pageNo carries curIndex, which footer loads step by pageSize, so with a pageSize of 10
        // the requests send 0, 10, 20 and so on.
        map.put("pageNo", curIndex);//页码
        map.put("gUserId", user.getId());//用户ID
        map.put("key", "");
        map.put("pageSize", pageSize);//每页条数
        HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {
            @Override
            public void httpResult(boolean result, String content) {
                if (result) {
                    parseAskList(content);
                } else {
                    // When the failure text is the frozen-account message, no handler message is
                    // sent and this activity is not finished; the refresh indicators stay as they
                    // are.
                    if(content.equals("用户已冻结")){
                        // 账号被冻结：清除登录信息并跳转登录页
                        progressBar.dismiss();
                        SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_APPEND);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.commit();
                        AccessToken.clear(Mine_Ask_List_Activity.this);
                        Intent intent = new Intent(Mine_Ask_List_Activity.this, Login_Activity.class);
                        intent.putExtra("type", "suoding");
                        startActivity(intent);
                    }else {
                        showToast(content);
                        // Any other failure is shown as a toast, then message 1 dismisses the
                        // dialog and redraws the existing list unchanged.
                        handler.sendEmptyMessage(1);
                    }
                }

            }
        }, null);
    }


    /**
     * Turns one page of the JSON response into Information objects with nested User authors and
     * appends them to informationList. Only a zero curIndex clears the list first, which is how
     * footer loads append instead of replacing.
     */
    public void parseAskList(String json) {
        if (curIndex == 0) {
            informationList.clear();
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getJSONArray throws when sysPost is absent; the catch below then sends message 0.
            JSONArray jsonInfor = jsonObject.getJSONArray("sysPost");
            if (jsonInfor != null && jsonInfor.length() > 0) {
                for (int i = 0; i < jsonInfor.length(); i++) {
                    JSONObject jsonObject2 = jsonInfor.getJSONObject(i);
                    Information infor = new Information();
                    // Entries without an id are skipped silently rather than failing the whole
                    // page.
                    if (!jsonObject2.has("id")) {
                        continue;
                    }
                    int id = jsonObject2.getInt("id");
                    String postTitle = jsonObject2.getString("postTitle");
                    String summary = jsonObject2.getString("summary");
                    // coverImage is the only optional field; every other field read with getString
                    // or getJSONObject throws when missing, which aborts the rest of the page.
                    // Items already added before the throw stay in the list.
                    String coverImage = null;
                    if (jsonObject2.has("coverImage"))
                        coverImage = jsonObject2.getString("coverImage");
                    String readingNum = jsonObject2
                            .getString("readingNum");
                    String replyNum = jsonObject2
                            .getString("replyNum");
                    String praiseNum = jsonObject2
                            .getString("praiseNum");
                    String status = jsonObject2
                            .getString("status");
                    String type = jsonObject2
                            .getString("type");
                    String createDate = jsonObject2
                            .getString("createDate");
                    JSONObject jsonUser = jsonObject2
                            .getJSONObject("user");
                    String consumptionSum = jsonUser
                            .getString("consumptionSum");
                    String dataStatus = jsonUser
                            .getString("dataStatus");
                    String icon = jsonUser.getString("icon");
                    String userId = jsonUser.getString("id");
                    String loginType = jsonUser
                            .getString("loginType");
                    String nickName = jsonUser
                            .getString("nickName");
                    User author = new User();

                    // Each numeric field arrives as a string and is parsed only when non-empty; a
                    // non-numeric value throws NumberFormatException and ends up in the same
                    // catch.
                    if (consumptionSum != null
                            && !"".equals(consumptionSum)) {
                        author.setConsumptionSum(Integer
                                .parseInt(consumptionSum));
                    }
                    if (dataStatus != null && !"".equals(dataStatus)) {
                        author.setDataStatus(Integer
                                .parseInt(dataStatus));
                    }
                    if (icon != null && !"".equals(icon)) {
                        author.setIcon(icon);
                    }
                    if (userId != null && !"".equals(userId)) {
                        author.setId(Integer.parseInt(userId));
                    }
                    if (loginType != null && !"".equals(loginType)) {
                        author.setLoginType(Integer
                                .parseInt(loginType));
                    }
                    if (nickName != null && !"".equals(nickName)) {
                        author.setNickName(nickName);
                    }
                    // imageList is required here too; when present, its entries are copied in
                    // order as strings.
                    JSONArray array = jsonObject2.getJSONArray("imageList");
                    List<String> imageList = new ArrayList<String>();
                    if (array != null) {
                        for (int j = 0; j < array.length(); j++) {
                            String ob = array.getString(j);
                            imageList.add(ob);
                        }
                    }
                    if (imageList != null) {
                        infor.setImageList(imageList);
                    }
                    infor.setId(id);
                    if (postTitle != null && !"".equals(postTitle)) {
                        infor.setPostTitle(postTitle);
                    }
                    if (author != null) {
                        infor.setAuthor(author);
                    }
                    if (summary != null && !"".equals(summary)) {
                        infor.setSummary(summary);
                    }
                    if (coverImage != null && !"".equals(coverImage)) {
                        infor.setCoverImage(coverImage);
                    }
                    if (readingNum != null && !"".equals(readingNum)) {
                        infor.setReadingNum(Integer.parseInt(readingNum));
                    }
                    if (replyNum != null && !"".equals(replyNum)) {
                        infor.setReplyNum(Integer.parseInt(replyNum));
                    }
                    if (praiseNum != null && !"".equals(praiseNum)) {
                        infor.setPraiseNum(Integer.parseInt(praiseNum));
                    }
                    if (status != null && !"".equals(status)) {
                        // status and type are parsed as int and then narrowed to short.
                        infor.setStatus((short) Integer.parseInt(status));
                    }
                    if (type != null && !"".equals(type)) {
                        infor.setType((short) Integer.parseInt(type));
                    }
                    if (createDate != null && !"".equals(createDate)) {
                        // createDate is read as a millisecond count and stored as the string that
                        // DateUtil.getDateToString formats from it.
                        infor.setCreateDate(DateUtil
                                .getDateToString(Long
                                        .parseLong(createDate)));
                    }
                    if (infor != null) {
                        informationList.add(infor);
                    }


                }
                // The adapter is created on the first non-empty page and then kept; because it
                // holds informationList, it never needs to be rebuilt.
                if (mAdapter_Mine == null) {
                    mAdapter_Mine = new Adapter_ListView_Community_Mine(Mine_Ask_List_Activity.this,
                            informationList);
                }
                handler.sendEmptyMessage(1);
            } else {
                // An empty page sends 0 and leaves curIndex where it is, so a footer load that
                // runs past the last page keeps the earlier rows and the advanced index.
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView arg0) {
        // Steps by a whole page size instead of by one, so with a pageSize of 20 the second footer
        // load requests pageNo 40.
        curIndex += pageSize;
        getAskList();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView arg0) {
        // Returning to zero makes parseAskList clear the list before adding the fresh first page.
        curIndex = 0;
        getAskList();
    }

    /**
     * Both finish calls are made unconditionally, so one method serves header refreshes and footer
     * loads alike.
     */
    public void stopRefresh() {
        this.mAbPullToRefreshView.onHeaderRefreshFinish();
        this.mAbPullToRefreshView.onFooterLoadFinish();
    }
}
