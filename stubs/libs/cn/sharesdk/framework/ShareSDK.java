// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): hands out the platforms
// by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context appContext;

	/** Remembers the application, which platforms fall back to when given no context. */
	public static void initSDK(Context context) {
		// Only the application context is kept here; ShareSDK's own initSDK also loads the app's
		// platform configuration.
		appContext = context.getApplicationContext();
	}

	/** The platform of that name, or null for a name the SDK does not know. */
	public static Platform getPlatform(Context context, String name) {
		Context c = context != null ? context : appContext;
		switch (name) {
		case "SinaWeibo":
			return new SinaWeibo(c);
		case "TencentWeibo":
			return new TencentWeibo(c);
		case "Wechat":
			return new Wechat(c);
		case "WechatMoments":
			return new WechatMoments(c);
		case "ShortMessage":
			return new ShortMessage(c);
		case "Email":
			return new Email(c);
		default:
			return null;
		}
	}
}
