/* Stand-in for UnionPay's UPPayAssistEx: the UnionPay payment plugin is never present here. */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
	/** startPay's answer when the payment plugin is not installed. */
	public static final int PLUGIN_NOT_FOUND = -1;

	/**
	 * Always answers PLUGIN_NOT_FOUND and ignores every argument, while the real call starts
	 * payment when the plugin is installed.
	 */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return PLUGIN_NOT_FOUND;
	}

	/** No plugin package is bundled, so nothing can be installed. */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}
