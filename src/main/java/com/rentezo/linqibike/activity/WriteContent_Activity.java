/*
 * Lets the user write a comment on the post passed in the "info" intent extra and send it. The
 * publish button checks that the text is not empty, then initData builds the request: the post id,
 * the text, the current user as replier and the post's author as the person replied to. On success
 * the reply count held by CommunityDetail_Activity goes up by one and the screen closes.
 */
package com.rentezo.linqibike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.Information;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 撰写评论界面
 *
 */
public class WriteContent_Activity extends BaseActivity {
	private Information info;
	private ImageView iv_back;
	private TextView btn_publish; // 发表
	private User user;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writecontent);
		// initData reads the post id and author from this object, so the screen must be opened
		// with the "info" extra set.
		info = (Information) getIntent().getSerializableExtra("info");
		initView();
		initListens();
		
		
	}

	private void initListens() { 
		// 退出
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 发表
				btn_publish.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String content = et_content.getText().toString();
						// Only the empty string is refused; text of spaces is sent.
						if(content!= null && !"".equals(content)){
							initData(content);
						}else{
							Tools.showToast("评论信息不能为空！！",WriteContent_Activity.this);
						}
					}
				});
	}
	
	protected void initData(String content) {
			String url = "http://203.0.113.10:1693/linqibike/api/community/addComment.json";
			Map<String, Object> map = new HashMap<String, Object>();
			user = AccessToken.readUserInfo(WriteContent_Activity.this);
			 User beuser = info.getAuthor();
			map.put("postId",info.getId());
			map.put("content", content);
			map.put("gUserId", user.getId()); //发帖人id
			map.put("replyerId",user.getId());//回复人id
			map.put("beReplyerId", beuser.getId());//被回复人id
			// On failure a fixed message is shown, whatever text the callback returns.
			HttpUtil.getInstance(WriteContent_Activity.this).postString(url, map,new HttpResultListener() {

						@Override
						public void httpResult(boolean result, String content) {
							if (result) {
								Tools.showToast("发表评论成功",WriteContent_Activity.this);
								// Adds one to the count reached through CommunityDetail_Activity's
								// static getter and setter, e.g. 4 becomes 5, before this screen
								// closes.
								CommunityDetail_Activity.setReplyNum(CommunityDetail_Activity.getReplyNum()+1);
								finish();
							} else {
								//评论失败
								Tools.showToast("发表评论失败",WriteContent_Activity.this);
							}
						}
					},null);
		
	}

	private void initView() {
		// 头部
		iv_back = (ImageView) findViewById(R.id.ig_write_content_back);
		btn_publish = (TextView) findViewById(R.id.btn_community_writecontent);  //发表评论按钮
		et_content = (EditText) findViewById(R.id.et_community_write);

	}

}
