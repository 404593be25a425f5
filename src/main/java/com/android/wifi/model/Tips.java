/*
 * Read-only counts of new gifts and new notices, kept as strings rather than ints.
 */
package com.android.wifi.model;

/**
 * 新消息数
 */
public class Tips {
	private String gift_num;
	private String notice_num;

	public String getGift_num() {
		return gift_num;
	}

	public String getNotice_num() {
		return notice_num;
	}
}
