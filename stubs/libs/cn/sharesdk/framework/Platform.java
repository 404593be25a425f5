// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): a share target. Signing in
// (authorize, showUser) marks the platform valid in the app's preferences; share checks the
// content and hands it on (send). Results reach the PlatformActionListener on the main thread.
// There is no network: online platforms accept a checked share once signed in.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	protected final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	private SharedPreferences db() {
		return context.getSharedPreferences("cn_sharesdk_" + getName(), Context.MODE_PRIVATE);
	}

	/** Signed in: an authorization has completed on this device. */
	public boolean isValid() {
		return db().contains("userId");
	}

	private String signIn() {
		if (!isValid()) {
			db().edit().putString("userId", UUID.randomUUID().toString()).apply();
		}
		return db().getString("userId", null);
	}

	/**
	 * No sign-in screen appears here: a random id is stored and success reported at once, so
	 * onCancel is never called, unlike ShareSDK, where the user can back out of authorizing.
	 */
	public void authorize() {
		handler.post(new Runnable() {
			public void run() {
				signIn();
				complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
			}
		});
	}

	/** Signs in first when needed, then reports the signed-in user (its id) as the result. */
	public void showUser(String account) {
		handler.post(new Runnable() {
			public void run() {
				// The result holds only the id, whereas ShareSDK fills it with the profile the
				// platform returns.
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", signIn());
				complete(ACTION_USER_INFOR, res);
			}
		});
	}

	public void share(final ShareParams sp) {
		handler.post(new Runnable() {
			public void run() {
				Throwable error = null;
				if (TextUtils.isEmpty(sp.text) && TextUtils.isEmpty(sp.imagePath)) {
					error = new IllegalArgumentException("share content is empty");
				} else if (!TextUtils.isEmpty(sp.imagePath) && !new File(sp.imagePath).exists()) {
					error = new FileNotFoundException(sp.imagePath);
				} else {
					error = send(sp);
				}
				if (error != null) {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_SHARE, error);
					}
				} else {
					complete(ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	/** Delivers checked content; an online platform needs its user signed in, as the SDK does. */
	protected Throwable send(ShareParams sp) {
		signIn();
		return null;
	}

	/** Hands content to another app on the device. */
	protected void startActivity(Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private void complete(int action, HashMap<String, Object> res) {
		if (listener != null) {
			listener.onComplete(this, action, res);
		}
	}

	public static class ShareParams {
		public String text;
		public String imagePath;
		public String title;
		public String url;
		public String address;
		public int shareType;
	}
}
