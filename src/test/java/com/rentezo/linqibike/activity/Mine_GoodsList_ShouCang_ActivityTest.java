/*
 * Checks the favourite goods screen. With a user logged in, it lists two goods, and a tap opens
 * GoodsDetailActivity for the tapped goods. Without a user, it starts the log-in screen with type
 * "login" and finishes itself. open() builds the screen with an explicit intent for that class.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class Mine_GoodsList_ShouCang_ActivityTest extends AppTest {

	private static Mine_GoodsList_ShouCang_Activity open() {
		return Robolectric.buildActivity(Mine_GoodsList_ShouCang_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Mine_GoodsList_ShouCang_Activity.class)).setup().get();
	}

	@Test
	public void favouriteGoodsListAndOpenTheGoods() throws Exception {
		logIn();
		Mine_GoodsList_ShouCang_Activity a = open();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The loading dialog closing marks the answer; the 100 ms idle lets the rows lay out
		// before rowTexts reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = (ListView) a.findViewById(R.id.listview_goods_list);
		List<String> rows = rowTexts(list);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("|速锋 R5 空气动力公路车|￥12999.00~￥13299.00|"));
		assertTrue(rows.get(1).contains("|速锋 R3 碳纤维公路车|"));
		// The second row is the one tapped, so the expected goods_id 3 and "normal" belong to 速锋
		// R3 碳纤维公路车.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("goods_id", 0));
		assertEquals("normal", detail.getStringExtra("activity_type"));
	}

	@Test
	public void withoutUserAsksToLogIn() throws Exception {
		Mine_GoodsList_ShouCang_Activity a = open();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getStringExtra("type"));
		// Without a stored user, the screen finishes itself right after starting log-in.
		assertTrue(a.isFinishing());
	}
}
