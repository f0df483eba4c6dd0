/*
 * Shows one community post and its paged comment list, and lets the user follow the post, like it
 * and open the comment writer. Opening the screen starts a chain. The post-detail request fills
 * postContentList and the follow and like flags, and then always leads to the comment request.
 * That request fills replyList. Every result reaches the UI as a numbered message to the handler,
 * which redraws the views and ends any pull-to-refresh animation. Pull-down reloads everything.
 * Pull-up adds the next batch of comments.
 */
package com.rentezo.linqibike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.BaseActivity;
import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Detail_Content;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Detail_Reply;
import com.rentezo.linqibike.bean.Information;
import com.rentezo.linqibike.bean.PostContent;
import com.rentezo.linqibike.bean.PostReply;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DateUtil;
import com.rentezo.linqibike.utils.HttpUtil;
import com.rentezo.linqibike.utils.ImageLoaderUtile;
import com.rentezo.linqibike.utils.SetListViewHeight;
import com.rentezo.linqibike.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered in initView as both the header-refresh and the footer-load listener of the
 * pull-to-refresh container.
 */
public class CommunityDetail_Activity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {
	private ImageView iv_back;
	private TextView btn_focuse;// 关注
	private ImageView iv_zan;
	private ListView lv_community_detail_content;
	private ListView lv_community_detail_reply;
	private ImageView community_detail_user_headpic;// 用户头像
	private TextView tv_community_detail_postTitle;// 标题
	private TextView tv_community_detail_user_name;// 用户名
	private TextView tv_community_detail_date;// 发布时间
	private Button btn_community_detail_writeContent;// 发表评论
	private TextView tv_community_detail_reply;

	/**
	 * Paging values. pageNo is never changed, so the first comment request and the one made on
	 * resume always ask for 0. currentPage grows by pageSize on each pull-up, and any value other
	 * than 0 makes parseReplyJson append instead of replace.
	 */
	private int pageNo = 0;
	private int pageSize = 10;
	private int currentPage = 0;
	private Adapter_ListView_Community_Detail_Content mAdapterContent;
	private Adapter_ListView_Community_Detail_Reply mAdapterReply;
	private ProgressDialog progressBar;
	private User user;
	private List<PostContent> postContentList = new ArrayList<PostContent>();// 帖子内容列表
	private Information informationDetail = null;// 帖子详情
	private int isFocus = 0;// 0为未关注，1为已关注
	private int isPraise = 0;// 0为未点赞，1为已点赞

	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * Static, so every instance shares it and it outlives this screen. It is seeded from the post
	 * in onCreate and shown in the comment header; other classes can read and write it through the
	 * static accessors.
	 */
	private static int replyNum = 0;// 点评数
	// -----------------------------------------点评------------------------------------------
	private List<PostReply> replyList = new ArrayList<PostReply>();
	/**
	 * Tells onResume whether to run the full load chain (first resume only) or just reload
	 * comments, for example after returning from WriteContent_Activity.
	 */
	private boolean isFirst = true;

	/**
	 * Created during activity construction, so messages are handled on the main thread. Codes: 0
	 * post detail parsed, 1 follow state changed, 2 like state changed, 3 comments parsed, 4 a
	 * request or parse failed.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			stopRefresh();
			// stopRefresh runs first for every code, so a pull gesture ends whether the request
			// succeeded or not.
			switch (msg.what) {
			case 0:
				if (isFocus == 0) {
					btn_focuse.setText("关注");
				} else {
					btn_focuse.setText("取消关注");
				}
				if (isPraise == 0) {
					iv_zan.setImageResource(R.drawable.bbs_zan);
				} else {
					iv_zan.setImageResource(R.drawable.bbs_zan_press);
				}
				// The content adapter is rebuilt with the screen size and this handler each time.
				// The list height is then stretched to fit every row, presumably because it sits
				// inside the scrolling refresh view.
				if (postContentList.size() > 0) {
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					// 屏幕宽度（像素）
					int width = metric.widthPixels;
					// 屏幕高度（像素）
					int height = metric.heightPixels;
					mAdapterContent = new Adapter_ListView_Community_Detail_Content(
							CommunityDetail_Activity.this, postContentList,
							width, height, handler);
					lv_community_detail_content.setAdapter(mAdapterContent);
					mAdapterContent.notifyDataSetChanged();
					SetListViewHeight
							.setListViewHeightBasedOnChildren(lv_community_detail_content);
				}

				// Code 0 does not close the progress dialog. The comment request it starts always
				// ends in code 3 or 4, and both of those close it.
				initReplyData(pageNo, pageSize);
				break;
			case 1:
				if (isFocus == 0) {
					btn_focuse.setText("关注");
				} else {
					btn_focuse.setText("取消关注");
				}
				break;
			case 2:
				if (isPraise == 0) {
					iv_zan.setImageResource(R.drawable.bbs_zan);
				} else {
					iv_zan.setImageResource(R.drawable.bbs_zan_press);
				}
				break;
			case 3:
				progressBar.dismiss();
				// mAdapterReply is always non-null after initView, so in practice only an empty
				// replyList leads to the no-comments text.
				if (mAdapterReply != null && replyList.size() > 0) {
					mAdapterReply = new Adapter_ListView_Community_Detail_Reply(
							CommunityDetail_Activity.this, replyList);
					lv_community_detail_reply.setAdapter(mAdapterReply);
					mAdapterReply.notifyDataSetChanged();
					SetListViewHeight
							.setListViewHeightBasedOnChildren(lv_community_detail_reply);
					tv_community_detail_reply.setText("所有点评 (" + replyNum + ")");
				} else {
					tv_community_detail_reply.setText("还没有人点评");
				}
				break;
			// Failure keeps whatever comments are already listed and only swaps in the no-comments
			// text when the list is empty.
			case 4:
				progressBar.dismiss();
				if (replyList.size() <= 0) {
					tv_community_detail_reply.setText("还没有人点评");
				}
				break;
			}
		};
	};

	/**
	 * Requires the launching intent to carry a Serializable Information under "infor". Without it,
	 * informationDetail is null and the getReplyNum call throws.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_detail);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 默认隐藏键盘
		Intent intent = getIntent();
		isFirst = true;
		informationDetail = (Information) intent.getSerializableExtra("infor");
		replyNum = informationDetail.getReplyNum();
		initView();
		initListens();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the offset on every resume makes the comment reload replace the list rather
		// than append to it.
		currentPage = 0;
		if (isFirst) {
			isFirst = false;
			initData();
		} else {
			isFirst = false;
			initReplyData(pageNo, pageSize);
		}

	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.ig_community_detail_back);
		btn_focuse = (TextView) findViewById(R.id.btn_community_detail_focuse);
		iv_zan = (ImageView) findViewById(R.id.iv_community_detail_zan);
		community_detail_user_headpic = (ImageView) findViewById(R.id.community_detail_user_headpic);
		tv_community_detail_postTitle = (TextView) findViewById(R.id.tv_community_detail_postTitle);
		tv_community_detail_user_name = (TextView) findViewById(R.id.tv_community_detail_user_name);
		tv_community_detail_date = (TextView) findViewById(R.id.tv_community_detail_date);
		btn_community_detail_writeContent = (Button) findViewById(R.id.btn_community_detail_writeContent);
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.community_detail_refresh);
		lv_community_detail_content = (ListView) findViewById(R.id.lv_community_detail_content);
		lv_community_detail_reply = (ListView) findViewById(R.id.lv_community_detail_reply);
		tv_community_detail_reply = (TextView) findViewById(R.id.tv_community_detail_reply);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		// Author fields are filled once from the intent data. Only the post body and the like and
		// follow flags come from the server.
		if (informationDetail != null) {
			User author = informationDetail.getAuthor();
			if (author.getIcon() != null && !"".equals(author.getIcon())) {
				ImageLoaderUtile.loaderPeopleImage(author.getIcon(),
						community_detail_user_headpic);
			}
			tv_community_detail_user_name.setText(author.getNickName());
			tv_community_detail_date.setText(informationDetail.getCreateDate());
			tv_community_detail_postTitle.setText(informationDetail
					.getPostTitle());
		}

		// Placeholder adapters built with null data. The content one lets onHeaderRefresh call
		// notifyDataSetChanged before any detail has loaded; both are replaced when real data
		// arrives.
		mAdapterReply = new Adapter_ListView_Community_Detail_Reply(
				CommunityDetail_Activity.this, null);
		mAdapterContent = new Adapter_ListView_Community_Detail_Content(
				CommunityDetail_Activity.this, null, 0, 0, null);
	}

	/**
	 * First link of the load chain. It shows a blocking progress dialog and posts the detail
	 * request. Success goes to parseJson, and failure goes to code 4, which closes the dialog
	 * without loading any comments.
	 */
	private void initData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 屏幕宽度（像素）
		int width = metric.widthPixels;
		// 屏幕高度（像素）
		int height = metric.heightPixels;
		progressBar = ProgressDialog.show(CommunityDetail_Activity.this,
				"温馨提示", "努力加载中......");
		View layout = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_style_progress, null);
		progressBar.setContentView(layout);
		// The dialog is sized from the screen. For example, 1080x1920 pixels gives a 648x192
		// window.
		progressBar.getWindow().setLayout(width * 3 / 5, height * 1 / 10);
		ImageView load = (ImageView) layout.findViewById(R.id.loadingImageView);
		load.setVisibility(View.VISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) load
				.getBackground();
		// 启动加载动画
		animationDrawable.start();
		// 加载中提示文字
		((TextView) layout.findViewById(R.id.alert_dialog_tishi_info))
				.setText("努力加载中......");
		// Back cannot dismiss the dialog, so only a handler code 3 or 4 closes it.
		progressBar.setCancelable(false);
		// ----------------------请求帖子详情-----------------------

		final String url = "http://203.0.113.1:1693/linqibike/api/community/getPostDetails.json";
		final Map<String, Object> map = new HashMap<String, Object>();
		user = AccessToken.readUserInfo(CommunityDetail_Activity.this);
		// The same user id is sent as both userId and gUserId. The server reply includes this
		// user's follow and like flags for the post.
		map.put("postId", informationDetail.getId());
		map.put("userId", user.getId());
		map.put("isSearch", "1");
		map.put("gUserId", user.getId());
		HttpUtil.getInstance(CommunityDetail_Activity.this).postString(url,
				map, new HttpResultListener() {

					@Override
					public void httpResult(boolean state, String json) {
						if (state == true) {
							parseJson(json);
						} else {
							handler.sendEmptyMessage(4);
						}

					}
				}, null);

	}

	/**
	 * 解析帖子详情
	 * 
	 * @param json
	 */
	protected void parseJson(String json) {
		// The content list is always replaced, never appended.
		postContentList.clear();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonInfor = jsonObject.getJSONArray("postContent");
			// getString throws when a key is absent. The catch below then still loads the
			// comments, but code 0 is never sent, so the flags and body are not redrawn.
			String isFocus = jsonObject.getString("isFocus");
			if (isFocus != null && !"".equals(isFocus)) {
				this.isFocus = Integer.parseInt(isFocus);
			}
			String isPraise = jsonObject.getString("isPraise");
			if (isPraise != null && !"".equals(isPraise)) {
				this.isPraise = Integer.parseInt(isPraise);
			}

			// An empty postContent array skips code 0 and goes straight to the comments. The
			// existing content adapter and the follow and like views keep their old state.
			if (jsonInfor.length() > 0) {
				for (int i = 0; i < jsonInfor.length(); i++) {
					JSONObject jsonObject2 = jsonInfor.getJSONObject(i);
					PostContent pContent = new PostContent();
					String content = jsonObject2.getString("content");
					String id = jsonObject2.getString("id");
					String order = jsonObject2.getString("order");
					String type = jsonObject2.getString("type");
					if (content != null && !"".equals(content)) {
						pContent.setContent(content);
					}
					if (id != null && !"".equals(id)) {
						pContent.setId(Integer.parseInt(id));
					}
					if (order != null && !"".equals(order)) {
						pContent.setOrder(Integer.parseInt(order));
					}
					if (type != null && !"".equals(type)) {
						pContent.setType(Integer.parseInt(type));
					}
					// Blocks with no content text are dropped. A non-numeric id, order or type
					// throws instead, leaving the list partly filled.
					if (pContent != null && pContent.getContent() != null
							&& !"".equals(pContent.getContent())) {
						postContentList.add(pContent);
					}

				}
				handler.sendEmptyMessage(0);
			} else {
				initReplyData(pageNo, pageSize);
			}

		} catch (Exception e) {
			e.printStackTrace();
			initReplyData(pageNo, pageSize);
		}

	}

	/**
	 * 初始化下点评的数据
	 * 
	 * @param pageNo
	 * @param pageSize
	 */
	private void initReplyData(int pageNo, int pageSize) {
		// isFirst is already false by the time this runs from any resume. The isShowing check then
		// reuses the dialog opened by initData instead of stacking a second one.
		if (!isFirst) {
			if (progressBar == null || !progressBar.isShowing()) {
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				// 屏幕宽度（像素）
				int width = metric.widthPixels;
				// 屏幕高度（像素）
				int height = metric.heightPixels;
				progressBar = ProgressDialog.show(CommunityDetail_Activity.this,
						"温馨提示", "努力加载中......");
				View layout = LayoutInflater.from(this).inflate(
						R.layout.alert_dialog_style_progress, null);
				progressBar.setContentView(layout);
				progressBar.getWindow()
						.setLayout(width * 3 / 5, height * 1 / 10);
				ImageView load = (ImageView) layout
						.findViewById(R.id.loadingImageView);
				load.setVisibility(View.VISIBLE);
				AnimationDrawable animationDrawable = (AnimationDrawable) load
						.getBackground();
				// 启动加载动画
				animationDrawable.start();
				// 加载中提示文字
				((TextView) layout.findViewById(R.id.alert_dialog_tishi_info))
						.setText("努力加载中......");
				progressBar.setCancelable(false);
			}

		}
		// Sends the post type and id with the paging pair. Success goes to parseReplyJson, and
		// failure goes to code 4.
		final String url = "http://203.0.113.1:1693/linqibike/api/community/getPostReply.json";
		final Map<String, Object> map = new HashMap<String, Object>();
		user = AccessToken.readUserInfo(CommunityDetail_Activity.this);
		map.put("postType", informationDetail.getType());
		map.put("postId", informationDetail.getId());
		// On pull-up this receives currentPage, which is a row offset. For example, the second
		// pull sends pageNo 20 with pageSize 10.
		map.put("pageNo", pageNo);
		map.put("gUserId", user.getId());
		map.put("pageSize", pageSize);
		HttpUtil.getInstance(CommunityDetail_Activity.this).postString(url,
				map, new HttpResultListener() {

					@Override
					public void httpResult(boolean state, String json) {
						if (state == true) {
							parseReplyJson(json);
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}, null);

	}

	/**
	 * 解析点评详情
	 * 
	 * @param json
	 */
	protected void parseReplyJson(String json) {
		// Only an offset of 0 clears the list, so footer loads accumulate. A reset offset on
		// resume or pull-down makes the next result replace the list.
		if (currentPage == 0) {
			replyList.clear();
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonReply = jsonObject.getJSONArray("postReply");
			for (int i = 0; i < jsonReply.length(); i++) {
				JSONObject jsonObject2 = jsonReply.getJSONObject(i);
				// Entries without an id are skipped. Any other missing key throws, and the catch
				// turns that into code 4 while keeping the rows already added.
				if (!jsonObject2.has("id")) {
					continue;
				}
				String id = jsonObject2.getString("id");
				String beReplyID = jsonObject2.getString("beReplyID");
				String context = jsonObject2.getString("context");
				String time = jsonObject2.getString("time");
				String replyID = jsonObject2.getString("replyID");
				String postId = jsonObject2.getString("postId");
				String image = jsonObject2.getString("image");
				String replyNickName = jsonObject2.getString("replyNickName");
				PostReply reply = new PostReply();
				if (beReplyID != null && !"".equals(beReplyID)) {
					reply.setBeReplyID(Integer.parseInt(beReplyID));
				}
				if (context != null && !"".equals(context)) {
					reply.setContext(context);
				}
				if (id != null && !"".equals(id)) {
					reply.setId(Integer.parseInt(id));
				}
				// The time value must parse as a long, which DateUtil then formats as a date
				// string.
				if (time != null && !"".equals(time)) {
					long createDate = Long.parseLong(time);
					reply.setTime(DateUtil.getDateToStringYMD(createDate));
				}
				if (replyID != null && !"".equals(replyID)) {
					reply.setReplyID(Integer.parseInt(replyID));
				}
				if (postId != null && !"".equals(postId)) {
					reply.setPostId(Integer.parseInt(postId));
				}
				if (image != null && !"".equals(image)) {
					reply.setImage(image);
				}
				if (replyNickName != null && !"".equals(replyNickName)) {
					reply.setReplyNickName(replyNickName);
				}
				if (reply != null) {
					replyList.add(reply);
				}
			}
			// Code 3 is sent even for an empty array, and the handler then shows the no-comments
			// text.
			handler.sendEmptyMessage(3);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}

	}

	private void initListens() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_focuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeFocuse();
			}
		});
		iv_zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A second tap on an already-liked post only shows a toast, so no repeat request
				// is sent.
				if (isPraise == 0) {
					toPraise();
				} else {
					Tools.showToast("该帖子已经点赞了", CommunityDetail_Activity.this);
				}

			}
		});
		btn_community_detail_writeContent
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								CommunityDetail_Activity.this,
								WriteContent_Activity.class);
						// The post is passed under "info", while this screen reads it under
						// "infor". Returning from that screen triggers onResume, which reloads the
						// comments.
						intent.putExtra("info", informationDetail);
						startActivity(intent);
					}
				});
	}

	/**
	 * On success it sets isPraise to 1 and sends code 2. Failure is silent and leaves the icon
	 * unchanged.
	 */
	protected void toPraise() {
		final String url = "http://203.0.113.1:1693/linqibike/api/community/addPraise.json";
		final Map<String, Object> map = new HashMap<String, Object>();
		user = AccessToken.readUserInfo(CommunityDetail_Activity.this);
		map.put("postId", informationDetail.getId());
		map.put("userId", user.getId());
		map.put("gUserId", user.getId());
		// bePraiserID is given the post id as well, not the author id.
		map.put("bePraiserID", informationDetail.getId());
		HttpUtil.getInstance(CommunityDetail_Activity.this).postString(url,
				map, new HttpResultListener() {

					@Override
					public void httpResult(boolean state, String json) {
						if (state == true) {
							isPraise = 1;
							Tools.showToast("点赞成功", CommunityDetail_Activity.this);
							handler.sendEmptyMessage(2);
						}
					}
				}, null);

	}

	/**
	 * 更改关注状态
	 */
	private void changeFocuse() {
		final String url = "http://203.0.113.1:1693/linqibike/api/community/addConcern.json";
		final Map<String, Object> map = new HashMap<String, Object>();
		user = AccessToken.readUserInfo(CommunityDetail_Activity.this);
		map.put("postId", informationDetail.getId());
		map.put("userId", user.getId());
		map.put("gUserId", user.getId());
		// type "0" asks the server to unfollow and "1" to follow, chosen from the current flag.
		if (isFocus == 1) {
			map.put("type", "0");
		} else {
			map.put("type", "1");
		}
		HttpUtil.getInstance(CommunityDetail_Activity.this).postString(url,
				map, new HttpResultListener() {

					@Override
					public void httpResult(boolean state, String json) {
						if (state == true) {
							// The local flag is toggled only after a successful reply. If the user
							// taps twice before the first reply arrives, both requests go out with
							// the same type.
							if (isFocus == 0) {
								isFocus = 1;
								Tools.showToast("关注成功", CommunityDetail_Activity.this);
							} else {
								isFocus = 0;
								Tools.showToast("取消关注成功",
										CommunityDetail_Activity.this);
							}
							handler.sendEmptyMessage(1);
						}
					}
				}, null);

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// Advances by one page of rows. For example, starting at 0, the first pull requests 10 and
		// the next 20.
		currentPage = currentPage + pageSize;
		// 请求
		initReplyData(currentPage, pageSize);

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		// The body is emptied at once, so the old content disappears while the new detail request
		// runs.
		if (postContentList.size() > 0) {
			postContentList.clear();
			mAdapterContent.notifyDataSetChanged();
		}
		currentPage = 0;
		// Reruns the whole chain: the detail request, then comments from offset 0, which replace
		// the list.
		initData();
	}

	/**
	 * Ends both the header and the footer animation, since the handler does not know which gesture
	 * started the request.
	 */
	public void stopRefresh() {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	/**
	 * Static accessors for the shared comment count. A change made elsewhere appears in the header
	 * the next time code 3 is handled.
	 */
	public static int getReplyNum() {
		return replyNum;
	}

	public static void setReplyNum(int replyNum) {
		CommunityDetail_Activity.replyNum = replyNum;
	}

}
