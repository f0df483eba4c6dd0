/*
 * Edits a post body as a list of rows, each showing an image from PostContent.getFile() and an
 * editable caption. The TextWatcher of each row writes into the PostContent instance the row was
 * built for, so the shared list holds the typed text and no separate save step is needed. This
 * adapter never calls notifyDataSetChanged itself, so the handler's owner has to refresh the list
 * after a delete.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.PostContent;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 发帖内容列表：每行一张图片和它的说明，说明写回该行的PostContent（空为null）；
 * 删除按钮从列表中去掉该行，并发消息0让页面重建列表。
 */
public class Adapter_ListView_WriteCommunity extends BaseAdapter {
	private Context context;
	/**
	 * The same list object as the caller's, so a removal here also changes the page's data.
	 */
	private List<PostContent> list;
	private Handler handler;

	public Adapter_ListView_WriteCommunity(Context context, List<PostContent> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 每次新建一行，输入框的监听只属于这一行的内容
		convertView = View.inflate(context, R.layout.item_write_community_content, null);
		ImageView pic = (ImageView) convertView.findViewById(R.id.iv_write_community_pic);
		EditText content = (EditText) convertView.findViewById(R.id.et_write_community_content);
		ImageView delete = (ImageView) convertView.findViewById(R.id.iv_delete);
		final PostContent postContent = list.get(position);
		// Without a file the image view keeps the layout's default, since the row is freshly
		// inflated.
		if (postContent.getFile() != null) {
			Picasso.with(context).load(postContent.getFile()).fit().centerCrop()
					.error(R.drawable.ic_launcher).into(pic);
		}
		// The text is set before the watcher is attached, so filling in the saved caption does not
		// fire afterTextChanged back into the bean.
		content.setText(postContent.getContent());
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// toString stores a String copy of the text, not the live Editable.
				postContent.setContent(s.length() == 0 ? null : s.toString());
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the entry captured in the row instead of using the bound position, which
				// can be out of date after earlier deletions.
				list.remove(postContent);
				// The handler must be non-null here, or the click throws after the entry is
				// already removed.
				handler.sendEmptyMessage(0);
			}
		});
		return convertView;
	}
}
