// Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments): as Wechat, but
// hands the content to WeChat's Moments (timeline) screen.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

public class WechatMoments extends Wechat {
	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "WechatMoments";
	}

	@Override
	protected String shareScreen() {
		return "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
