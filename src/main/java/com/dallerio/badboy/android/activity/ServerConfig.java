package com.dallerio.badboy.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Server addresses (settings) and the progress dialog the screens show while they wait.
 */
public class ServerConfig {
	/** The soil-test server: npkserver, formulaserver, npkserverbyextent. */
	public static String baseUrl = "http://www.soil-service.example:8080/API-SERVICE/";
	/** The app's web site: version file, QR image, readme page. */
	public static String siteUrl = "https://www.appsite.example/";

	/**
	 * Returns the dialog unshown; the caller shows it.
	 */
	public static ProgressDialog createProgressDialog(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		return dialog;
	}
}
