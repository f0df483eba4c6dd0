/*
 * Drives the home screen, MainActivity, under Robolectric against the AppTest server. It covers
 * the banner, the sale list with its discount and countdown, the hot goods grid, pull to refresh,
 * the hints shown when the server can't be reached, the log-in prompts on the user entries, and an
 * ad tap that opens WebViewActivity. Most tests start from open(), which returns once the first
 * load has ended either way. They then read views by id, started intents and the latest toast
 * through Robolectric shadows. Tests that change the server (a delay, or useProxyPort(1)) do so
 * before the screen is built, because the home load starts during setup.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	/**
	 * Builds and sets up the screen, then waits until either the sale section or its no-goods hint
	 * is visible. One of the two shows once the first load has ended, whether it brought goods or
	 * failed, so callers may check either outcome.
	 */
	private MainActivity open() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.home_spgoods_linearlayout).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.home_no_spgoods_tishi).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void homeShowsBannerSaleGoodsWithCountdownAndHotGoods() throws Exception {
		MainActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPager_menu).getVisibility());
		final ListView sale = (ListView) activity.findViewById(R.id.home_spgoods_listview);
		assertTrue(sale.getAdapter().getCount() > 0);
		// A positive adapter count says nothing about rows on screen, so the list must lay out at
		// least one child before getChildAt(0) can be read.
		waitFor(() -> sale.getChildCount() > 0);
		View row = sale.getChildAt(0);
		String discount = ((TextView) row.findViewById(R.id.iv_goods_zhekou)).getText().toString();
		assertTrue(discount, discount.startsWith("限时\n") && discount.endsWith("折"));
		TextView countdown = (TextView) row.findViewById(R.id.tv_goods_price_zhekou_time);
		// Lets the main looper run one second of clock, so the countdown has ticked at least once
		// before its text is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("剩余"));
		assertTrue(activity.<android.widget.GridView>findViewById(R.id.home_hotgoods_gridview).getAdapter().getCount() > 0);
		assertEquals(View.GONE, activity.findViewById(R.id.home_no_hotgoods_tishi).getVisibility());
	}

	/** Back on the home page while its first load is on its way: the earlier wait closes too. */
	@Test
	public void comingBackDuringTheLoadLeavesNoWaitOpen() throws Exception {
		// The delay on the home-page path keeps the first load pending while the controller goes
		// through two pause and resume pairs.
		server.delay("api/user/indexToMallByList.json", 500);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.pause().resume().pause().resume();
		final ListView sale = (ListView) c.get().findViewById(R.id.home_spgoods_listview);
		waitFor(() -> sale.getAdapter() != null && sale.getAdapter().getCount() > 0);
		// getShownDialogs holds every dialog shown during the test, so a wait left open by any
		// pass fails here, not only the latest one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	/** Pull to refresh while the server is busy; a layout pass of the sale list meanwhile must find it consistent. */
	@Test
	public void pullDownLoadsTheHomePageAgain() throws Exception {
		MainActivity activity = open();
		final ListView sale = (ListView) activity.findViewById(R.id.home_spgoods_listview);
		// Kept to compare by identity: the wait below needs a new adapter object, so a refresh
		// that only changed the old adapter would not pass.
		final Object firstLoad = sale.getAdapter();
		View refresh = activity.findViewById(R.id.home_refresh);
		server.delay("api/user/indexToMallByList.json", 1000);
		long t = android.os.SystemClock.uptimeMillis();
		// A drag at x 200 from y 100 down to 600, then a release, with every event stamped with
		// the same down and event time t; this is the pull that starts the refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 200, e[1], 0));
		}
		// The layout pass runs while the delayed answer is still on its way.
		layoutPass(sale);
		waitFor(() -> sale.getAdapter() != firstLoad && sale.getAdapter().getCount() > 0);
	}

	@Test
	public void unreachableServerHidesBothSectionsAndShowsHints() throws Exception {
		// Port 1 for the proxy leaves the server unreachable; it is set before open(), so the
		// first load already fails.
		useProxyPort(1);
		MainActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home_no_spgoods_tishi).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home_no_hotgoods_tishi).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.home_spgoods_linearlayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.home_hotgoods_linearlayout).getVisibility());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("无法连接到服务器", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userEntriesAskToLogInWithoutStoredUser() throws Exception {
		MainActivity activity = open();
		// Counted before the taps, so the final check sees only looping threads that the four
		// toasts leave behind.
		long loopers = loopingThreads();
		for (int id : new int[] { R.id.mine_center, R.id.mine_gouwuche, R.id.home_chuangxin, R.id.home_ridding }) {
			// Reset for each entry, so the wait below reads this tap's toast and not the one from
			// the entry before.
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
			assertEquals("login", next.getStringExtra("type"));
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("threads left looping by the toasts", loopers, loopingThreads());
	}

	private static long loopingThreads() {
		// A thread counts when its stack holds a frame of android.os.Looper.loop, by the predicate
		// handed to threadsRunning.
		return threadsRunning(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop"));
	}

	@Test
	public void tapOnAdOpensWebViewWithItsAddressAndName() throws Exception {
		MainActivity activity = open();
		waitFor(() -> activity.findViewById(R.id.viewPager_menu).findViewById(R.id.pic_item) != null);
		View page = activity.findViewById(R.id.viewPager_menu).findViewById(R.id.pic_item);
		// The click listener may sit on an ancestor of pic_item, so the walk climbs parents until
		// it reaches a view that has one.
		while (!page.hasOnClickListeners()) {
			page = (View) page.getParent();
		}
		page.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("url").startsWith("http"));
		// The intent the home screen started is fed to WebViewActivity unchanged, so the name and
		// address it shows come straight from the tapped ad.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(intent.getStringExtra("name"), ((TextView) web.findViewById(R.id.web_view_name)).getText().toString());
		assertEquals(intent.getStringExtra("url"), shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
