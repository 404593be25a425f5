// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the settings
// LocationClient reads (GPS use, address lookup, scan span); the rest are kept as given.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String addrType = "";
	String coorType = "gcj02";
	int scanSpan;
	boolean disableCache;
	int poiNumber;
	float poiDistance;
	boolean poiExtraInfo;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "all" asks for the address of the fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/**
	 * Kept only: LocationClient here never converts coordinates, while the SDK reports them in
	 * this type.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; under 1000 the client locates once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}
}
