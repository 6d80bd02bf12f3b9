package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options. The stand-in client reads none of them:
 * it always reports the platform's last known location, so each setter only accepts its value.
 */
public class LocationClientOption {
	public void setPriority(int priority) {
	}

	public void setAddrType(String addressType) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coordinateType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setProdName(String productName) {
	}
}
