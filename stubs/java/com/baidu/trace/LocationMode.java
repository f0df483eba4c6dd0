/* Stand-in for Baidu trace SDK's LocationMode: which Android location provider LBSTraceClient records from. */
package com.baidu.trace;

import android.location.LocationManager;

public enum LocationMode {
	/**
	 * Only GPS, whereas the SDK's High_Accuracy also uses network fixes.
	 */
	High_Accuracy(LocationManager.GPS_PROVIDER);

	final String provider;

	LocationMode(String provider) {
		this.provider = provider;
	}
}
