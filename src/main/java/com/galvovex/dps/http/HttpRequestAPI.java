package com.galvovex.dps.http;

import android.content.Context;

import com.galvovex.dps.base.httpforcloud.IHttpConnectingListener;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.AuthoResByUserMsg;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.BookCert;
import com.galvovex.dps.db.entity.Course;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.db.entity.TimetableItem;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.http.bean.BaseClass;
import com.galvovex.dps.http.bean.BaseListClass;
import com.galvovex.dps.http.bean.PassParamter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server calls that each run one postAPI request and pass the returned text, which may be null
 * after a timeout or repeated "neterror", to one AppJsonParse method. The retry and timeout
 * handling is inherited, so each method blocks for the full request and must not run on a thread
 * that cannot wait. getLoginMessage builds its own parameters. The other methods take the URL and
 * parameter map from the caller.
 */
public class HttpRequestAPI extends HttpBaseAPI {
	/**
	 * One parser per instance, shared by every request method of that instance.
	 */
	AppJsonParse jsonParse = new AppJsonParse();

	public HttpRequestAPI() {
	}

	/**
	 * Copies nine fields of the PassParamter into a new map under fixed keys. A getter returning
	 * null still puts the key, but that key is left out of postAPI's log line.
	 */
	public Object getLoginMessage(PassParamter paramter) {
		Object object = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginname", paramter.getLoginname());
		params.put("pwd", paramter.getPwd());
		params.put("deviceversion", paramter.getDeviceversion());
		params.put("devicetype", paramter.getDevicetype());
		params.put("os", paramter.getOs());
		params.put("gps", paramter.getGps());
		params.put("udid", paramter.getUdid());
		params.put("udidtype", paramter.getUdidtype());
		params.put("noscode", paramter.getNoscode());
		// "itname=login" is passed as postAPI's URL argument, so the log line is this text
		// followed by "&key" for each parameter in HashMap iteration order.
		String json = postAPI(
				"itname=login", params);
		object = jsonParse.parseLoginJson(json);
		return object;
	}



	/**
	 * mTimeSelected and context are not sent; they go only to parseTimetableJson along with the
	 * reply.
	 */
	public ArrayList<TimetableItem> getTimetableMessage(Context context,
			long mTimeSelected, String url, Map<String, String> params) {
		ArrayList<TimetableItem> timetableItems = null;
		String json = postAPI(url, params);
		timetableItems = jsonParse.parseTimetableJson(context, mTimeSelected,
				json);
		return timetableItems;
	}

	public ArrayList<Discipline> getDisciplineListMessage(String url,
			Map<String, String> params) {
		ArrayList<Discipline> disciplines = null;
		String json = postAPI(url, params);
		disciplines = jsonParse.parseDisciplineListJson(json);
		return disciplines;
	}

	public Course getCourseMessage(Context context, String url,
			Map<String, String> params) {
		Course course = null;
		String json = postAPI(url, params);
		course = jsonParse.parseCourseJson(context, json);
		return course;
	}

	/**
	 * Returns Object, so callers must know the concrete type parseEmaterialJson produces.
	 */
	public Object getEmaterialMessage(String url, Map<String, String> params) {
		String json = postAPI(url, params);
		return jsonParse.parseEmaterialJson(json);
	}

	public BaseClass<User> getUserMessage(String url,
			Map<String, String> params) {
		String json = postAPI(url, params);
		return jsonParse.parseUserJson(json);
	}

	/**
	 * Besides the reply, the parser receives the request params, mLocalUserId and the listener.
	 * The listener is handed only to the parser and is not notified by this class.
	 */
	public BaseListClass<List<Authorize>> getAuthorizeMessage(String url,
			Map<String, String> params, String mLocalUserId,
			IHttpConnectingListener cLietener) {
		String json = postAPI(url, params);
		BaseListClass<List<Authorize>> baseListClass = jsonParse
				.parseAuthorizeJson(json, params,mLocalUserId, cLietener);
		return baseListClass;
	}

	public BaseListClass<List<BookCert>> getBookCertMessage(String url,
			Map<String, String> params) {
		String json = postAPI(url, params);
		BaseListClass<List<BookCert>> baseListClass = jsonParse
				.parseBookCertJson(json);
		return baseListClass;
	}

	/**
	 * parseTextBookJson also receives the request params, as do clientUpgrade, getMainXML,
	 * authoResByDevice and authoResByUser for their parsers.
	 */
	public BaseClass<TextBook> getTextBookMesssage(String url,
			Map<String, String> params) {
		String json = postAPI(url, params);
		BaseClass<TextBook> baseClass = jsonParse.parseTextBookJson(json,params);
		return baseClass;
	}

	/**
	 * The listener goes to parsePersonCertJson together with the reply; the params are not passed
	 * on.
	 */
	public BaseListClass<List<BookCert>> getPersonCertMessage(String url,
			Map<String, String> params, IHttpConnectingListener cLietener) {
		String json = postAPI(url, params);
		BaseListClass<List<BookCert>> baseListClass = jsonParse
				.parsePersonCertJson(json, cLietener);
		return baseListClass;
	}

	public BaseClass<ActiveInfo> clientUpgrade(String url,
			Map<String, String> params) {
		String json = postAPI(url, params);
		BaseClass<ActiveInfo> baseClass = jsonParse.parseActiveInfoJson(json,
				params);
		return baseClass;
	}

	public BaseClass<String> getMainXML(String url, Map<String, String> params) {
		String json = postAPI(url, params);
		BaseClass<String> baseClass = jsonParse.parseMainXmlJson(json, params);
		return baseClass;
	}

	public BaseClass<String> authoResByDevice(String url,
			Map<String, String> params) {
		String json = postAPI(url, params);
		BaseClass<String> baseClass = jsonParse.parseBindUuid(json, params);
		return baseClass;
	}

	public BaseClass<AuthoResByUserMsg> authoResByUser(String url,
			Map<String, String> params) {
		String json = postAPI(url, params);
		BaseClass<AuthoResByUserMsg> baseClass = jsonParse.parseAuthoResByUser(json, params);
		return baseClass;
	}


}
