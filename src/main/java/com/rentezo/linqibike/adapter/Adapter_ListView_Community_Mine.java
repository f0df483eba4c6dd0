/*
 * Fills each row of the user's post list with a title and a reply line, reusing row views through
 * a ViewHolder tag.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.Information;

import java.util.List;

/**
 * 我的帖子列表：标题和回复数。
 */
public class Adapter_ListView_Community_Mine extends BaseAdapter {
	private Context context;
	private List<Information> data;

	public Adapter_ListView_Community_Mine(Context context, List<Information> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return data == null ? 0 : data.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its views in its tag, so inflation and findViewById run
		// only for new rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_community_mine, null);
			holder.item_postTitle = (TextView) convertView.findViewById(R.id.tv_community_mine_postTitle);
			holder.item_reply = (TextView) convertView.findViewById(R.id.tv_community_mine_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Information infor = getItem(position);
		holder.item_postTitle.setText(infor.getPostTitle());
		// A null or zero reply count shows a no-replies message. Otherwise the count is put before
		// the reply text, so 3 gives "3个人回复".
		if (infor.getReplyNum() == null || infor.getReplyNum() == 0) {
			holder.item_reply.setText("还没有人回复");
		} else {
			holder.item_reply.setText(infor.getReplyNum() + "个人回复");
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView item_postTitle;
		private TextView item_reply;
	}
}
