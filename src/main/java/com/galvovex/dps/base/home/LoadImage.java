/*
 * Fetches textbook cover images and caches them on local storage. loadImg looks for an existing
 * file named ematerial_ plus the textbook id under the given directory and returns its path if
 * found. Otherwise it downloads the image with downloadImage, saves it with storeInSD and returns
 * the saved path, or an empty string when nothing was saved.
 */
package com.galvovex.dps.base.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.dps.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LoadImage {

	public static String loadImg(String url, String cover_url,String textbook_id)
			throws ClientProtocolException, IOException {

		String cover_path = "";
		// For example, directory /a/COVER/ and id 42 give /a/COVER/ematerial_42, since File
		// collapses the doubled separator.
		File file = new File(cover_url + File.separator + "ematerial" + "_"
				+ textbook_id);
		if (file != null && file.exists()) {
			cover_path = file.getAbsolutePath();
		} else {
			Bitmap bmp = downloadImage(url);
			if (bmp != null) {
				cover_path = storeInSD(bmp,cover_url, "ematerial"+"_"+textbook_id);
			}
		}
		return cover_path;
	}

	public static Bitmap downloadImage(String url) {
		Bitmap bmp = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(url);
			HttpParams param = new BasicHttpParams();
			// Socket read timeout of 60 seconds (60 * 1000 ms).
			HttpConnectionParams.setSoTimeout(param, 60 * 1000);
			get.setParams(param);
			HttpResponse response = client.execute(get);
			// 获取返回实体并读取数据
			HttpEntity entity = response.getEntity();
			byte[] data =  EntityUtils.toByteArray(entity);
			// decodeByteArray returns null for data that isn't an image, so a non-image reply
			// yields null, just as an IOException does.
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// Each call builds its own client and shuts it down here, on success or failure.
			client.getConnectionManager().shutdown();
		}
		return bmp;
	}

	public static String storeInSD(Bitmap bmp, String cover_url, String filename) {
		String path="";
		File _cover_url = new File(cover_url);
		// Missing directories are created before the file, so saving can succeed on a first run.
		if(!_cover_url.exists())
			_cover_url.mkdirs();
		try {
			File file = new File(_cover_url, filename);
			if(!file.exists()){
				file.createNewFile();
			}
			BitmapUtils.saveBitmap(bmp, file.getAbsolutePath());
			path=file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

}
