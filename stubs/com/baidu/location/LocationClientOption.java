package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options. The stand-in client reads none of them:
 * it always reports the platform's last known location.
 */
public class LocationClientOption {
	private int locationMode;
	private String addressType;
	private boolean openGps;
	private String coordinateType;
	private int scanSpan;
	private String productName;

	public void a(int locationMode) {
		this.locationMode = locationMode;
	}

	public void a(String addressType) {
		this.addressType = addressType;
	}

	public void b(boolean openGps) {
		this.openGps = openGps;
	}

	public void b(String coordinateType) {
		this.coordinateType = coordinateType;
	}

	public void b(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void c(String productName) {
		this.productName = productName;
	}
}
