/*
 * Lists the replies to a post, showing each reply's text, time, avatar image and nickname. Rows
 * are recycled through a ViewHolder that is built when a row is first inflated. addAll and clear
 * change the list passed to the constructor in place and then refresh the view, so the caller and
 * the adapter always share the same list object.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.PostReply;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Adapter_ListView_Community_Detail_Reply extends BaseAdapter {
	private Context context = null;
	private List<PostReply> data = new ArrayList<PostReply>();


	/**
	 * adapter构造函数
	 */
	public Adapter_ListView_Community_Detail_Reply(Context context,
			List<PostReply> data) {
		this.context = context;
		this.data = data;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Appends to the shared list rather than replacing it, so the caller's list also gains the new
	 * entries.
	 */
	public void addAll(List<PostReply> data) {
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Empties the same list the caller passed in, not a copy.
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PostReply getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_community_detail_reply, null);
			holder.image = (ImageView)convertView.findViewById(R.id.tv_community_detail_reply_image);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_community_detail_reply_context);
			holder.tv_date = (TextView)convertView.findViewById(R.id.tv_community_detail_reply_time);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_community_detail_reply_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		PostReply infor = data.get(position);
		// Every field is set on each bind, so no text from a recycled row is left behind.
		holder.tv_content.setText(infor.getContext());
		holder.tv_date.setText(infor.getTime());
        // Loading into a recycled ImageView replaces any earlier request on it. A failed URL shows
        // the launcher icon instead.
        Picasso.with(context).load(infor.getImage())
        .fit().centerCrop().error(R.drawable.ic_launcher)
        .into(holder.image);
        
        holder.tv_name.setText(infor.getReplyNickName());
		
		
		return convertView;
	}
	public static class ViewHolder {
		public ImageView image;
		public TextView tv_content;
		public TextView tv_date;
		public TextView tv_name;
	}
}
