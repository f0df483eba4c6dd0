/*
 * Checks the parcel tracking screen. One test opens it from "查看物流" on a shipped order, passing the
 * parcel number as the "logisticsNum" extra, and reads the event list newest first. The other
 * builds the intent directly with a parcel number the test server does not know, and expects a
 * not-found dialog whose confirm button closes the screen.
 */
package com.rentezo.linqibike.activity;

import static com.rentezo.linqibike.activity.Mine_Order_List_ActivityTest.openOrders;
import static com.rentezo.linqibike.activity.Mine_Order_List_ActivityTest.row;
import static com.rentezo.linqibike.activity.Mine_Order_List_ActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class OrderLogisticsSearch_ActivityTest extends AppTest {

	@Test
	public void shippedOrderShowsItsParcelEventsNewestFirst() throws Exception {
		Mine_Order_List_Activity a = openOrders();
		tab(a, 3);
		row(a, 0).findViewById(R.id.order_zou).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The shipped order's row supplies its parcel number as an extra.
		assertEquals("SF1234567890", intent.getStringExtra("logisticsNum"));
		OrderLogisticsSearch_Activity l = Robolectric.buildActivity(OrderLogisticsSearch_Activity.class, intent).setup().get();
		ListView list = (ListView) l.findViewById(R.id.order_logistics_search_listview);
		// More than one child view is needed because the first two rows are compared.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("【北京市】快件交给派送员，正在派送途中", ((TextView) first.findViewById(R.id.item_order_logistics_address)).getText());
		assertEquals("【北京市】快件到达 北京转运中心", ((TextView) second.findViewById(R.id.item_order_logistics_address)).getText());
		// Event times are shown as date, whitespace, then time with seconds.
		assertTrue(((TextView) first.findViewById(R.id.item_order_logistics_time)).getText().toString()
				.matches("\\d{4}-\\d\\d-\\d\\d\\s+\\d\\d:\\d\\d:\\d\\d"));
		// The newest event uses the isFirst marker and the later events use notFirst, so the two
		// views tell the top of the timeline apart.
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_order_logistics_isFirst).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.item_order_logistics_notFirst).getVisibility());
	}

	@Test
	public void unknownParcelNumberShowsNotFoundAndCloses() throws Exception {
		// Built without the order list, so "type" has to be supplied here as well.
		Intent intent = new Intent().putExtra("logisticsNum", "SF0000000000").putExtra("type", "shunfeng");
		OrderLogisticsSearch_Activity l = Robolectric.buildActivity(OrderLogisticsSearch_Activity.class, intent).setup().get();
		// The loading indicator is a ProgressDialog, which is also an AlertDialog, so it is
		// skipped until the result dialog replaces it as the latest one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未查询到该订单物流信息", ((TextView) d.findViewById(R.id.alert_dialog_tishi_info)).getText());
		d.findViewById(R.id.alert_dialog_zuo).performClick();
		// Confirming the not-found dialog finishes the screen.
		assertTrue(l.isFinishing());
	}
}
