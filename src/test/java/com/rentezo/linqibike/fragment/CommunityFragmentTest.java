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

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommunityFragmentTest extends AppTest {

	@Test
	public void fragmentOfTheNewTabListsItsPostsAndOpensOne() throws Exception {
		logIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment(7)).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final ListView list = (ListView) host.findViewById(R.id.listview_community);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("夜骑装备清单|还没有人回复|", rowTexts(list).get(0));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(CommunityDetail_Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("新手第一次上公路车的感受", ((Information) detail.getSerializableExtra("infor")).getPostTitle());
	}
}
