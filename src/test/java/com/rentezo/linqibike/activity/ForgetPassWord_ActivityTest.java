/*
 * Drives the password-reset screen under Robolectric. One test follows the whole path: from the
 * log-in screen's forgot-password link, it requests an SMS code, resets the password and logs in
 * with the new one. The other test walks the local field checks and the server's refusals. Both
 * tests reuse fill and tap from Register_ActivityTest, and compare tap's returned text with the
 * expected toast.
 */
package com.rentezo.linqibike.activity;

import static com.rentezo.linqibike.activity.Register_ActivityTest.fill;
import static com.rentezo.linqibike.activity.Register_ActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rentezo.linqibike.AppTest;
import com.rentezo.linqibike.R;
import com.rentezo.linqibike.factory.login.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPassWord_ActivityTest extends AppTest {

	/**
	 * fill assigns its values by position, so this order is binding: phone, code, new password,
	 * confirmation.
	 */
	private static final int[] FIELDS = { R.id.forget_et_phone_number, R.id.forget_et_code, R.id.forget_et_password, R.id.forget_et_password_to };

	@Test
	public void resetWithTheSmsCodeThenTheNewPasswordLogsIn() throws Exception {
		Login_Activity login = Login_ActivityTest.open();
		login.findViewById(R.id.tv_forgot_password).performClick();
		// Builds the reset screen from the intent the link click actually started, so the extras
		// the log-in screen adds reach it.
		ForgetPassWord_Activity a = Robolectric.buildActivity(ForgetPassWord_Activity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		fill(a, FIELDS, "13800000000", "", "", "");
		tap(a, R.id.forget_tv_send_code);
		// The code request answers asynchronously, so the code is read only after the sent-code
		// toast appears.
		waitFor(() -> "已发送验证码,请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// The code comes from the test server's record for this number, so the reset succeeds only
		// with the code that request produced.
		fill(a, FIELDS, "13800000000", server.smsCode("13800000000"), "n3wpass", "n3wpass");
		assertEquals("密码重置成功", tap(a, R.id.forget_save));
		waitFor(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		// The reset hands control back to log-in with type "forget"; building Login_Activity from
		// that intent proves the new password works there.
		assertEquals("forget", next.getStringExtra("type"));
		Login_Activity again = Robolectric.buildActivity(Login_Activity.class, next).setup().get();
		fill(again, new int[] { R.id.et_phone_number, R.id.et_password }, "13800000000", "n3wpass");
		again.findViewById(R.id.phone_login).performClick();
		waitFor(() -> again.isFinishing());
		assertEquals(1, AccessToken.readUserInfo(again).getId());
	}

	@Test
	public void resetChecksItsFieldsAndTheServersAnswers() throws Exception {
		ForgetPassWord_Activity a = Robolectric.buildActivity(ForgetPassWord_Activity.class).setup().get();
		String p = "13800000000";
		// Each row holds phone, code, password, confirmation and the expected toast. The last two
		// rows pass every local check, so their text comes from the server: a wrong code for a
		// registered number, then an unregistered number.
		String[][] cases = { { "", "1", "a", "a", "手机号不能为空" }, { "1380000000", "1", "a", "a", "请输入正确的手机号" }, { p, "", "a", "a", "验证码不能为空" },
				{ p, "1", "", "a", "密码不能为空" }, { p, "1", "a", "", "确认密码不能为空" }, { p, "1", "a", "b", "两次密码不一致" },
				{ p, "123456", "a", "a", "验证码错误" }, { "13511112222", "123456", "a", "a", "该手机号未注册" } };
		for (String[] c : cases) {
			fill(a, FIELDS, c);
			assertEquals(c[4], tap(a, R.id.forget_save));
		}
		// After the loop the fields still hold the last case's unregistered number, so requesting
		// a code gets the server's not-registered answer.
		tap(a, R.id.forget_tv_send_code);
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
	}
}
