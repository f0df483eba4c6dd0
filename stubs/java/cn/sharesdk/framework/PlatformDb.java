/* Stand-in for ShareSDK's PlatformDb: the authorised identity of a platform, kept in SharedPreferences. */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {
	private final SharedPreferences sp;

	PlatformDb(Context context, String platform) {
		sp = context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return sp.getString("userId", "");
	}

	/** A local identity has no picture. */
	public String getUserIcon() {
		return "";
	}

	/** The device's identity on this platform: made once, kept across removeAccount like the account of the platform's app. */
	void authorize() {
		String id = sp.getString("identity", UUID.randomUUID().toString().replace("-", ""));
		sp.edit().putString("identity", id).putString("userId", id).commit();
	}

	void removeAccount() {
		sp.edit().remove("userId").commit();
	}
}
