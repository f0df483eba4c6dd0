/*
 * Robolectric tests of the cart screen against the test backend. Each case logs in, writes cart
 * rows straight into the local DBForCart table, builds ShoppingCarActivity and waits until the
 * list has loaded before clicking. Clicks on row buttons or on the footer are followed by idling
 * the main looper, so that work the activity posts runs before the footer texts, the database or
 * the started intent are read. Dialog buttons are pressed through confirm, which reads whichever
 * alert dialog was shown last.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.sqlite.DBForCart;

import backend.BackendServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShoppingCarActivityTest extends AppTest {

	/**
	 * Set only by openCart, so it stays null in tests that add their rows through their own
	 * DBForCart.
	 */
	private DBForCart db;

	/** Cart of the demo user: X6 black M and the helmet on sale (2 pieces). */
	private ActivityController<ShoppingCarActivity> openCart() throws Exception {
		logIn();
		db = new DBForCart(RuntimeEnvironment.getApplication());
		db.addCartData(1, 101, 1, 1, 0);
		db.addCartData(5, 501, 2, 1, 1);
		ActivityController<ShoppingCarActivity> c = Robolectric.buildActivity(ShoppingCarActivity.class).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.cart_shopping_listview);
		// The wait keeps assertions from running before the network load has filled the list. It
		// compares against the table as it is at each poll, so if the screen removes rows from the
		// database (see the last test), it waits for the smaller number.
		waitFor(() -> list.getChildCount() == db.queryAll(1).size());
		return c;
	}

	private static String text(ShoppingCarActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(ShoppingCarActivity a, int i, int id) {
		// getChildAt counts visible child views, not adapter positions, so i only matches a cart
		// row while the list is scrolled to the top. An index with no view gives a
		// NullPointerException here.
		return ((ListView) a.findViewById(R.id.cart_shopping_listview)).getChildAt(i).findViewById(id);
	}

	private static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The click's result handling may be posted, so the looper is idled before the caller
		// checks the cart or the footer.
		d.getWindow().getDecorView().findViewById(R.id.alert_dialog_zuo).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void cartShowsCheckedRowsSelectsCountsTotalsAndChecksOut() throws Exception {
		ShoppingCarActivity a = openCart().get();
		ListView list = (ListView) a.findViewById(R.id.cart_shopping_listview);
		assertEquals("商品规格：黑色 M ", ((TextView) row(a, 0, R.id.shopping_car_item_combination_name)).getText().toString());
		assertEquals("￥2999.00", ((TextView) row(a, 0, R.id.shopping_car_item_shopPrice)).getText().toString());
		assertEquals("￥209.30", ((TextView) row(a, 1, R.id.shopping_car_item_shopPrice)).getText().toString());

		a.findViewById(R.id.select_all_linearlayout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The footer counts checked rows, not pieces: two rows are checked although the helmet row
		// holds 2 pieces.
		assertEquals("共2件商品", text(a, R.id.item_number));
		// The total is price times count per checked row: 2999.00 × 1 + 209.30 × 2 = 3417.60.
		assertEquals("合计: ￥3417.60", text(a, R.id.item_amount));
		row(a, 0, R.id.goods_num_more).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Row 0 goes from 1 to 2 pieces: 2999.00 × 2 + 418.60 = 6416.60.
		assertEquals("合计: ￥6416.60", text(a, R.id.item_amount));
		row(a, 1, R.id.shopping_car_item_checkbox).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("共1件商品", text(a, R.id.item_number));
		// Unchecking the helmet leaves only row 0: 2999.00 × 2 = 5998.00, and the count drops to
		// 1.
		assertEquals("合计: ￥5998.00", text(a, R.id.item_amount));

		a.findViewById(R.id.jiesuan_button).performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
		JSONArray lines = new JSONArray(order.getStringExtra("list"));
		assertEquals(1, lines.length());
		// Only checked rows reach the order screen, each line carrying the count set on the screen
		// (2), not the count first stored in the database (1).
		assertEquals(2, lines.getJSONObject(0).getInt("count"));
	}

	@Test
	public void aCheckedRowStaysCheckedWhenItScrollsAwayAndBack() throws Exception {
		logIn();
		int[] specs = { 101, 103, 104, 201, 202, 301, 302, 303, 304, 401, 402 };
		for (int spec : specs) {
			// spec / 100 gives the goods id, so 101 and 104 both give goods 1, and 402 gives goods
			// 4. Eleven rows make the list longer than the screen, so scrolling makes the list
			// reuse row views.
			new DBForCart(RuntimeEnvironment.getApplication()).addCartData(spec / 100, spec, 1, 1, 0);
		}
		ShoppingCarActivity a = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.cart_shopping_listview);
		waitFor(() -> list.getChildCount() > 0);
		row(a, 0, R.id.shopping_car_item_checkbox).performClick();
		// 3 × 400 down, then the same back up, ends at the top, so index 0 is again the first cart
		// row.
		for (int dy : new int[] { 400, 400, 400, -400, -400, -400 }) { // the row's view shows other goods meanwhile
			list.scrollListBy(dy);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("共1件商品", text(a, R.id.item_number));
		// The checked state must come from the row's data; a state left on a reused view would not
		// survive the scroll.
		assertTrue(((CheckBox) row(a, 0, R.id.shopping_car_item_checkbox)).isChecked());
	}

	/** A first load that failed, then the user comes back twice, the second time with the reload still on its way. */
	@Test
	public void comingBackShowsTheGoodsAndLeavesNoWaitOpen() throws Exception {
		logIn();
		new DBForCart(RuntimeEnvironment.getApplication()).addCartData(1, 101, 1, 1, 0);
		// With the server down, the first load fails, and the screen shows its no-goods view,
		// which is what the next wait checks.
		server.stop();
		ActivityController<ShoppingCarActivity> c = Robolectric.buildActivity(ShoppingCarActivity.class).setup();
		final ShoppingCarActivity a = c.get();
		waitFor(() -> a.findViewById(R.id.cart_shopping_no_goods).getVisibility() == View.VISIBLE);
		// Port 0 lets the system pick a free port, so the proxy setting must be pointed at
		// whatever port was picked.
		server = BackendServer.start(0);
		useProxyPort(server.port());
		// Each resume while the screen is in view may start a reload. The second one comes while
		// the first reload is still in flight.
		c.pause().resume().pause().resume();
		ListView list = (ListView) a.findViewById(R.id.cart_shopping_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.cart_shopping_goods).getVisibility());
		// Any progress dialog opened by the overlapping reloads must be closed once the goods are
		// shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void deleteOneAndClearAll() throws Exception {
		ShoppingCarActivity a = openCart().get();
		a.findViewById(R.id.select_all_linearlayout).performClick();
		// Select all runs without idling the looper, so the delete is pressed right after it.
		row(a, 0, R.id.shopping_car_delete).performClick();
		confirm();
		waitFor(() -> "此商品已移除购物车".equals(ShadowToast.getTextOfLatestToast()));
		// Only the row added with 5 as its first argument remains, and getId returns that value.
		assertEquals(5, db.queryAll(1).get(0).getId()); // the only row left
		// After a delete the footer shows no selection, although the remaining row was checked by
		// select all.
		assertEquals("共0件商品", text(a, R.id.item_number));

		a.findViewById(R.id.cart_shopping_qingkong).performClick();
		// The same confirm helper works here because the clear-all dialog is now the latest alert.
		assertEquals("是否清空购物车？", ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()
				.findViewById(R.id.alert_dialog_tishi_info)).getText().toString());
		confirm();
		waitFor(() -> a.findViewById(R.id.cart_shopping_no_goods).getVisibility() == View.VISIBLE);
		assertEquals(0, db.queryAll(1).size());
	}

	@Test
	public void afterADeleteTheFooterAndSelectAllIconShowNothingSelected() throws Exception {
		ShoppingCarActivity a = openCart().get();
		// Each checkbox is clicked on its own, instead of through select all.
		row(a, 0, R.id.shopping_car_item_checkbox).performClick();
		row(a, 1, R.id.shopping_car_item_checkbox).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("共2件商品", text(a, R.id.item_number));
		row(a, 0, R.id.shopping_car_delete).performClick();
		confirm();
		assertEquals("共0件商品", text(a, R.id.item_number));
		assertEquals("合计: ￥0.00", text(a, R.id.item_amount));
		// The select-all icon is checked by the drawable resource it was made from.
		assertEquals(R.drawable.shoppingcart_nonselected,
				shadowOf(((ImageView) a.findViewById(R.id.select_all_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void goneRowsLeaveTheCartCountsAreKeptAndCheckoutNeedsASelection() throws Exception {
		logIn();
		// This row is written before openCart, which logs in again and adds the two usual rows, so
		// the table briefly holds three.
		new DBForCart(RuntimeEnvironment.getApplication()).addCartData(1, 199, 1, 1, 0); // a spec the shop no longer has
		ActivityController<ShoppingCarActivity> c = openCart();
		ShoppingCarActivity a = c.get();
		waitFor(() -> "已清理购物车中下架商品".equals(ShadowToast.getTextOfLatestToast()));
		// The screen removed the row for spec 199 from the local table as well as from the list.
		assertEquals(2, db.queryAll(1).size());

		row(a, 0, R.id.goods_num_less).performClick();
		// Row 0 holds 1 piece, and lowering it to 0 is refused with a toast instead of removing
		// the row.
		waitFor(() -> "购买数量不可为0，不可继续减少".equals(ShadowToast.getTextOfLatestToast()));
		// Row 1 (the helmet) goes from 2 to 3 pieces. Nothing is checked, because this test never
		// selects a row.
		row(a, 1, R.id.goods_num_more).performClick();
		a.findViewById(R.id.jiesuan_button).performClick();
		waitFor(() -> "请选择至少一件商品".equals(ShadowToast.getTextOfLatestToast()));
		c.pause().stop();
		// The new count of 3 must be in the database by the time the screen has stopped.
		assertEquals(3, db.queryAll(1).get(1).getCount());
	}
}
