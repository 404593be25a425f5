/*
 * Read-only area record: its own id and name plus province, city and district ids, all strings
 * that stay null when a value is absent.
 */
package com.android.wifi.model;

/**
 * 地区
 */
public class City {
	private String id;
	private String name;
	private String provinceId;
	private String cityId;
	private String districtId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getDistrictId() {
		return districtId;
	}
}
