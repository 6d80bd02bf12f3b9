package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: onReceiveLocation receives a location,
 * onReceivePoi a point of interest.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
