/*
 * Queries the cloud platform's version service with an HTTP GET for a given version code and turns
 * the JSON reply into an Update. HttpRequestManager makes the network call and Update.parse maps
 * the fields.
 */
package com.galvovex.dps.utils.update;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.view.eduactionrecord.sync.HttpRequestManager;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient 
{
	private static final String DATA = "data";
	/**
	 * This is a relative service path. Formater.formatUrl joins it to the platform address, which
	 * is read from DPSApplication on each call.
	 */
	private static final String path = "ossFront/service/version/getVersion";
	
	/**
	 * Returns null unless the server answers 200 with a non-empty body. A body that lacks a "data"
	 * object throws JSONException. For versionCode 37 the query ends
	 * "?os=android&appId=com.galvovex.Class&version=37".
	 */
	public static Update checkVersion(int versionCode) throws ClientProtocolException, IOException, JSONException
	{
		Update update = null;
		
		StringBuffer strBuffer = new StringBuffer();
		
		strBuffer.append(Formater.formatUrl(DPSApplication.cloudPlatformIPAddress, path));
		strBuffer.append("?os=android&");
		strBuffer.append("appId=com.galvovex.Class&");
		strBuffer.append("version=");
		strBuffer.append(""+versionCode);
		
		HttpResponse response = HttpRequestManager.doHttpGetRequest(strBuffer.toString());

		int res = response.getStatusLine().getStatusCode();
		// Any other status, such as 404 or 500, skips parsing and yields null instead of throwing.
		if (res == HttpStatus.SC_OK)
		{
			//返回结果实例
			HttpEntity localEntity = response.getEntity();
			//获取返回的内容
			String resultValue = EntityUtils.toString(localEntity);
			
			if (resultValue != null && !resultValue.equals(""))
			{
				JSONObject obj = new JSONObject(resultValue);

				// Only the object nested under DATA reaches Update.parse, and the reply's other
				// top-level keys are ignored.
				update = Update.parse(obj.getJSONObject(DATA));
			}
		}
		
		return update;
	}
}
