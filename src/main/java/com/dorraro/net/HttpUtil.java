/*
 * Sends blocking HTTP requests, so the callers must run them off the UI thread. Both request
 * methods set timeouts and pass the connection to readBody, which reads the whole body, picks the
 * charset from Content-Type and always disconnects.
 */
package com.dorraro.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP GET and form POST for the JSON API. Returns the response body, decoded with the
 * charset of its Content-Type (UTF-8 when none is given); a failed request throws.
 */
public class HttpUtil {

	public static String getRequest(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Limits of 10 s to connect and 20 s between reads; going past either throws
		// SocketTimeoutException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("GET");
		return readBody(conn);
	}

	/**
	 * Sends params as application/x-www-form-urlencoded fields (UTF-8); a null value is sent
	 * empty.
	 */
	public static String postRequest(String url, Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// A '&' goes only between pairs: {a=1, b=null} gives "a=1&b=", in the map's iteration
			// order.
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		byte[] body = sb.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// A fixed length sends Content-Length and streams the body without buffering it first.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		return readBody(conn);
	}

	private static String readBody(HttpURLConnection conn) throws Exception {
		try {
			// For a status of 400 or above, getInputStream throws, so error responses reach the
			// caller as exceptions rather than as bodies.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = is.read(chunk)) != -1) {
				out.write(chunk, 0, n);
			}
			is.close();

			String charset = "UTF-8";
			String type = conn.getContentType();
			if (type != null) {
				for (String part : type.split(";")) {
					part = part.trim();
					// "text/html; charset=\"GBK\"" gives GBK; if several charset parts are
					// present, the last one wins.
					if (part.toLowerCase().startsWith("charset=")) {
						charset = part.substring(8).trim().replace("\"", "");
					}
				}
			}
			// An unknown charset name throws UnsupportedEncodingException here.
			return new String(out.toByteArray(), charset);
		} finally {
			// Runs even when reading throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
