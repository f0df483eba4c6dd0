package com.rentezo.linqibike.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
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

public class CommunityFragmentTest extends AppTest {

	private FragmentActivity host;

	/** The fragment of a tab (postType) in a plain host activity, once its first page is shown. */
	private ListView open(int index) throws Exception {
		logIn();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment(index)).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) host.findViewById(R.id.listview_community);
		waitFor(() -> list.getAdapter() != null);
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
		assertEquals("新手第一次上公路车的感受", ((Information) detail.getSerializableExtra("infor")).getPostTitle());
	}

	@Test
	public void pullUpShowsTheNextPostsNoneTwice() throws Exception {
		for (int n = 1; n <= 17; n++) {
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
		assertEquals(22, ids.size());
	}

	@Test
	public void hotTabKeepsEachPictureOfAPost() throws Exception {
		ListView list = open(6);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item(list, i).getPostTitle().equals("周末环湖 80 公里")) {
				assertEquals("[http://203.0.113.10:1693/linqibike/upload/post/1_1.jpg, http://203.0.113.10:1693/linqibike/upload/post/1_2.jpg]",
						item(list, i).getImageList().toString());
			} else if (item(list, i).getPostTitle().equals("夜骑装备清单")) {
				assertEquals("[]", item(list, i).getImageList().toString());
			}
		}
	}
}
