package com.dallerio.badboy.android;

import com.dallerio.badboy.android.activity.ServerConfig;

import app.service.HttpUtil;

import java.io.File;
import java.io.IOException;

import standin.StandInServer;

/**
 * Starts the stand-in servers on a free port of this machine and points the app's settings at
 * them, and does the device's part: the app's data folder exists.
 */
public final class StandIns {
	private StandIns() {
	}

	public static StandInServer start() throws IOException {
		new File("/data/data/com.dallerio.badboy.android/databases").mkdirs();
		StandInServer server = StandInServer.start(0);
		ServerConfig.baseUrl = server.url() + "API-SERVICE/";
		ServerConfig.siteUrl = server.url();
		HttpUtil.uploadUrl = server.url() + "APP-SERVICE/dtccserver";
		Application.weatherApiUrl = server.weatherApiUrl();
		String[] account = server.weatherAccount();
		Application.weatherUrlAppId = account[0];
		Application.weatherSignAppId = account[1];
		Application.weatherSignKey = account[2];
		return server;
	}
}
