/*
 * Sends GET, URL-encoded form and multipart requests, each through a new client that is shut down
 * when the call returns. Multipart bodies are built with commons-httpclient parts but sent through
 * the HttpClient 4 API as a byte array. Every response body is read fully into memory before the
 * client closes, so callers can still read it afterwards.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP requests to the cloud and learning-centre servers: a GET, a form, and files and fields as
 * multipart/form-data.
 */
public class HttpRequestManager {

	/**
	 * Milliseconds to wait for a connection; SO_TIMEOUT is the longest wait between bytes read.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int SO_TIMEOUT = 30000;

	/** The form field the uploaded file goes in. */
	public static final String FILE_FIELD = "file";

	public static HttpResponse doHttpGetRequest(String url) throws ClientProtocolException, IOException {
		return execute(new HttpGet(url));
	}

	/**
	 * Posts the file, under its own name, in the form field {@link #FILE_FIELD}.
	 */
	public static HttpResponse postFile(String url, String filePath) throws ClientProtocolException, IOException {
		Part[] parts = { new FilePart(FILE_FIELD, new File(filePath)) };
		return postParts(url, parts);
	}

	/**
	 * Posts the parts (fields and files) as multipart/form-data.
	 */
	public static HttpResponse postParts(String url, Part[] parts) throws ClientProtocolException, IOException {
		// The whole body, files included, is written to memory first, so a large file is held in
		// full; the older library's multipart entity is not an HttpEntity and cannot be set on an
		// HttpPost directly.
		MultipartRequestEntity multipart = new MultipartRequestEntity(parts, new HttpMethodParams());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		multipart.writeRequest(body);
		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		// The content type carries the boundary that the written body uses, so it must come from
		// this same multipart entity.
		entity.setContentType(multipart.getContentType());
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return execute(post);
	}

	/**
	 * Posts the fields as a UTF-8 form.
	 */
	public static HttpResponse postForm(String url, List<NameValuePair> fields) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
		return execute(post);
	}

	private static HttpResponse execute(HttpUriRequest request) throws ClientProtocolException, IOException {
		DefaultHttpClient client = newClient();
		try {
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Buffering reads the body now; after the shutdown below the connection is gone
				// and the original stream could no longer be read.
				response.setEntity(new BufferedHttpEntity(entity));
			}
			return response;
		} finally {
			// Runs even if execute throws, so no connection manager outlives its call; connections
			// are never reused between requests.
			client.getConnectionManager().shutdown();
		}
	}

	private static DefaultHttpClient newClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
