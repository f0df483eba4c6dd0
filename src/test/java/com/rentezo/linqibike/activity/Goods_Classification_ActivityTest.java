/*
 * Follows home's goods entry into the class screen. It checks the horizontal strip of top classes
 * and the rows of their children. It also checks that tapping a child or a row's "more" link opens
 * the goods list with the class, plus the child only in the first case.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Goods_Classification_ActivityTest extends AppTest {

	@Test
	public void classesShowAsStripAndRowsAndATapOpensTheirGoods() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.home_goods).performClick();
		final Goods_Classification_Activity a = Robolectric.buildActivity(Goods_Classification_Activity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) a.findViewById(R.id.goods_class_second_list);
		// The rows fill only after the server answers, so the test waits for both the adapter and
		// its laid-out children.
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
		AdapterView<?> strip = (AdapterView<?>) a.findViewById(R.id.goods_class_first_hList);
		assertEquals(3, strip.getAdapter().getCount());
		TextView stripName = (TextView) strip.getAdapter().getView(2, null, strip).findViewById(R.id.text_list_item);
		assertEquals("装备配件", stripName.getText().toString());
		assertEquals(3, rows.getAdapter().getCount());

		// Tapping strip entry 2 highlights the row with the same index, so row 2's name takes
		// pink_01.
		strip.performItemClick(null, 2, 2);
		TextView name = (TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.goods_class_first_name);
		assertEquals(a.getResources().getColor(R.color.pink_01), name.getCurrentTextColor());
		// Idling lays out the rows so getChildAt(0) returns the first class row with its grid.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		GridView children = (GridView) rows.getChildAt(0).findViewById(R.id.goods_class_second_gridview);
		assertEquals("硬尾山地车", ((TextView) children.getAdapter().getView(0, null, children)
				.findViewById(R.id.goods_class_second_name)).getText().toString());
		// A child tap carries both levels: class 1 "山地车" and child 11 "硬尾山地车".
		children.performItemClick(null, 0, 0);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsList_Activity.class.getName(), list.getComponent().getClassName());
		assertEquals(1, list.getIntExtra("class_id", 0));
		assertEquals("山地车", list.getStringExtra("class_name"));
		assertEquals(11, list.getIntExtra("children_id", 0));
		assertEquals("硬尾山地车", list.getStringExtra("children_name"));

		// The row's "more" link opens the whole class, so no children_id is sent.
		rows.getChildAt(0).findViewById(R.id.goods_class_first_more).performClick();
		list = shadowOf(a).getNextStartedActivity();
		assertEquals(1, list.getIntExtra("class_id", 0));
		assertFalse(list.hasExtra("children_id"));
	}
}
