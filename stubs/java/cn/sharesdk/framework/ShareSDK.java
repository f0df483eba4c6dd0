/* Stand-in for ShareSDK's entry class: hands out the local QQ, WeChat and Weibo platforms. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		if (QQ.NAME.equals(name))
			return new QQ(context);
		if (Wechat.NAME.equals(name))
			return new Wechat(context);
		if (SinaWeibo.NAME.equals(name))
			return new SinaWeibo(context);
		return null;
	}
}
