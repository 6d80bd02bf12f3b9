package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's client (that SDK can't be had here). start() starts and
 * stop() stops it; requestLocation(), while started, takes the platform's last known location
 * (GPS, else network), names its city with android.location.Geocoder and hands it as a
 * BDLocation (type 161 with a fix, 62 without) to every registered listener on the main thread.
 */
public class LocationClient {
	public static final int TYPE_FIX = 161;
	public static final int TYPE_NO_FIX = 62;

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		// the options change nothing here
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation location = locate();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		if (fix == null) {
			return new BDLocation(TYPE_NO_FIX, 0, 0, null, null);
		}
		String city = null;
		String address = null;
		try {
			List<Address> found = new Geocoder(context, Locale.CHINA)
					.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				city = found.get(0).getLocality();
				address = found.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			// no geocoder answer: the fix goes out without a city
		}
		return new BDLocation(TYPE_FIX, fix.getLatitude(), fix.getLongitude(), city, address);
	}
}
