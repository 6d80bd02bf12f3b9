package com.dallerio.badboy.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dallerio.badboy.android.activity.ServerConfig;

import app.service.HttpUtil;

import java.io.File;
import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * For each test: starts the stand-in servers on a free port of this machine, points the app's
 * settings at them and stops them after. Also does the device's part: the app's data folder
 * exists, and fix() sets the platform's location.
 */
public final class StandIns extends ExternalResource {
	private StandInServer server;

	public StandInServer server() {
		return server;
	}

	@Override
	protected void before() throws IOException {
		new File("/data/data/com.dallerio.badboy.android/databases").mkdirs();
		server = StandInServer.start(0);
		ServerConfig.baseUrl = server.url() + "API-SERVICE/";
		ServerConfig.siteUrl = server.url();
		HttpUtil.uploadUrl = server.url() + "APP-SERVICE/dtccserver";
		Application.weatherApiUrl = server.weatherApiUrl();
		String[] account = server.weatherAccount();
		Application.weatherUrlAppId = account[0];
		Application.weatherSignAppId = account[1];
		Application.weatherSignKey = account[2];
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** The platform's last known GPS fix, with the location permissions granted. */
	public static void fix(double lon, double lat) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(lon);
		fix.setLatitude(lat);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}
}
