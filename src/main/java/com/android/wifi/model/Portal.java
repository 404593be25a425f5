/*
 * Shared record for shops, hotspots and ads. The list handlers fill it with Gson, which maps each
 * JSON key onto the field of the same name, so renaming a field such as shop_name stops that key
 * from being read. It is Serializable for Intent extras, and every field except the cached bitmap
 * is a string, flags and prices included.
 */
package com.android.wifi.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 门店 / 广告（热点、活动共用）
 */
public class Portal implements Serializable {
	private String id;
	private String title;
	private String shop_name;
	private String address;
	private String phone;
	private String pic;
	private String url;
	private String description;
	private String distance;
	private String latitude;
	private String longitude;
	private String giftType;
	private String msgType;
	private String isCollect;
	private String isRead;
	private String price;
	private String costPrice;
	private String scorePrice;
	private String currAmount;
	private String pickPeriod;
	private String pushDate;
	private String ssid;
	private String bssid;
	private String password;
	// 列表中已加载的图片，不参与 Gson 解析
	private transient Bitmap bitmap;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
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

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public String getDistance() {
		return distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getGiftType() {
		return giftType;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public String getIsRead() {
		return isRead;
	}

	public String getPrice() {
		return price;
	}

	public String getCostPrice() {
		return costPrice;
	}

	public String getScorePrice() {
		return scorePrice;
	}

	public String getCurrAmount() {
		return currAmount;
	}

	public String getPickPeriod() {
		return pickPeriod;
	}

	public String getPushDate() {
		return pushDate;
	}

	public String getSsid() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Null until setBitmap is called, and null again after Java serialization, which skips
	 * transient fields, so a Portal passed through an Intent arrives without its image.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * The only setter; nothing here recycles the Bitmap, so whoever sets it decides its lifetime.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
