/*
 * Talks to a learning-center server over HTTP and turns its JSON replies into JSONObjects, lists
 * of maps, strings, flags or local database rows. Nearly every call builds a fresh Apache
 * HttpClient, POSTs URL-encoded form pairs, reads the body only on status 200, trims it with
 * delFristChar, parses it, and treats a "success" value of 1 as success.
 * getEmaterialsFromLearningCenter is the heaviest path: it maps each listed material to a
 * TextBook, BookCert list and Authorize through the private builders, upserts them, and then
 * removes certificates, authorizations and downloaded books the server no longer lists. Failures
 * are logged or printed and reported as null, false, 0 or an empty string rather than thrown.
 */
package com.galvovex.dps.db.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.BookCertSQLiteData;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.BookCert;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.DeleteDataManager;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.base64.Base64Transform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningCenterUtils {
	private static final String EMATERIAL_COVER = "ematerial";
	private final static String TAG = "LearningCenterUtils";
	/**
	 * Used to open the three SQLite helpers and to show the device-list error toast; the methods
	 * that touch the database need an instance built with a usable context.
	 */
	private Context mContext;
	/**
	 * The "success" value that marks a good reply; getDeviceList, getServerList and the three
	 * record/assignment calls compare against it, while the other calls compare against the
	 * literal 1.
	 */
	private int IS_SUCCESSED = 1;

	public LearningCenterUtils(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 用户登录方法
	 * 
	 * @param userName
	 * @param password
	 * @return
	 */
	public JSONObject loginInterface(String addressURL, String userName,
			String password, String udid) {
		// Stays null when the status is not 200 or when any step throws, so callers must
		// null-check the result.
		JSONObject jsonObject = null;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// The name is percent-encoded here and then encoded again by UrlEncodedFormEntity, so
			// the body carries it encoded twice; the password and udid are encoded only once.
			list.add(new BasicNameValuePair("user_name", URLEncoder
					.encode(userName)));
			list.add(new BasicNameValuePair("user_pwd", password));
			list.add(new BasicNameValuePair("udid", udid));
			HttpEntity postEntity = new UrlEncodedFormEntity(list);
			HttpPost post = new HttpPost(addressURL);
			post.setEntity(postEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String jsonStr = EntityUtils.toString(httpResponse.getEntity());
				// The body is trimmed before parsing because the server may wrap the JSON object
				// in one extra character at each end.
				jsonStr = delFristChar(jsonStr);
				jsonObject = new JSONObject(jsonStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public void initUserInfosTest(){
		
	}

	/**
	 * 初始化user个人信息
	 * 
	 * @param user_info
	 * @return
	 * @throws JSONException
	 */
	@SuppressWarnings("unused")
	private User initUserInfos(JSONObject user_info) throws JSONException {
		// 对实体类赋值
		User user = new User();
		// Each getString/getInt throws JSONException when its key is missing, so a reply lacking
		// any one field aborts the whole mapping; "sex" and "role" must also be numeric.
		user.setUserID(user_info.getString("id"));
		user.setIconUrl(user_info.getString("icon_path"));
		user.setName(user_info.getString("name"));
		user.setTrueName(user_info.getString("true_name"));
		user.setSex(user_info.getInt("sex"));
		user.setEmail(user_info.getString("email"));
		user.setRole(user_info.getInt("role"));
		user.setCohort(user_info.getString("cohort"));
		user.setQq(user_info.getString("qq"));
		user.setAddress(user_info.getString("address"));
		user.setMobile(user_info.getString("mobile"));
		user.setPhone(user_info.getString("phone"));
		user.setEmail(user_info.getString("contact_email"));
		user.setMobile(user_info.getString("contact_mobile"));
		return user;
	}

	/**
	 * 拿到用户头像，如果没有图片，去网络上下载
	 * 
	 * @param userIconUrl
	 * @param path
	 * @return
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	public String loadImg(String userIconUrl, String path) throws ClientProtocolException, IOException {
		// 取到图片的名称
		String fileName = userIconUrl.substring(
				userIconUrl.lastIndexOf("/") + 1, userIconUrl.length());
		// The cache file is named after the last path segment of the URL, e.g. "a/b/42.png" gives
		// "42.png"; a URL with no slash gives lastIndexOf -1 + 1 = 0, so the whole string becomes
		// the name.
		File file = new File(path + File.separator + fileName);
		// An existing cached file is returned as is, without checking whether the server image has
		// changed.
		if (!file.exists()) {// 如果图片存在本地缓存目录，则不去服务器下载
			Bitmap bitmap = downloadImage(userIconUrl);
			if (bitmap != null) {
				return storeInSD(bitmap, path, fileName);
			}
		} else {
			return file.getAbsolutePath();
		}
		// Reached only when the download or the decode produced no bitmap.
		return null;
	}

	public JSONObject activeClient(String addressURL, String clientType,
			String payType, String udid) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("client_type", clientType));
		list.add(new BasicNameValuePair("client_renew_type", payType));
		list.add(new BasicNameValuePair("udid", udid));
		// Null unless a 200 reply parses; both catch branches below log under a tag naming
		// getServerList.
		JSONObject jsonObject = null;
		try {
			HttpEntity postEntity = new UrlEncodedFormEntity(list);
			HttpPost post = new HttpPost(addressURL);
			post.setEntity(postEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				String jsonStr = EntityUtils.toString(entity);
				jsonStr = delFristChar(jsonStr);
				jsonObject = new JSONObject(jsonStr);
			}
		} catch (JSONException e) {
			LogTag.i("LearningCenterUtils" + "中" + "getServerList" + "异常",
					e.getMessage());
		} catch (Exception e) {
			LogTag.i("LearningCenterUtils" + "中" + "getServerList" + "异常",
					e.getMessage());
		}
		return jsonObject;
	}

	public boolean saveTextBook(TextBook textBook) {
		return true;
	}

	/**
	 * Returns maps keyed deviceID, deviceName and isactive; an empty list when the status is not
	 * 200, success is not 1 or the data array is empty, and null after any exception.
	 */
	public ArrayList<HashMap<String, String>> getDeviceList(String activateURL,
			String serverid) {
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("server_id", serverid));
		try {
			HttpEntity postEntity = new UrlEncodedFormEntity(list);
			HttpPost post = new HttpPost(activateURL);
			post.setEntity(postEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String jsonStr = EntityUtils.toString(httpResponse.getEntity());
				jsonStr = delFristChar(jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);

				int isSuccessAnswer = jsonObject.getInt("success");
				if (isSuccessAnswer == IS_SUCCESSED) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// isNull(0) is true for an empty array as well as a null first element, so an
					// empty "data" falls through and the empty list is returned.
					if (jsonArray != null && !jsonArray.isNull(0)) {
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							// 取到JsonObject
							JSONObject itemJsonObject = new JSONObject(
									jsonArray.get(i).toString());
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("deviceID", itemJsonObject.getString("id"));
							map.put("deviceName",
									itemJsonObject.getString("name"));
							map.put("isactive",
									itemJsonObject.getString("is_active"));
							arrayList.add(map);
							LogTag.i(TAG, "deviceID="
									+ itemJsonObject.getString("id")
									+ ",deviceName="
									+ itemJsonObject.getString("name")
									+ ",isactive"
									+ itemJsonObject.getString("is_active"));
						}

						return arrayList;
					}
				}
			}
		} catch (JSONException e) {
			// Toast.makeText needs a thread with a Looper, and callers run this on a worker thread,
			// so the toast is posted to the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "互动课堂服务器异常，请您稍后尝试连接", Toast.LENGTH_SHORT)
							.show();
				}
			});
			LogTag.i("LearningCenterUtils" + "中" + "getDeviceList" + "异常",
					e.getMessage());
			// Null, unlike the empty list, tells the caller the request or parse failed rather
			// than that no devices exist.
			arrayList = null;
		} catch (Exception e) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "互动课堂服务器异常，请您稍后尝试连接", Toast.LENGTH_SHORT)
							.show();
				}
			});
			LogTag.i("LearningCenterUtils" + "中" + "getDeviceList" + "异常",
					e.getMessage());
			arrayList = null;
		}
		return arrayList;
	}

	/**
	 * Same flow as getDeviceList, but the maps are keyed serverID and serverName and no toast is
	 * shown on failure.
	 */
	public ArrayList<HashMap<String, String>> getServerList(
			String activateURL) {
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		try {
			// The request is sent with no form body.
			HttpPost post = new HttpPost(activateURL);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				String jsonStr = EntityUtils.toString(entity);
				jsonStr = delFristChar(jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);

				int isSuccessAnswer = jsonObject.getInt("success");
				if (isSuccessAnswer == IS_SUCCESSED) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (jsonArray != null && !jsonArray.isNull(0)) {
						int count = jsonArray.length();
						for (int i = 0; i < count; i++) {
							// 取到JsonObject
							JSONObject itemJsonObject = new JSONObject(
									jsonArray.get(i).toString());
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("serverID", itemJsonObject.getString("id"));
							map.put("serverName",
									itemJsonObject.getString("name"));
							arrayList.add(map);
						}

						return arrayList;
					}
				}
			}
		} catch (JSONException e) {
			LogTag.i("LearningCenterUtils" + "中" + "getServerList" + "异常",
					e.getMessage());
			arrayList = null;
		} catch (Exception e) {
			LogTag.i("LearningCenterUtils" + "中" + "getServerList" + "异常",
					e.getMessage());
			arrayList = null;
		}
		return arrayList;
	}


	/**
	 * 方法描述：删除数据中的"{"、"}"，并处理成标准JSON数据
	 * 
	 * @param jsonStr
	 *            原数据
	 * @return jsonStr 返回包含JSON数据的字符串
	 */
	public static String delFristChar(String jsonStr) {
		if (('{' != jsonStr.charAt(0))) {
			jsonStr = jsonStr.substring(1);
		}
		if (('}' != jsonStr.charAt(jsonStr.length() - 1))) {
			jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
		}
		return jsonStr;
	}

	/**
	 * Static, so it can be called without a context; returns the parsed reply or null on a non-200
	 * status or any exception.
	 */
	public static JSONObject activatePad(String url, String server_id,
			String device_id, String udid) {
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("server_id", server_id));
			list.add(new BasicNameValuePair("device_id", device_id));
			list.add(new BasicNameValuePair("udid", udid));
			HttpEntity postEntity = new UrlEncodedFormEntity(list);
			HttpPost post = new HttpPost(url);
			post.setEntity(postEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String jsonStr = EntityUtils.toString(httpResponse.getEntity());
				jsonStr = delFristChar(jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				return jsonObject;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**judge device has actived in learn center
	 * @param addressURL
	 * @return
	 */
	public JSONObject judgeDeviceHasActived(String addressURL,String udid) {
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("udid", udid));
			HttpEntity postEntity = new UrlEncodedFormEntity(list);
			HttpPost post = new HttpPost(addressURL);
			post.setEntity(postEntity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Only this call and isClientActived set a timeout: here a 10-second connect timeout;
			// the other requests use the client defaults.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String jsonStr = EntityUtils.toString(httpResponse.getEntity());
				jsonStr = delFristChar(jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				return jsonObject;
			}
		} catch (Exception e) {
			LogTag.i(TAG, "判断设备是否已注册出错啦！"+e.getMessage());
		}
		return null;
	}

	/**
	 * The full URL is ip and URL joined as given, so one of them must supply the separating slash.
	 */
	public String submitTextAssignment(String ip,String URL,String user_id,String text_assignment_id,String name,String content){
		// Stays empty unless a 200 reply carries success 1, so an empty result covers network,
		// parse and server-side failure alike.
		String path = "";
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("user_id", user_id));
			list.add(new BasicNameValuePair("text_assignment_id", text_assignment_id));
			// Name and content are Base64-encoded before form encoding, so the server must decode
			// both.
			list.add(new BasicNameValuePair("name", Base64Transform.encode(name)));
			list.add(new BasicNameValuePair("content", Base64Transform.encode(content)));
			HttpEntity postEntity = new UrlEncodedFormEntity(list);
			HttpPost post = new HttpPost(ip+URL);
			post.setEntity(postEntity);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200){
				String jsonStr = EntityUtils.toString(response.getEntity());
				jsonStr = LearningCenterUtils.delFristChar(jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				int success = jsonObject.getInt("success");
				if(success == IS_SUCCESSED){
					path = jsonObject.getString("data");
				}
			}
		} catch (UnsupportedEncodingException e) {
			LogTag.i("Exception", "UnsupportedEncodingException");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			LogTag.i("Exception", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogTag.i("Exception", "IOException");
			e.printStackTrace();
		} catch (JSONException e) {
			LogTag.i("Exception", "JSONException");
			e.printStackTrace();
		}
	
		return path;
	}
	
	public Boolean commentTextAssignment(String ip,String URL,String text_assignment_id,String user_id,String grades,String comment){
		// Becomes true only when a 200 reply parses and its success field equals IS_SUCCESSED.
		Boolean commentResult =false;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("user_id", user_id));
			list.add(new BasicNameValuePair("text_assignment_id", text_assignment_id));
			list.add(new BasicNameValuePair("grades", grades));
			list.add(new BasicNameValuePair("comment", comment));
			HttpEntity postEntity = new UrlEncodedFormEntity(list);
			HttpPost post = new HttpPost(ip+URL);
			post.setEntity(postEntity);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200){
				String jsonStr = EntityUtils.toString(response.getEntity());
				jsonStr = LearningCenterUtils.delFristChar(jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				int success = jsonObject.getInt("success");
				if(success == IS_SUCCESSED){
					commentResult = true;
				}
			}
		} catch (UnsupportedEncodingException e) {
			LogTag.i("Exception", "UnsupportedEncodingException");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			LogTag.i("Exception", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogTag.i("Exception", "IOException");
			e.printStackTrace();
		} catch (JSONException e) {
			LogTag.i("Exception", "JSONException");
			e.printStackTrace();
		}
	
		return commentResult;
	}
	
	/**
	 * Static helper; returns null after an IOException or when BitmapFactory cannot decode the
	 * bytes.
	 */
	public static Bitmap downloadImage(String url){
		Bitmap bmp = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(url);
			// A fresh params object replaces the request's parameters, giving a 60-second socket
			// read timeout.
			HttpParams params = new BasicHttpParams();
			
			HttpConnectionParams.setSoTimeout(params, 60 * 1000);
			get.setParams(params);
			HttpResponse response = client.execute(get);
			// The status code is not checked, so an error page body is also handed to the decoder,
			// which then yields null.
			byte[] buf=EntityUtils.toByteArray(response.getEntity());
			bmp=BitmapFactory.decodeByteArray(buf, 0, buf.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Creates the directory and file if needed and saves the bitmap there through BitmapUtils.
	 */
	private String storeInSD(Bitmap bitmap, String path, String fileName) {
		File file = new File(path);
		if (!file.exists()) {// 判断sdcard上的文件夹是否存在
			file.mkdirs();// 没有文件夹时，创建已目录
		}
		try {
			File file1 = new File(file, fileName);// 在指定的文件夹中创建文件
			if (!file1.exists()) {
				file1.createNewFile();
			}
			BitmapUtils.saveBitmap(bitmap, file1.getAbsolutePath());//保存图片
			path = file1.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On success this is the saved file's absolute path; if any step throws, the directory
		// path passed in is returned instead.
		return path;
	}
	
	/*****
	 * 提交测试信息到互动课堂
	 * @param quizAttemptInfo
	 * @param questionAttemptInfo
	 * @return
	 */
	public boolean submitRecordToLearningCenter(String localIP,String UploadStudentRecordURL, String quizAttemptInfo,
			String questionAttemptInfo) {
		// Returns true only for a 200 reply with success equal to IS_SUCCESSED; every other
		// outcome, including caught exceptions, gives false.
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("quiz_attempt", quizAttemptInfo));
			list.add(new BasicNameValuePair("question_attempt",
					questionAttemptInfo));
			HttpEntity postEntity = new UrlEncodedFormEntity(list);
			HttpPost post = new HttpPost(localIP + UploadStudentRecordURL);
			post.setEntity(postEntity);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				String jsonStr = EntityUtils.toString(response.getEntity());
				jsonStr = LearningCenterUtils.delFristChar(jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				int success = jsonObject.getInt("success");
				if( success == IS_SUCCESSED){
					return true;
				}
			}
		} catch (UnsupportedEncodingException e) {
			LogTag.i("Exception", "UnsupportedEncodingException");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			LogTag.i("Exception", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			LogTag.i("Exception", "IOException");
			e.printStackTrace();
		} catch (JSONException e) {
			LogTag.i("Exception", "JSONException");
			e.printStackTrace();
		}
		return false;
	}
	/****
	 * 
	 * @param quiz_id
	 *            测验id
	 * @param course_point_id
	 *            知识点id
	 * @return
	 */
	public boolean addQuizToLearningCenter(String localIP,
			String getAddQuizUrl, String quiz_id,
			String course_point_id) {
		// The endpoint is built from the server address and the caller's path joined directly.
		String urlPath = localIP + getAddQuizUrl;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("quiz_id", quiz_id));
			list.add(new BasicNameValuePair("course_point_id", course_point_id));
			HttpEntity postEntity = new UrlEncodedFormEntity(list);
			HttpPost post = new HttpPost(urlPath);
			post.setEntity(postEntity);
			HttpEntity postEntity2 = new UrlEncodedFormEntity(list);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				String jsonStr = EntityUtils.toString(response.getEntity());
				jsonStr = LearningCenterUtils.delFristChar(jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				int success = jsonObject.getInt("success");
				// Compares against the literal 1, the same value IS_SUCCESSED holds.
				if (success == 1) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends the avatar as a multipart POST with Commons HttpClient; the file and its name both go
	 * under the part name "image_file". The response is not read and failures are only printed, so
	 * the caller gets no result.
	 */
	public static void uploadUserIcon(String filePath, String serverIP,
			String userID) {
		File f = new File(filePath);
		PostMethod filePost = new PostMethod(serverIP
				+ "/api?method=userAvatarUpdate");
		try {
			
			Part[] parts = {
					new StringPart("user_id", userID, "utf-8"),
					new FilePart("image_file", f.getName(), f),
					new StringPart("image_file", f.getName(), "utf-8") };
			filePost.setRequestEntity(new MultipartRequestEntity(parts,
					filePost.getParams()));
			org.apache.commons.httpclient.HttpClient clients = new org.apache.commons.httpclient.HttpClient();
			clients.executeMethod(filePost);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 从互动课堂获取数据
	 */
	public void getEmaterialsFromLearningCenter(String serverIP,
			String localServerID, String userIDInt, String userType) {
		// This endpoint path is fixed here rather than passed in by the caller.
		String getEmaterialsByServerId = "/api?method=getEmaterialsByServerId";
		String urlPath = serverIP + getEmaterialsByServerId;
		try {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("server_id", localServerID));
			HttpEntity postEntity = new UrlEncodedFormEntity(list);
			HttpPost post = new HttpPost(urlPath);
			post.setEntity(postEntity);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				// The body is read as UTF-8 and parsed without delFristChar, so this endpoint must
				// return bare JSON.
				String jsonStr = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				LogTag.i("LearningCenterUtils", jsonStr);
				int intSuccess = jsonObject.getInt("success");
				if (1 == intSuccess) {
					// "data" is read as a string and parsed again, which works whether the server
					// sends an array or its text form.
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("data"));
					TextBookSQLiteDatabase mDatabase = new TextBookSQLiteDatabase(
							mContext);
					BookCertSQLiteData bookDatabase = new BookCertSQLiteData(
							mContext);
					AuthorizeSQLiteDatabase mAuthorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(
							mContext);
					int arrayCount = jsonArray.length();
					// Uuids the user already holds; each uuid found in the reply is removed below,
					// so what remains after the loop are certificates the server no longer lists.
					List<String> existedCerts = bookDatabase
							.queryLenterCenterUuidsByUserId(userIDInt);
					for (int i = 0; i < arrayCount; i++) {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						TextBook item = getTextBookByJsonArray(jsonObj, userIDInt, userType);
						if (item != null)
							mDatabase.insertOrUpdate(item);
						List<BookCert> bookCerts = getBookCertByJsonArray(
								jsonObj, userIDInt);
						if (bookCerts != null) {
							int size = bookCerts.size();
							for (int m=0; m<size; m++) {
								// Removal happens before the upsert; List.remove removes only the
								// first match, so a uuid stored twice leaves one copy behind.
								existThisBookCert(existedCerts, bookCerts.get(m).getUuid());
								bookDatabase.insertOrUpdate(bookCerts.get(m));
							}
						}
						Authorize authorize = getAuthorizeByJsonArray(jsonObj,
								localServerID, userIDInt, userType);
						if (authorize != null)
							mAuthorizeSQLiteDatabase.insertOrUpdate(authorize);
					}

					// These helpers are closed first because handleLearnCenterDeleteBook opens its
					// own instances.
					mDatabase.close();
					mAuthorizeSQLiteDatabase.close();//用这个防止数据库泄露
					bookDatabase.close();
					handleLearnCenterDeleteBook(existedCerts, userType, userIDInt);
				}
			}
		} catch (Exception e) {
			// An exception anywhere in the loop skips the remaining items and the deletion pass,
			// while rows already upserted remain.
			e.printStackTrace();
		}
	}
	  /**
	 * 判断用户是否存在此证书
	 * @param existedCerts
	 * @param uuid
	 */
	private void existThisBookCert(List<String> existedCerts, String uuid) {
		// Mutates the caller's list in place; a null list is tolerated and nothing happens.
		if (existedCerts != null && existedCerts.contains(uuid))
			existedCerts.remove(uuid);
		
	}

	/**
	 * Removes local data for the stale uuids left in existedCerts.
	 */
	private void handleLearnCenterDeleteBook(List<String> existedCerts,String userType,
			String userIDInt) {
		List<String> downLoadFinishBooks=new ArrayList<String>();
		List<String> unDownLoadFinishBooks = new ArrayList<String>();
		TextBookSQLiteDatabase mDatabase = new TextBookSQLiteDatabase(
				mContext);
		AuthorizeSQLiteDatabase mAuthorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(
				mContext);
		BookCertSQLiteData bookDatabase = new BookCertSQLiteData(mContext);
		
		// Only books already stored locally for those uuids are considered here.
		List<TextBook> textBooks = mDatabase.queryByUuids(existedCerts);
		if (textBooks != null) {
			for (int i = 0; i < textBooks.size(); i++) {
				// A finish value of 1 marks a fully downloaded book, whose files must also be
				// removed.
				if (textBooks.get(i).getFinish() == 1) {
					// 已经下载的的，将证书删除，同时删除书籍。
					downLoadFinishBooks.add(textBooks.get(i).getId());
				} else {
					unDownLoadFinishBooks.add(textBooks.get(i).getId());
				}
			}
		}
		// Certificates are deleted for every stale uuid, whether or not a book row exists for it.
		bookDatabase.deleteCertsByUserID(existedCerts, userIDInt);
		// Only downloaded books lose their files and textbook rows in this pass.
		delSDLearnCenterBook(mDatabase, downLoadFinishBooks);

		 // Authorizations are matched by uuid together with the user type.
		 mAuthorizeSQLiteDatabase.deleteAuthorizeByUUIDs(existedCerts,
		 userType);
		
		mAuthorizeSQLiteDatabase.close();
		bookDatabase.close();
		mDatabase.close();
	}
    /**
     * 在硬盘上删除learn center文件夹和封面图片
     * @param mDatabase
     * @param downLoadFinishBooks
     */
	private void delSDLearnCenterBook(TextBookSQLiteDatabase mDatabase,
			List<String> downLoadFinishBooks) {
		// Files are deleted before the row so the id is still known when cleaning the disk.
		for(int i=0;i<downLoadFinishBooks.size();i++){
			DeleteDataManager.deleteFileData(downLoadFinishBooks.get(i));
			mDatabase.deleteTextBook(downLoadFinishBooks.get(i));
		}
	}
	

	/**
	 * Builds an authorization only for items whose source is "2"; every other item, or a parse
	 * error, yields null.
	 */
	private Authorize getAuthorizeByJsonArray(JSONObject jsonItem,
			String localServerID, String userIDInt, String userType) {
		Authorize authorize = null;
		try {
			// Android's getString coerces a numeric 2 to "2", so a number or a string source both
			// match.
			if (jsonItem.has("source")) {
				String source = jsonItem.getString("source");
				if ("2".equals(source)) {
					authorize = new Authorize();
					String uuid = jsonItem.getString("id");
					authorize.setUuid(uuid);
					authorize.setUser_id(userType);
					authorize.setInstitutionalUser_id(userIDInt);
					authorize.setClass_room_id(localServerID);
					// Materials with source "2" are stored with book type 7, the same value the
					// BookCert path uses as renew type for that source.
					int book_type = 7;
					authorize.setBook_type(book_type);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return authorize;
	}

	/**
	 * Source "2" yields one certificate with renew type 7 and no dates; any other source yields
	 * one certificate per "crt_info" entry.
	 */
	private List<BookCert> getBookCertByJsonArray(JSONObject jsonItem,
			String userIDInt) {
		List<BookCert> bookCerts = new ArrayList<BookCert>();
		try {
			String uuid = jsonItem.getString("id");
			if (jsonItem.has("source") && "2".equals(jsonItem.getString("source"))) {
				BookCert bookCer = new BookCert();
				bookCer.setUuid(uuid);
				bookCer.setUse_time("");
				String mainxml = jsonItem.getString("main_xml");
				bookCer.setMainxml(mainxml);
				bookCer.setRenew_type(7); 
				bookCer.setUser_id(userIDInt);
				bookCerts.add(bookCer);
			} else{
				String mainxml = jsonItem.getString("main_xml");
				JSONArray jsonArray = jsonItem.getJSONArray("crt_info");
				int size = jsonArray.length();
				for (int i = 0; i < size; i++) {
					BookCert bookCer = new BookCert();
					bookCer.setUuid(uuid);
					JSONObject crtObject = jsonArray.getJSONObject(i);
					bookCer.setAuth_state(0);
					// A year-type entry gets renew type 6 and any other type gets 5.
					bookCer.setRenew_type(crtObject.getInt("type") == BookCert.BOOKTYPE_YEAR ?  6
								: 5);
					bookCer.setSum_num(crtObject.getInt("sum_num"));
					bookCer.setUse_num(crtObject.getInt("use_num"));
					bookCer.setUser_id(userIDInt);
					if (crtObject.getInt("type") == BookCert.BOOKTYPE_YEAR) {
						// Server times are in seconds and are stored in milliseconds, e.g. 1500
						// becomes 1,500,000.
						bookCer.setBegin_date((crtObject.getLong("begin_date"))*1000l);
						bookCer.setCan_active_date((crtObject.getLong("can_active_date"))*1000l);
						bookCer.setEnd_date((crtObject.getLong("end_date"))*1000l);
						bookCer.setEnd_date_extend((crtObject.getLong("end_date_extend"))*1000l);
						bookCer.setUse_time(Formater.getYear(Long.parseLong(crtObject.getString("begin_date"))*1000l));
					} else
						bookCer.setUse_time("");
					bookCer.setMainxml(mainxml);
					bookCerts.add(bookCer);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookCerts;
	}

	/**
	 * Always returns a TextBook; if a key is missing, the fields set before the failure are kept
	 * and the rest stay at their defaults.
	 */
	private TextBook getTextBookByJsonArray(JSONObject jsonItem,
			String userIDInt, String userType) {

		TextBook textBook = new TextBook();
		try {
			String id = jsonItem.getString("id");
			// "source" is read as an int here, so a non-numeric value throws and leaves the book
			// nearly empty.
			int source = jsonItem.getInt("source");
				if (1 == source) {
					String crtInfo = jsonItem.getString("crt_info");
					JSONArray crt_jsonArray = new JSONArray(crtInfo);
					if(crt_jsonArray.length()>0){
						int type = crt_jsonArray.getJSONObject(0).getInt("type");
					}
				}
				textBook.setAuthor(jsonItem.getString("author"));
				String iconPath = jsonItem.getString("icon_path");
				textBook.setCoverUrl(iconPath);
				if(!StringUtils.isEmpty(iconPath)){
					// The separator is added twice, so id 12 gives
					// "/mnt/sdcard/FounderClass/COVER//ematerial_12".
					String covePath = "/mnt/sdcard/FounderClass/COVER" + File.separator;
					covePath += (File.separator + "ematerial" + "_" + id);
					textBook.setCoverLocal(covePath);
				}else{
					textBook.setCoverLocal("");
				}
				textBook.setCoverName(null);
				textBook.setDescription(null);
				textBook.setDiscipline(jsonItem.getString("discipline_id"));
				textBook.setFileUrl(jsonItem.getString("file_path"));
				textBook.setLocalBookName(id);
				textBook.setNetDiskPath(null);
				textBook.setPublisher(jsonItem.getString("publisher"));
				textBook.setTextBookId(id);
				textBook.setTextBookName(jsonItem.getString("name"));
				textBook.setTime(System.currentTimeMillis());
				textBook.setVersion(jsonItem.getString("version"));
				// A JSON null reads back as the text "null", which maps to grade 0; a grade of 3
				// stays 3.
				textBook.setGrade(!jsonItem.getString("grade").equals("null") ? jsonItem
								.getInt("grade") : 0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return textBook;
	}
	
/**根据老师id，获取其管理的学生
 * @param URL
 * @param tID
 * @return
 */
public JSONArray getStudentsByTeacherID(String URL ,String tID){
	try {
		HttpPost post = new HttpPost(URL);
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair("t_id", tID));
		post.setEntity(new UrlEncodedFormEntity(parms));
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(post);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = EntityUtils.toString(entity);
			jsonStr = delFristChar(jsonStr);
			LogTag.i("CostTime" , jsonStr);
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.getInt("success") ==1) {
				return jsonObject.getJSONArray("data");
			}
		}
	} catch (Exception e) {
		LogTag.i(TAG, "getStudentsByTeacherID 出错："+e.getMessage());
	}
	return null;
}

/**
 * Returns data.count on success, and 0 on every failure, so a failed call looks the same as having
 * no new messages.
 */
public  Integer getNewMessageNum(String URL, String userId){
	HttpPost post = new HttpPost(URL);
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("user_id", userId));
	HttpClient httpClient = new DefaultHttpClient();
	try {
		post.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = httpClient.execute(post);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = httpResponse.getEntity();
			String jsonStr = EntityUtils.toString(entity);
			jsonStr = delFristChar(jsonStr);
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.getInt("success") ==1) {
				return jsonObject.getJSONObject("data").getInt("count");
			}
		}
	} catch (ClientProtocolException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	} catch (JSONException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return 0;
	}
	
/**
 * Sets a 10-second socket timeout by replacing the request's params; only a 200 reply is parsed.
 */
public JSONObject isClientActived(String URL,String udid){
	List<NameValuePair> parPairs = new ArrayList<NameValuePair>();
	parPairs.add(new BasicNameValuePair("udid", udid));
	try {
		HttpClient httpClient = new DefaultHttpClient();
		HttpEntity entity = new UrlEncodedFormEntity(parPairs);
		HttpPost httpPost = new HttpPost(URL);
		httpPost.setEntity(entity);
		HttpParams params = new BasicHttpParams();
	    HttpConnectionParams.setSoTimeout(params, 10 * 1000);
	    httpPost.setParams(params);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		
		switch (httpResponse.getStatusLine().getStatusCode()) {
		case HttpStatus.SC_OK:
			String jsonStr = EntityUtils.toString(httpResponse.getEntity());
			jsonStr = delFristChar(jsonStr);
			JSONObject jsonObject = new JSONObject(jsonStr);
			return jsonObject;
			
		// A 408 status falls out of the switch like any other non-200 code, giving null.
		case HttpStatus.SC_REQUEST_TIMEOUT:
			
			break;
		default:
			break;
		}
		
	} catch (Exception e) {
		LogTag.i(TAG, "isClientActived 出错！");
		e.printStackTrace();
	}
	return null;
}
}
