/*
 * Read-only gift record, Serializable so it can be passed in an Intent or Bundle. Every field is a
 * string, including the price, the start and end dates, the issave flag and the coordinates, so
 * callers parse them where needed.
 */
package com.android.wifi.model;

import java.io.Serializable;

/**
 * 礼包
 */
public class Gift implements Serializable {
	private String giftType;
	/**
	 * Spelled shop_name here but shopName in Pay; with Gson's default naming, each field name is
	 * the exact JSON key it reads.
	 */
	private String shop_name;
	private String address;
	private String phone;
	private String url;
	private String description;
	private String ticketPrice;
	private String startDate;
	private String endDate;
	private String issave;
	private String latitude;
	private String longitude;

	public String getGiftType() {
		return giftType;
	}

	public String getShop_name() {
		return shop_name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public String getTicketPrice() {
		return ticketPrice;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getIssave() {
		return issave;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
