/*
 * Checks the news list reached from home, the article page it opens with its read counter, paging
 * by pull-up, and the empty state when the server can't be reached. The @Before method records
 * home's start intent in fromHome. news builds the list from that intent, and article taps the
 * first row and builds the detail page from the intent the list starts.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.Information;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Information_ActivityTest extends AppTest {

	private static Intent fromHome;

	/** The news list as the home page's "骑行资讯" row opens it (no log-in needed). */
	@Before
	public void tapNewsOnHome() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.home_zixun).performClick();
		fromHome = shadowOf(home).getNextStartedActivity();
	}

	private static Information_Activity news() throws Exception {
		Information_Activity a = Robolectric.buildActivity(Information_Activity.class, fromHome).setup().get();
		// The list is ready once the loading dialog closes; the 100 ms idle then runs the list
		// updates posted after the answer.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return a;
	}

	/** Taps the first news row and opens the article the way the list starts it. */
	private static InformationDetail_Activity article() throws Exception {
		Information_Activity a = news();
		ListView list = (ListView) a.findViewById(R.id.mListView);
		// Passes the laid-out row view, as a real tap would.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return Robolectric.buildActivity(InformationDetail_Activity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private static String text(InformationDetail_Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newsListOpensTheArticleWhichCountsTheReading() throws Exception {
		Information_Activity a = news();
		// rowTexts joins each row's texts, hence the "|" after every title.
		assertEquals("[春季骑行安全指南|, 城市骑行路线推荐：滨江绿道|, 新款碳纤维公路车到店|]",
				rowTexts((ListView) a.findViewById(R.id.mListView)).toString());
		InformationDetail_Activity d = article();
		assertEquals("春季骑行安全指南", text(d, R.id.tv_information_postTitle));
		assertTrue(text(d, R.id.tv_information_createDate).matches("发布时间: \\d{4}-\\d\\d-\\d\\d.*"));
		assertEquals("阅读1200次", text(d, R.id.tv_information_readingNum));
		String html = shadowOf((WebView) d.findViewById(R.id.tv_information_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h3>出发前</h3><p>检查胎压、刹车和快拆是否锁紧。</p>") && html.endsWith("</div></body></html>"));
		// Opening the article raises its count on the server, so the list is reloaded until the
		// first item reads 1201; a new article then shows 1201.
		waitFor(() -> ((Information) ((ListView) news().findViewById(R.id.mListView)).getAdapter().getItem(0)).getReadingNum() == 1201);
		assertEquals("阅读1201次", text(article(), R.id.tv_information_readingNum));
	}

	@Test
	public void pullUpShowsTheNextNewsNoneTwice() throws Exception {
		// With the three standing posts, 17 more make 20: a first page of 15, then 5 on pull-up.
		for (int n = 1; n <= 17; n++) {
			server.addPost(4, "资讯" + n);
		}
		Information_Activity a = news();
		final ListView list = (ListView) a.findViewById(R.id.mListView);
		assertEquals(15, list.getAdapter().getCount());
		loadMore(list, a.findViewById(R.id.mPullRefreshView));
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((Information) list.getAdapter().getItem(i)).getId());
		}
		assertEquals(20, list.getAdapter().getCount());
		// Twenty distinct ids across 20 rows show that the second page repeats nothing from the
		// first.
		assertEquals(20, ids.size());
		assertTrue(list.getFirstVisiblePosition() > 0);
	}

	@Test
	public void unreachableServerShowsNoNewsAndTheError() throws Exception {
		// Requests go through port 1, where the test expects no server, so the list falls back to
		// the no-data view with a connection error toast.
		useProxyPort(1);
		Information_Activity a = news();
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mPullRefreshView).getVisibility());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("无法连接到服务器", ShadowToast.getTextOfLatestToast());
	}
}
