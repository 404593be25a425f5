package com.android.wifi.utils;

/**
 * 常量
 */
public class Constants {
	// 微信开放平台 AppID（占位）
	public static final String WX_APP_ID = "wx0000000000000000";
	// 服务器地址，可用系统属性 wifi.server 覆盖（以 / 结尾）
	public static String SERVER = System.getProperty("wifi.server", "http://www.appvendor.example/api/");
}
