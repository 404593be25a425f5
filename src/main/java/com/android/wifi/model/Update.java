/*
 * Read-only update info: version text, its description and a url; OtherHelper.loadClientVersion
 * can turn the version into a comparable number.
 */
package com.android.wifi.model;

/**
 * 版本更新
 */
public class Update {
	private String version;
	private String versionInfo;
	private String url;

	public String getVersion() {
		return version;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public String getUrl() {
		return url;
	}
}
