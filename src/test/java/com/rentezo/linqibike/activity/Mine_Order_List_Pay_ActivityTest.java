/*
 * Pays for an unpaid order from the 待付款 tab. payIntent() taps "立即付款" and returns the intent the
 * pay screen would get, or null when the order cannot be paid. pay() chooses a method and taps
 * confirm, then returns the first toast. Each test builds the pay screen from that intent and
 * reads back what the test server recorded for order 1: payType, payResult, payStatus and
 * orderProgress.
 */
package com.rentezo.linqibike.activity;

import static com.rentezo.linqibike.activity.Mine_Order_List_ActivityTest.list;
import static com.rentezo.linqibike.activity.Mine_Order_List_ActivityTest.openOrders;
import static com.rentezo.linqibike.activity.Mine_Order_List_ActivityTest.row;
import static com.rentezo.linqibike.activity.Mine_Order_List_ActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Mine_Order_List_Pay_ActivityTest extends AppTest {

	/** 待付款 tab, "立即付款" on the unpaid order's row: the pay screen opened with the list's intent. */
	private static Intent payIntent(Mine_Order_List_Activity a, int row) throws Exception {
		row(a, row).findViewById(R.id.order_you).performClick();
		// Null when the tap started nothing, as with an expired order whose tap only shows a
		// toast.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * method is the view id of a payment row; tapping it also selects its checkbox before the pay
	 * button is pressed.
	 */
	private static String pay(Mine_Order_List_Pay_Activity p, int method) throws Exception {
		ShadowToast.reset();
		p.findViewById(method).performClick();
		p.findViewById(R.id.order_pay_ok).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eachPaymentStandInLeavesTheOrderUnpaid() throws Exception {
		Mine_Order_List_Activity a = openOrders();
		tab(a, 1);
		Intent intent = payIntent(a, 0);
		assertEquals(1, intent.getIntExtra("orderId", 0));
		Mine_Order_List_Pay_Activity p = Robolectric.buildActivity(Mine_Order_List_Pay_Activity.class, intent).setup().get();
		// With no Alipay package installed the attempt stops on the device: no payResult reaches
		// the server.
		assertEquals("您还未安装支付宝", pay(p, R.id.order_pay_type_zhifubao));
		assertFalse(server.order(1).has("payResult"));
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		// Once a package with Alipay's name is installed, the attempt proceeds and fails; the
		// screen closes and the server records payResult "Fail".
		shadowOf(p.getPackageManager()).installPackage(alipay);
		assertEquals("支付失败", pay(p, R.id.order_pay_type_zhifubao));
		waitFor(p::isFinishing);
		assertEquals("Fail", server.order(1).get("payResult").getAsString());

		// The first screen has finished, so a fresh one is built from the same intent.
		Mine_Order_List_Pay_Activity q = Robolectric.buildActivity(Mine_Order_List_Pay_Activity.class, intent).setup().get();
		// The WeChat attempt stops because WeChat is not installed, but choosing it has already
		// switched the checkboxes and stored payType 1 on the server.
		assertEquals("没有安装微信", pay(q, R.id.order_pay_type_weixin));
		assertTrue(((CheckBox) q.findViewById(R.id.order_weixin_checkbox)).isChecked());
		assertFalse(((CheckBox) q.findViewById(R.id.order_zhfiubao_checkbox)).isChecked());
		assertEquals(1, server.order(1).get("payType").getAsInt());
		assertEquals("支付失败，手机未安装银联在线支付服务", pay(q, R.id.order_pay_type_yinhangka));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the "支付中......" wait is closed
		JsonObject o = server.order(1);
		// UnionPay stores payType 2; payStatus and orderProgress stay at 0, so the order is still
		// unpaid.
		assertEquals(2, o.get("payType").getAsInt());
		assertEquals(0, o.get("payStatus").getAsInt());
		assertEquals(0, o.get("orderProgress").getAsInt());
	}

	/** LocalBroadcastManager is a static that outlives each test's screens: a test's broadcasts must reach only its own. */
	/** What WeChat's result screen tells the pay screens when the user paid there. */
	static void wechatPaid(android.content.Context c) {
		// Sends the result over the local broadcast manager of the given context's application,
		// with the action and "pay_status" extra the pay screens listen for.
		LocalBroadcastManager.getInstance(c).sendBroadcast(
				new Intent("com.linqibike.LOCAL_WECHAT_PAY_SUCCESS").putExtra("pay_status", "success"));
	}

	@Test
	public void wechatResultReachesOnlyTheOpenPayScreen() throws Exception {
		Mine_Order_List_Activity a = openOrders();
		tab(a, 1);
		Intent intent = payIntent(a, 0);
		// A pay screen for the same order is created and destroyed first, so the broadcast goes
		// out after one screen is already gone; the test expects only the open screen p to finish
		// and the server to record "Success".
		Robolectric.buildActivity(Mine_Order_List_Pay_Activity.class, intent).setup().pause().stop().destroy();
		Mine_Order_List_Pay_Activity p = Robolectric.buildActivity(Mine_Order_List_Pay_Activity.class, intent).setup().get();
		assertEquals("没有安装微信", pay(p, R.id.order_pay_type_weixin));
		wechatPaid(p);
		waitFor(p::isFinishing);
		assertEquals("Success", server.order(1).get("payResult").getAsString());
	}

	@Test
	public void expiredOrCancelledOrderCannotBePaid() throws Exception {
		Mine_Order_List_Activity a = openOrders();
		tab(a, 1);
		assertEquals(2, list(a).getAdapter().getCount());
		Intent intent = payIntent(a, 0);
		ShadowToast.reset();
		// Row 1 of the 待付款 tab is an expired order: tapping pay starts nothing and shows
		// "该订单已失效，无法支付".
		assertNull(payIntent(a, 1));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该订单已失效，无法支付", ShadowToast.getTextOfLatestToast());

		Mine_Order_List_Pay_Activity p = Robolectric.buildActivity(Mine_Order_List_Pay_Activity.class, intent).setup().get();
		// The order is cancelled from the list while its pay screen is open, so paying afterwards
		// gets "订单不存在" and the screen closes.
		row(a, 0).findViewById(R.id.order_zou).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_zuo).performClick();
		// Waits on the server state rather than on a toast, because the list's reload is not
		// needed here.
		waitFor(() -> server.order(1).get("orderStatus").getAsInt() == 1);
		assertEquals("订单不存在", pay(p, R.id.order_pay_type_weixin));
		assertTrue(p.isFinishing());
	}
}
