/* Stand-in for ShareSDK's Platform: authorises a local identity, only when the platform's app is installed on the device. */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final Context context;
	private final String appPackage;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(Context context, String appPackage) {
		this.context = context;
		this.appPackage = appPackage;
		db = new PlatformDb(context, getName());
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public boolean isAuthValid() {
		return !TextUtils.isEmpty(db.getUserId());
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true: no authorisation through the platform's app (there is no web authorisation here). */
	public void SSOSetting(boolean disable) {
		ssoDisabled = disable;
	}

	public void showUser(String account) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (ssoDisabled)
						throw new IllegalStateException("web authorisation is not available");
					context.getPackageManager().getPackageInfo(appPackage, 0);
				} catch (Exception e) {
					listener.onError(Platform.this, ACTION_USER_INFOR, e);
					return;
				}
				db.authorize();
				HashMap<String, Object> user = new HashMap<String, Object>();
				user.put("nickname", Platform.this.getName() + "_" + db.getUserId().substring(0, 6));
				listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
			}
		}.start();
	}
}
