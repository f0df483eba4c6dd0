/*
 * Leaves comments on the goods of a received order. goods() opens the 待评论 tab and taps "立即评价" on
 * one row. tapGoods() taps the first goods row: the first tap starts the comment screen for a
 * result, while a goods already commented on only gets a toast. The comment screen is built from
 * the started intent, send() submits text, and the list learns of the comment only once the result
 * is handed back to it.
 */
package com.rentezo.linqibike.activity;

import static com.rentezo.linqibike.activity.Mine_Order_List_ActivityTest.openOrders;
import static com.rentezo.linqibike.activity.Mine_Order_List_ActivityTest.row;
import static com.rentezo.linqibike.activity.Mine_Order_List_ActivityTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class Mine_Order_List_Goods_CommentTest extends AppTest {

	/** 待评论 tab, "立即评价" on a received order's row: the goods of that order. */
	private static Mine_Order_List_Goods_Comment_List_Activity goods(int order) throws Exception {
		// order is a row position in tab 4 (待评论); rows 0 and 1 are used, and they hold different
		// goods.
		Mine_Order_List_Activity a = openOrders();
		tab(a, 4);
		row(a, order).findViewById(R.id.order_you).performClick();
		return Robolectric.buildActivity(Mine_Order_List_Goods_Comment_List_Activity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private static String tapGoods(Mine_Order_List_Goods_Comment_List_Activity c) throws Exception {
		ShadowToast.reset();
		ListView list = (ListView) c.findViewById(R.id.mine_order_goods_comment_listview);
		waitFor(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Idling the main looper runs the click handling, so any toast has been posted before it
		// is read; the result is null when the tap started the comment screen instead.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String send(Mine_Order_List_Goods_Comment_List_Item_Activity w, String text) throws Exception {
		ShadowToast.reset();
		((EditText) w.findViewById(R.id.mine_order_goods_item_comment_info)).setText(text);
		w.findViewById(R.id.mine_order_goods_item_comment_ok).performClick();
		// A comment that is accepted may finish the screen without any toast, so finishing also
		// ends the wait; send() then returns null.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || w.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void commentTheGoodsOfAReceivedOrder() throws Exception {
		Mine_Order_List_Goods_Comment_List_Activity c = goods(0);
		ListView list = (ListView) c.findViewById(R.id.mine_order_goods_comment_listview);
		tapGoods(c);
		assertEquals("山野 夏季短袖骑行服", ((TextView) list.getChildAt(0).findViewById(R.id.order_goods_item_goods_name)).getText());
		assertEquals("X2", ((TextView) list.getChildAt(0).findViewById(R.id.order_goods_item_num)).getText());
		// The goods screen starts the comment screen for a result; keeping the request lets that
		// result be handed back later.
		ShadowActivity.IntentForResult next = shadowOf(c).getNextStartedActivityForResult();
		Mine_Order_List_Goods_Comment_List_Item_Activity w = Robolectric.buildActivity(
				Mine_Order_List_Goods_Comment_List_Item_Activity.class, next.intent).setup().get();
		assertEquals("山野 夏季短袖骑行服", ((TextView) w.findViewById(R.id.mine_order_goods_item_comment_goods_name)).getText());
		assertEquals("￥259.00", ((TextView) w.findViewById(R.id.mine_order_goods_item_comment_shopPrice)).getText());
		send(w, "透气速干，夏天骑行很舒服");
		assertTrue(w.isFinishing());
		// The test server moves order 4 to orderProgress 6 once the comment is sent, up from the 4
		// it had when received.
		assertEquals(6, server.order(4).get("orderProgress").getAsInt());
		// Without handing the result back, the goods list would not know the goods had been
		// commented on, and the next tap would open the comment screen again.
		shadowOf(c).receiveResult(next.intent, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		assertEquals("您已经评论过该商品", tapGoods(c));
	}

	@Test
	public void goodsBoughtOnSaleShowTheirSalePrice() throws Exception {
		Mine_Order_List_Goods_Comment_List_Activity c = goods(1);
		tapGoods(c);
		View row = ((ListView) c.findViewById(R.id.mine_order_goods_comment_listview)).getChildAt(0);
		assertEquals("骑迹 夜行 USB充电前灯", ((TextView) row.findViewById(R.id.order_goods_item_goods_name)).getText());
		// The row shows the price paid on sale, and the comment screen shows the same price.
		assertEquals("￥103.20", ((TextView) row.findViewById(R.id.order_goods_item_shopPrice)).getText());
		Mine_Order_List_Goods_Comment_List_Item_Activity w = Robolectric.buildActivity(
				Mine_Order_List_Goods_Comment_List_Item_Activity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		assertEquals("￥103.20", ((TextView) w.findViewById(R.id.mine_order_goods_item_comment_shopPrice)).getText());
	}

	@Test
	public void commentMustBeTenToThirtyCharacters() throws Exception {
		Mine_Order_List_Goods_Comment_List_Activity c = goods(0);
		tapGoods(c);
		Intent next = shadowOf(c).getNextStartedActivity();
		Mine_Order_List_Goods_Comment_List_Item_Activity w = Robolectric.buildActivity(
				Mine_Order_List_Goods_Comment_List_Item_Activity.class, next).setup().get();
		// Both the empty text and the 3-character text are refused on the screen itself, so the
		// order stays at orderProgress 4.
		assertEquals("评论不可为空", send(w, ""));
		assertEquals("评论内容不可低于10个字", send(w, "还不错"));
		EditText e = (EditText) w.findViewById(R.id.mine_order_goods_item_comment_info);
		// Exactly 30 characters, the limit; appending a 31st one triggers the warning toast, the
		// text stays at 30 characters, and the counter reads "30/30".
		e.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		e.setSelection(30);
		e.getText().append("多");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		assertEquals(30, e.getText().length());
		assertEquals("30/30", ((TextView) w.findViewById(R.id.mine_order_goods_item_comment_input_listense)).getText());
		assertEquals(4, server.order(4).get("orderProgress").getAsInt());
	}
}
