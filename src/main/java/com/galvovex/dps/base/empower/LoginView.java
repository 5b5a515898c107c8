/*
 * Shows a login dialog that the Back key cannot cancel; it signs an institution account into the
 * cloud platform and merges that account into lists and maps owned by the caller. A click on the
 * login button runs LoginTask. The spinner and the Wi-Fi check happen on the UI thread; then login
 * validates the fields and posts the credentials. For an accepted account it downloads the book
 * certificates through getTheCert, which fills the textbook library through hasThisTextBook.
 * Results reach the caller only as Handler messages (what 0 with a text, 1 and 4) and as changes
 * to mUsers, mUsersAdapter, mBookCertPerUser and mTextBookLibrary.
 */
package com.galvovex.dps.base.empower;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.empower.entity.UserInf;
import com.galvovex.dps.db.business.BookCertSQLiteData;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.BookCert;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.http.bean.BaseClass;
import com.galvovex.dps.http.bean.BaseListClass;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Formater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginView extends Dialog {
	/**
	 * Assigned in getTheCert just before its certificate loop and closed after it; hasThisTextBook
	 * reads it, so it must only be called inside that loop.
	 */
	private TextBookSQLiteDatabase bookSQLiteDatabase;

	private Button loginBtn;

	private TextView userNameEdit;

	private TextView userPasswordEdit;

	private Button exitBtn;

	private ProgressBar mProgressBar;

	/**
	 * True while a spinner added by onPreExecute is on screen, so a second tap during a run does
	 * not add another; onPostExecute clears it.
	 */
	private boolean mIsProgressShowed = false;

	/**
	 * Receives every outcome: what 0 carries a text to show, 1 follows a finished task with a
	 * non-null result, 4 follows adding or selecting a user; list changes are also posted here as
	 * runnables.
	 */
	private Handler mHandler;

	private Context mContext;

	/**
	 * Shared with the caller; getTheCert stores each user's downloaded certificate list under the
	 * user ID, replacing any earlier list.
	 */
	private Map<String, List<BookCert>> mBookCertPerUser;

	/**
	 * Shared with the caller and keyed by book uuid; hasThisTextBook adds books found locally or
	 * fetched from the server.
	 */
	private Map<String, TextBook> mTextBookLibrary;

	/**
	 * Shared with the caller and displayed through mUsersAdapter; hasThisUser searches it by user
	 * ID.
	 */
	private List<UserInf> mUsers;

	private EmpowerActivity.UsersAdapter mUsersAdapter;

	public LoginView(Context context, Handler handler,
			Map<String, List<BookCert>> bookCertPerUser,
			Map<String, TextBook> textBookLibrary, List<UserInf> users,
			EmpowerActivity.UsersAdapter usersAdapter) {
		super(context, R.style.setdialog);
		setContentView(R.layout.empower_login);
		setTitle(null);
		mHandler = handler;
		mContext = context;

		mBookCertPerUser = bookCertPerUser;
		mTextBookLibrary = textBookLibrary;
		mUsers = users;
		mUsersAdapter = usersAdapter;

		// Only the exit button or a handled login closes the dialog; initView also ignores touches
		// outside it.
		setCancelable(false);

		initView();
	}

	/**
	 * Prefills the account name and moves focus to the password box, so only the password has to
	 * be typed.
	 */
	public void setUserName(String name) {
		userNameEdit.setText(name);
		userPasswordEdit.requestFocus();
	}

	private void initView() {
		setCanceledOnTouchOutside(false);
		loginBtn = (Button) findViewById(R.id.empower_login_btn);
		userNameEdit = (TextView) findViewById(R.id.empower_login_username_edit);
		userPasswordEdit = (TextView) findViewById(R.id.empower_login_userpassword_edit);
		userPasswordEdit
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance()); // 设置密码输入框的“密码隐藏功能”
		exitBtn = (Button) findViewById(R.id.empower_login_exit);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new task for every click, since an AsyncTask instance can run only once; the
				// dialog is passed so login can dismiss it.
				LoginTask task = new LoginTask();
				task.execute(LoginView.this);
			}
		});
	}

	/**
	 * 把这个用户所拥有的书籍的凭证信息全部取出
	 * 
	 * @param user
	 */
	private void getTheCert(User user) {
		// Requests every certificate of the user (uuid "all"), saves each one locally and makes
		// sure its book ends up in mTextBookLibrary.
		HttpRequestAPI requestAPI = new HttpRequestAPI();

		Map<String, String> paramsList = new HashMap<String, String>();
		paramsList.put("learningCenterId", user.getUserID());
		paramsList.put("learningCenterLoginname", user.getName());
		paramsList.put("type", "0");
		paramsList.put("canActiveYear", "0");
		paramsList.put("uuid", "all");

		BaseListClass<List<BookCert>> baseListClass = requestAPI
				.getBookCertMessage(Formater.formatUrl(
						DPSApplication.cloudPlatformIPAddress,
						"userCenter/IT?itname=getBatchCertByType"), paramsList);
		List<BookCert> bookCerts = baseListClass.handleList(mHandler);
		// A null list leaves the local database and mBookCertPerUser untouched.
		if (bookCerts != null) {
			// Must be set before the loop because hasThisTextBook reads this field.
			bookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);

			BookCertSQLiteData bookCertSQLiteData = new BookCertSQLiteData(
					mContext);
			int size = bookCerts.size();
			for (int i = 0; i < size; i++) {
				bookCertSQLiteData.insertOrUpdate(bookCerts.get(i));
				hasThisTextBook(bookCerts.get(i).getUuid(), user.getUserID());
			}
			bookCertSQLiteData.close();
			bookSQLiteDatabase.close();
			// Stored after the loop, so the map only gains lists whose certificates and books have
			// already been processed.
			mBookCertPerUser.put(user.getUserID(), bookCerts);
		}
	}

	/**
	 * 查看本机是否有这本书，如果没有就去检索它，并放到mTextBookLibrary里面
	 * 
	 * @param uuid
	 * @param userId
	 */
	private void hasThisTextBook(String uuid, String userId) {
		// The local copy wins; the server is asked only when the uuid is not in the local textbook
		// table.
		TextBook tb = bookSQLiteDatabase.queryByUuid(uuid);
		if (tb == null) {
			HttpRequestAPI httpRequestAPI = new HttpRequestAPI();
			Map<String, String> paramsList = new HashMap<String, String>();
			paramsList.put("userId", userId);
			paramsList.put("uuid", uuid);
			// 请求书籍信息
			BaseClass<TextBook> dpubFileMsg = httpRequestAPI
					.getTextBookMesssage(Formater.formatUrl(
							DPSApplication.cloudPlatformIPAddress,
							"userCenter/IT?itname=getDpubMsg"), paramsList);
			tb = dpubFileMsg.handleE(mHandler);
			if (tb != null) {
				// The fetched book enters the library only if it was saved locally, so a failed
				// insert leaves it out and it is requested again on the next call.
				if (bookSQLiteDatabase.insertOrUpdate(tb)) {
					mTextBookLibrary.put(uuid, dpubFileMsg.getE());
				}
			}
		} else {
			mTextBookLibrary.put(uuid, tb);
		}
	}

	/**
	 * 登陆任务的AsyncTask
	 */
	class LoginTask extends AsyncTask<LoginView, Integer, String> {

		/**
		 * Set on the UI thread in onPreExecute and read in doInBackground.
		 */
		private boolean isWifiConnected;

		@Override
		protected void onPreExecute() {
			if (!mIsProgressShowed) {
				// The spinner is laid over the dialog content, centered.
				mProgressBar = new ProgressBar(mContext);
				mProgressBar.setIndeterminateDrawable(mContext.getResources()
						.getDrawable(R.drawable.progressbar));
				FrameLayout.LayoutParams progressBarLayout = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				progressBarLayout.gravity = Gravity.CENTER;
				mProgressBar.setLayoutParams(progressBarLayout);

				LoginView.this.addContentView(mProgressBar, progressBarLayout);

				mIsProgressShowed = true;
			}
			isWifiConnected = HttpUtils.checkWiFiActive(mContext);
		}

		@Override
		protected String doInBackground(LoginView... arg0) {

			// Without Wi-Fi the task ends with null, so onPostExecute sends no message 1; only the
			// message 0 text is shown.
			if (!isWifiConnected) {
				String message = "没有连接网络";
				mHandler.sendMessage(Message
						.obtain(mHandler, 0, message));
				return null;
			} else {
				return login(arg0[0]);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// The spinner is hidden, not removed, so the next run adds a fresh one on top of the
			// invisible earlier views.
			if (mIsProgressShowed) {
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.INVISIBLE);
					mProgressBar = null;
				}
			}
			mIsProgressShowed = false;
			// Any non-null result triggers message 1, including the empty string that login
			// returns after a validation or server failure.
			if (result != null) {
				mHandler.sendMessage(Message.obtain(mHandler,
						1, ""));
			}

		}

		/**
		 * 云登录
		 */
		private String login(LoginView login) {

			// Both fields are trimmed, so input made only of spaces counts as empty in
			// checkEditInfos.
			String username = userNameEdit.getText().toString().trim();
			String password = userPasswordEdit.getText().toString().trim();

			if (!checkEditInfos("登录", username, password)) {
				return "";
			}

			Map<String, String> paramsList = new HashMap<String, String>();
			HttpRequestAPI httpRequestAPI = new HttpRequestAPI();

			paramsList.put("loginname", username);
			paramsList.put("pwd", password);
			paramsList.put("deviceversion", "1");
			paramsList.put("devicetype", "android");
			paramsList.put("os", "3.2");
			paramsList.put("isYueyu", "0");// 标识是否为阅渔用户
			paramsList.put("gps", "24,34");
			paramsList.put("udid", AndroidUtils.getDeviceId(mContext));
			paramsList.put("udidtype", "2");
			paramsList.put("noscode", "no");

			BaseClass<User> userBase = httpRequestAPI
					.getUserMessage(Formater.formatUrl(
							DPSApplication.cloudPlatformIPAddress,
							"userCenter/SingleVersion?itname=login"),
							paramsList);
			// A return type of 1 is treated as success; any other value forwards the server's
			// error text as message 0.
			if (userBase.getReturnType() == 1) {
				User user = userBase.getE();
				if (user != null) {
					// Accounts of type 0 are refused with a message; only other types can be added
					// here.
					if (user.getType() == 0) {
						String message = "对不起，请您使用机构账户进行登录";
						mHandler.sendMessage(Message.obtain(mHandler,
								0, message));
					} else {
						// An index of -1 means the account is not yet in mUsers and must be saved
						// and added; any other index is only selected.
						int i = hasThisUser(user.getUserID());
						if (i < 0) {
							UserSQLiteDatabase db = new UserSQLiteDatabase(
									mContext);
							// If saving fails, no certificates are fetched and the list is not
							// updated, but message 4 is still sent, the dialog still closes and
							// the ID is still returned.
							if (db.insertOrUpdate(user)) {
								getTheCert(user);
								// 把usersAdapter的用户列表更新一下
								final UserInf ui = new UserInf();
								ui.userId = user.getUserID();
								ui.userName = user.getName();
								ui.generalkey = user.getGeneralKey();
								// The list backs the adapter on screen, so it changes on the UI
								// thread, ahead of message 4 below.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mUsers.add(ui);
										mUsersAdapter.setSelectItem(mUsers.size() - 1,
												1);
									}
								});
							}
							db.close();
							if (mUsersAdapter != null) {
								mHandler.sendEmptyMessage(4);
							}
						} else {
							// For a known account the existing row is selected and its
							// certificates are downloaded again, replacing the stored list.
							mUsersAdapter.setSelectItem(i,
									1);
							if (mUsersAdapter != null) {
								mHandler.sendEmptyMessage(4);
							}
							getTheCert(user);
						}
						// Dismissed once the account is handled; the user ID becomes the task
						// result passed to onPostExecute.
						login.dismiss();
						return user.getUserID();
					}
				} else {
					String message = "服务器异常，请稍候再次尝试";
					mHandler.sendMessage(Message.obtain(mHandler,
							0, message));
				}
			} else {
				mHandler.sendMessage(Message.obtain(mHandler, 0,
						userBase.getErrorMsg()));
			}
			return "";
		}

		/**
		 * 检查编辑框内容
		 * 
		 * @param operation
		 * @param username
		 * @param password
		 */
		private boolean checkEditInfos(String operation, String username,
				String password) {

			// Each failing case sends its own message 0 text and leaves this false; e.g. the name
			// "a" with an empty password gives the password prompt.
			boolean isAllRight = false;
			if (username.equals("") && password.equals("")) {
				String content = "请输入用户名和密码后再进行" + operation + "操作";
				mHandler.sendMessage(Message.obtain(mHandler, 0,
						content));
			} else if (!username.equals("") && password.equals("")) {
				String content = "请输入密码后再进行" + operation + "操作";
				mHandler.sendMessage(Message.obtain(mHandler, 0,
						content));
			} else if (username.equals("") && !password.equals("")) {
				String content = "请输入用户名后再进行" + operation + "操作";
				mHandler.sendMessage(Message.obtain(mHandler, 0,
						content));
			} else {
				// 此时的用户名和密码都不为空，但是还要看这个用户是不是学习中心账户
				// 如果是学习中心账户，一律返回false
				ClientActiveSQLiteDatabase activeSQLiteDatabase = new ClientActiveSQLiteDatabase(
						mContext);
				ActiveInfo activeInfo = activeSQLiteDatabase.getActiveInfo();
				activeSQLiteDatabase.close();

				// A name equal to the cloud name stored in this device's activation record is
				// rejected, so that account cannot be added here.
				if (username.equals(activeInfo.getCloud_name())) {
					String content = "添加机构账户失败，该账户为学习中心账户";
					mHandler.sendMessage(Message.obtain(mHandler,
							0, content));
				} else {
					isAllRight = true;
				}
			}
			return isAllRight;
		}

		/**
		 * 查找符合userId条件的用户
		 * 
		 * @param userId
		 */
		private int hasThisUser(String userId) {
			// Linear scan by user ID; the loop overwrites the initial -1, and the final return
			// gives -1 when no entry matches, including when the list is empty.
			int i = -1;
			for (i = 0; i < mUsers.size(); i++) {
				if (mUsers.get(i).userId.equals(userId)) {
					return i;
				}
			}
			return -1;
		}

	}

}
