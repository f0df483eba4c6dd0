/*
 * Checks the two post lists reached from Mine, my posts and followed posts, against the test
 * server. It covers their rows, that a tap hands the tapped Information to
 * CommunityDetail_Activity, that an entry without id is dropped, and that pull-up adds a page
 * without jumping to the top. It also checks that a list opened during Mine's re-login gets its
 * own answer. check() carries the shared flow: log in, open the screen, wait for its loading
 * dialog, compare the rows, tap the first row.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.Information;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My posts and followed posts, both opened from the Mine page. */
public class MinePostListsTest extends AppTest {

	/** Opens the list screen, checks its rows and that a tap opens the first post's detail. */
	private static void check(Class<? extends Activity> screen, int listId, String rows) throws Exception {
		logIn();
		Activity a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
		// The screen's loading dialog is the latest one, and once it closes the load has answered;
		// the 100 ms idle that follows lets the rows lay out.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = (ListView) a.findViewById(listId);
		assertEquals(rows, rowTexts(list).toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CommunityDetail_Activity.class.getName(), detail.getComponent().getClassName());
		// The expected title is the first row's text before its first '|'. For "[我的 X6
		// 改装记录|还没有人回复|]", indexOf('|') is 11, so substring(1, 11) gives "我的 X6 改装记录".
		assertEquals(rows.substring(1, rows.indexOf('|')), ((Information) detail.getSerializableExtra("infor")).getPostTitle());
	}

	@Test
	public void myPostsListAndOpen() throws Exception {
		check(Mine_Ask_List_Activity.class, R.id.mine_ask_listview, "[我的 X6 改装记录|还没有人回复|]");
	}

	@Test
	public void followedPostsListAndOpen() throws Exception {
		check(Mine_Guanzhu_List_Activity.class, R.id.mine_guanzhu_listview, "[周末环湖 80 公里|2个人回复|, 山地车避震怎么调？|2个人回复|]");
	}

	@Test
	public void followedPostsOpenedWhileMineLogsInAgainEachGetTheirOwnAnswer() throws Exception {
		Mine_ActivityTest.logInOnScreen();
		// The login delay keeps Mine's re-login pending while the followed list is opened from
		// Mine, so both requests are in flight together.
		server.delay("api/user/login.json", 1000);
		Mine_Activity mine = Robolectric.buildActivity(Mine_Activity.class).setup().get();
		// Taken right after Mine is set up, the latest dialog is the re-login one; the dialog
		// taken after the list screen is built is the list's own. Both are kept so the wait covers
		// both.
		final Dialog reLogin = ShadowDialog.getLatestDialog();
		mine.findViewById(R.id.mine_focus).performClick();
		Activity a = Robolectric.buildActivity(Mine_Guanzhu_List_Activity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !reLogin.isShowing() && !loading.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("[周末环湖 80 公里|2个人回复|, 山地车避震怎么调？|2个人回复|]", rowTexts((ListView) a.findViewById(R.id.mine_guanzhu_listview)).toString());
	}

	@Test
	public void anEntryWithoutIdIsSkippedAndTheLoadEnds() throws Exception {
		// With withoutId set on that path, the expected rows lose 周末环湖 80 公里 compared with
		// followedPostsListAndOpen.
		server.withoutId("api/community/getTopPost.json");
		check(Mine_Guanzhu_List_Activity.class, R.id.mine_guanzhu_listview, "[山地车避震怎么调？|2个人回复|]");
		Activity a = Robolectric.buildActivity(Mine_Ask_List_Activity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// With the same server setting, the my-posts screen ends with mine_ask_no visible: its one
		// row was dropped too, and the load still closed its dialog.
		assertEquals(View.VISIBLE, a.findViewById(R.id.mine_ask_no).getVisibility());
	}

	/** A call of the community API with plain params, as another client would make it. */
	private static void call(String api, String params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/linqibike/api/community/" + api).openConnection();
		c.setDoOutput(true);
		// The params value is itself JSON written with single quotes, so it sits inside the
		// double-quoted string without escaping.
		c.getOutputStream().write(("{\"params\":\"" + params + "\"}").getBytes("UTF-8"));
		// Asking for the input stream sends the request and waits for the answer; the body itself
		// is not needed.
		c.getInputStream().close();
	}

	@Test
	public void pullUpOnMyAndFollowedPostsKeepsTheListWhereItWas() throws Exception {
		logIn();
		// Adds and follows eleven posts, ids 14 through 24, for userId 1.
		for (int id = 14; id <= 24; id++) {
			call("addPost.json", "{'userId':1,'postTitle':'帖" + id + "','summary':'摘要','content':[]}");
			call("addConcern.json", "{'userId':1,'postId':" + id + ",'type':1}");
		}
		for (Class<? extends Activity> screen : Arrays.asList(Mine_Guanzhu_List_Activity.class, Mine_Ask_List_Activity.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			ListView list = (ListView) a.findViewById(screen == Mine_Ask_List_Activity.class ? R.id.mine_ask_listview : R.id.mine_guanzhu_listview);
			loadMore(list, a.findViewById(R.id.mPullRefreshView));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Each count is the rows the list had before plus the eleven added: 1 + 11 = 12 for my
			// posts and 2 + 11 = 13 for followed posts. So the pull-up must have loaded past the
			// first page.
			assertEquals(screen == Mine_Ask_List_Activity.class ? 12 : 13, list.getAdapter().getCount());
			// A first visible position above 0 shows the list kept its scroll place instead of
			// going back to the top.
			assertTrue(list.getFirstVisiblePosition() > 0);
		}
	}
}
