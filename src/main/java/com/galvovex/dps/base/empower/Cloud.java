/*
 * Fetches the main XML for one school from the cloud platform's getMainXML endpoint and returns
 * the string that handleE extracts from the response, handing it the caller's Handler.
 */
package com.galvovex.dps.base.empower;

import android.os.Handler;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.http.bean.BaseClass;
import com.galvovex.dps.utils.Formater;

import java.util.HashMap;
import java.util.Map;

public class Cloud {

	/**
	 * 从服务器获取主XML
	 */
	public static String getMainXML(Handler mHandler, String udid, String uuid,
			String schoolId, int type) {

		HttpRequestAPI httpRequestAPI = new HttpRequestAPI();
		Map<String, String> paramsList = new HashMap<String, String>();
		paramsList.put("uuid", uuid);
		paramsList.put("udid", udid);
		paramsList.put("schoolId", schoolId);
		// The type field is always sent as "1"; the type argument does not reach the request.
		paramsList.put("type", "1");
		BaseClass<String> dpubXML = httpRequestAPI.getMainXML(Formater
				.formatUrl(DPSApplication.cloudPlatformIPAddress,
						"userCenter/SingleVersion?itname=getMainXML"),
				paramsList);

		return dpubXML.handleE(mHandler);
	}

}
