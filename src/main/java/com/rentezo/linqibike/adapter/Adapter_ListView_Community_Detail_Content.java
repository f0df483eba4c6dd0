/*
 * Shows a post's body as a list of parts, each either text (type 0) or an image loaded from a URL
 * (any other type). Rows are recycled through a ViewHolder, and each bind hides both views before
 * showing the one that matches the type. Heights are set by hand: text rows grow with content
 * length in steps of one measured line height, and image rows scale to the screen width passed to
 * the constructor.
 */
package com.rentezo.linqibike.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.PostContent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Adapter_ListView_Community_Detail_Content extends BaseAdapter {
	private Handler handler;
	private Context context = null;
	private List<PostContent> data = new ArrayList<PostContent>();
	/**
	 * Screen width in pixels, used as the target width of image rows.
	 */
	private int screenWidth;
	private int screenHeight;


	/**
	 * adapter构造函数
	 */
	public Adapter_ListView_Community_Detail_Content(Context context, List<PostContent> data, int screenWidth,int screenHeight,Handler handler) {
		this.context = context;
		this.data = data;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public Context getContext() {
		return context;
	}

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PostContent getItem(int position) {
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
					R.layout.item_community_detail_content, null);
			holder.image = (ImageView)convertView.findViewById(R.id.iv_community_detail_lv_contentImage);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_community_detail_lv_content);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
			PostContent infor = data.get(position);
			final int type = infor.getType();
			// Both views are hidden first because a recycled row may still show the other kind of
			// part.
			holder.tv_content.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			Log.e("帖子详情排序：", data.size()+" : "+data.get(position).getOrder()+" : "+data.get(position).getId()+":"+infor.getContent());
			if (type == 0){
				holder.tv_content.setVisibility(View.VISIBLE);
				// A text part with null content is hidden altogether.
				if (infor.getContent() != null){
					// Two leading spaces are prepended to the text, and they count toward the
					// length checks below.
					holder.tv_content.setText("  "+infor.getContent());
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.tv_content.getLayoutParams(); //取控件textView当前的布局参数

					// Measuring with UNSPECIFIED lays the text out on one unbounded line, so the
					// measured height serves as the height of a single line.
					int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);// UNSPECIFIED未指定测量模式。
					holder.tv_content.measure(w, h);// 调用measure是因为getMeasuredHeight的时候必须要，这样才能获取到尺寸
					int height = holder.tv_content.getMeasuredHeight();
					// Text of at most 25 characters, spaces included, keeps the single-line
					// height. For example, a 20-character content becomes 22 characters with the
					// spaces and stays one line; longer text multiplies the line height by a count
					// taken from its length.
					if (("  "+infor.getContent()).length() <= 25){
						linearParams.height = height;
					}else {
						linearParams.height = (("  "+infor.getContent()).length()%25 == 0 ?("  "+infor.getContent()).length()/25 : ("  "+infor.getContent()).length()/24 +1)*height;
					}
					holder.tv_content.setLayoutParams(linearParams);
				}else {
					holder.tv_content.setVisibility(View.GONE);

				}
				
			}else {
				holder.image.setVisibility(View.VISIBLE);
				// For non-text parts the content field is the image URL. A failed load shows the
				// launcher icon, and fit with centerCrop fills the view's final size.
				Picasso.with(context).load(infor.getContent())
						.fit().centerCrop().error(R.drawable.ic_launcher)
						.into(holder.image);
				
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.image.getLayoutParams();  //取控件image当前的布局参数  

				int w= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);// UNSPECIFIED未指定测量模式。
				holder.image.measure(w, h);//调用measure是因为getMeasuredHeight的时候必须要，这样才能获取到尺寸  
				int height = holder.image.getMeasuredHeight();
				int width = holder.image.getMeasuredWidth();
				// Scales the height so the image fills width screenWidth at the measured aspect ratio, in
				// whole-percent steps. For screenWidth 720, width 360 and height 200: 720*100/360 = 200,
				// then 200*200/100 = 400. A zero height falls back to a square of side screenWidth.
				if (height != 0){
					linearParams.height = (screenWidth*100/width)*height/100 ;
					holder.image.setLayoutParams(linearParams);
				}else {
					linearParams.height = screenWidth ;
					holder.image.setLayoutParams(linearParams);
				}
				
					
			}
			
			
		
		
		
		
		return convertView;
	}
	
	/**
	 * Static, so it holds no reference to the adapter.
	 */
	public static class ViewHolder {
		public ImageView image;
		public TextView tv_content;

	}
}
