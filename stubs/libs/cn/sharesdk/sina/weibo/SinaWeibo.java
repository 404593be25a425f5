// Stand-in for ShareSDK's SinaWeibo platform (新浪微博, cn.sharesdk.sina.weibo): an online platform, signed in before it
// shares; no network is used.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "SinaWeibo";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
