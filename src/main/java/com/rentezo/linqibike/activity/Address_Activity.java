/*
 * Shows the signed-in user's saved delivery addresses in a swipe list and reloads them from the
 * server each time the screen resumes. onResume calls getAddress, which opens a blocking progress
 * dialog, posts the user id and parses the JSON array reply into addressBean. The callback then
 * signals handler, which builds a fresh adapter over that list and dismisses the dialog. Tapping
 * the add button or a list row opens Add_AddAddress_Activity with extras. finish() hands the
 * default address, or else the first one, back to the caller as the activity result.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Address;
import com.rentezo.linqibike.adapter.SwipeListView;
import com.rentezo.linqibike.bean.AddressBean;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.SetListViewHeight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address_Activity extends BaseActivity {


    private ImageView back;//返回
    /**
     * Holds the last list loaded by getAddress and stays null until the first successful response;
     * the add button and finish() both check it before use.
     */
    private AddressBean addressBean;
    private SwipeListView addressListView;//地址列表
    private Adapter_ListView_Address adapter_ListView_Address;
    private LinearLayout addAddressList;

    private User user;
    /**
     * Recreated by every getAddress call; handler cases 0 and 1 and the frozen-account branch are
     * what dismiss it.
     */
    private ProgressDialog progressBar;

    /**
     * Built without a Looper argument, so it runs on the thread that created the activity, the
     * main thread. what 0 means a failed load, 1 a loaded list, and 2 rebuilds the list without
     * touching the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://加载失败
                    progressBar.dismiss();
                    break;
                case 1://加载成功
                    //设置适配器
                    adapter_ListView_Address = new Adapter_ListView_Address(Address_Activity.this, addressBean.getAddressList(),
                            addressListView);
                    addressListView.setAdapter(adapter_ListView_Address);
                    // The list height is measured from its children, so this must come after
                    // setAdapter or there would be no rows to measure.
                    SetListViewHeight.setListViewHeightBasedOnChildren(addressListView);
                    adapter_ListView_Address.notifyDataSetChanged();
                    progressBar.dismiss();
                    break;
                case 2://刷新
                    // Old child views are dropped before the new adapter is attached, so no stale
                    // rows remain.
                    addressListView.removeAllViews();
                    adapter_ListView_Address = new Adapter_ListView_Address(Address_Activity.this, addressBean.getAddressList(),
                            addressListView);
                    addressListView.setAdapter(adapter_ListView_Address);
                    SetListViewHeight.setListViewHeightBasedOnChildren(addressListView);
                    adapter_ListView_Address.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_myinfo_addresslist);
        init();
        // user is read here, before the first onResume, so getAddress already has it when it first
        // runs.
        user = AccessToken.readUserInfo(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so addresses added or edited elsewhere appear. The
        // request uses the user read earlier; the re-read below only affects later calls.
        getAddress();
        user = AccessToken.readUserInfo(this);
    }

    //绑定控件
    private void init() {
        back = (ImageView) findViewById(R.id.shouhuodizhi_back);

        addAddressList = (LinearLayout) findViewById(R.id.shouhuodizhi_add);
        addressListView = (SwipeListView) findViewById(R.id.shouhuodizhi_listView);
        initView();
    }

    private void initView() {
        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //增加地址
        addAddressList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Address_Activity.this, Add_AddAddress_Activity.class);
                // "no" is sent once at least one address is loaded; before the first load, or with
                // an empty list, "yes" is sent.
                if (addressBean != null && addressBean.getAddressList().size() > 0) {
                    intent.putExtra("is_first", "no");//不是第一个地址
                } else {
                    intent.putExtra("is_first", "yes");//是第一个地址
                }
                startActivity(intent);
            }
        });
        //点击列表项，编辑所点击的地址信息
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i indexes addressBean's list directly, which lines up because the
                // adapter was built over that same list.
                AddressBean.AddressListEntity addressListEntity = addressBean.getAddressList().get(i);
                Intent intent = new Intent(Address_Activity.this, Add_AddAddress_Activity.class);
                // addrId plus the row's other fields go out under the short keys as they stand, so
                // the opened screen receives the tapped address.
                intent.putExtra("addrId", addressListEntity.getId());
                intent.putExtra("un", addressListEntity.getName());
                intent.putExtra("ph", addressListEntity.getPhone());
                intent.putExtra("pr", addressListEntity.getProvince());
                intent.putExtra("ct", addressListEntity.getCity());
                intent.putExtra("xc", addressListEntity.getArea());
                intent.putExtra("detal", addressListEntity.getDetailedAdd());
                intent.putExtra("cd", addressListEntity.getPostCode());
                startActivity(intent);
            }
        });


    }

    //获取地址列表
    protected void getAddress() {

        /**
         * 获取窗口标准大小
         * */
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 宽度（PX）
        int height = metric.heightPixels; // 高度（PX）
        progressBar = ProgressDialog.show(this, "温馨提示", "努力加载中......");
        View v = LayoutInflater.from(this).inflate(R.layout.alert_dialog_style_progress, null);
        // The dialog is shown first and its content then swapped for the custom layout, whose text
        // is set below.
        progressBar.setContentView(v);
        // Sizes the dialog from the screen: on a 1080 by 1920 display it becomes 648 by 192
        // pixels.
        progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
        //让图片动起来
        ImageView image = (ImageView) v.findViewById(R.id.loadingImageView);
        image.setVisibility(View.VISIBLE);
        // The cast expects loadingImageView's background to be an AnimationDrawable; start() runs
        // its frames.
        AnimationDrawable spinner = (AnimationDrawable) image.getBackground();
        spinner.start();
        TextView textView = (TextView) v.findViewById(R.id.alert_dialog_tishi_info);
        textView.setText("努力加载中......");
        //加载进度条禁止取消
        progressBar.setCancelable(false);
       String url = "http://203.0.113.10:1693/linqibike/api/user/toAddressList.json";
        //传参
        Map<String, Object> map = new HashMap<String, Object>();
        // Both parameters carry the same user id.
        map.put("id", user.getId());
        map.put("gUserId", user.getId());

        HttpUtil.getInstance(getApplicationContext()).postString(url, map, new HttpResultListener() {
            @Override
            public void httpResult(boolean result, String response) {
                // result true means the request succeeded, and response is then the raw JSON array
                // text.
                if (result) {
                    // Only the exact text "[]" skips parsing and takes the empty-list branch. Any
                    // other text is parsed, and a malformed body ends in the catch with what 0.
                    if (response != null && !response.equals("[]")) {//数据的获取
                        addressBean = new AddressBean();
                        JSONArray jsonArray;
                        try {
                            jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                List<AddressBean.AddressListEntity> addressListEntities = new ArrayList<AddressBean.AddressListEntity>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    AddressBean.AddressListEntity addressListEntity = new AddressBean.AddressListEntity();
                                    // getInt and getString throw JSONException when a key is
                                    // missing, so one incomplete entry fails the whole load.
                                    int id = jsonObject.getInt("id");
                                    String province = jsonObject.getString("province");
                                    String city = jsonObject.getString("city");
                                    String area = jsonObject.getString("area");
                                    String detailedAdd = jsonObject.getString("detailedAdd");
                                    int userId = jsonObject.getInt("userId");
                                    int isDefault = jsonObject.getInt("isDefault");
                                    String name = jsonObject.getString("name");
                                    String phone = jsonObject.getString("phone");
                                    String postCode = jsonObject.getString("postCode");
                                    //将所获取的数据添加的实体类中
                                    addressListEntity.setId(id);
                                    addressListEntity.setProvince(province);
                                    addressListEntity.setCity(city);
                                    addressListEntity.setArea(area);
                                    addressListEntity.setDetailedAdd(detailedAdd);
                                    addressListEntity.setUserId(userId);
                                    addressListEntity.setIsDefault(isDefault);
                                    addressListEntity.setName(name);
                                    addressListEntity.setPhone(phone);
                                    addressListEntity.setPostCode(postCode);
                                    addressListEntities.add(addressListEntity);
                                }
                                if (addressListEntities.size() > 0) {
                                    addressBean.setAddressList(addressListEntities);
                                }
                                // The list is fully stored before the message is sent, so handler
                                // reads a finished addressBean.
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(0);
                            e.printStackTrace();
                        }
                    } else if (response != null) {//没有地址，清空列表
                        // An empty list rather than null, so the add button sends "yes" and
                        // finish() skips setting a result.
                        addressBean = new AddressBean();
                        addressBean.setAddressList(new ArrayList<AddressBean.AddressListEntity>());
                        handler.sendEmptyMessage(1);
                    } else {
                        // A null body on a successful request counts as a failure and only closes
                        // the dialog.
                        handler.sendEmptyMessage(0);
                    }
                } else {//请求失败
                    // On failure, response holds the server's message text. This one exact text
                    // triggers the logout path; any other text is shown as a toast after closing
                    // the dialog.
                    if (response.equals("用户已冻结")){
                        progressBar.dismiss();
                        //账号被冻结，清除登录信息并跳转登录页
                        SharedPreferences sp = getSharedPreferences("loginInfo", MODE_APPEND);
                        SharedPreferences.Editor editor = sp.edit();
                        // commit writes the cleared login preferences synchronously, so they are
                        // empty before the login screen opens.
                        editor.clear();
                        editor.commit();
                        AccessToken.clear(Address_Activity.this);
                        Intent intent = new Intent(Address_Activity.this, Login_Activity.class);
                        intent.putExtra("type", "suoding");
                        startActivity(intent);
                    }else{
                        handler.sendEmptyMessage(0);
                        showToast(response);
                    }
                }
            }
        }, null);
    }

    @Override
    public void finish() {

        // Nothing is returned when the list was never loaded or is empty, so the caller's result
        // stays unset.
        if (addressBean != null && addressBean.getAddressList() != null && addressBean.getAddressList().size()>0){
            // Starts from the first entry so there is always an address to return. The loop
            // replaces it with any entry whose isDefault is 1, or with the last such entry if
            // several have it.
            AddressBean.AddressListEntity selectedAddress = addressBean.getAddressList().get(0);
            for (AddressBean.AddressListEntity address:addressBean.getAddressList()){
                if (address.getIsDefault() == 1){
                    selectedAddress  = address;
                }
                // Every entry's isDefault is set to 0 as the loop passes, in the in-memory list,
                // so the returned entry also carries 0.
                address.setIsDefault(0);
            }
            // Reuses the intent that started this screen, so its original extras travel back along
            // with the address.
            Intent intent = getIntent();
            // The entity is put as an extra, so its type has to be one an Intent can carry.
            intent.putExtra("address",selectedAddress);
            setResult(RESULT_OK,intent);
        }

        // Called last so the result is already set when the activity closes; the back button's
        // finish() call also goes through this method.
        super.finish();
    }
}
