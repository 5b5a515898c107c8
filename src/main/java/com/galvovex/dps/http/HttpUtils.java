package com.galvovex.dps.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvovex.dps.base.home.LoadImage;
import com.galvovex.dps.utils.LogTag;

/**
 * Network checks (Wi-Fi, whether a server answers), file types by extension and image download.
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	/** Status when a probe gets no answer at all. */
	public static final int NO_ANSWER = -1;

	private static final int PROBE_TIMEOUT = 5000;

	/** File extension (lower case, with its dot) to MIME type. */
	public static final String[][] MIME_MapTable = {
			{ ".3gp", "video/3gpp" }, { ".apk", "application/vnd.android.package-archive" },
			{ ".avi", "video/x-msvideo" }, { ".bmp", "image/bmp" }, { ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".flv", "video/x-flv" }, { ".gif", "image/gif" }, { ".htm", "text/html" },
			{ ".html", "text/html" }, { ".jpeg", "image/jpeg" }, { ".jpg", "image/jpeg" },
			{ ".m4a", "audio/mp4a-latm" }, { ".m4v", "video/x-m4v" }, { ".mov", "video/quicktime" },
			{ ".mp3", "audio/x-mpeg" }, { ".mp4", "video/mp4" }, { ".mpeg", "video/mpeg" },
			{ ".mpg", "video/mpeg" }, { ".ogg", "audio/ogg" }, { ".pdf", "application/pdf" },
			{ ".png", "image/png" }, { ".pps", "application/vnd.ms-powerpoint" },
			{ ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".rmvb", "audio/x-pn-realaudio" }, { ".rtf", "application/rtf" }, { ".swf", "application/x-shockwave-flash" },
			{ ".txt", "text/plain" }, { ".wav", "audio/x-wav" }, { ".wma", "audio/x-ms-wma" },
			{ ".wmv", "audio/x-ms-wmv" }, { ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".xml", "text/xml" }, { ".zip", "application/zip" } };

	/**
	 * @return true when Wi-Fi is connected
	 */
	public static boolean checkWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * Probes a server with a GET of its address ("http://host[:port]").
	 * 
	 * @return the answer's HTTP status; 408 when it times out, {@link #NO_ANSWER} when nothing
	 *         answers
	 */
	public static int checkSettingNetwork(String baseUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(baseUrl).openConnection();
			conn.setConnectTimeout(PROBE_TIMEOUT);
			conn.setReadTimeout(PROBE_TIMEOUT);
			return conn.getResponseCode();
		} catch (SocketTimeoutException e) {
			return HttpURLConnection.HTTP_CLIENT_TIMEOUT;
		} catch (IOException e) {
			LogTag.i(TAG, baseUrl + " " + e);
			return NO_ANSWER;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * @return true when the learning-centre server at serverIP answers with 200
	 */
	public static boolean checkNetwork(String serverIP) {
		return checkSettingNetwork(serverIP) == HttpURLConnection.HTTP_OK;
	}

	/**
	 * @return the image at the URL; null if it can't be had
	 */
	public static Bitmap downloadImage(String url) {
		return LoadImage.downloadImage(url);
	}
}
