// Stand-in for ShareSDK's Email platform (cn.sharesdk.system.email): hands subject, text and the
// image (if any) to the system's mail app (ACTION_SEND, message/rfc822).
package cn.sharesdk.system.email;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {
	public Email(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "Email";
	}

	@Override
	protected Throwable send(Platform.ShareParams sp) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
		intent.putExtra(Intent.EXTRA_TEXT, sp.text);
		if (!TextUtils.isEmpty(sp.imagePath)) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sp.imagePath)));
		}
		startActivity(intent);
		return null;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
