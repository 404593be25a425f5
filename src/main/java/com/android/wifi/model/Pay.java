/*
 * Read-only order or voucher record, Serializable so it can travel between screens in an Intent.
 * Every field is a string, even price, totalPrice, num and the coordinates, so arithmetic or map
 * use needs parsing first.
 */
package com.android.wifi.model;

import java.io.Serializable;

/**
 * 订单 / 凭证
 */
public class Pay implements Serializable {
	private String advertId;
	private String orderNum;
	private String productName;
	private String shopName;
	private String address;
	private String phone;
	private String pic;
	private String url;
	private String userPic;
	private String price;
	/**
	 * Kept apart from price and num; nothing here checks that it equals price times num.
	 */
	private String totalPrice;
	private String num;
	private String isMark;
	/**
	 * createDate and endDate hold the text as received, with no date parsing or validation.
	 */
	private String createDate;
	private String endDate;
	private String latitude;
	private String longitude;

	public String getAdvertId() {
		return advertId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getProductName() {
		return productName;
	}

	public String getShopName() {
		return shopName;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

	public String getUserPic() {
		return userPic;
	}

	public String getPrice() {
		return price;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getNum() {
		return num;
	}

	public String getIsMark() {
		return isMark;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
