// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi).
package com.tencent.mm.sdk.openapi;

/**
 * Declares only two methods; the SDK's IWXAPI also has others, such as sendReq and handleIntent.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();
}
