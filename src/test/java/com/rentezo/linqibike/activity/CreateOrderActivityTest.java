/*
 * Tests the order confirmation screen as the cart opens it. checkOut puts one line for goods 5
 * into the local cart database, selects it in the cart screen and captures the settle intent. Each
 * test waits for the default address to show, then tries a pay type or a missing address. It
 * checks the toast, whether the screen finishes, the cart database, and the last order the
 * replacement server received.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.sqlite.DBForCart;
import com.rentezo.linqibike.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateOrderActivityTest extends AppTest {

	/** The order page as the cart opens it for the helmet on sale (1 piece at 70% of 299). */
	private static Intent checkOut() throws Exception {
		logIn();
		DBForCart db = new DBForCart(RuntimeEnvironment.getApplication());
		db.addCartData(5, 501, 1, 1, 1);
		final ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		// The cart row comes from the server, so select all and settle must wait until the row is
		// on screen.
		waitFor(() -> ((ListView) cart.findViewById(R.id.cart_shopping_listview)).getChildCount() == 1);
		cart.findViewById(R.id.select_all_linearlayout).performClick();
		cart.findViewById(R.id.jiesuan_button).performClick();
		return shadowOf(cart).getNextStartedActivity();
	}

	private static String text(CreateOrderActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void placeOrderWithDefaultAddressAndPostageThenUnpaidAlipayIsReported() throws Exception {
		final CreateOrderActivity a = Robolectric.buildActivity(CreateOrderActivity.class, checkOut()).setup().get();
		waitFor(() -> text(a, R.id.order_address_name).equals("收货人：李明"));
		assertEquals("收货地址：广东广州天河路100号1201室", text(a, R.id.order_address_info));
		// The total is 299 × 0.7 = 209.30, plus 15.00 postage, which gives 224.30.
		assertEquals("￥15.00", text(a, R.id.order_postage));
		assertEquals("合计: ￥224.30", text(a, R.id.order_amount));
		assertEquals("共1个商品", text(a, R.id.item_number));

		// The first confirm finds no payment app installed and only shows a toast. Installing a
		// PackageInfo under the package name the screen looks for lets the second confirm go on.
		a.findViewById(R.id.order_queren).performClick();
		waitFor(() -> "您还未安装支付宝".equals(ShadowToast.getTextOfLatestToast()));
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(a.getPackageManager()).installPackage(alipay);
		a.findViewById(R.id.order_queren).performClick();
		waitFor(() -> a.isFinishing()); // after the server took the pay result
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The cart line is gone even though payment failed, because the order was already placed.
		assertEquals(0, new DBForCart(a).queryAll(1).size());
		JsonObject order = server.lastOrder();
		// payStatus and orderProgress both stay 0 for an order that was placed but not paid.
		assertEquals(0, order.get("payStatus").getAsInt());
		assertEquals(0, order.get("orderProgress").getAsInt());
		assertEquals(224.3, order.get("totallMoney").getAsDouble(), 0.001);
		assertEquals(5, order.getAsJsonArray("items").get(0).getAsJsonObject().get("goodsId").getAsInt());
	}

	@Test
	public void bankCardWithoutThePluginClosesTheWaitAndLeavesTheOrderUnpaid() throws Exception {
		ActivityController<CreateOrderActivity> c = Robolectric.buildActivity(CreateOrderActivity.class, checkOut()).setup();
		final CreateOrderActivity a = c.get();
		waitFor(() -> text(a, R.id.order_address_name).equals("收货人：李明"));
		a.findViewById(R.id.order_pay_type_yinhangka).performClick();
		a.findViewById(R.id.order_queren).performClick();
		waitFor(() -> "支付失败，手机未安装银联在线支付服务".equals(ShadowToast.getTextOfLatestToast()));
		// The payment failure also closed the progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		c.pause().resume(); // no "支付中......" wait for a payment under way
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, server.lastOrder().get("payStatus").getAsInt());
	}

	@Test
	public void wechatResultReachesOnlyTheOpenOrderPage() throws Exception {
		Intent order = checkOut();
		ActivityController<CreateOrderActivity> closed = Robolectric.buildActivity(CreateOrderActivity.class, order).setup();
		waitFor(() -> text(closed.get(), R.id.order_address_name).equals("收货人：李明"));
		// A first screen built from the same intent is shown and then destroyed, so the pay result
		// must reach only the live screen.
		closed.pause().stop().destroy();
		final CreateOrderActivity a = Robolectric.buildActivity(CreateOrderActivity.class, order).setup().get();
		waitFor(() -> text(a, R.id.order_address_name).equals("收货人：李明"));
		a.findViewById(R.id.order_pay_type_weixin).performClick();
		a.findViewById(R.id.order_queren).performClick();
		waitFor(() -> "没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
		// Mine_Order_List_Pay_ActivityTest.wechatPaid delivers the pay result once the screen has
		// shown its app-missing toast.
		Mine_Order_List_Pay_ActivityTest.wechatPaid(a);
		waitFor(a::isFinishing);
		// payStatus 1 marks the order as paid.
		assertEquals(1, server.lastOrder().get("payStatus").getAsInt());
	}

	@Test
	public void withoutAnAddressTheOrderIsRefused() throws Exception {
		Intent order = checkOut();
		for (int id : new int[] { 1, 2 }) { // the demo user deletes both addresses
			final boolean[] done = new boolean[1];
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("addrId", id);
			p.put("gUserId", 1);
			// Each delete goes through the app's HttpUtil. The callback's first argument is the
			// success flag, and each delete is awaited before the next one starts.
			HttpUtil.getInstance(RuntimeEnvironment.getApplication()).postString(
					"http://203.0.113.10:1693/linqibike/api/user/deleteAddress.json", p, (ok, c) -> done[0] = ok, null);
			waitFor(() -> done[0]);
		}
		final CreateOrderActivity a = Robolectric.buildActivity(CreateOrderActivity.class, order).setup().get();
		// With no address left, the name field shows the placeholder text and confirming is
		// refused.
		waitFor(() -> text(a, R.id.order_address_name).equals("收货人：暂无"));
		a.findViewById(R.id.order_queren).performClick();
		waitFor(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, new DBForCart(a).queryAll(1).size()); // the cart keeps its line
	}
}
