/*
 * Sends GET and POST requests and returns the response body as a UTF-8 string, blocking the
 * calling thread until the body arrives or the 15-second connect or read timeout trips. Both
 * methods get their timeouts from open and decode through read. Each disconnects its connection in
 * a finally block, so nothing stays open after a return or an IOException.
 */
package app.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plain HTTP requests on the calling thread, bodies read and sent as UTF-8.
 */
public class HttpUtil2 {
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Returns the body, or null when the status is not 200.
	 */
	public static String get(String url) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			// Any status but 200, such as 204 or 404, gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Sends the map as one JSON object and returns the body, whatever the status.
	 */
	public static String post(String url, Map<String, String> params) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(new JSONObject(params).toString().getBytes("UTF-8"));
			out.close();
			// Below 400 the normal stream is read; for 4xx and 5xx the error stream is read, which
			// can be null, hence the empty-string case.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			return in == null ? "" : read(in);
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		return connection;
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int count;
			while ((count = in.read(buf)) != -1) {
				body.write(buf, 0, count);
			}
			// All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
			// two 4096-byte reads still decodes whole.
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
