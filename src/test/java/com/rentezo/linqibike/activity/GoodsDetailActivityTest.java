/*
 * Exercises the goods detail page: pictures, price per chosen spec, the pulled-up HTML
 * description, the wish-list heart, the quantity stepper, add-to-cart merging and buy-now. The
 * open helpers build the page from the same extras the goods list sends and return only once the
 * spec groups have rows. value and choose reach into the nested spec grids and idle the main
 * looper, so layout and click effects are applied before any assertion.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.CartDataBean;
import com.rentezo.linqibike.sqlite.DBForCart;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GoodsDetailActivityTest extends AppTest {

	private static GoodsDetailActivity open(boolean sale) throws Exception {
		// Shortcut for goods 1, which the sale variant of the page is built around.
		return open(1, sale);
	}

	/** The detail page of the goods as the goods list opens it (normal price) or goods 1 as a sale ("sp", combination 102 at 85%). */
	private static GoodsDetailActivity open(int goods, boolean sale) throws Exception {
		// totalCommentNum is shown as given, so 12 appears as "12条" in the first test.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("goods_id", goods)
				.putExtra("totalCommentNum", 12).putExtra("activity_type", sale ? "sp" : "normal");
		if (sale) {
			i.putExtra("size_id", 102).putExtra("zhekou", 85.0);
		}
		final GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class, i).setup().get();
		// The page is usable only after the server's spec groups arrive; until then the spec list
		// has no rows to click.
		waitFor(() -> ((ListView) a.findViewById(R.id.goods_guige_list)).getChildCount() > 0);
		return a;
	}

	private static String text(View a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Value i of spec group g. */
	private static View value(GoodsDetailActivity a, int g, int i) {
		ListView groups = (ListView) a.findViewById(R.id.goods_guige_list);
		// Idling lets the group list and its grids lay out; without it getChildAt can return null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ((GridView) groups.getChildAt(g).findViewById(R.id.goods_guige_gridview)).getChildAt(i).findViewById(R.id.goods_guige_info);
	}

	/** Taps value i of spec group g. */
	private static void choose(GoodsDetailActivity a, int g, int i) {
		value(a, g, i).performClick();
		// A tap posts its price and selection updates to the main looper, so those updates are
		// applied here before the caller reads the page.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static int heart(GoodsDetailActivity a) {
		// Returns the resource id the heart drawable was made from: commoditydetail_shoucang when
		// not saved, mine_icon_shoucang when saved.
		return shadowOf(((ImageView) a.findViewById(R.id.goods_shoucang_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void detailShowsPicturesPriceSpecsReviewsAndHtmlInfo() throws Exception {
		logIn();
		GoodsDetailActivity a = open(false);
		View page = a.getWindow().getDecorView();
		assertEquals("风行 X6 硬尾山地车", text(page, R.id.goods_name));
		assertEquals("￥2999.00", text(page, R.id.goods_price_real));
		assertEquals("12条", text(page, R.id.goods_comment_num));
		assertTrue(a.findViewById(R.id.goods_detail_image_list).findViewById(R.id.pic_item) != null); // pictures
		choose(a, 0, 1); // 白色
		// Value 1 of group 0 selects a combination priced 3099.00, replacing the default 2999.00.
		assertEquals("￥3099.00", text(page, R.id.goods_price_real));

		a.findViewById(R.id.scrollview).scrollTo(0, 100000); // to the end, then pull up
		// Dragging from y 600 to 100 at the bottom of the scroll is an upward pull, which reveals
		// the description section.
		drag(a.findViewById(R.id.mPullRefreshView_listView), 600, 100);
		assertEquals(View.VISIBLE, a.findViewById(R.id.good_detail_info_linearlayout).getVisibility());
		String html = shadowOf((android.webkit.WebView) a.findViewById(R.id.good_detail_info_content)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img") || html.contains("<p"));

		a.findViewById(R.id.goods_comment).performClick();
		Intent reviews = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetail_Comment_Activity.class.getName(), reviews.getComponent().getClassName());
		assertEquals(1, reviews.getIntExtra("goods_id", 0));
	}

	/** 黑色 L (1-4) and 400流明 (18) are on sale: the buyable 1-41 (XL) and 181 (1200流明) hold their ids only as text. */
	@Test
	public void specValuesOnSaleStayUnavailableThoughOtherIdsContainTheirDigits() throws Exception {
		logIn();
		// Each triple is goods, group and value index. That value must start with the "click_un"
		// background, and tapping it must leave the price unchanged.
		for (int[] c : new int[][] { { 1, 1, 1 }, { 6, 0, 0 } }) { // goods, group, value
			GoodsDetailActivity a = open(c[0], false);
			String price = text(a.getWindow().getDecorView(), R.id.goods_price_real);
			assertEquals(R.drawable.rounded_bg_guige_color_click_un, shadowOf(value(a, c[1], c[2]).getBackground()).getCreatedFromResId());
			choose(a, c[1], c[2]);
			assertEquals(price, text(a.getWindow().getDecorView(), R.id.goods_price_real));
		}
	}

	@Test
	public void wishListAddAndRemoveButNotForSaleGoods() throws Exception {
		logIn();
		GoodsDetailActivity a = open(false);
		assertEquals(R.drawable.commoditydetail_shoucang, heart(a));
		a.findViewById(R.id.goods_shoucang).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reopening reloads the page from the server, so a filled heart shows the add was stored
		// there.
		a = open(false); // the server keeps it
		assertEquals(R.drawable.mine_icon_shoucang, heart(a));
		a.findViewById(R.id.goods_shoucang).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消收藏该商品？", text(ask.getWindow().getDecorView(), R.id.alert_dialog_tishi_info));
		// alert_dialog_zuo confirms the removal here; the cancel-success toast follows.
		ask.getWindow().getDecorView().findViewById(R.id.alert_dialog_zuo).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.commoditydetail_shoucang, heart(open(false)));

		a = open(true);
		a.findViewById(R.id.goods_shoucang).performClick();
		waitFor(() -> "促销商品不可收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addToCartMergesCountsAndBuyNowCarriesTheChoice() throws Exception {
		logIn();
		GoodsDetailActivity a = open(false);
		// The count starts at 1, so lowering it is refused; then +1, +1, -1 gives 2.
		a.findViewById(R.id.goods_num_less).performClick();
		waitFor(() -> "购买数量不可为0，不可继续减少".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.goods_num_more).performClick();
		a.findViewById(R.id.goods_num_more).performClick();
		a.findViewById(R.id.goods_num_less).performClick();
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.goods_num));
		a.findViewById(R.id.join_gouwuche).performClick();
		Intent cart = shadowOf(a).getNextStartedActivity();
		assertEquals(ShoppingCarActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("join", cart.getStringExtra("type"));
		// A second add with the default count of 1 merges into the same spec-101 row, giving 2 + 1
		// = 3 in a single row.
		a = open(false);
		a.findViewById(R.id.join_gouwuche).performClick();
		List<CartDataBean> rows = new DBForCart(a).queryAll(1);
		assertEquals(1, rows.size());
		assertEquals(3, rows.get(0).getCount());
		assertEquals(101, rows.get(0).getSpecId());

		a = open(true);
		// The sale price is the normal price scaled by the zhekou percentage: 2999.00 × 85 / 100 =
		// 2549.15.
		assertEquals("￥2549.15", text(a.getWindow().getDecorView(), R.id.goods_price_real));
		a.findViewById(R.id.liji_goumai).performClick();
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
		// The "list" extra is a JSON array of order lines. The first line carries type 1, count 1,
		// the sale's sizeId 102 and the chosen value names.
		JSONObject line = new org.json.JSONArray(order.getStringExtra("list")).getJSONObject(0);
		assertEquals(1, line.getInt("type"));
		assertEquals(1, line.getInt("count"));
		assertEquals(102, line.getJSONObject("goodsActivityEntity").getInt("sizeId"));
		assertEquals("[\"黑色\",\"L\"]", line.getJSONArray("opTionValues").toString());
	}
}
