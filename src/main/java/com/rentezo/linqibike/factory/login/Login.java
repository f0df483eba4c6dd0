/*
 * Lets callers start any login the same way and forward activity results to it.
 */
package com.rentezo.linqibike.factory.login;

import android.content.Intent;

/**
 * 登录方式（手机号、第三方）
 */
public interface Login {

	void login();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
