/*
 * Lists ride records with an image, title, creation time and mileage, reusing rows through a
 * ViewHolder kept in the row's tag. The adapter works on the list passed to its constructor, not
 * on a copy. addAll and clear therefore change that caller's list, and both then notify the list
 * view to redraw.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.SysRideRecord;
import com.rentezo.linqibike.utils.StrUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Adapter_ListView_Riding_History extends BaseAdapter {
    private Context context = null;
    /**
     * The initial ArrayList is replaced by the constructor's argument. That argument must be
     * non-null, since getCount calls size() on it with no check.
     */
    private List<SysRideRecord> data = new ArrayList<SysRideRecord>();


    public Adapter_ListView_Riding_History(Context context,List<SysRideRecord> data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public void addAll(List<SysRideRecord> data) {
        // Appends to the end of the current list, so the earlier records keep their positions.
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return data.size();
    }

    @Override
    public SysRideRecord getItem(int i) {

        return data.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_riding_history, null);
            holder.iv_riding_list_img = (ImageView) view
                    .findViewById(R.id.iv_riding_list_img);
            holder.item_Title = (TextView) view
                    .findViewById(R.id.tv_riding_list_titile);
            holder.item_time = (TextView) view
                    .findViewById(R.id.tv_riding_list_time);
            holder.item_kilo = (TextView) view
                    .findViewById(R.id.tv_riding_list_kilo);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Uses the typed getItem, so no cast is needed.
        SysRideRecord infor = getItem(i);

        // Title and time are set only when they are non-null and non-empty; an empty value leaves
        // the view's text unchanged.
        if(infor.getTitle()!=null&&!"".equals(infor.getTitle())) {
            holder.item_Title.setText(infor.getTitle());
        }
        if(infor.getCreateTime()!=null&&!"".equals(infor.getCreateTime())) {
            holder.item_time.setText(infor.getCreateTime());
        }
        // Mileage is compared only with the empty string before StrUtil.decimalFormat00 formats it
        // for the kilometre view.
        if(!"".equals(infor.getMileage())) {
            holder.item_kilo.setText(StrUtil.decimalFormat00(infor.getMileage()));
        }
        // The ride image loads only for a non-null, non-empty URL, fitted and center-cropped, with
        // ic_launcher shown if loading fails.
        if(infor.getRideImage()!=null&&!"".equals(infor.getRideImage())) {
            Picasso.with(context)
                    .load(infor.getRideImage())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.ic_launcher)
                    .into(holder.iv_riding_list_img);
        }

        return view;
    }

    /**
     * Static, so holders keep no reference to the adapter; the public fields are filled once per
     * inflated row.
     */
    public static class ViewHolder {
        public ImageView iv_riding_list_img;
        public TextView item_Title;
        public TextView item_time;
        public TextView item_kilo;
    }
}
