/*
 * Read-only notice with id, content, creation date and read flag, all kept as strings.
 */
package com.android.wifi.model;

/**
 * 通知
 */
public class Notice {
	private String id;
	private String content;
	private String createDate;
	private String isRead;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getIsRead() {
		return isRead;
	}
}
