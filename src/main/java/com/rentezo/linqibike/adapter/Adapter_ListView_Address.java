/*
 * Binds a list of delivery address entries to swipe-list rows, showing name, phone, the joined
 * address, and a checkbox that is visible and checked only for the default entry. Each row's
 * delete button opens a confirmation dialog. Confirming posts the address id and user id to the
 * server, and on success removes the entry and posts a message to the handler. The handler
 * refreshes the rows, returns swiped rows to normal and recomputes the list height; when the
 * deleted entry was the default and entries remain, it first asks the server to make the first
 * entry the default. The list is the caller's own object and is changed in place.
 */
package com.rentezo.linqibike.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.AddressBean;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.SetListViewHeight;
import com.rentezo.linqibike.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adapter_ListView_Address extends BaseAdapter {
    private Context context;
    private List<AddressBean.AddressListEntity> list;
    private LayoutInflater layoutInflater;
    /**
     * The swipe list that owns these rows; the handler resets its swiped rows and resizes it after
     * every change.
     */
    private SwipeListView listView;

    public Adapter_ListView_Address(Context context, List<AddressBean.AddressListEntity> list, SwipeListView listView) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        if (list==null || list.size() ==0){
            return 0;
        }else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Row ids are positions, so they shift whenever an entry is removed.
        return arg0;
    }

    @Override
    public View getView(final int position, View currentView, ViewGroup arg2) {
        // The entry and position are final and captured by the listeners below, so each callback
        // acts on the entry and index shown when this row was built.
        final AddressBean.AddressListEntity address= list.get(position);
        HolderView holderView = new HolderView();
        // A new row is inflated on every call and the recycled view is ignored, so no listener or
        // checkbox state carries over from another entry.
        currentView = LayoutInflater.from(context).inflate(R.layout.item_activity_mine_myinfo_addresslist, null);
        holderView.tv_name = (TextView)currentView.findViewById(R.id.tv_name);
        holderView.tv_phone = (TextView)currentView.findViewById(R.id.tv_phone);
        holderView.tv_address = (TextView)currentView.findViewById(R.id.tv_address);
        holderView.ceb = (CheckBox)currentView.findViewById(R.id.pro_checkbox);
        holderView.delete = (TextView)currentView.findViewById(R.id.address_delete);
        currentView.setTag(holderView);
        if (list.size()!=0){
            holderView.tv_name.setText(address.getName());
            holderView.tv_phone.setText(address.getPhone());
            // Province, city and area are joined with no separator, then a space and the detailed
            // address.
            holderView.tv_address.setText(address.getProvince()+address.getCity()+address.getArea()+" "+address.getDetailedAdd());

            // An isDefault of 0 hides the checkbox; any other value shows it checked, using the
            // custom drawable.
            if (address.getIsDefault()==0){
                holderView.ceb.setChecked(false);
                holderView.ceb.setVisibility(View.GONE);
            }else {
                holderView.ceb.setChecked(true);
                holderView.ceb.setButtonDrawable(R.drawable.address_choose);

                holderView.ceb.setVisibility(View.VISIBLE);
            }
            // The checkbox cannot be toggled by touch, and the listener is attached after
            // setChecked, so the listener runs only when code later changes the check state.
            holderView.ceb.setClickable(false);
            holderView.ceb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton,boolean ischecked) {
                    // Checking clears the flag on every entry before setting it on this one, so at
                    // most one entry stays default; unchecking clears only this entry.
                    if (ischecked){
                        for (AddressBean.AddressListEntity entry : list) {
                            entry.setIsDefault(0);
                        }
                        address.setIsDefault(1);
                    }else {
                        address.setIsDefault(0);
                    }
                    notifyDataSetChanged();
                }
            });
            //删除收货地址
            holderView.delete.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   View layout = LayoutInflater.from(context).inflate(R.layout.alert_dialog_style_no_title, null);
                   AlertDialog.Builder builder = new AlertDialog.Builder(context);
                   // The dialog is shown first and its window content is then replaced with the
                   // custom layout. It cannot be cancelled, so it closes only through the two
                   // buttons below.
                   final AlertDialog mAlertDialog = builder.create();
                   mAlertDialog.show();
                   mAlertDialog.setCancelable(false);
                   mAlertDialog.getWindow().setContentView(layout);
                   TextView content = (TextView) layout.findViewById(R.id.alert_dialog_tishi_info);
                   content.setText("是否删除该收货地址？");
               /*
                * 确定删除
                */
                   TextView zuo = (TextView) layout.findViewById(R.id.alert_dialog_zuo);
                   final TextView you = (TextView) layout.findViewById(R.id.alert_dialog_you);
                   zuo.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // The dialog closes before the request starts, so it stays closed
                           // whatever the result.
                           mAlertDialog.dismiss();

                           Map<String, Object> map = new HashMap<String, Object>();
                           // The server identifies the entry by the address id together with the
                           // owning user id.
                           map.put("addrId", address.getId());
                           map.put("gUserId", address.getUserId());
                           String url = "http://203.0.113.10:1693/app/api/user/deleteAddress.json";
                           HttpUtil.getInstance(context).postString(url, map, new HttpResultListener() {

                               @Override
                               public void httpResult(boolean result, String content) {
                                   if (result){
                                       // If this was not the default, the list is just
                                       // refreshed. Otherwise message 1 makes the new first
                                       // entry the default.
                                       if (address.getIsDefault() == 0){
                                           // Removal uses the position captured when this row was
                                           // built, so it refers to that same index.
                                           list.remove(position);
                                           notifyDataSetChanged();
                                           handler.sendEmptyMessage(0);
                                       }else {
                                           list.remove(position);
                                           notifyDataSetChanged();
                                           handler.sendEmptyMessage(1);
                                       }
                                   }else {
                                       // On failure the response text is shown as a toast and the
                                       // list is left unchanged.
                                       Tools.showToast(content, context);
                                   }
                               }
                           }, null);
                       }
                   });
               /*
                *取消，停留在当前页面
                */
                   you.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           mAlertDialog.dismiss();
                           // Cancel sends message 0, so the swiped row returns to normal and the
                           // height is recomputed.
                           handler.sendEmptyMessage(0);
                       }
                   });
               }
           });
        }
        return currentView;
    }

    /**
     * 设置默认地址
     */
    public void setMorenAddress(Map<String, Object> map) {
        // Posts the map, which carries addrId and gUserId, to the set-default endpoint. Success
        // sends message 2, which marks the first entry locally; failure logs the response and
        // sends message 0, which only refreshes.
        String url = "http://203.0.113.10:1693/app/api/user/setAddressDefault.json";
        HttpUtil.getInstance(context).postString(url, map, new HttpResultListener() {
            @Override
            public void httpResult(boolean result, String content) {
                if (result){
                    Log.e("","设置成功");
                    handler.sendEmptyMessage(2);
                }else {
                    Log.e("",content);
                    handler.sendEmptyMessage(0);
                }
                }
        }, null);
    }


    /**
     * Holds the row's views and is set as the row tag, but getView builds a new one on every call.
     */
    public class HolderView {
        private TextView tv_name;
        private TextView tv_phone;
        private TextView tv_address;
        private TextView delete;
        public CheckBox ceb;
    }
    //使用Handler处理列表显示问题
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is shared by cancel, deleting an entry that is not the default and a failed default update.
            notifyDataSetChanged();
            switch (msg.what){
                case 0://刷新列表
                    listView.turnToNormal();
                    SetListViewHeight.setListViewHeightBasedOnChildren(listView);
                    break;
                case 1://刷新列表并设置新的地址为默认地址
                    // After the default was deleted, an empty list only resets the view. Otherwise
                    // the first remaining entry is sent as the new default, and the view is reset
                    // later by message 2 or 0.
                    if (list.size()==0){
                        listView.turnToNormal();
                        SetListViewHeight.setListViewHeightBasedOnChildren(listView);
                    }else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("addrId", list.get(0).getId());
                        map.put("gUserId", list.get(0).getUserId());
                        setMorenAddress(map);
                    }

                    break;
                case 2://刷新列表，将set的地址设置为默认
                    // Marks the same first entry that case 1 sent to the server. This message
                    // comes from setMorenAddress, which case 1 calls only when the list has at
                    // least one entry.
                    list.get(0).setIsDefault(1);
                    listView.turnToNormal();
                    SetListViewHeight.setListViewHeightBasedOnChildren(listView);
                    break;

            }
        }
    };
}
