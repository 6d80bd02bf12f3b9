package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location result (that SDK can't be had here). Only the
 * members the app calls: a() city, c() latitude, d() location type (161 = fix), e() longitude,
 * j() address text.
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

	public String a() {
		return city;
	}

	public double c() {
		return latitude;
	}

	public int d() {
		return locType;
	}

	public double e() {
		return longitude;
	}

	public String j() {
		return address;
	}

	@Override
	public String toString() {
		return locType + ":" + longitude + "," + latitude + " " + address;
	}
}
