/*
 * Tests the Mine page: its silent re-login with the account the log-in screen kept, the log-in
 * screen a failed re-login opens, the screen each row opens, the service phone dialog, log-out and
 * cache clearing. Other test classes reuse logInOnScreen, failedReLogin, text and loaded. mine()
 * is the usual entry point and returns only after the re-login dialog has closed, so assertions
 * see the finished state.
 */
package com.rentezo.linqibike.activity;

import static com.rentezo.linqibike.activity.Register_ActivityTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.factory.login.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class Mine_ActivityTest extends AppTest {

	/** Logs the demo user in on the log-in screen, which keeps the account for Mine's silent re-login. */
	static void logInOnScreen() throws Exception {
		Login_Activity login = Login_ActivityTest.open();
		fill(login, new int[] { R.id.et_phone_number, R.id.et_password }, "13800000000", "123456");
		login.findViewById(R.id.phone_login).performClick();
		// The log-in screen finishing marks the log-in as done and the account as kept.
		waitFor(() -> login.isFinishing());
	}

	/** Opens Mine and waits until its re-login is over. */
	private static Mine_Activity mine() throws Exception {
		Mine_Activity a = Robolectric.buildActivity(Mine_Activity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Logs in, then opens Mine while the server can't be reached: answers the log-in screen its failed re-login opens. */
	static Intent failedReLogin() throws Exception {
		logInOnScreen();
		// The proxy port is set only after the log-in, so just Mine's re-login fails, and the
		// intent read next is the log-in screen it starts.
		useProxyPort(1);
		return shadowOf(mine()).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Whether Picasso has put a picture into the view (its batches wait on the clock, so let that run on). */
	static boolean loaded(ImageView v) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// A drawable of any other class, such as a placeholder, counts as not loaded.
		return v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
	}

	/** Taps the left button of the dialog shown last and answers its text. */
	private static String confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.alert_dialog_zuo).performClick();
		return ((TextView) d.findViewById(R.id.alert_dialog_tishi_info)).getText().toString();
	}

	@Test
	public void mineLogsInAgainSilentlyAndShowsNameAndPicture() throws Exception {
		logInOnScreen();
		// Clearing the token makes Mine log in again with the kept account, so the name and info
		// below come from that silent re-login.
		AccessToken.clear(org.robolectric.RuntimeEnvironment.getApplication());
		Mine_Activity a = mine();
		assertEquals("骑行达人 男,32岁 广东广州", text(a, R.id.mine_user_name) + " " + text(a, R.id.mine_user_info));
		ImageView pic = (ImageView) a.findViewById(R.id.mine_user_headpic);
		waitFor(() -> loaded(pic));
	}

	@Test
	public void aFailedReLoginOpensALogInScreenThatStays() throws Exception {
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class, failedReLogin()).setup().get();
		assertFalse(login.isFinishing());
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		logInOnScreen();
		Mine_Activity a = mine();
		Object[][] rows = { { R.id.mine_info, Mine_Center_Activity.class }, { R.id.mine_riding_record, RidingHistory_Activity.class },
				{ R.id.mine_order, Mine_Order_List_Activity.class }, { R.id.mine_collection, Mine_GoodsList_ShouCang_Activity.class },
				{ R.id.mine_wallet, Mine_History_Order_Activity.class }, { R.id.mine_ask, Mine_Ask_List_Activity.class },
				{ R.id.mine_focus, Mine_Guanzhu_List_Activity.class }, { R.id.mine_about_linqi, RegisterProDetailInfoActivity.class } };
		for (Object[] row : rows) {
			a.findViewById((Integer) row[0]).performClick();
			// peekNextStartedActivity reads the newest started intent without taking it off. After
			// the loop, the about screen's intent from the last row is still on top for
			// getNextStartedActivity below.
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
		}
		Activity about = Robolectric.buildActivity(RegisterProDetailInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("关于我们", text(about, R.id.textView1));
		assertTrue(text(about, R.id.register_pro_detail_info_content).startsWith("LinQi Bike 是一款"));
		a.findViewById(R.id.mine_kefu_phone).performClick();
		// The confirm dialog shows the number, and tapping its left button starts the dial intent
		// read next.
		assertEquals("020-00000000", confirm());
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:020-00000000", dial.getAction() + " " + dial.getDataString());
	}

	@Test
	public void logOutForgetsTheUserAndOpensLogIn() throws Exception {
		logInOnScreen();
		Mine_Activity a = mine();
		a.findViewById(R.id.mine_loginout).performClick();
		assertEquals("是否退出本次登陆？", confirm());
		assertEquals("login_out", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
		// readUserInfo gives an id of 0 once the user is forgotten, and the account under
		// loginInfo reads as the default.
		assertEquals(0, AccessToken.readUserInfo(a).getId());
		assertEquals("", a.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("account", ""));
	}

	@Test
	public void clearCacheForgetsTheStoredAccount() throws Exception {
		logInOnScreen();
		Mine_Activity a = mine();
		a.findViewById(R.id.mine_clear).performClick();
		assertEquals("确定删除本地缓存数据？", confirm());
		// Clearing asks two questions in turn; the second confirm() answers the dialog shown after
		// the first tap.
		assertEquals("是否删除购物车数据？", confirm());
		assertTrue(a.isFinishing());
		assertEquals(0, AccessToken.readUserInfo(a).getId());
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The log-in screen opened after clearing has an empty phone field, so the kept account
		// went with the cache.
		assertEquals("", text(login, R.id.et_phone_number));
	}
}
