/*
 * Fills each recommended post row with the author's avatar, title and summary, reusing views
 * through a ViewHolder. Avatars load through Picasso.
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
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 推荐帖子列表：作者头像、标题、摘要。
 */
public class Adapter_ListView_Community_Recommend extends BaseAdapter {
	private Context context;
	private List<Information> data;

	public Adapter_ListView_Community_Recommend(Context context, List<Information> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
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
		// A recycled row keeps its views in its tag, so inflation happens only for new rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_community_tuijian, null);
			holder.headpic = (ImageView) convertView.findViewById(R.id.community_hot_user_headpic);
			holder.item_postTitle = (TextView) convertView.findViewById(R.id.tv_community_hot_postTitle);
			holder.item_summary = (TextView) convertView.findViewById(R.id.tv_community_hot_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Information infor = getItem(position);
		// A post without an author is handled like one whose author has no icon.
		String icon = infor.getAuthor() == null ? null : infor.getAuthor().getIcon();
		if (icon != null && !"".equals(icon)) {
			// fit and centerCrop scale the image to the view's size, and a failed load shows the
			// launcher icon.
			Picasso.with(context).load(icon).fit().centerCrop()
					.error(R.drawable.ic_launcher).into(holder.headpic);
		} else {
			// Cancelling first stops an earlier load, started for this recycled row, from
			// replacing the placeholder later.
			Picasso.with(context).cancelRequest(holder.headpic);
			holder.headpic.setImageResource(R.drawable.ic_launcher);
		}
		holder.item_postTitle.setText(infor.getPostTitle());
		holder.item_summary.setText(infor.getSummary());
		return convertView;
	}

	private static class ViewHolder {
		private ImageView headpic;
		private TextView item_postTitle;
		private TextView item_summary;
	}
}
