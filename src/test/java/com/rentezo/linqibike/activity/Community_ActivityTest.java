/*
 * Tests the community list as the home screen's button opens it. The @Before method waits out the
 * first load, so every test starts from a settled list. Tests switch tabs, search, or drag the
 * pull view to page and reload, and they read results through rows(), which waits for each load's
 * progress dialog to close. When a test needs more than one page of posts, it adds them straight
 * to the replacement server over HTTP.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.Information;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Community_ActivityTest extends AppTest {

	private Community_Activity activity;
	private ListView list;

	@Before
	public void open() throws Exception {
		logIn();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.home_chuangxin).performClick();
		activity = Robolectric.buildActivity(Community_Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		list = (ListView) activity.findViewById(R.id.listview_community_01);
		rows(); // a tab tapped while the first load runs shares its dialog and would end with the first answer
	}

	/** The rows shown once the current load has ended (its progress dialog closed). */
	private List<String> rows() throws Exception {
		// The progress dialog closing ends the load, and 100 ms more of looper time lets the
		// adapter's queued updates reach the list.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return rowTexts(list);
	}

	private List<String> tab(int id) throws Exception {
		activity.findViewById(id).performClick();
		return rows();
	}

	@Test
	public void tabsListRecommendedHotNewFollowedAndMyPosts() throws Exception {
		List<String> rows = rows();
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("周末环湖 80 公里|天气很好"));
		assertTrue(tab(R.id.ll_community_hot).get(0).startsWith("山地车避震怎么调？"));
		rows = tab(R.id.ll_community_new);
		// The new tab holds five posts, but rows() lists only laid-out children, so the count is
		// taken from the adapter.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("[夜骑装备清单|还没有人回复|, 新手第一次上公路车的感受|1个人回复|]", rows.subList(0, 2).toString());
		// The selected tab's label changes to pink_01.
		assertEquals(activity.getResources().getColor(R.color.pink_01),
				((TextView) activity.findViewById(R.id.tv_community_new)).getCurrentTextColor());
		assertEquals("[周末环湖 80 公里|2个人回复|, 山地车避震怎么调？|2个人回复|]", tab(R.id.ll_community_focuse).toString());
		assertEquals("[我的 X6 改装记录|还没有人回复|]", tab(R.id.ll_community_mine).toString());
	}

	private List<String> search(String key) throws Exception {
		((EditText) activity.findViewById(R.id.et_community_search_input)).setText(key);
		activity.findViewById(R.id.et_community_search).performClick();
		return rows();
	}

	/** Scrolls the list to its top or end and drags the pull view down or up. */
	private int pull(boolean down) throws Exception {
		// Down scrolls to position 0 and drags from y 100 to 600. Up scrolls to the last item and
		// drags from 600 to 100. Calling rows() after each step lets the scroll, then the load,
		// finish.
		list.setSelection(down ? 0 : list.getCount() - 1);
		rows();
		drag(activity.findViewById(R.id.fresh_community), down ? 100 : 600, down ? 600 : 100);
		rows();
		return list.getAdapter().getCount();
	}

	@Test
	public void searchKeepsTheTabAndShowsOnlyMatchingPosts() throws Exception {
		tab(R.id.ll_community_new);
		// The search stays inside the new tab, where three posts match.
		List<String> rows = search("车");
		assertEquals(3, rows.size());
		assertEquals("山地车避震怎么调？|2个人回复|", rows.get(2));
		search("没有这样的帖子");
		// With no match, the pull view is hidden and no_data shows in its place.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fresh_community).getVisibility());
	}

	@Test
	public void pullUpAppendsTheNextPagePullDownReloadsAndSearchStartsAgain() throws Exception {
		// Ten posts by user 2 are created directly on the server. The params value is a JSON
		// string nested inside JSON, hence the doubled escapes. Reading the input stream sends the
		// request and waits for its answer.
		for (int n = 1; n <= 10; n++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
					+ "/linqibike/api/community/addPost.json").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("{\"params\":\"{\\\"userId\\\":2,\\\"postTitle\\\":\\\"第" + n
					+ "帖\\\",\\\"summary\\\":\\\"摘要\\\",\\\"content\\\":[]}\"}").getBytes(StandardCharsets.UTF_8));
			c.getInputStream().close();
		}
		tab(R.id.ll_community_new);
		// The new tab now has 15 posts; the first page holds 10, with the newest post first.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("第10帖", ((Information) list.getAdapter().getItem(0)).getPostTitle());
		// Pulling up from the end appends the remaining 5 and the list stays scrolled. Item 14,
		// the last, is an original post.
		assertEquals(15, pull(false));
		assertTrue(list.getFirstVisiblePosition() > 0);
		assertEquals("山地车避震怎么调？", ((Information) list.getAdapter().getItem(14)).getPostTitle());
		// Pulling down reloads only the first page, so the count falls back to 10.
		assertEquals(10, pull(true));
		pull(false);
		// After paging, a search starts again from page one, and "第1" matches both 第10帖 and 第1帖.
		assertEquals("[第10帖|还没有人回复|, 第1帖|还没有人回复|]", search("第1").toString());
	}

	@Test
	public void tapOnPostOpensItsDetailAndWriteOpensTheEditor() throws Exception {
		rows();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommunityDetail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("山地车避震怎么调？", ((Information) detail.getSerializableExtra("infor")).getPostTitle());
		activity.findViewById(R.id.iv_community_write).performClick();
		assertEquals(WriteCommunity_Activity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreachableServerToastsAndKeepsTheList() throws Exception {
		rows();
		// The port changes after the first load, so only the tab's load fails and the two earlier
		// rows stay.
		useProxyPort(1);
		List<String> rows = tab(R.id.ll_community_new);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("无法连接到服务器", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows.size());
	}

	@Test
	public void aPostWithoutIdIsSkippedAndTheLoadEnds() throws Exception {
		rows();
		// The server drops the id from a post in that answer. The screen skips it and still ends
		// the load, which leaves four posts and a different first row.
		server.withoutId("api/community/getTopPost.json");
		assertEquals("新手第一次上公路车的感受|1个人回复|", tab(R.id.ll_community_new).get(0));
		assertEquals(4, list.getAdapter().getCount());
	}
}
