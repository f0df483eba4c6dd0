/* Stand-in for the WeChat SDK's WXAPIFactory: an IWXAPI with no WeChat app behind it, so nothing can be paid through it. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// The app id and checkSignature are ignored here, while the real factory keeps them for
		// registration and signature checks.
		return new IWXAPI() {
			/** Registration goes to the WeChat app, so it succeeds only when that app is there. */
			@Override
			public boolean registerApp(String appId) {
				return isWXAppInstalled();
			}

			/** The WeChat app is never reachable from here. */
			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			/** No WeChat app receives the request. */
			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
