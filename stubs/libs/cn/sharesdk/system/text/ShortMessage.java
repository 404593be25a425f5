// Stand-in for ShareSDK's ShortMessage platform (cn.sharesdk.system.text): hands the text to the
// system's SMS app (ACTION_SENDTO smsto:).
package cn.sharesdk.system.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
	public ShortMessage(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "ShortMessage";
	}

	@Override
	protected Throwable send(Platform.ShareParams sp) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (sp.address == null ? "" : sp.address)));
		intent.putExtra("sms_body", sp.text);
		startActivity(intent);
		return null;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
