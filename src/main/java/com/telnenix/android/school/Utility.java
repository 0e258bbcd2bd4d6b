/*
 * Turns a Bundle into an application/x-www-form-urlencoded string and sends it over
 * HttpURLConnection, appended to the URL for GET or written as the body for POST. It returns the
 * response body read as UTF-8.
 */
package com.telnenix.android.school;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** HTTP for the ext API: the parameters form-encoded, sent as a POST body or a GET query. */
public class Utility {

	public static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder turns spaces into "+" and escapes other reserved characters, and a
				// null value becomes an empty one. For example, {a=null, b="x y"} gives a=&b=x+y,
				// in the Bundle's key order.
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public static String openUrl3(Request.Method method, String url, Bundle params)
			throws IOException {
		String query = encodeUrl(params);
		if (method == Request.Method.GET && query.length() > 0) {
			url = url + "?" + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (method == Request.Method.POST) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			// Any status outside 200 to 299 becomes an IOException naming the code, so a 404 or a
			// 500 never returns a body.
			if (conn.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
