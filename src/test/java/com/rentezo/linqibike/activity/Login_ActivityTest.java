/*
 * Covers the log-in screen: phone log-in and its checks, automatic log-in with a stored account,
 * the back key, third-party log-in, and the agreement page. open clears MyApplication.isLogin and
 * starts the screen with type "login", as the app does for a logged-out user. Success is judged by
 * the screen finishing and by the user AccessToken stores.
 */
package com.rentezo.linqibike.activity;

import static com.rentezo.linqibike.activity.Register_ActivityTest.fill;
import static com.rentezo.linqibike.activity.Register_ActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.MyApplication;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Login_ActivityTest extends AppTest {

	/** The log-in screen as the app opens it for a user who is not logged in. */
	static Login_Activity open() {
		// The flag is static and shared across tests, so it is cleared here to undo any earlier
		// log-in.
		MyApplication.isLogin = false;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login_Activity.class).putExtra("type", "login");
		return Robolectric.buildActivity(Login_Activity.class, intent).setup().get();
	}

	@Test
	public void phoneLogInStoresTheUserAndHomeThenOpensMine() throws Exception {
		Login_Activity a = open();
		fill(a, new int[] { R.id.et_phone_number, R.id.et_password }, "13800000000", "123456");
		a.findViewById(R.id.phone_login).performClick();
		waitFor(() -> a.isFinishing());
		User u = AccessToken.readUserInfo(a);
		// Joining id and nickname checks both in one assertion: account 1 is "骑行达人".
		assertEquals(1 + " 骑行达人", u.getId() + " " + u.getNickName());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Once a user is stored, the home page's mine entry opens Mine_Activity instead of log-in.
		home.findViewById(R.id.mine_center).performClick();
		assertEquals(Mine_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInScreenLogsTheStoredAccountInByItself() throws Exception {
		// The intent comes from a re-login that failed; restoring the real server port lets the
		// stored account log in with no input, so the screen finishes by itself.
		Intent intent = Mine_ActivityTest.failedReLogin();
		useProxyPort(server.port());
		Login_Activity a = Robolectric.buildActivity(Login_Activity.class, intent).setup().get();
		waitFor(() -> a.isFinishing());
	}

	@Test
	public void backKeyLeavesTheLogInScreenUnlessTheAccountIsFrozen() throws Exception {
		MyApplication.isLogin = false;
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.mine_center).performClick();
		Login_Activity a = Robolectric.buildActivity(Login_Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// A screen opened with type "suoding" ignores back, while one opened from home's mine
		// entry finishes.
		Login_Activity frozen = Robolectric.buildActivity(Login_Activity.class, new Intent().putExtra("type", "suoding")).setup().get();
		for (Login_Activity l : new Login_Activity[] { a, frozen }) {
			// Both key-down and key-up are sent, since back handling can act on either one.
			l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(a.isFinishing());
		assertFalse(frozen.isFinishing());
	}

	@Test
	public void phoneLogInChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
		Login_Activity a = open();
		// Each row holds phone, password and the expected toast; the first three are refused
		// locally and the last two by the server.
		String[][] cases = { { "", "123456", "手机号不可为空" }, { "12345", "123456", "输入正确的手机号" }, { "13800000000", "", "密码不可为空" },
				{ "13800000000", "654321", "密码错误" }, { "13811112222", "123456", "用户不存在" } };
		for (String[] c : cases) {
			fill(a, new int[] { R.id.et_phone_number, R.id.et_password }, c);
			assertEquals(c[2], tap(a, R.id.phone_login));
		}
		// After only refusals, the stored user has id 0, so nothing was saved.
		assertEquals(0, AccessToken.readUserInfo(a).getId());
	}

	@Test
	public void thirdPartyLogInNeedsThePlatformsApp() throws Exception {
		Login_Activity a = open();
		// No platform apps are installed under Robolectric, so each button reports the missing
		// app.
		assertEquals("您还未安装QQ", tap(a, R.id.qq_login));
		assertEquals("您还未安装微信", tap(a, R.id.weixin_login));
		assertEquals("您还未安装新浪微博", tap(a, R.id.sina_login));
	}

	@Test
	public void thirdPartyLogInRegistersANewAccountThenLogsInAgain() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Registering a package under QQ's name lets the QQ button go past the installed check.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		Login_Activity a = open();
		a.findViewById(R.id.qq_login).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(Mine_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		User first = AccessToken.readUserInfo(a);
		// A first QQ log-in creates a fresh account, with an id above the four existing ones and a
		// "QQ_" nickname.
		assertTrue(first.getNickName(), first.getId() > 4 && first.getNickName().startsWith("QQ_"));
		AccessToken.clear(a);
		a.getSharedPreferences("loginInfo", 0).edit().clear().commit(); // as log-out does: no auto-login
		Login_Activity again = open();
		again.findViewById(R.id.qq_login).performClick();
		waitFor(() -> again.isFinishing());
		// The second QQ log-in finds the account created before, instead of registering another.
		assertEquals(first.getId(), AccessToken.readUserInfo(a).getId());
	}

	@Test
	public void agreementShowsItsTextFromTheAssets() throws Exception {
		Login_Activity a = open();
		a.findViewById(R.id.tv_register_pro_detail).performClick();
		RegisterProDetailInfoActivity p = Robolectric.buildActivity(RegisterProDetailInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("用户协议", Mine_ActivityTest.text(p, R.id.textView1));
		// The agreement body is read from the app's assets and starts with its title line.
		assertTrue(Mine_ActivityTest.text(p, R.id.register_pro_detail_info_content).startsWith("用户协议\n1. 注册时请使用本人手机号码"));
	}
}
