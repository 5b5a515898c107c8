/*
 * Refreshes book certificates and authorizations from the cloud on a background thread.
 * doInBackground reads the user from the "data" preferences and runs getPersonCert, then
 * getAuthorUserDpubs, logging the time each takes. Each step fetches a list, writes BookCert and
 * Authorize rows, then passes the uuids to checkBooksExist, which downloads any textbook missing
 * from the shelf along with its cover. The JSON listeners go through getInstitutionalUser, which
 * replaces the institutional user row and stores the secret key in mGeneralkey; getAuthorUserDpubs
 * later copies that key into each authorization.
 */
package com.galvovex.dps.base.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.empower.Cloud;
import com.galvovex.dps.base.httpforcloud.IHttpConnectingListener;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.BookCertSQLiteData;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.BookCert;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.http.bean.BaseListClass;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCertDataTask extends AsyncTask<Void, Void, Void> {

	private static final String TAG = "LoadCertDataTask";
	public boolean isRuning = false;

	private SharedPreferences mSp;
	private String mGeneralkey;
	/** 服务器ip+端口 */
	private String mServerIP;
	private Context mContext;

	private String mLearnCenterId;
	private String mLearnCenterName;

	public LoadCertDataTask(Context context) {
		this.mContext = context;
		// All settings read here come from the private "data" preferences file, the same file
		// LoadDataTask reads.
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	public void  loadBookCover(){
		new TextBookSQLiteDatabase(mContext);
	}
	/**
	 * 1.刷新个人证书(版权证书)
	 * 
	 * @param userId
	 * @param loginName
	 */
	private void getPersonCert(final String userId, final String loginName,
			String udid) {
		// Sends the user id, device id and login name to the getPersonCert endpoint on the cloud
		// address. The listener handles the raw JSON, and the returned wrapper yields the
		// certificate list.
		HttpRequestAPI mHttpRequest = new HttpRequestAPI();
		Map<String, String> paramsList = new HashMap<String, String>();
		paramsList.put("userid", userId);
		paramsList.put("udid", udid);
		paramsList.put("loginname", loginName);
		String ip = DPSApplication.cloudPlatformIPAddress;
		ip = Formater.formatUrl(ip, "userCenter/SingleVersion?itname=getPersonCert");
		
		BaseListClass<List<BookCert>> baseListClass = mHttpRequest
				.getPersonCertMessage(ip, paramsList, new IHttpConnectingListener() {

					@Override
					public void returnData(JSONObject jsonObject) {
						UserSQLiteDatabase userSQLiteDatabase = new UserSQLiteDatabase(
								mContext);
						User user = getInstitutionalUser(userId, loginName,
								jsonObject);
						// Only a status-1 response yields a user; the old row for this id and name
						// is deleted first, so the insert replaces it rather than adding a second
						// copy.
						if (user != null) {
							userSQLiteDatabase.deleteInstitutionalUser(userId,
									loginName);
							userSQLiteDatabase.insert(user);
						}
						userSQLiteDatabase.close();
					}
				});

		List<BookCert> list = baseListClass.handleList(null);
		// 将获取的list集合插入数据库
		if (null != list) {
			BookCertSQLiteData bookCertSQLiteData = new BookCertSQLiteData(
					mContext);
			AuthorizeSQLiteDatabase authorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(
					mContext);
			ArrayList<String> uuids = new ArrayList<String>();
			// Each certificate is stored as-is and mirrored into an Authorize row with the same
			// uuid and user id, no key and an empty main xml; for example, a cert with renew type
			// 3 gives an authorization with book type 3.
			for (int i = 0; i < list.size(); i++) {
				bookCertSQLiteData.insertOrUpdate(list.get(i));
				Authorize authorize = new Authorize();
				authorize.setBook_type(list.get(i).getRenew_type());
				authorize.setGeneralkey(null);
				authorize.setInstitutionalUser_id(list.get(i).getUser_id());
				authorize.setIs_delete(0);
				authorize.setMain_xml("");
				authorize.setUser_id(list.get(i).getUser_id());
				authorize.setUuid(list.get(i).getUuid());

				authorizeSQLiteDatabase.insertOrUpdate(authorize);
				uuids.add(list.get(i).getUuid());
			}
			bookCertSQLiteData.close();
			authorizeSQLiteDatabase.close();
			// Both databases are closed before the book check, which opens its own textbook
			// database.
			checkBooksExist(uuids, userId);
		}
	}

	/**
	 * 检查图书是否存在书架上，没有加进去
	 * 
	 * @param uuids
	 * @param user_id
	 */
	private void checkBooksExist(List<String> uuids, String user_id) {
		// Null or empty input returns at once, without opening any database.
		if (null == uuids || uuids.size() == 0) {
			return;
		}
		int size = uuids.size();
		TextBookSQLiteDatabase bookSQLiteDatabase = new TextBookSQLiteDatabase(
				mContext);
		HttpRequestAPI mHttpRequest = new HttpRequestAPI();
		Map<String, String> params = new HashMap<String, String>();
		// Books already on the shelf are skipped, so only missing uuids cost a network request;
		// the params map is cleared and refilled for each uuid.
		for (int i = 0; i < size; i++) {
			if (bookSQLiteDatabase.isExists(uuids.get(i))) {
				continue;
			}
			params.clear();
			params.put("userId", user_id);
			params.put("uuid", uuids.get(i));

			String url = DPSApplication.cloudPlatformIPAddress;
			url = Formater.formatUrl(url, "userCenter/IT?itname=getDpubMsg");
			TextBook textBook = (TextBook) mHttpRequest.getTextBookMesssage(url,
					params).handleE(null);
			if (textBook != null) {
				// 图片下载
				String coverUrl = textBook.getCoverUrl();
				// An empty cover url stores an empty local cover instead of attempting a download.
				if (!StringUtils.isEmpty(coverUrl)) {
					String cover_dir = "/mnt/sdcard/FounderClass/COVER"
							+ File.separator;
					try {
						// loadImg returns the saved file path, or an empty string when the image
						// couldn't be fetched or saved; if it throws, cover_dir is set to an
						// empty string.
						cover_dir = LoadImage.loadImg(
								textBook.getCoverUrl(), cover_dir,
								textBook.getId());
					} catch (Exception e) {
						LogTag.i(TAG, "textbook_id="+textBook.getId()+"获取教材封页图片出错。");
						cover_dir = "";
						e.printStackTrace();
					}
					textBook.setCoverLocal(cover_dir);
				}else{
					textBook.setCoverLocal("");
				}
				// The book is inserted whether or not its cover was saved, so its local cover may
				// be empty.
				bookSQLiteDatabase.insertBook(textBook);

			}
		}
		bookSQLiteDatabase.close();
		// The caller's list is emptied here, so it holds nothing after this call.
		uuids.clear();
		System.gc();
	}

	/**
	 * Turns a status-1 JSON response into an institutional user of type 1 whose true name equals
	 * the login name; any other status, a null object or a JSON error returns null. As a side
	 * effect it stores the response's secretKey in mGeneralkey, which getAuthorUserDpubs later
	 * copies into each authorization.
	 */
	public User getInstitutionalUser(String userID, String username,
			JSONObject jsObj) {
		try {
			if (jsObj != null) {
				if (jsObj.getInt("status") == 1) {
					User instiUser = new User();
					instiUser.setUserID(userID);
					instiUser.setName(username);
					instiUser.setType(1);
					mGeneralkey = jsObj.getString("secretKey");
					instiUser.setGeneralKey(mGeneralkey);
					instiUser.setSex(1);
					instiUser.setTrueName(username);
					return instiUser;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 2. 获取帐户已经授权的图书列表
	 */
	private void getAuthorUserDpubs() {
		String classroom_id = mSp.getString("landclass_server_id", "");
		mServerIP = mSp.getString("serverIP", "");

		String user_id = mSp.getString("user_id", "");
		String user_name = mSp.getString("user_name", "");
		HttpRequestAPI mHttpRequest = new HttpRequestAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user_id);
		params.put("loginName", user_name);
		// Type 0 and the device id go with the user id and login name to the getAuthorUserDpubs
		// endpoint.
		params.put("type", "0");
		params.put("udid", AndroidUtils.getDeviceId(mContext));

		String ip = DPSApplication.cloudPlatformIPAddress;
		ip = Formater.formatUrl(ip, "userCenter/IT?itname=getAuthorUserDpubs");

		BaseListClass<List<Authorize>> baseListClass = mHttpRequest
				.getAuthorizeMessage(ip, params, user_id,
						new IHttpConnectingListener() {
							@Override
							public void returnData(JSONObject jsonObject) {
								UserSQLiteDatabase userSQLiteDatabase = new UserSQLiteDatabase(
										mContext);
								// Same replace-user step as in getPersonCert, but keyed by the
								// learning-center id and name fields instead of the logged-in
								// user.
								User user = getInstitutionalUser(
										mLearnCenterId, mLearnCenterName,
										jsonObject);
								if (user != null) {
									userSQLiteDatabase
											.deleteInstitutionalUser(
													mLearnCenterId,
													mLearnCenterName);
									userSQLiteDatabase.insert(user);
								}
								userSQLiteDatabase.close();
							}
						});
		List<Authorize> list = baseListClass.handleList(null);
		if (null != list) {
			BookCertSQLiteData bookCertSQLiteData = new BookCertSQLiteData(
					mContext);
			AuthorizeSQLiteDatabase authorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(
					mContext);
			int len = list.size();
			ArrayList<String> uuids = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				// bookCert对象存授权信息
				BookCert bookCert = new BookCert();
				// Main xml comes from Cloud.getMainXML for this book and device, with null turned
				// into an empty string, so neither table stores null here.
				String main_xml = Cloud.getMainXML(null, AndroidUtils.getDeviceId(mContext), list.get(i).getUuid(),
						mLearnCenterId, 1);
				if (main_xml == null)
					main_xml = "";

				// Book type 5 sets only the renew type. Type 3 also copies the begin, activation,
				// end and extended end dates and the use time. Any other type leaves all of these
				// unset on the BookCert.
				if (list.get(i).getBook_type() == 5) {
					bookCert.setRenew_type(5);
				} else if (list.get(i).getBook_type() == 3) {
					bookCert.setBegin_date(list.get(i).getBegin_date());
					bookCert.setCan_active_date(list.get(i)
							.getCan_active_date());
					bookCert.setEnd_date(list.get(i).getEnd_date());
					bookCert.setEnd_date_extend(list.get(i)
							.getEnd_date_extend());
					bookCert.setUse_time(list.get(i).getUse_time());
					bookCert.setRenew_type(3);
				}
				bookCert.setUuid(list.get(i).getUuid());
				bookCert.setUser_id(mLearnCenterId);
				bookCert.setMainxml(main_xml);
				// Each certificate is written with a total count of 1 and a used count of 0.
				bookCert.setSum_num(1);
				bookCert.setUse_num(0);
				bookCertSQLiteData.insertOrUpdate(bookCert);

				// The server's Authorize object is stamped with the local user, learning center,
				// classroom, key and main xml before it is stored, so its key is whatever
				// mGeneralkey holds at this point.
				list.get(i).setUser_id(user_id);
				list.get(i).setInstitutionalUser_id(mLearnCenterId);
				list.get(i).setClass_room_id(classroom_id);
				list.get(i).setGeneralkey(mGeneralkey);
				list.get(i).setMain_xml(main_xml);
				authorizeSQLiteDatabase.insertOrUpdate(list.get(i));
				uuids.add(list.get(i).getUuid());
			}
			checkBooksExist(uuids, user_id);
			authorizeSQLiteDatabase.close();
			bookCertSQLiteData.close();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		// Certificates are refreshed before authorized books, and each step's wall-clock time is
		// logged separately.
		mServerIP = mSp.getString("serverIP", "");
		String user_id = mSp.getString("user_id", "");
		String user_name = mSp.getString("user_name", "");
		
		long begin = System.currentTimeMillis();
		
		getPersonCert(user_id, user_name,
				AndroidUtils.getDeviceId(mContext));
		
		long end = System.currentTimeMillis();
		
		LogTag.i("SystemTime ", "getPersonCert cost time : " + (end - begin));
		
		begin = end;
		
		getAuthorUserDpubs();
		
		end = System.currentTimeMillis();
		
		LogTag.i("SystemTime ", "getAuthorUserDpubs cost time : " + (end - begin));
		
		return null;
	}

}
