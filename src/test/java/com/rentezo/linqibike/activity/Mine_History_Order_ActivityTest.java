/*
 * Checks the wallet screen, Mine_History_Order_Activity: paid orders grouped by month, each month
 * row holding a nested list of bills and a month total. The test reads the newest month and its
 * first bill, then checks that the shown total equals the sum of the bill amounts shown.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Mine_History_Order_ActivityTest extends AppTest {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void walletShowsPaidOrdersByMonthWithTotals() throws Exception {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mine_History_Order_Activity.class);
		Mine_History_Order_Activity a = Robolectric.buildActivity(Mine_History_Order_Activity.class, intent).setup().get();
		ListView months = (ListView) a.findViewById(R.id.mine_lishi_zhangdan_listview);
		waitFor(() -> months.getAdapter() != null && months.getChildCount() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.mine_lishi_zhangdan_no).getVisibility());
		assertTrue(months.getAdapter().getCount() >= 4);
		View month = months.getChildAt(0);
		// The expected month is that of the instant 10 hours (36,000,000 ms) ago, so at 03:00 on
		// the 1st it is still the previous month.
		String newest = new SimpleDateFormat("yyyy年MM月").format(new Date(System.currentTimeMillis() - 10 * 3600000L));
		assertEquals(newest, text(month, R.id.mine_history_order_month_name));
		ListView bills = (ListView) month.findViewById(R.id.mine_history_order_month_day_listview);
		assertEquals("骑迹 夜行 USB充电前灯 x1", text(bills.getChildAt(0), R.id.mine_history_order_name));
		assertEquals("￥118.20", text(bills.getChildAt(0), R.id.mine_history_order_money));
		double sum = 0;
		for (int i = 0; i < bills.getChildCount(); i++) {
			// substring(1) drops the leading ￥, so "￥118.20" parses as 118.2. Only laid-out bill
			// rows are summed, and the sum is formatted back with ￥ and two decimals.
			sum += Double.parseDouble(text(bills.getChildAt(i), R.id.mine_history_order_money).substring(1));
		}
		assertEquals(String.format("￥%.2f", sum), text(month, R.id.mine_history_order_month_money));
	}
}
