package com.galvovex.dps.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import com.galvovex.dps.utils.LogTag;

/**
 * Form POSTs to the servers.
 */
public class NetworkConnector {

	private static final String TAG = "NetworkConnector";

	/** What {@link #doPost} answers when the server can't be reached or fails. */
	public static final String NET_ERROR = "neterror";

	/** Kept short: HttpBaseAPI repeats a call that takes ten seconds or more. */
	private static final int CONNECT_TIMEOUT = 4000;
	private static final int READ_TIMEOUT = 5000;

	/**
	 * Posts the params (may be null) form-encoded in UTF-8.
	 * 
	 * @return the answer's body; {@link #NET_ERROR} on a connection failure or a status other
	 *         than 200
	 */
	public static String doPost(String url, Map<String, String> params) {
		StringBuilder form = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (param.getKey() == null || param.getValue() == null) {
						continue;
					}
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogTag.i(TAG, url + " answered " + conn.getResponseCode());
				return NET_ERROR;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int count;
			while ((count = in.read(chunk)) > 0) {
				buffer.write(chunk, 0, count);
			}
			in.close();
			return buffer.toString("UTF-8");
		} catch (IOException e) {
			LogTag.i(TAG, url + " " + e);
			return NET_ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
