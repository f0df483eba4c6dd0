/*
 * Shows news items as rows with a cover image and a title. Rows are inflated once and keep their
 * views in a ViewHolder stored in the tag. Each bind refills the title and the cover from the item
 * at that position, falling back to the launcher icon when there is no cover URL.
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
 * 资讯列表：封面图和标题。
 */
public class InformationAdapter extends BaseAdapter {
	private Context context;
	private List<Information> data;

	public InformationAdapter(Context context, List<Information> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null data list is treated as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Information getItem(int position) {
		// The return type narrows BaseAdapter's Object to Information, so getView and click
		// handlers can use the item without a cast.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_information, null);
			holder.item_coverImage = (ImageView) convertView.findViewById(R.id.item_coverImage);
			holder.item_postTitle = (TextView) convertView.findViewById(R.id.item_postTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Uses the typed getItem, so it follows the same list as getCount.
		Information infor = getItem(position);
		holder.item_postTitle.setText(infor.getPostTitle());
		// Null and empty cover strings both give the placeholder, which also replaces a recycled
		// row's old image.
		if (infor.getCoverImage() != null && !"".equals(infor.getCoverImage())) {
			Picasso.with(context).load(infor.getCoverImage()).fit().centerCrop()
					.error(R.drawable.ic_launcher).into(holder.item_coverImage);
		} else {
			holder.item_coverImage.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}

	private static class ViewHolder {
		private ImageView item_coverImage;
		private TextView item_postTitle;
	}
}
