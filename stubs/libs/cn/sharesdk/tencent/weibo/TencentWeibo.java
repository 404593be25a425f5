// Stand-in for ShareSDK's TencentWeibo platform (腾讯微博, cn.sharesdk.tencent.weibo): an online platform, signed in before it
// shares; no network is used.
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
	public TencentWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "TencentWeibo";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
