/*
 * Binds product comments to rows that show the commenter's avatar, nickname, post time and comment
 * text. Each inflated row keeps a HolderView in its tag, so the findViewById lookups run once per
 * row and later binds only refill the fields from the comment at that position. The avatar is
 * loaded with Picasso when the user has a non-empty icon URL, and otherwise falls back to the
 * launcher icon.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.GoodsDetailsCommentsBean;
import com.rentezo.linqibike.utils.DateUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 商品评论列表：评论人头像、昵称、时间和评论内容。
 */
public class Adapter_ListView_GoodsDetail_Commet extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the caller's later changes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<GoodsDetailsCommentsBean.CommentList> list;

	public Adapter_ListView_GoodsDetail_Commet(Context context, List<GoodsDetailsCommentsBean.CommentList> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any comments arrive;
		// getView is then never asked for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_goods_comment_list, null);
			holderView.icon = (ImageView) convertView.findViewById(R.id.goods_comment_user_icon);
			holderView.name = (TextView) convertView.findViewById(R.id.goods_comment_user_name);
			holderView.time = (TextView) convertView.findViewById(R.id.goods_comment_user_time);
			holderView.info = (TextView) convertView.findViewById(R.id.goods_comment_info);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		GoodsDetailsCommentsBean.CommentList comment = list.get(position);
		GoodsDetailsCommentsBean.CommentList.User user = comment.getUser();
		// Null and empty icon strings both take the else branch. Setting the placeholder
		// explicitly matters because a recycled row's ImageView still shows the previous comment's
		// avatar.
		if (user != null && user.getIcon() != null && !"".equals(user.getIcon())) {
			Picasso.with(context).load(user.getIcon()).fit().centerCrop()
					.error(R.drawable.ic_launcher).into(holderView.icon);
		} else {
			holderView.icon.setImageResource(R.drawable.ic_launcher);
		}
		// A missing user gives an empty name instead of leaving the recycled row's old nickname.
		holderView.name.setText(user == null ? "" : user.getNickName());
		// postDate is a long that goes straight to DateUtil.getDateToString for display.
		holderView.time.setText(DateUtil.getDateToString(comment.getPostDate()));
		holderView.info.setText(comment.getContext());
		return convertView;
	}

	private static class HolderView {
		private ImageView icon;
		private TextView name;
		private TextView time;
		private TextView info;
	}
}
