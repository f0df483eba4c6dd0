/* Stand-in for ShareSDK's PlatformActionListener: results of Platform.showUser, called on a background thread. */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> user);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
