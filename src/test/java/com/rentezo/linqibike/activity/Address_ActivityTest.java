/*
 * Covers the shipping address list. open reaches it the way the profile screen does and waits for
 * its load, and rows flattens the visible rows so one assertion compares the whole list. Tests log
 * in as an account with two seeded addresses, act through each row's delete button and the shared
 * confirm dialog, then reopen the list to see what the server kept.
 */
package com.rentezo.linqibike.activity;

import static com.rentezo.linqibike.activity.Register_ActivityTest.fill;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class Address_ActivityTest extends AppTest {

	/** Opens the address list from the profile and waits for its rows. */
	static Address_Activity open() throws Exception {
		Mine_Center_Activity center = Robolectric.buildActivity(Mine_Center_Activity.class).setup().get();
		center.findViewById(R.id.mine_info_address_list).performClick();
		Address_Activity a = Robolectric.buildActivity(Address_Activity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		// The load's progress dialog closing marks the rows as filled; the wait relies on the
		// screen having shown a dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Each shown row as "name|phone|address", with " *" when it is marked as the default. */
	static List<String> rows(Address_Activity a) {
		ListView list = (ListView) a.findViewById(R.id.shouhuodizhi_listView);
		List<String> rows = new ArrayList<String>();
		// Only the laid-out child views are read, not every adapter item, so a list that has not
		// laid out yet gives fewer rows.
		for (int n = 0; n < list.getChildCount(); n++) {
			View row = list.getChildAt(n);
			rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_phone)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.tv_address)).getText()
					+ (row.findViewById(R.id.pro_checkbox).getVisibility() == View.VISIBLE ? " *" : ""));
		}
		return rows;
	}

	@Test
	public void listShowsTheDefaultMarkedAndDeleteAfterConfirmingMakesTheFirstLeftTheDefault() throws Exception {
		logIn();
		Address_Activity a = open();
		assertEquals("[李明|13800000000|北京北京朝阳区 建国路88号, 李明|13800000000|广东广州天河区 天河路100号1201室 *]", rows(a).toString());
		ListView list = (ListView) a.findViewById(R.id.shouhuodizhi_listView);
		list.getChildAt(1).findViewById(R.id.address_delete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否删除该收货地址？", ((TextView) d.findViewById(R.id.alert_dialog_tishi_info)).getText().toString());
		// alert_dialog_you dismisses without deleting, so row 1 is still there for the second tap,
		// which alert_dialog_zuo then confirms.
		d.findViewById(R.id.alert_dialog_you).performClick();
		list.getChildAt(1).findViewById(R.id.address_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_zuo).performClick();
		// Deleting the default leaves one row, and the mark moves onto it. The wait on the text
		// covers the time the answer takes to arrive.
		waitFor(() -> rows(a).toString().equals("[李明|13800000000|北京北京朝阳区 建国路88号 *]"));
		assertEquals("[李明|13800000000|北京北京朝阳区 建国路88号 *]", rows(open()).toString());
	}

	@Test
	public void deletingAnAddressThatIsNotTheDefaultLeavesTheDefaultWhereItWas() throws Exception {
		logIn();
		Address_Activity list = open();
		list.findViewById(R.id.shouhuodizhi_add).performClick();
		Add_AddAddress_Activity add = Robolectric.buildActivity(Add_AddAddress_Activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		fill(add, Add_AddAddress_ActivityTest.FIELDS, "孙青禾", "13912345678", "中山路1号", "210000");
		add.findViewById(R.id.address_address_pc).performClick();
		Mine_Center_Edit_ActivityTest.pick(add, "江苏", "南京", "玄武");
		assertEquals("是否设置为默认地址？", Add_AddAddress_ActivityTest.save(add));
		// The new address is kept without becoming the default, so it heads the list unmarked.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_you).performClick();
		Address_Activity a = open();
		((ListView) a.findViewById(R.id.shouhuodizhi_listView)).getChildAt(1).findViewById(R.id.address_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_zuo).performClick();
		waitFor(() -> rows(a).size() == 2);
		String left = "[孙青禾|13912345678|江苏南京玄武 中山路1号, 李明|13800000000|广东广州天河区 天河路100号1201室 *]";
		assertEquals(left, rows(a).toString());
		assertEquals(left, rows(open()).toString());
	}

	@Test
	public void theListIsToldOfADeleteAsItsAnswerLands() throws Exception {
		logIn();
		Address_Activity a = open();
		ListView list = (ListView) a.findViewById(R.id.shouhuodizhi_listView);
		list.getChildAt(0).findViewById(R.id.address_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_zuo).performClick();
		// The main looper a task at a time: the list lays out again just after the answer took the row.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Main looper tasks run one at a time until the adapter drops from two items. Short real
		// sleeps while the looper is idle let the network thread post its answer, and the 500
		// rounds cap the loop.
		for (int t = 0; list.getAdapter().getCount() == 2 && t < 500; t++) {
			if (main.isIdle()) {
				Thread.sleep(20);
			} else {
				main.runOneTask();
			}
		}
		// The rows come from laid-out children, so the list is laid out again before it is read.
		layoutPass(list);
		waitFor(() -> rows(a).size() == 1);
		assertEquals("[李明|13800000000|广东广州天河区 天河路100号1201室 *]", rows(a).toString());
	}

	@Test
	public void addressesDeletedElsewhereLeaveTheListOnReturn() throws Exception {
		logIn();
		// This controller lives through the whole test: it is paused while a second list instance
		// deletes every address, then resumed, and it must reload on resume.
		ActivityController<Address_Activity> shown = Robolectric.buildActivity(Address_Activity.class).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shown.pause();
		// The same account on another phone deletes both addresses.
		Address_Activity other = open();
		// n is the number of rows left after each delete. Row 0 is taken each time, so the count
		// goes from two to one to none.
		for (int n = 1; n >= 0; n--) {
			((ListView) other.findViewById(R.id.shouhuodizhi_listView)).getChildAt(0).findViewById(R.id.address_delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_zuo).performClick();
			final int left = n;
			waitFor(() -> rows(other).size() == left);
		}
		shown.resume();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// An empty list prints as []; no row from before the pause may stay on screen.
		assertEquals("[]", rows(shown.get()).toString());
	}
}
