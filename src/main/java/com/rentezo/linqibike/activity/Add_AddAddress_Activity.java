/*
 * Screen for entering a new delivery address, or editing one passed in through intent extras, and
 * saving it to the server. Province, city and county come back from Choose_Address_Activity as one
 * space-separated string and are kept in fields until save. Saving posts the form. On success the
 * handler either shows a set-as-default prompt straight away when editing (addrId > 0), or first
 * fetches the address list to get an id and then prompts. The prompt's left button posts a
 * set-default request. Its right button, or a successful default request, closes the screen.
 */
package com.rentezo.linqibike.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.StrUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加我的收货地址
 */
public class Add_AddAddress_Activity extends BaseActivity{
    private ImageView back;
    private EditText username;
    private EditText phone;
    private EditText addressDetail;
    private TextView addressPc, save;
    private EditText code;
    private CheckBox isMoren;
    private int cItemSetNum;
    private int ccItemSetNum;
    private int pItemSetNum;
    private int pItem;
    private User user;
    private String cityTxt;
    private String province, city, county;
    private String consigneePhone;
    private String consignee;
    /**
     * -1 means a new address. It is also the value when the intent has no "addrId" extra. It
     * decides whether save sends an "id" and which handler message follows a successful save.
     */
    private int addrId;
    private String detal;
    private String postCode;
    private String is_First_Address = "";

    /**
     * Message 0 shows the set-default prompt for the current addrId. Message 1 reloads the address
     * list, which sends 0 itself once it has an id. Messages come from the worker thread in
     * dealAddAddress and from getAddressList.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final View layout = LayoutInflater.from(Add_AddAddress_Activity.this).inflate(R.layout.alert_dialog_style_no_title, null);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Add_AddAddress_Activity.this);
                    final android.app.AlertDialog mAlertDialog = builder.create();
                    mAlertDialog.show();
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    mAlertDialog.setCancelable(false);
                    // The custom layout is put in after show(), so the AlertDialog's own content
                    // set up during show does not replace it.
                    mAlertDialog.getWindow().setContentView(layout);
                    TextView tv = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
                    tv.setText("是否设置为默认地址？");
                    TextView zuo = (TextView) layout.findViewById(R.id.alert_dialog_zuo);
                    TextView you = (TextView) layout.findViewById(R.id.alert_dialog_you);
                    zuo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                            Map<String, Object> map = new HashMap<String, Object>();
                            // addrId is read when the button is clicked. After a new-address save
                            // it is the id getAddressList took from the list.
                            map.put("addrId", addrId);
                            map.put("gUserId", user.getId());
                            setMorenAddress(map);
                        }
                    });
                    you.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                            finish();
                        }
                    });
                    break;
                case 1:
                    getAddressList();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_myinfo_add_address);
        init();
        // user must be loaded before getAddress, which puts user.getId() into its request.
        user = AccessToken.readUserInfo(this);
        getAddress();
        //获取编辑收货地址传过来的值
        addrId = getIntent().getIntExtra("addrId", -1);//收货地址id
        consignee = getIntent().getStringExtra("un");//收货人姓名
        consigneePhone = getIntent().getStringExtra("ph");//收货人电话
        province = getIntent().getStringExtra("pr");//省份
        city = getIntent().getStringExtra("ct");//城市
        county = getIntent().getStringExtra("xc");//县城
        detal = getIntent().getStringExtra("detal");//详细地址
        postCode = getIntent().getStringExtra("cd");//邮政编码
        // The form is prefilled only when a consignee name came in. The area label joins the three
        // parts with no separator, e.g. "A", "B", "C" shows "ABC".
        if ((consignee != null && !"".equals(consignee))) {
            cityTxt = province + city + county;
            username.setText(consignee);
            phone.setText(consigneePhone);
            addressPc.setText(cityTxt);
            addressDetail.setText(detal);
            code.setText(postCode);
        }
        is_First_Address = getIntent().getStringExtra("is_first");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        back = (ImageView) findViewById(R.id.add_shouhuodizhi_back);
        username = (EditText) findViewById(R.id.address_username);
        phone = (EditText) findViewById(R.id.address_phone);
        addressDetail = (EditText) findViewById(R.id.address_address_detail);
        addressPc = (TextView) findViewById(R.id.address_address_pc);
        code = (EditText) findViewById(R.id.address_address_code);
        save = (TextView) findViewById(R.id.mine_info_address_save);
        initView();
    }

    private void initView() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 三级系列 选择地址
        addressPc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add_AddAddress_Activity.this, Choose_Address_Activity.class);
                // For a new address, the chooser gets the current selection only when all three
                // parts are non-null and their join is not empty. For an edit, the parts are
                // always joined with single spaces, the same format onActivityResult splits.
                if (addrId == -1) {
                    // 初始编辑地址 如果有地址 那么传地址
                    if (province != null && city != null && county != null
                            && !"".equals(province + city + county)) {
                        intent.putExtra("address_info", province + " " + city + " "
                                + county);
                    } else {
                        intent.putExtra("address_info", "");
                    }
                } else {
                    intent.putExtra("address_info", province + " " + city + " "
                            + county);
                }
                intent.putExtra("type", "address");
                // Request code 10 is the one onActivityResult handles.
                startActivityForResult(intent, 10);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consignee = username.getText().toString();
                consigneePhone = phone.getText().toString();
                String pcx = addressPc.getText().toString();
                detal = addressDetail.getText().toString();
                postCode = code.getText().toString();
                // Checks run in this order. Only the first failing one is toasted, and nothing is
                // sent until all pass.
                if (consignee == null || "".equals(consignee)) {
                    showToast("收货人不能为空");
                } else if (consigneePhone == null || "".equals(consigneePhone)) {
                    showToast("收货人电话不能为空");
                } else if (!StrUtil.isMobileNo(consigneePhone)) {
                    showToast("输入正确的电话");
                } else if (pcx == null || "".equals(pcx)) {
                    showToast("省市区不能为空");
                } else if (province == null || "".equals(province)) {
                    showToast("省份不能为空");
                } else if (city == null || "".equals(city)) {
                    showToast("城市不能为空");
                } else if (county == null || "".equals(county)) {
                    showToast("县区不能为空");
                } else if (detal == null || "".equals(detal)) {
                    showToast("详细地址不能为空");
                } else if (postCode == null || "".equals(postCode)) {
                    showToast("邮政编码不能为空");
                } else {
                    // 保存
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("userId", user.getId());
                    map.put("name", consignee);
                    map.put("phone", consigneePhone);
                    map.put("province", province);
                    map.put("city", city);
                    // The county is sent under the key "area".
                    map.put("area", county);
                    map.put("detailedAdd", detal);
                    map.put("postCode", postCode);
                    // "id" goes into the request only when editing an existing address. A new
                    // address is posted without it.
                    if (addrId != -1) {
                        map.put("id", addrId);
                    }
                    // The user id is sent twice, as "userId" and as "gUserId".
                    map.put("gUserId", user.getId());
                    dealAddAddress(map);
                }
            }
        });
    }


    public void dealAddAddress(Map<String, Object> map) {
        String url = "http://203.0.113.10:1693/linqibike/api/user/saveAddress.json";
        HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {

            @Override
            public void httpResult(boolean result, String content) {
                if (result) {
                    // The thread only posts a message, and the handler does the dialog work. An
                    // edit (addrId > 0) goes straight to the prompt. A new address (addrId -1)
                    // sends 1, which fetches the list to find an id first.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (addrId > 0) {
                                //编辑地址
                                handler.sendEmptyMessage(0);
                            } else {
                                //添加新地址
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
                } else {
                    // On failure the server text is shown and the screen closes, so the typed form
                    // is lost.
                    showToast(content);
                    finish();
                }
            }
        }, null);
    }

    /**
     * Posts the address id and user id. Success toasts and closes the screen. Failure shows the
     * server text and keeps the screen open, with the prompt already dismissed.
     */
    public void setMorenAddress(Map<String, Object> map) {
        String url = "http://203.0.113.10:1693/linqibike/api/user/setAddressDefault.json";
        HttpUtil.getInstance(this).postString(url, map, new HttpResultListener() {
            @Override
            public void httpResult(boolean result, String content) {
                if (result) {
                    showToast("设置成功");
                    finish();
                } else {
                    showToast(content);
                }
            }
        }, null);
    } //设为默认地址接口


    /**
     * Called from onCreate. A successful reply is only logged, and nothing from it reaches the
     * form. A reply of "用户已冻结" clears the "loginInfo" preferences and AccessToken, then opens
     * Login_Activity with type "suoding". Any other failure text is toasted.
     */
    protected void getAddress() {
        String url = "http://203.0.113.10:1693/linqibike/api/user/toAddressList.json";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", user.getId());
        HttpUtil.getInstance(getApplicationContext()).postString(url, map, new HttpResultListener() {
            @Override
            public void httpResult(boolean result, String content) {
                if (result) {
                    Log.d(TAG, "收货地址列表:" + content);
                }else if(content.equals("用户已冻结")){
                    SharedPreferences sp=getSharedPreferences("loginInfo", MODE_APPEND);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.clear();
                    editor.commit();
                    AccessToken.clear(Add_AddAddress_Activity.this);//清楚当前userId的缓存
                    Intent intent=new Intent(Add_AddAddress_Activity.this, Login_Activity.class);
                    intent.putExtra("type","suoding");
                    startActivity(intent);
                }else {
                    showToast(content);
                }
            }
        }, null);
    }

    /**
     * Runs after a new address is saved, to pick an id for the set-default prompt. It sends both
     * "id" and "gUserId", and handles the "用户已冻结" reply the same way getAddress does.
     */
    protected void getAddressList() {
        String url = "http://203.0.113.10:1693/linqibike/api/user/toAddressList.json";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", user.getId());
        map.put("gUserId", user.getId());
        HttpUtil.getInstance(getApplicationContext()).postString(url, map, new HttpResultListener() {
            @Override
            public void httpResult(boolean result, String content) {
                if (result) {
                    // Null content or an empty array reply does nothing. No prompt appears and the
                    // screen stays open.
                    if (content != null && !content.equals("[]")) {
                        try {
                            JSONArray jsonArray = new JSONArray(content);
                            if (jsonArray.length() > 0) {
                                // 只取列表中的第一条地址
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    addrId = jsonObject.getInt("id");// 地址id
                                    handler.sendEmptyMessage(0);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that does not parse is only printed, and no prompt follows.
                            e.printStackTrace();
                        }
                    }
                } else if (content.equals("用户已冻结")) {
                    SharedPreferences sp = getSharedPreferences("loginInfo", MODE_APPEND);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.commit();
                    AccessToken.clear(Add_AddAddress_Activity.this);//清楚当前userId的缓存
                    Intent intent = new Intent(Add_AddAddress_Activity.this, Login_Activity.class);
                    intent.putExtra("type", "suoding");
                    startActivity(intent);
                } else {
                    // Any other failure closes the screen and shows the server text.
                    finish();
                    showToast(content);
                }
            }
        }, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    // The chooser returns the parts separated by single spaces. For example, "A B
                    // C" gives province "A", city "B", county "C" and the label "ABC".
                    cityTxt = data.getStringExtra("address");
                    province = cityTxt.split(" ")[0];
                    city = cityTxt.split(" ")[1];
                    county = cityTxt.split(" ")[2];
                    addressPc.setText(province + city + county);
                }
                break;
            default:
                break;
        }
    }
}
