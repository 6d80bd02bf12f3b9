package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location result (that SDK can't be had here). Only the
 * members the app calls: city, latitude, location type (161 = fix), longitude and address text.
 */
public class BDLocation {
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String address;

	public BDLocation(int locType, double latitude, double longitude, String city, String address) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return address;
	}

	@Override
	public String toString() {
		return locType + ":" + longitude + "," + latitude + " " + address;
	}
}
