/*
 * Drives the "my orders" screen through a logged-in session against the test server, reading rows
 * only through the helpers here, which the payment, comment and logistics tests also reuse.
 * openOrders starts the screen and waits for the first page. tab and confirm each note the list's
 * current adapter before acting and wait until it is replaced, because a reload installs a new
 * adapter object. The tests cover paging, refreshing, cancelling, confirming receipt, asking for a
 * return or exchange, and acting on an order that another screen has already changed.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class Mine_Order_List_ActivityTest extends AppTest {

	/** Logs in, then opens "my orders" with the intent Mine's row builds; waits for the first page. */
	static Mine_Order_List_Activity openOrders() throws Exception {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mine_Order_List_Activity.class);
		Mine_Order_List_Activity a = Robolectric.buildActivity(Mine_Order_List_Activity.class, intent).setup().get();
		// The first page counts as loaded only when an adapter is set and at least one row view
		// exists; an adapter alone is not enough, because row() and text() read child views.
		waitFor(() -> list(a).getAdapter() != null && list(a).getChildCount() > 0);
		return a;
	}

	static ListView list(Mine_Order_List_Activity a) {
		return (ListView) a.findViewById(R.id.mine_order_listview);
	}

	/** Taps a status tab (0 全部 … 6 已完成) and waits for the reloaded list (or the empty tab's toast). */
	static void tab(Mine_Order_List_Activity a, int position) throws Exception {
		ShadowToast.reset();
		// Compared by identity: the tab click counts as done once any new adapter replaces this
		// one.
		Object before = list(a).getAdapter();
		AdapterView<?> tabs = (AdapterView<?>) a.findViewById(R.id.order_status_hList);
		tabs.performItemClick(tabs.getChildAt(position), position, position);
		// A tab with no orders shows a toast instead of a new list, so either condition ends the
		// wait; ShadowToast was reset first so that an older toast does not satisfy it.
		waitFor(() -> list(a).getAdapter() != before || ShadowToast.getTextOfLatestToast() != null);
	}

	/** The shown row of an order; its visible status text and buttons are read with text(). */
	static View row(Mine_Order_List_Activity a, int position) throws Exception {
		// Child views exist only for rows on screen, so position is a child index counted from the
		// first visible row, not an adapter index.
		waitFor(() -> list(a).getChildCount() > position);
		return list(a).getChildAt(position);
	}

	static String text(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		// Hidden buttons and labels read as "", which lets the tests join two buttons with "|" and
		// compare the pair, for example "取消订单|立即付款".
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** Taps a row button, then the confirm dialog's "确定", and waits for the list to come back. */
	static String confirm(Mine_Order_List_Activity a, View button) throws Exception {
		button.performClick();
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is read before confirming because clicking the left button closes the dialog.
		String prompt = ((TextView) d.findViewById(R.id.alert_dialog_tishi_info)).getText().toString();
		ShadowToast.reset();
		Object before = list(a).getAdapter();
		d.findViewById(R.id.alert_dialog_zuo).performClick();
		// The action is done once "操作成功" has shown and the list has reloaded. When the reload
		// empties the tab, no new adapter comes; a second toast appears instead, which is why a
		// toast count above 1 also ends the wait (see the cancel test, whose last cancel leaves
		// "暂无 待付款 订单").
		waitFor(() -> ShadowToast.showedToast("操作成功")
				&& (list(a).getAdapter() != before || ShadowToast.shownToastCount() > 1));
		return prompt;
	}

	@Test
	public void listShowsNewestOrdersByTabRefreshesAndLoadsMore() throws Exception {
		Mine_Order_List_Activity a = openOrders();
		// The first page holds 10 orders; the pull-up at the end brings the total to 12.
		assertEquals(10, list(a).getAdapter().getCount());
		View first = row(a, 0);
		assertTrue(text(first, R.id.order_num).startsWith("订单号：LQ"));
		assertEquals("共1件商品  合计： ￥214.00  (含运费￥15.00)", text(first, R.id.order_goods_tongji));
		assertEquals("取消订单|立即付款", text(first, R.id.order_zou) + "|" + text(first, R.id.order_you));
		View more = a.findViewById(R.id.mPullRefreshView);
		// Selecting the last of the 10 rows and waiting until the list cannot scroll further down
		// puts the list at its end.
		list(a).setSelection(9);
		waitFor(() -> !list(a).canScrollVertically(1));
		while (list(a).getFirstVisiblePosition() > 2) { // back up: rows come in views the finished orders had
			list(a).scrollListBy(-100);
		}
		// Adapter row 2 is child 2 minus the first visible position; for example, with first
		// visible position 1 it is child 1.
		assertEquals("等待发货", text(list(a).getChildAt(2 - list(a).getFirstVisiblePosition()), R.id.order_wait_send));
		list(a).setSelection(9);
		waitFor(() -> !list(a).canScrollVertically(1));
		// Dragging from y 700 up to y 100 at the list's end pulls up for the next page: 10 + 2 =
		// 12 orders.
		drag(more, 700, 100);
		waitFor(() -> list(a).getAdapter().getCount() == 12);
		tab(a, 3);
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("查看物流|确认收货", text(row(a, 0), R.id.order_zou) + "|" + text(row(a, 0), R.id.order_you));
		Object before = list(a).getAdapter();
		// Dragging downward refreshes the tab; the wait is for a new adapter, and the count stays
		// at 1.
		drag(more, 100, 700);
		waitFor(() -> list(a).getAdapter() != before);
		assertEquals(1, list(a).getAdapter().getCount());
		tab(a, 2);
		assertEquals("等待发货", text(row(a, 0), R.id.order_wait_send));
		assertEquals("共3件商品  合计： ￥512.00  (含运费￥15.00)", text(row(a, 0), R.id.order_goods_tongji));
	}

	@Test
	public void cancelUnpaidOrdersUntilTheTabIsEmpty() throws Exception {
		Mine_Order_List_Activity a = openOrders();
		tab(a, 1);
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals("是否取消订单？", confirm(a, row(a, 0).findViewById(R.id.order_zou)));
		// The test server now holds orderStatus 1 for the cancelled order.
		assertEquals(1, server.order(1).get("orderStatus").getAsInt());
		assertEquals(1, list(a).getAdapter().getCount());
		confirm(a, row(a, 0).findViewById(R.id.order_zou));
		waitFor(() -> "暂无 待付款 订单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(a).getChildCount());
	}

	@Test
	public void actionOnAnOrderChangedElsewhereShowsTheServerMessage() throws Exception {
		Mine_Order_List_Activity a = openOrders();
		tab(a, 3);
		// A second screen built from the same intent holds the same shipped order, so its row goes
		// stale once screen a acts.
		Mine_Order_List_Activity b = Robolectric.buildActivity(Mine_Order_List_Activity.class, a.getIntent()).setup().get();
		waitFor(() -> list(b).getChildCount() > 0);
		tab(b, 3);
		confirm(a, row(a, 0).findViewById(R.id.order_you));
		// The dialog is confirmed by hand rather than through confirm(), because confirm() waits
		// for "操作成功" and this action fails.
		row(b, 0).findViewById(R.id.order_you).performClick();
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_zuo).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("订单状态已改变，请刷新", ShadowToast.getTextOfLatestToast());
		// orderProgress stays at 4, the value that a's confirmation of receipt set, as the receipt
		// test also checks.
		assertEquals(4, server.order(3).get("orderProgress").getAsInt());
	}

	@Test
	public void confirmReceiptThenAskForReturnAndExchange() throws Exception {
		Mine_Order_List_Activity a = openOrders();
		tab(a, 3);
		assertEquals("是否确认收货？", confirm(a, row(a, 0).findViewById(R.id.order_you)));
		// Confirming receipt moves order 3 to orderProgress 4 and into the 待评论 tab (tab 4).
		assertEquals(4, server.order(3).get("orderProgress").getAsInt());
		tab(a, 4);
		assertEquals("申请退换货|立即评价", text(row(a, 0), R.id.order_zou) + "|" + text(row(a, 0), R.id.order_you));
		row(a, 0).findViewById(R.id.order_zou).performClick();
		View popup = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		// "申请退换货" opens a popup window rather than a dialog; its 退 item then asks through the same
		// confirm dialog.
		assertEquals("是否退货？", confirm(a, popup.findViewById(R.id.tv_tui)));
		tab(a, 6);
		row(a, 0).findViewById(R.id.order_you).performClick();
		popup = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("是否换货？", confirm(a, popup.findViewById(R.id.tv_huan)));
		// Order 3 took the return (orderType 1) and order 6 took the exchange (orderType 2); tab 5
		// then lists both, along with a third order.
		assertEquals(1, server.order(3).get("orderType").getAsInt());
		assertEquals(2, server.order(6).get("orderType").getAsInt());
		tab(a, 5);
		assertEquals(3, list(a).getAdapter().getCount());
		assertEquals("正在办理换货手续", text(row(a, 0), R.id.order_wait_send));
		assertEquals("正在办理退货手续", text(row(a, 1), R.id.order_wait_send));
	}
}
