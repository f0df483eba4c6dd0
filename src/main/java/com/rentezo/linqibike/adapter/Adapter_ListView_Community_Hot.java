/*
 * Lists hot community posts, showing the author's avatar, the title, a summary and up to four
 * thumbnail images. A new row is inflated for every position, so no image or visibility state
 * carries over between rows. The image strip is shown when the post has at least one image URL and
 * hidden otherwise. Only the first four URLs are loaded, each into its own slot.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.Information;
import com.rentezo.linqibike.bean.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Adapter_ListView_Community_Hot extends BaseAdapter {
	private Context context = null;
	private List<Information> data = new ArrayList<Information>();

	/**
	 * adapter构造函数
	 */
	public Adapter_ListView_Community_Hot(Context context,
			List<Information> data) {
		this.context = context;
		this.data = data;

	}

	public Context getContext() {
		return context;
	}

	/**
	 * Appends to the list passed in at construction and redraws.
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
     // The recycled view is replaced by a new inflation each time, so every slot starts from the
     // layout's defaults.
     ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_community_hot, null);
			holder.headpic = (ImageView)convertView.findViewById(R.id.community_hot_user_headpic);
			holder.item_postTitle = (TextView)convertView.findViewById(R.id.tv_community_hot_postTitle);
			holder.item_summary = (TextView)convertView.findViewById(R.id.tv_community_hot_summary);
			holder.image1 = (ImageView)convertView.findViewById(R.id.community_hot_image1);
			holder.image2 = (ImageView)convertView.findViewById(R.id.community_hot_image2);
			holder.image3 = (ImageView)convertView.findViewById(R.id.community_hot_image3);
			holder.image4 = (ImageView)convertView.findViewById(R.id.community_hot_image4);
			holder.community_hot_linearlayout = (LinearLayout)convertView.findViewById(R.id.community_hot_linearlayout);
			convertView.setTag(holder);
		
		// A position past the end returns the blank inflated row.
		if(position < data.size()){
			Information infor = data.get(position);
			User author = infor.getAuthor();
			// The author must be non-null. The avatar loads only for a non-empty icon URL;
			// otherwise the layout's default image stays.
			if(author.getIcon()!=null && !"".equals(author.getIcon())){
				Picasso.with(context).load(author.getIcon())
				.fit().centerCrop().error(R.drawable.ic_launcher)
				.into(holder.headpic);
			}
	        holder.item_postTitle.setText(infor.getPostTitle());
	        holder.item_summary.setText(infor.getSummary());
	        
	        List<String> imageUrl = infor.getImageList();
	        holder.community_hot_linearlayout.setVisibility(View.VISIBLE);
	        // A null or empty image list hides the whole strip.
	        if(imageUrl!=null && imageUrl.size()>0){
	        	holder.community_hot_linearlayout.setVisibility(View.VISIBLE);
	        	for(int i=0;i<imageUrl.size();i++){
	        		// A null or empty URL leaves its slot at the layout default, and indexes 4 and
	        		// above fall to the default case and are ignored. For a list of six URLs,
	        		// slots 1 to 4 get entries 0 to 3, and entries 4 and 5 are dropped.
	        		if(imageUrl.get(i)!=null && !"".equals(imageUrl.get(i))){
	        			switch (i) {
	        			case 0:
	        				Picasso.with(context).load(imageUrl.get(i))
	        				.fit().centerCrop().error(R.drawable.ic_launcher)
	        				.into(holder.image1);
	        				break;
	        			case 1:
	        				Picasso.with(context).load(imageUrl.get(i))
	        				.fit().centerCrop().error(R.drawable.ic_launcher)
	        				.into(holder.image2);
	        				break;
	        			case 2:
	        				Picasso.with(context).load(imageUrl.get(i))
	        				.fit().centerCrop().error(R.drawable.ic_launcher)
	        				.into(holder.image3);
	        				break;
	        			case 3:
	        				Picasso.with(context).load(imageUrl.get(i))
	        				.fit().centerCrop().error(R.drawable.ic_launcher)
	        				.into(holder.image4);
	        				break;

	        			default:
	        				break;
	        			}
	        		}
	        		
	        	}
	        }else{
	        	holder.community_hot_linearlayout.setVisibility(View.GONE);
	        }
		}
		return convertView;
	}
	public static class ViewHolder {
		public ImageView headpic;
		public TextView item_postTitle;//帖子标题
		public TextView item_summary;//帖子摘要（用来当作贴子内容显示）
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public ImageView image4;
		public LinearLayout community_hot_linearlayout;
	}
}
