/*
 * Robolectric tests of CommunityFragment hosted in a bare FragmentActivity. open logs in, adds the
 * fragment for one tab index and runs the transaction at once. shown then waits for the adapter
 * and idles the looper, so that row views exist before a test reads them. Tests drive the list
 * through item clicks, pull gestures and backend changes (added posts, a user's picture, the proxy
 * port), then check rows, adapter items or the started intent.
 */
package com.rentezo.linqibike.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.activity.CommunityDetail_Activity;
import com.rentezo.linqibike.bean.Information;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CommunityFragmentTest extends AppTest {

	private FragmentActivity host;
	private ActivityController<FragmentActivity> screen;

	/** The fragment of a tab (postType) in a plain host activity, once its first page is shown. */
	private ListView open(int index) throws Exception {
		logIn();
		screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		host = screen.get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment(index)).commit();
		// Runs the pending transaction at once, so the fragment's view is in the host before shown
		// looks it up.
		host.getSupportFragmentManager().executePendingTransactions();
		return shown();
	}

	private ListView shown() throws Exception {
		final ListView list = (ListView) host.findViewById(R.id.listview_community);
		waitFor(() -> list.getAdapter() != null);
		// An adapter can be set before rows are laid out, and the 100 ms idle lets the list draw
		// its children.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list;
	}

	private static Information item(ListView list, int i) {
		return (Information) list.getAdapter().getItem(i);
	}

	@Test
	public void fragmentOfTheNewTabListsItsPostsAndOpensOne() throws Exception {
		ListView list = open(7);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("夜骑装备清单|还没有人回复|", rowTexts(list).get(0));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(CommunityDetail_Activity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the clicked row's Information as the "infor" extra, and its
		// title matches row 1.
		assertEquals("新手第一次上公路车的感受", ((Information) detail.getSerializableExtra("infor")).getPostTitle());
	}

	@Test
	public void pullUpShowsTheNextPostsNoneTwice() throws Exception {
		for (int n = 1; n <= 17; n++) {
			// 17 added posts plus the 5 already on this tab make 22. The first page shows 15 of
			// them and the next page adds 7.
			server.addPost(1, "第" + n + "帖");
		}
		final ListView list = open(7);
		assertEquals(15, list.getAdapter().getCount());
		loadMore(list, host.findViewById(R.id.mine_mPullRefreshView));
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(item(list, i).getId());
		}
		assertEquals(22, list.getAdapter().getCount());
		// A set as large as the adapter means no post id appears twice across the two pages.
		assertEquals(22, ids.size());
		// After the load the list keeps its place further down, instead of jumping back to the
		// first row.
		assertTrue(list.getFirstVisiblePosition() > 0);
	}

	@Test
	public void hotTabKeepsEachPictureOfAPost() throws Exception {
		ListView list = open(6);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item(list, i).getPostTitle().equals("周末环湖 80 公里")) {
				// A post's pictures stay in their stored order, with each one kept and none merged
				// into the other.
				assertEquals("[http://203.0.113.10:1693/linqibike/upload/post/1_1.jpg, http://203.0.113.10:1693/linqibike/upload/post/1_2.jpg]",
						item(list, i).getImageList().toString());
			} else if (item(list, i).getPostTitle().equals("夜骑装备清单")) {
				assertEquals("[]", item(list, i).getImageList().toString());
			}
		}
	}

	@Test
	public void recreatedScreenShowsTheSameTab() throws Exception {
		open(7);
		screen.recreate();
		// recreate replaces the activity instance, so the host must be fetched again before shown
		// searches it.
		host = screen.get();
		// The restored fragment must come back on tab 7, showing the same first post as before.
		assertEquals("夜骑装备清单|还没有人回复|", rowTexts(shown()).get(0));
	}

	@Test
	public void failedRefreshStopsTheHeader() throws Exception {
		// The list's parent is the pull view, whose first child is the refresh header.
		final ViewGroup pull = (ViewGroup) open(7).getParent();
		// Points requests at a port where the backend does not listen, so the refresh fails.
		useProxyPort(1);
		drag(pull, 100, 600);
		assertEquals("正在刷新...|", rowTexts(pull).get(0));
		// The header text is reset to empty once the failed refresh has stopped it.
		waitFor(() -> rowTexts(pull).get(0).equals("|"));
	}

	@Test
	public void refreshedRowWhoseAuthorDroppedThePictureShowsTheDefault() throws Exception {
		final ListView list = open(7);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a picture fits its row on a drawn frame
			// -1 is what Robolectric reports for a drawable not made from a resource, such as a
			// downloaded author picture.
			return picture(list, 0) == -1;
		});
		// User 3 is this row's author, and clearing the icon means the next load gives the row no
		// picture address.
		server.setUser(3, "icon", "");
		final ViewGroup pull = (ViewGroup) list.getParent();
		drag(pull, 100, 600);
		waitFor(() -> rowTexts(pull).get(0).equals("|"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("夜骑装备清单|还没有人回复|", rowTexts(list).get(0));
		// The refreshed row must show the default resource and not keep the earlier downloaded
		// picture.
		assertEquals(R.drawable.ic_launcher, picture(list, 0));
	}

	/** The resource a row's author picture was made from (0 while none is shown). */
	private static int picture(ListView list, int row) {
		Drawable d = ((ImageView) list.getChildAt(row).findViewById(R.id.community_new_user_headpic)).getDrawable();
		// Gives 0 while the row shows no drawable, a resource id for a picture from resources, or
		// -1 otherwise.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}
}
