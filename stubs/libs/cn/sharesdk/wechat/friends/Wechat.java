// Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends): hands the content to the
// WeChat app's share screen; fails when WeChat is not installed.
package cn.sharesdk.wechat.friends;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "Wechat";
	}

	/** The WeChat screen that takes the content. */
	protected String shareScreen() {
		return "com.tencent.mm.ui.tools.ShareImgUI";
	}

	@Override
	protected Throwable send(Platform.ShareParams sp) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The error is a plain Exception with that name as its message, not ShareSDK's
			// WechatClientNotExistException type, so callers can match only the message.
			return new Exception("WechatClientNotExistException");
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName("com.tencent.mm", shareScreen());
		intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
		intent.putExtra(Intent.EXTRA_TEXT, sp.url == null ? sp.text : sp.text + "\n" + sp.url);
		if (TextUtils.isEmpty(sp.imagePath)) {
			intent.setType("text/plain");
		} else {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sp.imagePath)));
		}
		startActivity(intent);
		return null;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
