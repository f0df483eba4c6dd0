/*
 * Opens the review list for goods 1. It checks the header total, checks that the newest review
 * comes first, and checks that pulling up at the end adds the remaining reviews and updates the
 * total.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GoodsDetail_Comment_ActivityTest extends AppTest {

	@Test
	public void reviewsShowNewestFirstAndPullUpLoadsMore() throws Exception {
		logIn();
		final GoodsDetail_Comment_Activity a = Robolectric.buildActivity(GoodsDetail_Comment_Activity.class,
				new Intent().putExtra("goods_id", 1)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.goods_comment_list);
		waitFor(() -> list.getChildCount() > 0);
		TextView num = (TextView) a.findViewById(R.id.goods_comment_num);
		// The header total follows the reviews loaded so far: 10 on the first page, 12 after
		// loading more.
		assertEquals("总评论数: 10", num.getText().toString());
		String first = rowTexts(list).get(0);
		assertTrue(first, first.contains("白色很好看，L 码对 175 身高刚好。"));

		// Selecting row 9, the last of the first ten, places the list at its end, so the following
		// upward drag counts as a pull-up.
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		drag(a.findViewById(R.id.goods_comment_refresh), 600, 100);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("总评论数: 12", num.getText().toString());
	}
}
