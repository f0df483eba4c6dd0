/*
 * Registers a user through the registration screen, checking every field and the test server's
 * replies. tap() clicks a view and returns the toast it causes, or null when the screen finishes
 * without one. fill() writes texts into the form's fields in the order of FIELDS. One test
 * requests an SMS code, registers with it and finds the new user stored as logged in; the other
 * walks through each rejection, one field at a time.
 */
package com.rentezo.linqibike.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.bean.User;
import com.rentezo.linqibike.factory.login.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class Register_ActivityTest extends AppTest {

	static String tap(Activity a, int id) throws Exception {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Waiting for either condition keeps tap() from hanging when success only closes the
		// screen.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || a.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * ids and texts are paired by index; extra texts are ignored, so a case row of 6 strings fills
	 * the 5 fields and leaves the expected message alone.
	 */
	static void fill(Activity a, int[] ids, String... texts) {
		for (int n = 0; n < ids.length; n++) {
			((EditText) a.findViewById(ids[n])).setText(texts[n]);
		}
	}

	/**
	 * Nickname, phone, SMS code, password and password again, in that order.
	 */
	static final int[] FIELDS = { R.id.et_user_name, R.id.et_phone_number, R.id.et_code, R.id.et_password, R.id.et_password_to };

	@Test
	public void registerWithTheSmsCodeLogsTheNewUserIn() throws Exception {
		Login_Activity login = Login_ActivityTest.open();
		login.findViewById(R.id.tv_register_now).performClick();
		Register_Activity a = Robolectric.buildActivity(Register_Activity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Only the phone number matters when asking for a code.
		fill(a, FIELDS, "", "13511112222", "", "", "");
		assertEquals("已发送验证码,请注意查收", tap(a, R.id.tv_send_code));
		// The code is taken from the test server's record of what it sent to this phone.
		fill(a, FIELDS, "新骑手小王", "13511112222", server.smsCode("13511112222"), "abc123", "abc123");
		assertEquals("注册成功", tap(a, R.id.phone_register));
		waitFor(() -> a.isFinishing());
		// Registering also stores the user's data, as a login would.
		User u = AccessToken.readUserInfo(a);
		assertEquals("新骑手小王 13511112222", u.getNickName() + " " + u.getPhone());
	}

	@Test
	public void registerChecksItsFieldsAndTheServersCode() throws Exception {
		Register_Activity a = Robolectric.buildActivity(Register_Activity.class).setup().get();
		String p = "13511112222";
		// Each case changes one field from an otherwise passing form, and the expected message is
		// its 6th string. The checks run in this order, and a form that passes all of them still
		// fails on the server's code ("验证码错误") and then on a taken phone ("该手机号已注册").
		String[][] cases = { { "", p, "1", "a", "a", "昵称不能为空" }, { "abc", p, "1", "a", "a", "昵称长度为4-20" }, { "abcd", "", "1", "a", "a", "手机号不能为空" },
				{ "abcd", "2351111222", "1", "a", "a", "请输入正确的手机号" }, { "abcd", p, "", "a", "a", "验证码不能为空" }, { "abcd", p, "1", "", "a", "密码不能为空" },
				{ "abcd", p, "1", "a", "", "确认密码不能为空" }, { "abcd", p, "1", "a", "b", "两次密码不一致" }, { "abcd", p, "123456", "a", "a", "验证码错误" },
				{ "abcd", "13800000000", "123456", "a", "a", "该手机号已注册" } };
		for (String[] c : cases) {
			fill(a, FIELDS, c);
			assertEquals(c[5], tap(a, R.id.phone_register));
		}
		// The fields still hold the last case's phone number, which is already registered, so
		// asking for a code is refused as well.
		assertEquals("该手机号已注册", tap(a, R.id.tv_send_code));
		// A 10-digit number fails the phone format check before any code is sent.
		fill(a, FIELDS, "", "1351111222", "", "", "");
		assertEquals("手机号码格式不正确", tap(a, R.id.tv_send_code));
	}
}
