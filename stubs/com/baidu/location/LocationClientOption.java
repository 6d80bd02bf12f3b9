package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options. The stand-in client reads none of them:
 * it always reports the platform's last known location, so each setter only accepts its value.
 */
public class LocationClientOption {
	public void a(int locationMode) {
	}

	public void a(String addressType) {
	}

	public void b(boolean openGps) {
	}

	public void b(String coordinateType) {
	}

	public void b(int scanSpan) {
	}

	public void c(String productName) {
	}
}
