// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one fix as reported by
// LocationClient (type 161 with coordinates and address, or 62 when no position is known).
package com.baidu.location;

public class BDLocation {
	int locType;
	String time;
	double latitude;
	double longitude;
	float radius;
	float speed;
	int satelliteNumber;
	String province;
	String city;
	String district;
	String street;
	String addrStr;

	public int getLocType() {
		return locType;
	}

	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** Points of interest are not looked up by this stand-in. */
	public boolean hasPoi() {
		return false;
	}

	public String getPoi() {
		return null;
	}
}
