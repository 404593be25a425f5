// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): an IWXAPI that asks the
// PackageManager whether WeChat (com.tencent.mm) is installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registeredAppId;

			/** Registers the app with WeChat; fails when WeChat is missing. */
			public boolean registerApp(String id) {
				if (!isWXAppInstalled()) {
					return false;
				}
				// Only remembered here: nothing is sent to WeChat, whereas the SDK's registerApp
				// announces the app id to it.
				registeredAppId = id != null ? id : appId;
				return true;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}
		};
	}
}
