/*
 * Covers the goods list: search from home and from the list, the category/brand/price popups, list
 * and grid switching, paging, the loading dialogs and opening goods. open waits until the adapter
 * has rows. others keeps only rows without a sale entity, so assertions ignore the sale rows that
 * lead the list. pick clicks a row in whichever filter popup is latest.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.GoodsListEntityBean.GoodsListEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GoodsList_ActivityTest extends AppTest {

	private static GoodsList_Activity open(Intent intent) throws Exception {
		final GoodsList_Activity a = Robolectric.buildActivity(GoodsList_Activity.class, intent).setup().get();
		// The adapter is set only after the first answer, so both the null check and the count
		// check are needed.
		waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() > 0);
		return a;
	}

	private static ListView list(GoodsList_Activity a) {
		return (ListView) a.findViewById(R.id.listview_goods_list);
	}

	private static GoodsListEntity item(GoodsList_Activity a, int i) {
		return (GoodsListEntity) list(a).getAdapter().getItem(i);
	}

	/** Names of the goods after the on-sale ones. */
	private static String others(GoodsList_Activity a) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			// Sale rows carry a GoodsActivityEntity; skipping them leaves the ordinary goods in
			// list order.
			if (item(a, i).getGoodsActivityEntity() == null) {
				s.append(item(a, i).getName()).append(';');
			}
		}
		return s.toString();
	}

	/** Picks row i of the left (or right) list of the open filter popup. */
	private static void pick(boolean right, int i) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) p.getContentView().findViewById(right ? R.id.pop_listview_right : R.id.pop_listview_left);
		// The row view is built from the adapter, so the click works without the popup ever having
		// laid out its list.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void searchFromHomeShowsSaleGoodsFirstThenTheMatches() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) home.findViewById(R.id.home_search_input)).setText("公路车");
		home.findViewById(R.id.home_search).performClick();
		final GoodsList_Activity a = open(shadowOf(home).getNextStartedActivity());
		assertEquals("公路车", ((EditText) a.findViewById(R.id.home_search_input)).getText().toString());
		// Sale goods lead the results and their row shows "限时".
		assertTrue(item(a, 0).getGoodsActivityEntity() != null);
		assertTrue(rowTexts(list(a)).get(0).contains("限时"));
		assertEquals("速锋 R3 碳纤维公路车;风行 R1 铝合金公路车;速锋 R5 空气动力公路车;山野 轻旅 休闲公路车;", others(a));

		((EditText) a.findViewById(R.id.home_search_input)).setText("头盔");
		a.findViewById(R.id.goods_list_search).performClick();
		waitFor(() -> others(a).equals("骑迹 轻风 骑行头盔;"));
	}

	@Test
	public void categoryBrandAndPriceFiltersNarrowTheList() throws Exception {
		final GoodsList_Activity a = open(new Intent());
		a.findViewById(R.id.ll_classification).performClick();
		pick(false, 1); // 山地车: shows its children
		pick(true, 1); // 软尾山地车
		waitFor(() -> others(a).equals("山野 T8 软尾山地车;"));
		assertEquals("软尾山地车", ((TextView) a.findViewById(R.id.tv_classification)).getText().toString());

		a.findViewById(R.id.ll_classification).performClick();
		pick(false, 0);
		pick(true, 0); // 全部
		// After resetting the category to all, the ordinary goods fill the first page with 10
		// rows.
		waitFor(() -> others(a).split(";").length == 10);
		a.findViewById(R.id.ll_brand).performClick();
		pick(false, 4); // 骑迹
		waitFor(() -> others(a).equals("骑迹 轻风 骑行头盔;骑迹 夜行 USB充电前灯;"));

		a.findViewById(R.id.ll_brand).performClick();
		pick(false, 0);
		waitFor(() -> others(a).split(";").length == 10);
		a.findViewById(R.id.ll_price).performClick();
		// Row 6 of the price popup is the over-5000 band; only the three goods priced above it
		// remain.
		pick(false, 6); // 5000以上
		waitFor(() -> others(a).equals("山野 T8 软尾山地车;速锋 R3 碳纤维公路车;速锋 R5 空气动力公路车;"));
		assertEquals("5000以上", ((TextView) a.findViewById(R.id.tv_price)).getText().toString());
	}

	@Test
	public void categoryFromClassPageAndListGridSwitch() throws Exception {
		final GoodsList_Activity a = open(new Intent().putExtra("class_id", 3).putExtra("class_name", "装备配件"));
		assertEquals("装备配件", ((TextView) a.findViewById(R.id.tv_classification)).getText().toString());
		assertTrue(others(a), others(a).startsWith("骑迹 轻风 骑行头盔;") && !others(a).contains("车;"));
		a.findViewById(R.id.goods_list_view_change).performClick();
		// The switch swaps which pull-refresh container is visible; both views show the same
		// number of goods.
		assertEquals(View.GONE, a.findViewById(R.id.mPullRefreshView_listView).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.mPullRefreshView_gridview).getVisibility());
		assertEquals(list(a).getAdapter().getCount(), ((GridView) a.findViewById(R.id.gridview_goods_list)).getAdapter().getCount());
		a.findViewById(R.id.goods_list_view_change).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.mPullRefreshView_listView).getVisibility());
	}

	/** The next page reaches the shown list only on the UI thread; a refresh with the server busy empties it with notice. */
	@Test
	public void pullUpLoadsTheNextPageAndPullDownStartsAgain() throws Exception {
		final GoodsList_Activity a = open(new Intent());
		final int first = list(a).getAdapter().getCount();
		View pull = a.findViewById(R.id.mPullRefreshView_listView);
		// Selecting the last row puts the list at its end, so the drag from 600 to 100 is read as
		// a pull-up for the next page.
		list(a).setSelection(first - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		drag(pull, 600, 100);
		for (long end = System.currentTimeMillis() + 1500; list(a).getAdapter().getCount() == first && System.currentTimeMillis() < end;) {
			Thread.sleep(20); // the answer is in, but the UI thread has not run
		}
		layoutPass(list(a));
		waitFor(() -> list(a).getAdapter().getCount() > first);
		// Delaying the first-page endpoint by 1000 ms makes the pull-down refresh answer late; the
		// list must still return to the first page's count.
		server.delay("api/LinQiProduct/productHomePage.json", 1000);
		drag(pull, 100, 600);
		layoutPass(list(a));
		waitFor(() -> list(a).getAdapter().getCount() == first);
	}

	@Test
	public void searchAfterLoadMoreShowsOnlyTheMatches() throws Exception {
		final GoodsList_Activity a = open(new Intent());
		// After an extra page is loaded, a search must replace those rows, not append to them.
		loadMore(list(a), a.findViewById(R.id.mPullRefreshView_listView));
		((EditText) a.findViewById(R.id.home_search_input)).setText("头盔");
		a.findViewById(R.id.goods_list_search).performClick();
		// The search shows a loading dialog; its closing marks the new results as in place.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("骑迹 轻风 骑行头盔;", others(a));
	}

	/** Back on the list while its first load is on its way: the earlier wait closes too. */
	@Test
	public void comingBackDuringTheLoadLeavesNoWaitOpen() throws Exception {
		// The delay keeps the first load in flight while pause and resume run, so resume shows a
		// second dialog; both dialogs must end up closed.
		server.delay("api/LinQiProduct/findLinQiGoodsByCondition.json", 1000);
		Robolectric.buildActivity(GoodsList_Activity.class, new Intent()).setup().pause().resume();
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
	}

	/** The favourites (reached from here through a third-party log-in and Mine) leave this list its own goods. */
	@Test
	public void theFavouritesListLeavesTheGoodsListItsRows() throws Exception {
		final GoodsList_Activity a = open(new Intent());
		int count = list(a).getAdapter().getCount();
		logIn();
		Mine_GoodsList_ShouCang_Activity f = Robolectric.buildActivity(Mine_GoodsList_ShouCang_Activity.class).setup().get();
		final ListView favourites = (ListView) f.findViewById(R.id.listview_goods_list);
		// The favourites screen uses the same list id; the goods list's count must stay unchanged
		// while the favourites load their 2 rows.
		waitFor(() -> favourites.getAdapter() != null && favourites.getAdapter().getCount() == 2);
		assertEquals(count, list(a).getAdapter().getCount());
		layoutPass(list(a));
	}

	@Test
	public void openingGoodsNeedsAUserAndAnEndedSaleIsRefused() throws Exception {
		GoodsList_Activity a = open(new Intent());
		int normal = 0;
		// Finds the first ordinary row; the loop relies on the first page holding at least one.
		while (item(a, normal).getGoodsActivityEntity() != null) {
			normal++;
		}
		// Without a log-in, tapping a row starts Login_Activity and shows "请登录" instead of opening
		// the detail page.
		list(a).performItemClick(null, normal, normal);
		assertEquals(Login_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> "请登录".equals(ShadowToast.getTextOfLatestToast()));

		logIn();
		a = open(new Intent());
		list(a).performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("sp", detail.getStringExtra("activity_type"));
		list(a).performItemClick(null, normal, normal);
		detail = shadowOf(a).getNextStartedActivity();
		assertEquals("normal", detail.getStringExtra("activity_type"));
		assertEquals(item(a, normal).getId(), detail.getIntExtra("goods_id", 0));

		// the sale ends while the list is open
		item(a, 0).getGoodsActivityEntity().setEndDate(String.valueOf(System.currentTimeMillis()));
		list(a).performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		waitFor(() -> "活动已结束".equals(ShadowToast.getTextOfLatestToast()));
	}
}
