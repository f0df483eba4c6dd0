/*
 * Shows one category of community posts in a pull-to-refresh list, chosen by an index of 5 to 9
 * from the arguments bundle. A resume, a header pull or a footer pull each post a paged request.
 * The HTTP callback hands the response to parseJson, which fills informationList plus the list for
 * that index and lazily builds that index's adapter. parseJson then sends the index as a message
 * to the handler, which stops the spinners and binds or refreshes the adapter. currentPage is the
 * offset shared by all three entry points, and 0 means the lists are rebuilt.
 */
package com.rentezo.linqibike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.activity.CommunityDetail_Activity;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Hot;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Mine;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_New;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Notice;
import com.rentezo.linqibike.adapter.Adapter_ListView_Community_Recommend;
import com.rentezo.linqibike.bean.Information;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;
import com.rentezo.linqibike.listener.HttpResultListener;
import com.rentezo.linqibike.utils.DateUtil;
import com.rentezo.linqibike.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private int top;
	private int position;
	/**
	 * Bundle key under which the index constructor stores the category, read back in onCreateView.
	 */
	private static final String DATA = "data";

	private AbPullToRefreshView mAbPullToRefreshView;

	private ListView mListView = null;
	private View view;
	/**
	 * Always 0 here; onResume passes it, so a resume always asks for the first rows.
	 */
	private int pageNo = 0;
	private int pageSize = 15;
	/**
	 * Row offset of the last request, not a page number: footer loads add pageSize, so with 15 the
	 * requests go 0, 15, 30. parseJson reads it to decide whether to clear the lists.
	 */
	private int currentPage = 0;

	private Adapter_ListView_Community_Recommend mAdapter_Recommend;
	private Adapter_ListView_Community_Hot mAdapter_Hot;
	private Adapter_ListView_Community_Mine mAdapter_Mine;
	private Adapter_ListView_Community_Notice mAdapter_Notice;
	private Adapter_ListView_Community_New mAdapter_New;
	private List<Information> informationList = new ArrayList<Information>();
	private List<Information> informationList_new = new ArrayList<Information>();
	private List<Information> informationList_mine = new ArrayList<Information>();
	private List<Information> informationList_hot = new ArrayList<Information>();
	private List<Information> informationList_notice = new ArrayList<Information>();
	private List<Information> informationList_recommend = new ArrayList<Information>();
	private User user;

	public CommunityFragment() {
	}

	/**
	 * The index goes into the arguments bundle, which the framework restores when it recreates the
	 * fragment through the no-arg constructor.
	 */
	public CommunityFragment(int index) {
		Bundle args = new Bundle();
		args.putInt(DATA, index);
		setArguments(args);
	}

	/**
	 * Category selector, 5 to 9 in the switches below; stays 5 when no argument was given.
	 */
	private int index = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getInt falls back to the current value, so a missing key keeps 5.
		if (getArguments() != null)
			index = getArguments().getInt(DATA, index);
		view = inflater.inflate(R.layout.fragment_community, container, false);// 填充布局文件
		initView(); // 初始化控件
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting the offset makes parseJson clear the lists, so a resume shows the first page
		// again instead of appending duplicates.
		currentPage = 0;
		initData(pageNo, pageSize);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mListView = (ListView) view.findViewById(R.id.listview_community);
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.mine_mPullRefreshView);
		// 设置下拉刷新监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		// 设置上拉刷新AbOnFooterLoadListener监听器
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		// Built with a null list so the handler's index 7 branch passes its null check; that
		// branch replaces it with an adapter over informationList_new when it first binds.
		mAdapter_New = new Adapter_ListView_Community_New(getActivity(), null);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent itent = new Intent(getActivity(),
						CommunityDetail_Activity.class);
				// informationList holds every loaded item in list order, all pages since the last
				// reset, so the click position maps straight onto it.
				Information infor = informationList.get(position);
				itent.putExtra("infor", infor);
				startActivity(itent);
			}
		});

	}

	@Override
	public void onFooterLoad(AbPullToRefreshView pullToRefreshView) {
		// Advances by one page of rows, e.g. from 15 to 30 with pageSize 15, and parseJson then
		// appends instead of clearing.
		currentPage += pageSize;
		initData(currentPage, pageSize);

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView pullToRefreshView) {
		// Back to offset 0 so parseJson discards the old items.
		currentPage = 0;
		initData(currentPage, pageSize);
	}

	private void initData(int pageNo, int pageSize) {
		String url = "http://203.0.113.10:1693/app/api/community/getTopPost.json";
		Map<String, Object> map = new HashMap<String, Object>();
		// Re-read from stored login data on every request; the request carries this user's id.
		user = AccessToken.readUserInfo(getActivity());
		map.put("userId", user.getId());
		// The category index doubles as the postType request value.
		map.put("postType", index);
		map.put("pageNo", pageNo);
		map.put("key", "");
		map.put("pageSize", pageSize);
		HttpUtil.getInstance(getActivity()).postString(url, map,
				new HttpResultListener() {

					@Override
					public void httpResult(boolean result, String content) {
						if (result) {
							parseJson(content);
						} else {
							Log.e("error", "获取数据失败");
							// Failure still stops both spinners; the lists and the bound adapter
							// keep their previous contents.
							stopRefresh();
						}

					}

				}, null);
	}

	/**
	 * 解析JSON
	 * 
	 * @param json
	 */
	private void parseJson(String json) {
		// Only a response for offset 0 clears, and only informationList plus the list for the
		// current index; later pages append.
		if (currentPage == 0) {
			informationList.clear();
			switch (index) {
			case 5:
				informationList_recommend.clear();
				break;
			case 6:
				informationList_hot.clear();
				break;
			case 7:
				informationList_new.clear();
				break;
			case 8:
				informationList_notice.clear();
				break;
			case 9:
				informationList_mine.clear();
				break;
			}

		}
		try {

			// Any JSONException or NumberFormatException below, such as a missing key or a
			// non-numeric count, ends the loop at the catch; items added before it stay in the
			// lists.
			JSONObject jsonObject = new JSONObject(json);

			JSONArray jsonInfor = jsonObject.getJSONArray("sysPost");
			for (int i = 0; i < jsonInfor.length(); i++) {
				JSONObject jsonObject2 = jsonInfor.getJSONObject(i);

				Information infor = new Information();
				int id = jsonObject2.getInt("id");
				String postTitle = jsonObject2.getString("postTitle");
				String summary = jsonObject2.getString("summary");
				String coverImage = null;
				// coverImage is the only optional field of a post; every other getString throws
				// when its key is missing.
				if (jsonObject2.has("coverImage")) {
					coverImage = jsonObject2.getString("coverImage");
				}
				String readingNum = jsonObject2.getString("readingNum");
				String replyNum = jsonObject2.getString("replyNum");
				String praiseNum = jsonObject2.getString("praiseNum");
				String status = jsonObject2.getString("status");
				String type = jsonObject2.getString("type");
				String createDate = jsonObject2.getString("createDate");

				JSONObject jsonUser = jsonObject2.getJSONObject("user");
				String consumptionSum = jsonUser.getString("consumptionSum");
				String dataStatus = jsonUser.getString("dataStatus");
				String icon = jsonUser.getString("icon");
				String userId = jsonUser.getString("id");
				String loginType = jsonUser.getString("loginType");
				String nickName = jsonUser.getString("nickName");
				User author = new User();
				// Empty strings are skipped so parseInt never sees "", leaving the User's default
				// for that field.
				if (consumptionSum != null && !"".equals(consumptionSum))
					author.setConsumptionSum(Integer.parseInt(consumptionSum));
				if (dataStatus != null && !"".equals(dataStatus))
					author.setDataStatus(Integer.parseInt(dataStatus));
				if (icon != null && !"".equals(icon))
					author.setIcon(icon);
				if (userId != null && !"".equals(userId))
					author.setId(Integer.parseInt(userId));
				if (loginType != null && !"".equals(loginType))
					author.setLoginType(Integer.parseInt(loginType));
				if (nickName != null && !"".equals(nickName))
					author.setNickName(nickName);

				JSONArray jsonImagelist = jsonObject2.getJSONArray("imageList");
				List<String> imageList = new ArrayList<String>();
				for (int j = 0; j < jsonImagelist.length(); j++) {
					// Each entry is taken as a string, whatever its JSON type.
					imageList.add(jsonImagelist.getString(j));
				}
				if (imageList != null)
					infor.setImageList(imageList);

				infor.setId(id);
				if (postTitle != null && !"".equals(postTitle))
					infor.setPostTitle(postTitle);
				if (author != null)
					infor.setAuthor(author);
				if (summary != null && !"".equals(summary))
					infor.setSummary(summary);
				if (coverImage != null && !"".equals(coverImage))
					infor.setCoverImage(coverImage);
				if (readingNum != null && !"".equals(readingNum))
					infor.setReadingNum(Integer.parseInt(readingNum));
				if (replyNum != null && !"".equals(replyNum))
					infor.setReplyNum(Integer.parseInt(replyNum));
				if (praiseNum != null && !"".equals(praiseNum))
					infor.setPraiseNum(Integer.parseInt(praiseNum));
				if (status != null && !"".equals(status))
					infor.setStatus((short) Integer.parseInt(status));
				if (type != null && !"".equals(type))
					infor.setType((short) Integer.parseInt(type));
				// createDate must be a number inside a string; Long.parseLong reads it and
				// DateUtil formats it.
				if (createDate != null && !"".equals(createDate))
					infor.setCreateDate(DateUtil.getDateToString(Long
							.parseLong(createDate)));
				if (infor != null) {
					informationList.add(infor);
					// The same Information object goes into informationList and the per-index
					// list, so both hold the same item.
					switch (index) {
					case 5:
						informationList_recommend.add(infor);
						break;
					case 6:
						informationList_hot.add(infor);
						break;
					case 7:
						informationList_new.add(infor);
						break;
					case 8:
						informationList_notice.add(infor);
						break;
					case 9:
						informationList_mine.add(infor);
						break;
					}
				}
			}
		} catch (Exception e) {
			// The exception is only printed; the code below still runs with whatever was parsed.
			e.printStackTrace();
		}

		// Checks the cumulative list, so on a later page an empty response still refreshes the
		// bound adapter; only an empty list after an offset 0 reset takes the else branch.
		if (informationList.size() > 0) {
			switch (index) {
			case 5:
				// Adapters are built once over their per-index list and reused; later clears and
				// appends to that list are what refreshes show.
				if (mAdapter_Recommend == null)
					mAdapter_Recommend = new Adapter_ListView_Community_Recommend(
						getActivity(), informationList_recommend);
				handler.sendEmptyMessage(5);
				break;
			case 6:
				if (mAdapter_Hot == null)
					mAdapter_Hot = new Adapter_ListView_Community_Hot(
						getActivity(), informationList_hot);
				handler.sendEmptyMessage(6);
				break;
			case 7:
				// No adapter is built here; the handler builds the index 7 adapter itself.
				handler.sendEmptyMessage(7);
				break;
			case 8:
				if (mAdapter_Notice == null)
					mAdapter_Notice = new Adapter_ListView_Community_Notice(
						getActivity(), informationList_notice);
				handler.sendEmptyMessage(8);
				break;
			case 9:
				if (mAdapter_Mine == null)
					mAdapter_Mine = new Adapter_ListView_Community_Mine(
						getActivity(), informationList_mine);
				handler.sendEmptyMessage(9);
				break;
			}

		} else {
			stopRefresh();
		}

	}

	/**
	 * 关闭刷新
	 */
	public void stopRefresh() {
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();

	}

	/**
	 * Created with no Looper argument, so handleMessage runs on the thread that built the
	 * fragment, where views may be touched, whatever thread the HTTP callback used.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Stops both spinners first, since either a header refresh or a footer load may have
			// led here.
			stopRefresh();
			switch (msg.what) {
			case 5:
				if (mAdapter_Recommend != null) {
					// setAdapter runs only when another adapter is bound; otherwise only
					// notifyDataSetChanged runs and the list keeps its adapter.
					if (mListView.getAdapter() != mAdapter_Recommend)
						mListView.setAdapter(mAdapter_Recommend);
					mAdapter_Recommend.notifyDataSetChanged();
				}
				break;
			case 6:
				if (mAdapter_Hot != null) {
					if (mListView.getAdapter() != mAdapter_Hot)
						mListView.setAdapter(mAdapter_Hot);
					mAdapter_Hot.notifyDataSetChanged();
				}
				break;
			case 7:
				if (mAdapter_New != null) {
					// Unlike the other cases, index 7 builds a fresh adapter over
					// informationList_new whenever it is not the bound one, replacing the
					// null-list adapter from initView.
					if (mListView.getAdapter() != mAdapter_New) {
						mAdapter_New = new Adapter_ListView_Community_New(
								getActivity(), informationList_new);
						mListView.setAdapter(mAdapter_New);
					}
					mAdapter_New.notifyDataSetChanged();
				}
				break;
			case 8:
				if (mAdapter_Notice != null) {
					if (mListView.getAdapter() != mAdapter_Notice)
						mListView.setAdapter(mAdapter_Notice);
					mAdapter_Notice.notifyDataSetChanged();
				}
				break;
			case 9:
				if (mAdapter_Mine != null) {
					if (mListView.getAdapter() != mAdapter_Mine)
						mListView.setAdapter(mAdapter_Mine);
					mAdapter_Mine.notifyDataSetChanged();
				}
				break;
			}
		}

	};

}
