/*
 * Lets a user write a comment on one purchased goods item from an order. onCreate reads the
 * signed-in user and the intent extras (order id, the item as a JSON string, and its list
 * position), then parses the JSON into a goods entity. The parse posts a handler message that
 * fills the header views; when the JSON extra is null or empty, that block is hidden instead. A
 * text watcher shows the length against a 30-character cap, and the confirm button requires at
 * least 10 characters before posting the comment. On success the position goes back to the caller
 * with result code 1; a frozen-account reply clears the stored login and opens the login screen.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.GoodsListEntityBean;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.StrUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Mine_Order_List_Goods_Comment_List_Item_Activity extends BaseActivity 
{

	private ImageView back, goods_image;
	private TextView goods_name, goods_privce, goods_option, zhekou,goods_num,commentInfoNum,queren;
	private EditText commentInfo;
	private LinearLayout linearLayout;

	private ProgressDialog progressBar;
	private User user;
	/**
	 * Set only by parseGoodsList, so it stays null when the list extra is absent or its JSON fails
	 * to parse; saveComment reads its id as the product id.
	 */
	private GoodsListEntityBean.GoodsListEntity gEntity;
	private int orderId  = 0;
	private String list = "";
	/**
	 * Defaults to -1 when the caller passes no position; it is echoed back in the result intent so
	 * the caller can tell which row was commented.
	 */
	private int postion = -1;
	private String comment = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_goods_list_item_comment);
		
		user = AccessToken.readUserInfo(Mine_Order_List_Goods_Comment_List_Item_Activity.this);
		// A missing orderId extra yields 0, which is then sent as-is in the request.
		orderId = getIntent().getIntExtra("orderId", 0);
		list = getIntent().getStringExtra("list");
		postion = getIntent().getIntExtra("postion", -1);
		comment = "";
		
		initview();
		
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-reads the same intent extra and stored user, so the values match onCreate unless the
		// stored user changed while paused.
		orderId = getIntent().getIntExtra("orderId", 0);
		user = AccessToken.readUserInfo(Mine_Order_List_Goods_Comment_List_Item_Activity.this);
	}
	
	private void initview() {

		back = (ImageView)findViewById(R.id.mine_order_goods_item_comment_back);
		goods_image = (ImageView)findViewById(R.id.mine_order_goods_item_comment_image);
		goods_name = (TextView)findViewById(R.id.mine_order_goods_item_comment_goods_name);
		goods_privce = (TextView)findViewById(R.id.mine_order_goods_item_comment_shopPrice);
		goods_option = (TextView)findViewById(R.id.mine_order_goods_item_comment_combination_name);
		zhekou = (TextView)findViewById(R.id.mine_order_goods_item_comment_shopPrice_zhekou);
		goods_num = (TextView)findViewById(R.id.mine_order_goods_item_comment_num);
		commentInfo = (EditText)findViewById(R.id.mine_order_goods_item_comment_info);
		commentInfoNum = (TextView)findViewById(R.id.mine_order_goods_item_comment_input_listense);
		queren = (TextView)findViewById(R.id.mine_order_goods_item_comment_ok);
		linearLayout = (LinearLayout)findViewById(R.id.mine_order_goods_item_comment_linearlayout);
		commentInfo.addTextChangedListener(new EditChangedListener());
		// Made visible first and hidden only in the else branch, so a valid JSON extra keeps the
		// goods block shown.
		linearLayout.setVisibility(View.VISIBLE);
		
		if(list != null && !"".equals(list))
		{
			parseGoodsList(list);
		}
		else
		{
			linearLayout.setVisibility(View.GONE);
		}
		initListense();
	}

	public void initListense()
	{
		//监听后退
		back.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		//监听输入确认
		queren.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				comment = commentInfo.getText().toString();
				// Checks run in order: empty text gives the "cannot be empty" toast, then fewer
				// than 10 characters gives the length toast. For example, 9 characters are
				// rejected and 10 are submitted; the upper bound of 30 is enforced by the text
				// watcher.
				if(comment != null && !"".equals(comment))
				{
					if(comment.length() < 10)
					{
						showToast("评论内容不可低于10个字");
					}
					else
					{
						saveComment();
					}
				}
				else
				{
					showToast("评论不可为空");
				}
				
			}
		});
	}
	//提交评论
	public void saveComment()
	{
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		progressBar = ProgressDialog.show(Mine_Order_List_Goods_Comment_List_Item_Activity.this, "温馨提示", "努力加载中......");
		
		View layout = LayoutInflater.from(Mine_Order_List_Goods_Comment_List_Item_Activity.this).inflate(R.layout.alert_dialog_style_progress, null);
		progressBar.setContentView(layout);
		// Sizes the dialog window to three fifths of the screen width and one tenth of its height,
		// e.g. a 1080x1920 screen gives a 648x192 pixel window.
		progressBar.getWindow().setLayout(3 * width / 5, 1 * height / 10);
		
		ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
		load.setVisibility(View.VISIBLE);
		// The cast requires the loading image's background in the inflated layout to be an
		// AnimationDrawable.
		AnimationDrawable animationDrawable  = (AnimationDrawable) load.getBackground();
		animationDrawable.start();
		TextView title = (TextView)layout.findViewById(R.id.alert_dialog_tishi_info);
		title.setText("努力加载中......");
		// The dialog cannot be dismissed by the user while the request runs; each branch of the
		// callback below dismisses it.
		progressBar.setCancelable(false);
		
		String url = "http://203.0.113.21:1693/linqibike/api/mallForLinQi/composeComment.json";
		Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("orderId", orderId);
		params.put("userId", user.getId());
		params.put("productId",gEntity.getId());
		params.put("context",comment);
		// The same user id is sent under both userId and gUserId.
		params.put("gUserId", user.getId());
		
		HttpUtil.getInstance(Mine_Order_List_Goods_Comment_List_Item_Activity.this) .postString(url, params, new HttpResultListener()
				{
			
					@Override
					public void httpResult(boolean result, String content)
					{
						if (result)
						{
							// On success it returns "success" plus the original position with
							// result code 1, then closes the screen.
							progressBar.dismiss();
							Intent intent = new Intent();
							intent.putExtra("comment_status", "success");
							intent.putExtra("postion", postion);
							setResult(1, intent);
							finish();
						}
						
						else if(content.equals("用户已冻结"))
						{
							progressBar.dismiss();
							// A frozen-account reply clears both the loginInfo preferences and the
							// AccessToken store before routing to login with type "suoding".
							SharedPreferences sp = getSharedPreferences("loginInfo", MODE_APPEND);
							SharedPreferences.Editor ed = sp.edit();
							ed.clear();
							ed.commit();
							AccessToken.clear(Mine_Order_List_Goods_Comment_List_Item_Activity.this);
							
							Intent intent = new Intent(Mine_Order_List_Goods_Comment_List_Item_Activity.this,Login_Activity.class);
							intent.putExtra("type", "suoding");
							startActivity(intent);
						}
						else
						{
							// Any other failure shows the server text and leaves the screen open,
							// so the user can edit and retry.
							showToast(content);
							progressBar.dismiss();
						}
					}
			
			
		}, null);
	}
	class EditChangedListener implements TextWatcher 
	{

		private CharSequence temp;//监听前的文本  
		private int editStart;//光标开始位置  
		private int editEnd;//光标结束位置  
		private final int charMaxNum = 30;/*注：charMaxNum 根据需求更改数量 */

		@Override  
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{  
			Log.i(TAG, "输入文本之前的状态");    
			temp = s;  
		}

		@Override  
		public void onTextChanged(CharSequence s, int start, int before,int count) {  
			Log.e(TAG, "输入文字中的状态，count是一次性输入字符数");  
			// Updates the counter to current length over the cap, e.g. "12/30", on every edit.
			commentInfoNum.setText(new StringBuilder().append(s.length()).append("/").append(charMaxNum).toString());  
		}

		@Override  
		public void afterTextChanged(Editable s) 
		{
			Log.e(TAG, "输入文字后的状态");  
			/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */  
			editStart = commentInfo.getSelectionStart();  
			editEnd = commentInfo.getSelectionEnd();  
			// Over the cap, it deletes from one before the cursor to the selection end, removing
			// the character just typed. For example, typing the 31st character leaves the cursor
			// at 31, so delete(30, 31) removes it. Calling setText re-enters the watcher with 30
			// characters, so nothing more is removed.
			if (temp.length() > charMaxNum)
			{
				showToast("你输入的字数已经超过了限制！");  
				s.delete(editStart - 1, editEnd);  
				int tempSelection = editStart;  
				commentInfo.setText(s);  
				commentInfo.setSelection(tempSelection);  
			} 
		}  
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	public void parseGoodsList(String info) 
	{
		try
		{
			gEntity = new GoodsListEntityBean.GoodsListEntity();
			
			GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity gActivityEntity = new GoodsListEntityBean.GoodsListEntity.GoodsActivityEntity();
			JSONObject jObject = new JSONObject(info);
			int gId = jObject.getInt("id");
			String gName = jObject.getString("name");
			String image1 = jObject.getString("image1");
			int type = jObject.getInt("type");
			int count = jObject.getInt("count");
			// Defaults to 100 (full price); only type 1 reads a percentage from the nested
			// activity object.
			double percentage = 100.00;
			if(type== 1)
			{
				percentage = jObject.getJSONObject("goodsActivityEntity").getDouble("percentage");
			}
			// officialPrice is read from goodsActivityEntity for every type, so the JSON must
			// include that object or the parse fails into the catch.
			double officialPrice = jObject.getJSONObject("goodsActivityEntity").getDouble("officialPrice");
			String str = jObject.getString("goodDesc");
			
			gActivityEntity.setOfficialPrice(officialPrice);
			gActivityEntity.setPercentage(percentage);
			
			gEntity.setId(gId);
			gEntity.setName(gName);
			gEntity.setImage1(image1);
			gEntity.setType(type);
			gEntity.setCount(count);
			gEntity.setGoodDesc(str);
			gEntity.setGoodsActivityEntity(gActivityEntity);
			
			// The views are filled through handler message 0. On a JSONException nothing is sent,
			// and the views keep their layout defaults.
			handler.sendEmptyMessage(0);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		

	}
	/**
	 * Created as an activity field, so it binds to the main looper and handleMessage may touch
	 * views.
	 */
	public Handler handler = new Handler() {
		// 定义处理消息的方法：
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
				case 0:
					// Loads the image only for a non-empty URL, fitted and center-cropped, with
					// the launcher icon shown if loading fails.
					if(gEntity.getImage1() != null && !"".equals(gEntity.getImage1()))
					{
						Picasso .with(Mine_Order_List_Goods_Comment_List_Item_Activity.this)
						.load(gEntity.getImage1())
						.fit()
						.centerCrop()
						.error(R.drawable.ic_launcher)
						.into(goods_image);
					}
					zhekou.setVisibility(View.GONE);
					
					goods_name.setText(gEntity.getName());
					
					// Types other than 1 show the official price. Type 1 shows percentage times
					// officialPrice divided by 100, e.g. 80 and 50.00 give ￥40.00, with the
					// original price struck through in zhekou.
					if(gEntity.getType() != 1)
					{
						goods_privce.setText("￥"+StrUtil.decimalFormat00(gEntity.getGoodsActivityEntity().getOfficialPrice()));
					}
					else if (gEntity.getType() == 1)
					{
						goods_privce.setText("￥"+StrUtil.decimalFormat00(gEntity.getGoodsActivityEntity().getPercentage() * gEntity.getGoodsActivityEntity().getOfficialPrice() / 100.00));
						zhekou.setVisibility(View.VISIBLE);
						zhekou.setText("￥"+StrUtil.decimalFormat00(gEntity.getGoodsActivityEntity().getOfficialPrice()));
						zhekou.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					}
					
					// The quantity is shown with an X prefix, e.g. "X2".
					goods_num.setText("X"+gEntity.getCount());
					goods_option.setText("商品规格："+gEntity.getGoodDesc());
					
					break;
			}
		};
	};
}
