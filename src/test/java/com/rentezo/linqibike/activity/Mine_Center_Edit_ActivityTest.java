/*
 * Tests the profile edit screen reached from Mine_Center_Activity: the sex dialog, the birthday
 * wheels, the region picker and the save checks. It then checks that Mine_Center_Activity and
 * Mine_Activity show what was saved, also for a user who registered in the app. pick() acts for
 * the user in Choose_Address_Activity and hands its result back to the caller. save() fills the
 * three text fields and returns the toast the save gives. Each screen is built from the intent the
 * one before started, so the tests follow the real order of screens.
 */
package com.rentezo.linqibike.activity;

import static com.rentezo.linqibike.activity.Mine_ActivityTest.text;
import static com.rentezo.linqibike.activity.Register_ActivityTest.fill;
import static com.rentezo.linqibike.activity.Register_ActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.view.adapter.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class Mine_Center_Edit_ActivityTest extends AppTest {

	/** Opens the region picker the screen asked for, taps the rows named in the shown list (or the header label of an id), hands its result back. */
	static void pick(Activity caller, Object... names) {
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		// The picker is built from the exact intent the caller asked with, so it sees the same
		// extras, and its result goes back under that same intent at the end.
		Choose_Address_Activity c = Robolectric.buildActivity(Choose_Address_Activity.class, asked.intent).setup().get();
		for (Object name : names) {
			if (name instanceof Integer) {
				c.findViewById((Integer) name).performClick();
				continue;
			}
			// Only the first visible list, in the order province, city, country, is searched for a
			// name. A tap on a province must bring up the city list for the next name.
			for (int id : new int[] { R.id.choose_address_listview_province, R.id.choose_address_listview_city, R.id.choose_address_listview_country }) {
				ListView list = (ListView) c.findViewById(id);
				if (list.getVisibility() == View.VISIBLE) {
					for (int n = 0; n < list.getAdapter().getCount(); n++) {
						// Rows are built through the adapter's getView instead of read from
						// laid-out children, so names past the rows on screen are found too.
						View row = list.getAdapter().getView(n, null, list);
						if (name.equals(((TextView) row.findViewById(R.id.item_choose_address_name)).getText().toString())) {
							list.performItemClick(row, n, n);
							break;
						}
					}
					// This break leaves after the first visible list whether or not a row matched,
					// so a name that isn't there taps nothing.
					break;
				}
			}
		}
		// Result code and intent are whatever the picker set, handed to the caller as its activity
		// result.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	private Mine_Center_Edit_Activity open() throws Exception {
		Mine_ActivityTest.logInOnScreen();
		return edit();
	}

	/** Opens the profile of the user logged in and its edit screen. */
	private static Mine_Center_Edit_Activity edit() {
		Mine_Center_Activity center = Robolectric.buildActivity(Mine_Center_Activity.class).setup().get();
		center.findViewById(R.id.mine_info_ed).performClick();
		return Robolectric.buildActivity(Mine_Center_Edit_Activity.class, shadowOf(center).getNextStartedActivity()).setup().get();
	}

	private static String save(Activity a, String name, String height, String weight) throws Exception {
		((EditText) a.findViewById(R.id.mine_info_nickname_edit)).setText(name);
		((EditText) a.findViewById(R.id.mine_info_height_edit)).setText(height);
		((EditText) a.findViewById(R.id.mine_info_weight_edit)).setText(weight);
		// Reset so the wait below sees this save's toast, not an earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.mine_info_edit_save).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void editSexBirthdayRegionAndSizesThenMineAndProfileShowThem() throws Exception {
		Mine_Center_Edit_Activity a = open();
		a.findViewById(R.id.mine_info_sex_edit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.sex_women).performClick();
		d.findViewById(R.id.btn_pos).performClick();
		assertEquals("女", text(a, R.id.mine_info_sex_edit));

		a.findViewById(R.id.mine_info_birthday_edit).performClick();
		View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		WheelView year = (WheelView) wheels.findViewById(R.id.year), month = (WheelView) wheels.findViewById(R.id.month);
		// The year wheel counts from 1900 and the month wheel from 0, so 1993-5 is year item 93
		// and month item 4.
		assertEquals("1993-5", (year.getCurrentItem() + 1900) + "-" + (month.getCurrentItem() + 1));
		// Year item 1996 - 1900 = 96 and month item 2 - 1 = 1; day item 9 - 1 = 8 below gives the
		// 9th, read back as 1996-02-09.
		year.setCurrentItem(1996 - 1900);
		month.setCurrentItem(2 - 1);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(9 - 1);
		wheels.findViewById(R.id.set).performClick();
		assertEquals("1996-02-09", text(a, R.id.mine_info_birthday_edit));

		a.findViewById(R.id.mine_info_address_edit).performClick();
		pick(a, "浙江", "杭州");
		assertEquals("浙江杭州", text(a, R.id.mine_info_address_edit));

		assertEquals("修改成功", save(a, "骑行达人2", "180", "70"));
		// The edit screen finishes after a successful save, and the center screen built next reads
		// the saved values.
		waitFor(() -> a.isFinishing());
		Mine_Center_Activity center = Robolectric.buildActivity(Mine_Center_Activity.class).setup().get();
		assertEquals("骑行达人2|女|1996-02-09|浙江杭州|180cm|70kg", text(center, R.id.mine_info_nickname) + "|" + text(center, R.id.mine_info_sex)
				+ "|" + text(center, R.id.mine_info_birthday) + "|" + text(center, R.id.mine_info_address) + "|"
				+ text(center, R.id.mine_info_height) + "|" + text(center, R.id.mine_info_weight));
		Mine_Activity mine = Robolectric.buildActivity(Mine_Activity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Age is this year minus the saved birth year 1996, so the expected text follows the
		// clock.
		int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1996;
		assertEquals("骑行达人2 女," + age + "岁 浙江杭州", text(mine, R.id.mine_user_name) + " " + text(mine, R.id.mine_user_info));

		// Editing again: saving the sex dialog untouched keeps 女; the day wheel has February's days.
		Mine_Center_Edit_Activity again = edit();
		again.findViewById(R.id.mine_info_sex_edit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals("女", text(again, R.id.mine_info_sex_edit));
		again.findViewById(R.id.mine_info_birthday_edit).performClick();
		wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(-1); // one before the 1st: the month's last day
		wheels.findViewById(R.id.set).performClick();
		// 1996 is a leap year, so stepping back from the 1st lands on the 29th.
		assertEquals("1996-02-29", text(again, R.id.mine_info_birthday_edit));
	}

	@Test
	public void saveChecksItsFieldsAndCityKeepsTheProvince() throws Exception {
		Mine_Center_Edit_Activity a = open();
		// Each case gives the toast of the first check it fails, with all fields before it valid.
		// "abc" has 3 characters, under the 4 the length rule needs, and "1x" is not a number.
		String[][] cases = { { "", "1", "1", "昵称不可为空" }, { "abc", "1", "1", "昵称长度为4-20" }, { "abcd", "", "1", "身高不可为空" },
				{ "abcd", "1x", "1", "输入非法的身高值" }, { "abcd", "1", "", "体重不可为空" }, { "abcd", "1", "1x", "输入非法的体重值" } };
		for (String[] c : cases) {
			assertEquals(c[3], save(a, c[0], c[1], c[2]));
		}
		a.findViewById(R.id.mine_info_address_edit).performClick();
		// Picking only a province and a city shows the two names joined, 广东深圳.
		pick(a, "广东", "深圳");
		assertEquals("广东深圳", text(a, R.id.mine_info_address_edit));
	}

	@Test
	public void aUserWhoRegisteredInTheAppPicksAFirstRegion() throws Exception {
		Register_Activity r = Robolectric.buildActivity(Register_Activity.class).setup().get();
		// The first fill gives only the phone, so the send-code tap can ask for a code. The second
		// fill then reads that code back with server.smsCode.
		fill(r, Register_ActivityTest.FIELDS, "", "13511112222", "", "", "");
		tap(r, R.id.tv_send_code);
		fill(r, Register_ActivityTest.FIELDS, "新骑手小王", "13511112222", server.smsCode("13511112222"), "abc123", "abc123");
		assertEquals("注册成功", tap(r, R.id.phone_register));
		Mine_Center_Edit_Activity a = edit();
		a.findViewById(R.id.mine_info_address_edit).performClick();
		pick(a, "浙江", "杭州");
		assertEquals("修改成功", save(a, "新骑手小王", "170", "60"));
		assertEquals("浙江杭州", text(Robolectric.buildActivity(Mine_Center_Activity.class).setup().get(), R.id.mine_info_address));
		Mine_Activity mine = Robolectric.buildActivity(Mine_Activity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Sex and age are expected as 男 and 1990, though this test sets neither.
		assertEquals("新骑手小王 男," + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990) + "岁 浙江杭州",
				text(mine, R.id.mine_user_name) + " " + text(mine, R.id.mine_user_info));
	}
}
