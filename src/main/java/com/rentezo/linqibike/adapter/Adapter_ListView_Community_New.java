/*
 * Lists new community posts, showing the author's avatar, the title and a line with the reply
 * count. Rows are recycled through a ViewHolder, so each bind sets every field, including the
 * avatar in both branches. addAll and clear change the caller's list in place and then refresh the
 * view.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.Information;
import com.rentezo.linqibike.bean.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Adapter_ListView_Community_New extends BaseAdapter {
	private Context context = null;
	private List<Information> data = new ArrayList<Information>();


	/**
	 * adapter构造函数
	 */
	public Adapter_ListView_Community_New(Context context,
			List<Information> data) {
		this.context = context;
		this.data = data;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Appends to the caller's list rather than a copy, then redraws.
	 */
	public void addAll(List<Information> data) {
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Information getItem(int position) {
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
					R.layout.item_community_new, null);
			holder.item_coverImage = (ImageView)convertView.findViewById(R.id.community_new_user_headpic);
	        holder.item_postTitle = (TextView)convertView.findViewById(R.id.tv_community_new_postTitle);
	        holder.item_reply = (TextView)convertView.findViewById(R.id.tv_community_new_reply);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		// A position past the end returns the row as is. The author must be non-null, and the icon
		// is loaded only when non-empty; otherwise the row shows the default picture.
		if(position < data.size()){
			Information infor = getItem(position);
			User author = infor.getAuthor();
			holder.item_postTitle.setText(infor.getPostTitle());

	        if(author.getIcon()!=null && !"".equals(author.getIcon())){
	        	Picasso.with(context).load(author.getIcon())
		        .fit().centerCrop().error(R.drawable.ic_launcher)
		        .into(holder.item_coverImage);
	        }else{
	        	// Cancels any load still pending for a previous post in this recycled view before
	        	// setting the default icon, so a late image cannot overwrite it.
	        	Picasso.with(context).cancelRequest(holder.item_coverImage);
	        	holder.item_coverImage.setImageResource(R.drawable.ic_launcher);
	        }
	        
	        
	        // A count of zero shows a no-replies message. Any other value, including null, goes to
	        // the else branch and is written as the count followed by a suffix.
	        if(infor.getReplyNum() != null && infor.getReplyNum() == 0){
	        	holder.item_reply.setText("还没有人回复");
	        }else{
	        	holder.item_reply.setText(infor.getReplyNum()+"个人回复");
	        }
		}
		return convertView;
	}
	
	public static class ViewHolder {
		public ImageView item_coverImage;
		public TextView item_postTitle;
		public TextView item_reply;
	}
}
