package com.galvovex.dps.view.eduactionrecord.sync;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP requests to the cloud servers: a GET, and a file upload as multipart/form-data.
 */
public class HttpRequestManager {

	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int SO_TIMEOUT = 30000;

	/** The form field the uploaded file goes in. */
	public static final String FILE_FIELD = "file";

	public static HttpResponse doHttpGetRequest(String url) throws ClientProtocolException, IOException {
		return newClient().execute(new HttpGet(url));
	}

	/**
	 * Posts the file, under its own name, in the form field {@link #FILE_FIELD}.
	 */
	public static HttpResponse postFile(String url, String filePath) throws ClientProtocolException, IOException {
		Part[] parts = { new FilePart(FILE_FIELD, new File(filePath)) };
		MultipartRequestEntity multipart = new MultipartRequestEntity(parts, new HttpMethodParams());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		multipart.writeRequest(body);
		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		entity.setContentType(multipart.getContentType());
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return newClient().execute(post);
	}

	private static DefaultHttpClient newClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		return new DefaultHttpClient(params);
	}
}
