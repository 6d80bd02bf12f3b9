package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: a() receives a location, b() a point of
 * interest.
 */
public interface BDLocationListener {
	void a(BDLocation location);

	void b(BDLocation location);
}
