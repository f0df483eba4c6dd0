/*
 * Drives the add and edit address screen, started from the address list or on its own. Tests fill
 * its four fields, choose a region with Mine_Center_Edit_ActivityTest.pick and press save through
 * save, which returns the message the screen answers with. Results are checked by reopening the
 * list and reading its rows, so a pass also shows the server stored the change.
 */
package com.rentezo.linqibike.activity;

import static com.rentezo.linqibike.activity.Address_ActivityTest.open;
import static com.rentezo.linqibike.activity.Address_ActivityTest.rows;
import static com.rentezo.linqibike.activity.Register_ActivityTest.fill;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Add_AddAddress_ActivityTest extends AppTest {

	/**
	 * The order matches the values the tests pass with it: name, phone, detail address, postcode.
	 */
	static final int[] FIELDS = { R.id.address_username, R.id.address_phone, R.id.address_address_detail, R.id.address_address_code };

	/** Taps save and answers the toast, or the text of the dialog that came up. */
	static String save(Add_AddAddress_Activity a) throws Exception {
		// The toast is cleared and the current dialog remembered first, so the wait ends only on a
		// new toast or a different dialog. Without this, an earlier toast or the dialog already on
		// screen would end it at once.
		ShadowToast.reset();
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.mine_info_address_save).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != before);
		// A toast wins over a dialog; otherwise the new dialog's message view is read.
		return ShadowToast.getTextOfLatestToast() != null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_tishi_info)).getText().toString();
	}

	@Test
	public void addAnAddressWithTheRegionPickerAndMakeItTheDefault() throws Exception {
		logIn();
		Address_Activity list = open();
		list.findViewById(R.id.shouhuodizhi_add).performClick();
		Add_AddAddress_Activity a = Robolectric.buildActivity(Add_AddAddress_Activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		fill(a, FIELDS, "张三", "13912345678", "中山路1号", "210000");
		a.findViewById(R.id.address_address_pc).performClick();
		Mine_Center_Edit_ActivityTest.pick(a, "江苏", "南京", "玄武");
		assertEquals("江苏南京玄武", ((TextView) a.findViewById(R.id.address_address_pc)).getText().toString());
		assertEquals("是否设置为默认地址？", save(a));
		ShadowToast.reset();
		// Tapping alert_dialog_zuo on the default question makes the new row the default, so the
		// mark leaves the seeded row that had it and the screen finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_zuo).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// Two seeded addresses plus the new one, which heads the list.
		assertEquals("[张三|13912345678|江苏南京玄武 中山路1号 *, 李明|13800000000|北京北京朝阳区 建国路88号, "
				+ "李明|13800000000|广东广州天河区 天河路100号1201室]", rows(open()).toString());
	}

	@Test
	public void pickerListsTheCitiesOfAProvinceTakenAgainOnItsTabs() throws Exception {
		logIn();
		Add_AddAddress_Activity a = Robolectric.buildActivity(Add_AddAddress_Activity.class).setup().get();
		a.findViewById(R.id.address_address_pc).performClick();
		// After choosing a first province and city, the province tab and then the city tab are
		// tapped to choose again. The result holds only the later choices, so the city list was
		// rebuilt for the new province.
		Mine_Center_Edit_ActivityTest.pick(a, "四川", "绵阳", R.id.choose_address_province, "浙江", R.id.choose_address_city, "宁波", "海曙");
		assertEquals("浙江宁波海曙", ((TextView) a.findViewById(R.id.address_address_pc)).getText().toString());
	}

	/** Opens the edit screen of the list's row n, as a tap on the row does. */
	private static Add_AddAddress_Activity edit(int n) throws Exception {
		Address_Activity list = open();
		ListView lv = (ListView) list.findViewById(R.id.shouhuodizhi_listView);
		// Position and id are both n, as a tap would send. getChildAt(n) is row n only while the
		// list sits at its top.
		lv.performItemClick(lv.getChildAt(n), n, n);
		return Robolectric.buildActivity(Add_AddAddress_Activity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	@Test
	public void editAnAddressTwiceWithThePicker() throws Exception {
		logIn();
		Add_AddAddress_Activity a = edit(1);
		assertEquals("广东广州天河区", ((TextView) a.findViewById(R.id.address_address_pc)).getText().toString());
		// Only the detail field changes; the other fields keep the values the screen loaded for
		// the row.
		fill(a, new int[] { R.id.address_address_detail }, "深南大道1号");
		a.findViewById(R.id.address_address_pc).performClick();
		Mine_Center_Edit_ActivityTest.pick(a, "广东", "深圳", "南山");
		assertEquals("是否设置为默认地址？", save(a));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_you).performClick();
		Add_AddAddress_Activity again = edit(1);
		again.findViewById(R.id.address_address_pc).performClick();
		Mine_Center_Edit_ActivityTest.pick(again, "广东", "深圳", "宝安");
		save(again);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_you).performClick();
		assertEquals("[李明|13800000000|北京北京朝阳区 建国路88号, 李明|13800000000|广东深圳宝安 深南大道1号 *]", rows(open()).toString());
	}

	@Test
	public void saveChecksItsFields() throws Exception {
		logIn();
		Add_AddAddress_Activity a = Robolectric.buildActivity(Add_AddAddress_Activity.class).setup().get();
		// The region is still unset, and the cases follow the order in which the screen checks its
		// fields, so each case keeps the earlier fields valid. The last case has all four valid,
		// which leaves only the region to fail.
		String[][] cases = { { "", "13912345678", "路1号", "1", "收货人不能为空" }, { "张三", "", "路1号", "1", "收货人电话不能为空" },
				{ "张三", "1391234567", "路1号", "1", "输入正确的电话" }, { "张三", "13912345678", "路1号", "1", "省市区不能为空" } };
		for (String[] c : cases) {
			fill(a, FIELDS, c);
			assertEquals(c[4], save(a));
		}
		// Once a region is chosen, the detail address and the postcode are checked next, each
		// emptied in turn.
		a.findViewById(R.id.address_address_pc).performClick();
		Mine_Center_Edit_ActivityTest.pick(a, "四川", "成都", "武侯");
		fill(a, FIELDS, "张三", "13912345678", "", "1");
		assertEquals("详细地址不能为空", save(a));
		fill(a, FIELDS, "张三", "13912345678", "路1号", "");
		assertEquals("邮政编码不能为空", save(a));
	}
}
