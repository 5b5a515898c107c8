/*
 * Shows the textbook certificates each user holds and lets the operator authorize books on this
 * device or put them back on the shelf. onCreate reads the saved login from preferences, loads
 * users, authorizations, certificates and textbook records from local SQLite tables, and then
 * builds a user list on the left and a book grid on the right. Picking a user rebuilds
 * mShowBookCerts from that user's certificates, filtered by the chosen tab, and the grid draws
 * from that list. Grid buttons start EmpowerTask, which calls the cloud service in the background
 * and writes the result to the database and the in-memory maps. It then posts MSG_UPDATEBOOKS, so
 * the handler re-filters and redraws on the UI thread.
 */
package com.galvovex.dps.base.empower;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.base.empower.entity.UserInf;
import com.galvovex.dps.base.home.book.tool.AsyncImageLoader;
import com.galvovex.dps.base.home.book.view.BookDetailDialog;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.BookCertSQLiteData;
import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.AuthoResByUserMsg;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.BookCert;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.http.bean.BaseClass;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.MyAlertMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * <li>类型：EmpowerActivity
 * <li>描述：授权教材查看
 */
public class EmpowerActivity extends AbsActivity implements View.OnClickListener {
	private Button allBooksBtn;// 全部授权本
	private Button notInPadBtn;// 未纳入本
	private Button loginBtn;// 登录用户Button
	private Button backBtn;// 返回按钮
	private ListView mUsersListview;// 用户列表listview
	private GridView mBooksGridview;// 教材列表gridview
	private FrameLayout bookContent;
	private RelativeLayout leftPannel;
	private ImageView refreshBtn; // 刷新用户授权书

	private SharedPreferences sp;
	private String localUserName;// 本地用户名
	private String mLocalUserId;// 本地用户id
	private String mLearnCenterId;
	private String mClassroomId;// 本地用户所在班级
	/**
	 * Certificates of the last user loaded. updateBookCerts refills this same list object and
	 * stores it in mBookCertPerUser, and updateShowBooks repoints the field at the selected user's
	 * list.
	 */
	private List<BookCert> mBookCerts;// 教材证List(全部)
	/**
	 * The subset of the selected user's certificates that the grid shows. BooksAdapter and the
	 * button positions index into this list.
	 */
	private List<BookCert> mShowBookCerts;// 展示的教材证List
	private List<UserInf> mUsers;// 用户信息List
	/**
	 * Authorization records keyed by book uuid. A key here is what marks a book as already
	 * authorized when the grid picks its state icon.
	 */
	private Map<String, Authorize> mAuthorizes;// 已授权教材Map
	private BooksAdapter mBooksAdapter;// 教材列表适配器
	private UsersAdapter mUsersAdapter;// 用户列表适配器
	/**
	 * Textbook records keyed by textbook id. The grid looks them up by certificate uuid, and a
	 * certificate with no entry leaves its cell unfilled.
	 */
	private Map<String, TextBook> mTextBookLibrary;// 教材库Map
	/**
	 * A key here means that user's certificates have been loaded. Selecting a user without a key
	 * opens the login dialog instead of showing books.
	 */
	private Map<String, List<BookCert>> mBookCertPerUser;// 每个用户的教材证List
	/**
	 * Every certificate uuid loaded so far, across all users. updateTextBookLibrary fetches
	 * records only for the uuids not yet in mTextBookLibrary.
	 */
	private Set<String> mUuids;
	private boolean isWifiConnected; // 当前无线连接状态

	protected static final int MSG_TOAST = 0;// toast 临时提示
	protected static final int MSG_UPDATEBOOKS = 1;// 更新教材列表
	protected static final int MSG_PROGRESS_SHOW = 2;// 显示进度条
	protected static final int MSG_PROGRESS_HIDE = 3;// 隐藏进度条
	protected static final int MSG_UPDATEUSERS = 4;// 更新用户列表
	protected static final int MSG_PERSONALBOOKS = 5;// 加载个人教材

	/**
	 * These codes travel as the first AsyncTask parameter and choose the request. With "0",
	 * EmpowerTask sends nothing but still hides the dialog and redraws afterwards.
	 */
	protected static final String EMPOWER_GET_AUTHORUSER_DPUBS = "0";// 取得用户完全授权本
	protected static final String EMPOWERMODE_AUTHORES_BY_DEVICE = "1";// 授权方式1：直接获取授权
	protected static final String EMPOWERMODE_AUTHORES_BY_USER = "2";// 授权方式2：购买后方式授权
	protected static final String EMPOWERMODE_BRINGBACK_TO_SHELF = "3"; // 放回书架

	/**
	 * 0 shows all of the user's certificates (the all-books tab). 1 shows only those without a
	 * current authorization (the not-in-pad tab).
	 */
	private int mBookStateType = 0;
	private RefreshBooksTask booksTask;

	private AsyncImageLoader asyncImageLoader; // 加载图片
	/**
	 * Stops MSG_PROGRESS_SHOW from opening a second dialog, and lets MSG_PROGRESS_HIDE skip the
	 * dismiss when the handler showed none.
	 */
	private boolean mIsProgressShowed = false;

	/**
	 * Runs on the thread that created the activity, so background tasks post here whenever they
	 * need to touch views or adapters.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOAST:
				MyAlertMessage.showToast("" + msg.obj, EmpowerActivity.this);
				break;
			case MSG_UPDATEBOOKS:
				// Re-filters before redrawing, so a changed tab, authorization or use count shows
				// up.
				updateShowBooks();
				mBooksAdapter.notifyDataSetChanged();
				break;
			case MSG_PROGRESS_SHOW:
				if (!mIsProgressShowed) {
					MyAlertMessage.showProgressBar("请稍等！", EmpowerActivity.this);
					mIsProgressShowed = true;
				}
				break;
			case MSG_PROGRESS_HIDE:
				if (mIsProgressShowed) {
					MyAlertMessage.dismissProgress();
				}
				mIsProgressShowed = false;
				break;
			case MSG_UPDATEUSERS:
				// Reloads the user list. A selected row index past the end of the rebuilt list goes
				// back to row 0, as at start. Only after that is the list redrawn.
				updateUsers();
				if (mUsersAdapter.getSelectItem() >= mUsers.size()) {
					mUsersAdapter.setSelectItem(0, 0);
				}
				mUsersAdapter.notifyDataSetChanged();
				break;
			case MSG_PERSONALBOOKS:
				// Reloads the authorizations only and does not re-filter the shown list, so icons
				// can change but cells do not come or go.
				updatePersonalBooks();
				mBooksAdapter.notifyDataSetChanged();
				break;
			case Constant.HTTP_MSG_TOAST:
				MyAlertMessage.showToast("" + msg.obj, EmpowerActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncImageLoader = new AsyncImageLoader();
		setContentView(R.layout.view_empower);
		// initUser must come first because initData reads mLocalUserId and mClassroomId. initData
		// must come before initView, because selecting row 0 there filters the data already
		// loaded.
		initUser();
		initData();
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empower_back_btn:
			finish();
			break;
		case R.id.empower_refresh_btn:
			refreshBooks();
			break;
		case R.id.empower_adduser_btn:
			// Hands the dialog this activity's own maps, user list and adapter objects, not
			// copies.
			LoginView loginView = new LoginView(EmpowerActivity.this, mHandler, mBookCertPerUser, mTextBookLibrary,
					mUsers, mUsersAdapter);
			loginView.show();
			break;
		case R.id.empower_allbooks:
			// Disabling the pressed tab keeps exactly one of the pair enabled. The filter is then
			// reapplied at once.
			notInPadBtn.setEnabled(true);
			allBooksBtn.setEnabled(false);
			mBookStateType = 0;
			updateShowBooks();
			mBooksAdapter.notifyDataSetChanged();
			break;
		case R.id.empower_notinpad:
			notInPadBtn.setEnabled(false);
			allBooksBtn.setEnabled(true);
			mBookStateType = 1;
			updateShowBooks();
			mBooksAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity directly and reports the key as handled.
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	private void refreshBooks() {
		// getInstance returns one shared task. If that task is already running, the method only
		// brings the progress dialog back up and does not start another.
		if (!RefreshBooksTask.getInstance(EmpowerActivity.this, mHandler).isRuning) {
			// Needs at least one user and a selection index inside the list. Otherwise nothing
			// happens and no dialog is shown.
			if (!mUsers.isEmpty() && mUsers.size() > mUsersAdapter.getSelectItem()) {
				// Shown only when a task starts, as only its completion dismisses it.
				MyAlertMessage.showProgressBar("正在更新教材", EmpowerActivity.this);
				final UserInf user = mUsers.get(mUsersAdapter.getSelectItem());
				booksTask = RefreshBooksTask.getInstance(EmpowerActivity.this, mHandler);
				booksTask.set(mTextBookLibrary, user.userId, mBookStateType);
				// When the task ends, the listener checks that the same user and tab are still
				// selected, so a result for a user the operator has since left does not overwrite
				// the grid. The dialog is dismissed either way.
				booksTask.setmReflashCompleteListener(new RefreshBooksTask.IReflashCompleteListener() {
					@Override
					public void onComplete(String userId, int bookStateType) {
						UserInf user = mUsers.get(mUsersAdapter.getSelectItem());
						if (userId.equals(user.userId) && mBookStateType == bookStateType) {
							updatePersonalBooks();
							updateBookCerts(userId);
							updateTextBookLibrary();
							mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATEBOOKS, ""));
						}
						MyAlertMessage.dismissProgress();
					}
				});
				// Row 0 holds the learning-center account when one is active and asks only for the
				// fully authorized books. Other rows ask by device with their own id and name.
				if (mUsersAdapter.getSelectItem() == 0) {
					booksTask.execute(EMPOWER_GET_AUTHORUSER_DPUBS);
				} else {
					booksTask.execute(EMPOWERMODE_AUTHORES_BY_DEVICE, user.userId, user.userName);
				}
			}
		} else {
			MyAlertMessage.dismissProgress();
			MyAlertMessage.showProgressBar("正在更新教材", EmpowerActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the shared task is still running, this reattaches a listener and shows the dialog
		// again. Unlike the listener in refreshBooks, this one reloads without checking the
		// selected user or tab.
		if (RefreshBooksTask.getInstance(EmpowerActivity.this, mHandler).isRuning) {
			MyAlertMessage.showProgressBar("正在更新教材", EmpowerActivity.this);
			RefreshBooksTask.getInstance(EmpowerActivity.this, mHandler).setmReflashCompleteListener(
					new RefreshBooksTask.IReflashCompleteListener() {
						@Override
						public void onComplete(String userId, int mBookStateType) {
							updatePersonalBooks();
							updateBookCerts(userId);
							updateTextBookLibrary();
							mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATEBOOKS, ""));
							MyAlertMessage.dismissProgress();
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		MyAlertMessage.dismissProgress();
		mUsers.clear();
		mShowBookCerts.clear();
		mAuthorizes.clear();
		mUuids.clear();
		mBookCerts.clear();
		mTextBookLibrary.clear();
		mBookCertPerUser.clear();
		// Detaching the listener keeps a finishing shared task from calling into this activity
		// after its lists have been cleared.
		if (booksTask != null) {
			booksTask.setmReflashCompleteListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		initConfiguration();
		super.onConfigurationChanged(newConfig);
	}

	private void initUser() {
		sp = getSharedPreferences("data", MODE_PRIVATE);
		// Keys that were never saved read as empty strings.
		mLocalUserId = sp.getString("user_id", "");
		localUserName = sp.getString("user_name", "");
		mClassroomId = sp.getString("landclass_server_id", "");
	}

	private void initData() {
		mAuthorizes = new HashMap<String, Authorize>();
		mUuids = new HashSet<String>();
		mBookCerts = new ArrayList<BookCert>();
		mShowBookCerts = new ArrayList<BookCert>();
		mTextBookLibrary = new HashMap<String, TextBook>();
		mBookCertPerUser = new HashMap<String, List<BookCert>>();
		mUsers = new ArrayList<UserInf>();
		// The order matters. updateUsers sets mLearnCenterId, which the authorization query and
		// the certificate load then use, and loading certificates fills mUuids, which the library
		// load reads.
		updateUsers();
		updatePersonalBooks();
		updateBookCerts(mLearnCenterId);
		updateTextBookLibrary();
	}

	private void initView() {
		loginBtn = (Button) findViewById(R.id.empower_adduser_btn);
		backBtn = (Button) findViewById(R.id.empower_back_btn);
		allBooksBtn = (Button) findViewById(R.id.empower_allbooks);// 全部授权本
		notInPadBtn = (Button) findViewById(R.id.empower_notinpad);// 未纳入本
		mUsersListview = (ListView) findViewById(R.id.empower_left_listView);
		mBooksGridview = (GridView) findViewById(R.id.empower_gridView);
		leftPannel = (RelativeLayout) findViewById(R.id.empower_left_pannel);
		bookContent = (FrameLayout) findViewById(R.id.empower_content);
		refreshBtn = (ImageView) findViewById(R.id.empower_refresh_btn);
		allBooksBtn.setOnClickListener(this);
		notInPadBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		allBooksBtn.setEnabled(false);
		initUsersListView();
		initBooksGridView();
		initConfiguration();
	}

	/*
	 * 初始化用户列表
	 */
	private void initUsersListView() {
		mUsersAdapter = new UsersAdapter();
		mUsersListview.setAdapter(mUsersAdapter);
		mUsersListview.setEnabled(true);
		// This runs updateShowBooks before the book adapter exists, so mShowBookCerts is already
		// filled when initBooksGridView attaches the adapter. The null checks in setSelectItem
		// allow that order.
		mUsersAdapter.setSelectItem(0, 0);
		if (mUsersAdapter != null) {
			mUsersAdapter.notifyDataSetChanged();
		}

		mUsersListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updateUserAndBooksData(position);
			}
		});
	}

	/*
	 * 初始化教材列表
	 */
	private void initBooksGridView() {
		mBooksAdapter = new BooksAdapter();
		mBooksGridview.setAdapter(mBooksAdapter);
	}

	/*
	 * 屏幕转向变化时 GridView 变化 影响到单元格大小
	 */
	private void initConfiguration() {
		if (AndroidUtils.isOrientationLandscape(this)) {
			// Three columns in landscape and two in portrait. This is reapplied on every
			// configuration change.
			mBooksGridview.setNumColumns(3);
		} else {
			mBooksGridview.setNumColumns(2);
		}
	}

	/**
	 * 更新用户列表
	 */
	private void updateUsers() {
		// Rebuilds mUsers with the learning-center account first, when an active record exists,
		// then each local user of type 1. The type-1 user with the learning-center id is skipped
		// so it is not listed twice.
		mUsers.clear();
		ClientActiveSQLiteDatabase activeSQLiteDatabase = new ClientActiveSQLiteDatabase(this);
		ActiveInfo activeInfo = activeSQLiteDatabase.getActiveInfo();
		activeSQLiteDatabase.close();
		UserInf userInf = new UserInf();
		if (activeInfo != null) {
			userInf.userName = activeInfo.getCloud_name();
			userInf.userId = activeInfo.getCloud_id();
			// Also sets mLearnCenterId, which updatePersonalBooks and initData read. With no
			// active record, the field keeps whatever value it had before.
			mLearnCenterId = activeInfo.getCloud_id();
			UserSQLiteDatabase database = new UserSQLiteDatabase(this);
			User user = database.query(mLearnCenterId);
			if (user != null) {
				userInf.generalkey = user.getGeneralKey();
			}
			mUsers.add(userInf);
		}

		UserSQLiteDatabase db = new UserSQLiteDatabase(this);
		List<User> users = db.queryByUserType(1);
		db.close();
		if (users != null) {
			int size = users.size();
			for (int i = 0; i < size; i++) {
				UserInf user = new UserInf();
				if (!users.get(i).getUserID().equals(mLearnCenterId)) {
					user.userName = users.get(i).getName();
					user.userId = users.get(i).getUserID();
					user.generalkey = users.get(i).getGeneralKey();
					mUsers.add(user);
				}
			}
		}
	}

	/**
	 * 更新教材证列表
	 * 
	 * @param userId
	 *            当前用户id
	 */
	private void updateBookCerts(String userId) {
		BookCertSQLiteData bookCertSQLiteData = new BookCertSQLiteData(this);
		List<BookCert> bookCerts = bookCertSQLiteData.queryByUserId(userId);
		bookCertSQLiteData.close();
		// Refills the shared mBookCerts list in place and stores that same object under userId.
		// Uuids are only added to mUuids here, so the library keeps the books of earlier users
		// too.
		mBookCerts.clear();
		if (bookCerts != null) {
			int bookCertsSize = bookCerts.size();
			for (int i = 0; i < bookCertsSize; i++) {
				mUuids.add(bookCerts.get(i).getUuid());
				mBookCerts.add(bookCerts.get(i));
			}
		}
		mBookCertPerUser.put(userId, mBookCerts);
	}

	/**
	 * 更新 教材库列表
	 */
	private void updateTextBookLibrary() {
		TextBookSQLiteDatabase bookNewSQLiteDatabase = new TextBookSQLiteDatabase(this);
		List<String> values = new ArrayList<String>();
		// Only uuids missing from the library are collected, so repeated calls fetch just the
		// newly seen books.
		for (String key : mUuids) {
			if (!mTextBookLibrary.containsKey(key)) {
				values.add(key);
			}
		}
		List<TextBook> textBooks = bookNewSQLiteDatabase.queryByUuids(values);
		if (textBooks != null) {
			int size = textBooks.size();
			for (int i = 0; i < size; i++) {
				// Entries are keyed by textbook id, while initItemView looks them up by
				// certificate uuid.
				mTextBookLibrary.put(textBooks.get(i).getTextBookId(), textBooks.get(i));
			}
		}
		bookNewSQLiteDatabase.close();
	}

	/**
	 * 更新 授权表里的教材列表
	 */
	private void updatePersonalBooks() {
		AuthorizeSQLiteDatabase authorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(this);
		// Queries by logged-in user, classroom and learning center. The result is used without a
		// null check, and rebuilding the map means a later record with the same uuid replaces an
		// earlier one.
		List<Authorize> authorizes = authorizeSQLiteDatabase.queryForEmpowerView(mLocalUserId, mClassroomId,
				mLearnCenterId);
		authorizeSQLiteDatabase.close();
		int size = authorizes.size();
		mAuthorizes.clear();
		for (int i = 0; i < size; i++) {
			mAuthorizes.put(authorizes.get(i).getUuid(), authorizes.get(i));
		}
	}

	/**
	 * 更新 教材展示列表
	 */
	private void updateShowBooks() {
		// Leaves mShowBookCerts unchanged when there is no valid selection.
		if (mUsers.size() == 0 || mUsers.size() <= mUsersAdapter.getSelectItem()) {
			return;
		}
		String userId = mUsers.get(mUsersAdapter.getSelectItem()).userId;
		mShowBookCerts.clear();

		// A user whose certificates have not been loaded ends up with an empty list.
		if (mBookCertPerUser.containsKey(userId)) {
			mBookCerts = mBookCertPerUser.get(userId);
			int size = mBookCerts.size();

			for (int i = 0; i < size; i++) {
				BookCert bookCert = mBookCerts.get(i);
				// Tab 1 example: a certificate with no authorization is shown. One authorized with
				// book type 3 whose end date has passed is shown again, and one authorized and
				// still current is hidden.
				if (mBookStateType == 0) {
					mShowBookCerts.add(bookCert);
				} else {
					String uuid = bookCert.getUuid();
					if (!mAuthorizes.containsKey(uuid)) {
						mShowBookCerts.add(bookCert);
					} else {
						Authorize authorize = mAuthorizes.get(uuid);
						if (isOverdue(bookCert, authorize)) {
							mShowBookCerts.add(bookCert);
						}
					}
				}
			}
		}
	}

	/*
	 * 判断教材是否已经过期或尚未到可激活日期
	 */
	private boolean isOverdue(BookCert bookCert, Authorize authorize) {
		// True when an annual authorization (book type 3 or 6) is past the certificate's end date,
		// or when the certificate's activation date is still ahead. For type 2 only the activation
		// date counts, so a type-2 book past its end date is not treated as overdue.
		if (((authorize.getBook_type() == 3 || authorize.getBook_type() == 6) && bookCert.getEnd_date() < Formater
				.formatNowTime())
				|| bookCert.getCan_active_date() > Formater.formatNowTime()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param authorize
	 *            授权书
	 * @return boolean 是否删除的教材
	 */
	private boolean isDeleteBook(Authorize authorize) {
		// True only for a deleted authorization held by the selected user. A deleted authorization
		// held by another user gives false.
		if (authorize.getIs_delete() == 1
				&& authorize.getInstitutionalUser_id().equals(mUsers.get(mUsersAdapter.getSelectItem()).userId)) {
			return true;
		} else {
			return false;
		}
	}

	private void updateUserAndBooksData(int position) {
		// Selecting with type 0 already re-filters and redraws, and the else branch repeats that
		// for users whose certificates are loaded. Users not yet loaded get the login dialog
		// prefilled with their name.
		mUsersAdapter.setSelectItem(position, 0);
		if (mUsersAdapter != null) {
			mUsersAdapter.notifyDataSetChanged();
		}
		UserInf user = mUsers.get(position);
		if (!mBookCertPerUser.containsKey(user.userId)) {
			LoginView loginView = new LoginView(EmpowerActivity.this, mHandler, mBookCertPerUser, mTextBookLibrary,
					mUsers, mUsersAdapter);
			loginView.setUserName(user.userName);
			loginView.show();
		} else {
			updateShowBooks();
			mBooksAdapter.notifyDataSetChanged();
		}

	}

	class UsersAdapter extends BaseAdapter {
		/**
		 * Index into mUsers of the highlighted row. It is not clamped here, so callers check it
		 * against mUsers.size() before use.
		 */
		private int selectItem = 0;
		private LayoutInflater mInflater;

		public UsersAdapter() {
			mInflater = LayoutInflater.from(EmpowerActivity.this);
		}

		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a user object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserListItemHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.empower_user_list_item, null);
				holder = new UserListItemHolder();
				holder.name = (TextView) convertView.findViewById(R.id.empower_user_list_item_name);
				holder.image = (ImageView) convertView.findViewById(R.id.empower_user_list_item__imageview);
				convertView.setTag(holder);
			} else {
				holder = (UserListItemHolder) convertView.getTag();
			}
			holder.name.setText(mUsers.get(position).userName);
			holder.userId = mUsers.get(position).userId;
			// The selected row gets the highlighted background, white text and the highlighted
			// icon. Every other row is reset, because views are recycled.
			if (selectItem == position) {
				convertView.setBackgroundResource(R.drawable.a_tableviewcell_bg_s);
				holder.name.setTextColor(Color.WHITE);
				holder.image.setImageResource(R.drawable.a_female_small_photo_h);
			} else {
				convertView.setBackgroundResource(R.drawable.a_tableviewcell_bg);
				holder.name.setTextColor(Color.BLACK);
				holder.image.setImageResource(R.drawable.a_female_small_photo);
			}

			return convertView;
		}

		public int getSelectItem() {
			return selectItem;
		}

		/**
		 * Type 0 also redraws the user list and re-filters and redraws the books. Any other type
		 * only stores the index.
		 */
		public void setSelectItem(int selectItem, int type) {
			this.selectItem = selectItem;
			if (type == 0) {
				if (mUsersAdapter != null) {
					mUsersAdapter.notifyDataSetChanged();
				}

				updateShowBooks();
				if (mBooksAdapter != null) {
					mBooksAdapter.notifyDataSetChanged();
				}
			}
		}

		public class UserListItemHolder {
			ImageView image;
			TextView name;
			String userId;
		}

	}

	class LoadImageTask extends AsyncTask<Object, Integer, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			// The parameters are the cover URL, the book uuid and the view to paint, in that
			// order, passed as Object and cast back.
			String picUrl = (String) params[0];
			final String uuid = (String) params[1];
			final View view = (View) params[2];
			// The callback saves the cover as ematerial_<uuid> in the cover folder, where
			// initCoverImage looks first next time, and then paints it on the view.
			asyncImageLoader.loadDrawable(picUrl, 0, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					if (imageDrawable != null) {
						storeInSD(((BitmapDrawable) imageDrawable).getBitmap(), "/mnt/sdcard/FounderClass/COVER",
								"ematerial_" + uuid, "ematerial");
						view.setBackgroundDrawable(imageDrawable);
					}
				}
			});

			return null;
		}

		/**
		 * Creates the folder and file if needed. It returns the saved file's absolute path, or the
		 * folder path if writing throws.
		 */
		private String storeInSD(Bitmap bitmap, String filePath, String fileName, String note) {
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			String path = filePath;
			try {
				File imageFile = new File(file, fileName);
				if (!imageFile.exists()) {
					imageFile.createNewFile();
				}
				BitmapUtils.saveBitmap(bitmap, imageFile.getAbsolutePath());
				path = imageFile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return path;
		}
	}

	class BooksAdapter extends BaseAdapter {
		/**
		 * One holder field is shared by the whole adapter. getView points it at the current cell's
		 * holder before initItemView, and the icon helpers write through it, so they must only run
		 * from inside getView.
		 */
		private ViewHolder holder;

		@Override
		public int getCount() {
			return mShowBookCerts.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(EmpowerActivity.this).inflate(R.layout.empower_gridview_item, null);
				holder = new ViewHolder();
				// Every cell gets a fixed 300 by 200 size, scaled by AndroidUtils.transform.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AndroidUtils.transform(300),
						AndroidUtils.transform(200));
				convertView.setLayoutParams(params);
				holder.bookCover_image = (ImageView) convertView.findViewById(R.id.empower_book_pic);
				holder.bookType_image = (ImageView) convertView.findViewById(R.id.empower_book_type_image);
				holder.bookName_textview = (TextView) convertView.findViewById(R.id.empower_book_name);
				holder.bookPublicingFirmName_testview = (TextView) convertView
						.findViewById(R.id.empower_book_publishingfirm);
				holder.bookTotle_textview = (TextView) convertView.findViewById(R.id.empower_book_totlenum);
				holder.bookRemainder_textview = (TextView) convertView.findViewById(R.id.empower_book_remainder);
				holder.bookState_button = (ImageButton) convertView.findViewById(R.id.empower_book_state_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			initItemView(convertView, position);
			// A listener is set on every bind, replacing the one from the cell's previous
			// position. A null or empty use time is shown as permanent (永久).
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String year = mShowBookCerts.get(position).getUse_time();
					BookDetailDialog dialog = new BookDetailDialog(EmpowerActivity.this, mShowBookCerts.get(position)
							.getUuid(), (year == null || year.equals("")) ? "永久" : year);
					dialog.show();
					return false;
				}

			});
			return convertView;
		}

		private void initItemView(View convertView, final int position) {
			final BookCert bookCert = mShowBookCerts.get(position);
			TextBook textBook = mTextBookLibrary.get(bookCert.getUuid());
			// With no library record, nothing in the cell is updated, so a recycled view keeps its
			// earlier contents.
			if (textBook != null) {
				if (mUsersAdapter.getSelectItem() != 0) {
					// The remaining count is clamped at zero. For example, 5 bought and 7 used
					// gives 0 instead of -2.
					int surplus = bookCert.getSum_num() - bookCert.getUse_num();
					if (surplus < 0) {
						surplus = 0;
					}
					holder.bookTotle_textview.setText("总购买数：" + bookCert.getSum_num());
					holder.bookRemainder_textview.setText("剩余数：" + surplus);
				} else {
					// Row 0 hides both counts.
					holder.bookTotle_textview.setText("");
					holder.bookRemainder_textview.setText("");
				}
				// The tag carries the grid position, which click listeners pass to EmpowerTask and
				// from there to empowerSuccess.
				holder.bookState_button.setTag(position);

				initMark(textBook, bookCert);
				holder.bookName_textview.setText(textBook.getTextBookName());
			}
		}

		/*
		 * 图片标签
		 */
		private void initMark(final TextBook textBook, final BookCert bookCert) {
			// Picks a type icon from the certificate's renew type, plus a state icon and button
			// behaviour. Types 0, 1 and 7 share one rule, 2 and 5 the per-copy rule, and 3 and 6
			// the per-year rule. Type 4 sets no state icon.
			int bookTypeResourceID = R.drawable.empower_localupload;
			int bookStateResourceID = 0;
			String year = "";
			switch (bookCert.getRenew_type()) {
			case 0:/* 本地上传 */
				bookTypeResourceID = R.drawable.empower_localupload;
				// For these types the book counts as authorized unless its authorization is marked
				// deleted. With no authorization at all it is still shown as authorized and cannot
				// be clicked.
				if (mAuthorizes.containsKey(bookCert.getUuid())) {
					if (mAuthorizes.get(bookCert.getUuid()).getIs_delete() == 1) {
						bookStateResourceID = handleDeteledBook(bookStateResourceID, bookCert);
					} else {
						bookStateResourceID = R.drawable.empower_authorized;
						holder.bookState_button.setEnabled(false);
					}
				} else {
					bookStateResourceID = R.drawable.empower_authorized;
					holder.bookState_button.setEnabled(false);
				}
				break;
			case 1:/* 云平台购买 */
				bookTypeResourceID = R.drawable.empower_cloudplatformtobuy;
				if (mAuthorizes.containsKey(bookCert.getUuid())) {
					if (mAuthorizes.get(bookCert.getUuid()).getIs_delete() == 1) {
						bookStateResourceID = handleDeteledBook(bookStateResourceID, bookCert);
					} else {
						bookStateResourceID = R.drawable.empower_authorized;
						holder.bookState_button.setEnabled(false);
					}
				} else {
					bookStateResourceID = R.drawable.empower_authorized;
					holder.bookState_button.setEnabled(false);
				}
				break;
			case 2:/* 按本订购 */
				bookTypeResourceID = R.drawable.empower_agencypurchasebynumber;
				bookStateResourceID = handleBookByNumber(bookCert, bookStateResourceID);
				break;
			case 3:/* 按年订购 */
				bookTypeResourceID = R.drawable.empower_agencypurchasebyyear;
				// Only the per-year types set a year, and that year is shown as the purchase year
				// below.
				year = bookCert.getUse_time();
				bookStateResourceID = handleBookByYear(bookCert, bookStateResourceID);
				break;
			case 4:/* 学习资源中心 */
				bookTypeResourceID = R.drawable.empower_learningresourcecentre;
				break;
			case 5:
				bookTypeResourceID = R.drawable.empower_agencypurchasebynumber;
				bookStateResourceID = handleBookByNumber(bookCert, bookStateResourceID);
				break;
			case 6:
				bookTypeResourceID = R.drawable.empower_agencypurchasebyyear;
				year = bookCert.getUse_time();
				bookStateResourceID = handleBookByYear(bookCert, bookStateResourceID);
				break;
			case 7:
				bookTypeResourceID = R.drawable.empower_learningresourcecentre;
				if (mAuthorizes.containsKey(bookCert.getUuid())) {
					if (mAuthorizes.get(bookCert.getUuid()).getIs_delete() == 1) {
						bookStateResourceID = handleDeteledBook(bookStateResourceID, bookCert);
					} else {
						bookStateResourceID = R.drawable.empower_authorized;
						holder.bookState_button.setEnabled(false);
					}
				} else {
					bookStateResourceID = R.drawable.empower_authorized;
					holder.bookState_button.setEnabled(false);
				}
				break;
			default:
				bookTypeResourceID = R.drawable.empower_localupload;
				bookStateResourceID = R.drawable.empower_authorized;
				holder.bookState_button.setEnabled(false);
				break;
			}

			if (year.equals("")) {
				holder.bookPublicingFirmName_testview.setText("");
			} else {
				holder.bookPublicingFirmName_testview.setText("购买年份：" + year);
			}

			holder.bookType_image.setBackgroundResource(bookTypeResourceID);
			holder.bookState_button.setImageResource(bookStateResourceID);

			initCoverImage(textBook.getTextBookId(), textBook.getCoverUrl(), holder.bookCover_image);
		}

		private int handleBookByYear(final BookCert bookCert, int bookStateResourceID) {
			// Dates are checked before ownership. Not yet activatable gives a clickable button
			// that only shows a toast; past the end date gives a grey, disabled icon. Inside the
			// window, an existing authorization is checked for its owner, and a missing one offers
			// a yearly authorization.
			if (mAuthorizes.containsKey(bookCert.getUuid())) {
				if (Formater.formatNowTime() < bookCert.getCan_active_date()) {
					bookStateResourceID = handleNotreachedTime(bookStateResourceID);
				} else if (Formater.formatNowTime() > bookCert.getEnd_date()) {
					bookStateResourceID = R.drawable.empower_authorization_gray;
					holder.bookState_button.setEnabled(false);
				} else {
					// Only the selected user's own authorization can show as authorized or be put
					// back. Another user's shows as grey.
					if (mAuthorizes.get(bookCert.getUuid()).getInstitutionalUser_id()
							.equals(mUsers.get(mUsersAdapter.getSelectItem()).userId)) {
						if (mAuthorizes.get(bookCert.getUuid()).getIs_delete() == 1) {
							bookStateResourceID = handleDeteledBook(bookStateResourceID, bookCert);
						} else {
							bookStateResourceID = R.drawable.empower_authorized;
							holder.bookState_button.setEnabled(false);
						}
					} else {
						bookStateResourceID = R.drawable.empower_authorised_gray;
						holder.bookState_button.setEnabled(false);
					}
				}
			} else {
				if (Formater.formatNowTime() < bookCert.getCan_active_date()) {
					bookStateResourceID = handleNotreachedTime(bookStateResourceID);
				} else if (Formater.formatNowTime() > bookCert.getEnd_date()) {
					bookStateResourceID = R.drawable.empower_authorization_gray;
					holder.bookState_button.setEnabled(false);
				} else {
					bookStateResourceID = empowerByYear(bookStateResourceID, bookCert);
				}
			}
			return bookStateResourceID;
		}

		private int handleBookByNumber(final BookCert bookCert, int bookStateResourceID) {
			// With an authorization, the outcome depends on who holds it. Without one, clicking
			// requests device authorization (mode 1) with the cell position.
			if (mAuthorizes.containsKey(bookCert.getUuid())) {
				if (mAuthorizes.get(bookCert.getUuid()).getInstitutionalUser_id()
						.equals(mUsers.get(mUsersAdapter.getSelectItem()).userId)) {
					if (mAuthorizes.get(bookCert.getUuid()).getIs_delete() == 1) {
						bookStateResourceID = handleDeteledBook(bookStateResourceID, bookCert);
					} else {
						bookStateResourceID = R.drawable.empower_authorized;
						holder.bookState_button.setEnabled(false);
					}
				} else {
					bookStateResourceID = R.drawable.empower_authorised_gray;
					holder.bookState_button.setEnabled(false);
				}

			} else {
				bookStateResourceID = R.drawable.empower_authorization;
				holder.bookState_button.setEnabled(true);
				holder.bookState_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EmpowerTask empowerTask = new EmpowerTask();
						empowerTask.execute(EMPOWERMODE_AUTHORES_BY_DEVICE, bookCert.getUuid(), "" + v.getTag());
					}
				});
			}
			return bookStateResourceID;
		}

		private int empowerByYear(int bookStateResourceID, final BookCert bookCert) {
			// Clicking requests a user-based authorization (mode 2) with the uuid and the cell
			// position from the button tag.
			holder.bookState_button.setEnabled(true);
			holder.bookState_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EmpowerTask empowerTask = new EmpowerTask();
					empowerTask.execute(EMPOWERMODE_AUTHORES_BY_USER, bookCert.getUuid(), "" + v.getTag());
				}
			});
			bookStateResourceID = R.drawable.empower_authorization;
			return bookStateResourceID;
		}

		private int handleNotreachedTime(int bookStateResourceID) {
			// The button looks enabled and shows the normal icon, but clicking only posts a toast
			// through the handler.
			holder.bookState_button.setEnabled(true);
			holder.bookState_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "未到授权期,不能授权！"));
				}
			});
			bookStateResourceID = R.drawable.empower_authorization;
			return bookStateResourceID;
		}

		/**
		 * @param bookStateResourceID
		 * @param bookCert
		 * @return 授权状态图片资源
		 */
		private int handleDeteledBook(int bookStateResourceID, final BookCert bookCert) {
			// A deleted authorization whose library record has finish 0 still counts as
			// authorized. Otherwise, including when the record is missing, the button puts the
			// book back with mode 3, passing the renew type rather than a position.
			if (mTextBookLibrary.containsKey(bookCert.getUuid())
					&& mTextBookLibrary.get(bookCert.getUuid()).getFinish() == 0) {
				holder.bookState_button.setEnabled(false);
				bookStateResourceID = R.drawable.empower_authorized;
			} else {
				bookStateResourceID = R.drawable.empower_authorization_backbookshelf;
				holder.bookState_button.setEnabled(true);
				holder.bookState_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EmpowerTask empowerTask = new EmpowerTask();
						empowerTask.execute(EMPOWERMODE_BRINGBACK_TO_SHELF, bookCert.getUuid(),
								bookCert.getRenew_type() + "");
					}
				});
			}
			return bookStateResourceID;
		}

		private void initCoverImage(String uuid, String iconPath, View view) {
			// Covers are cached by uuid. A file that exists but will not decode gets the default
			// background and is not loaded again.
			File file = new File("/mnt/sdcard/FounderClass/COVER" + File.separator + "ematerial_" + uuid);
			if (file.exists()) {
				Bitmap background = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (background != null) {
					view.setBackgroundDrawable(new BitmapDrawable(background));
				} else {
					view.setBackgroundResource(R.drawable.book_bookitem_cover_bg);
				}
			} else {
				view.setBackgroundResource(R.drawable.book_bookitem_cover_bg);
				loadImage(uuid, iconPath, view);
			}
		}

		private void loadImage(String uuid, String url, View view) {
			LoadImageTask imageTask = new LoadImageTask();
			imageTask.execute(url, uuid, view);
		}

		private class ViewHolder {
			private ImageView bookCover_image;
			private ImageView bookType_image;
			private TextView bookName_textview;
			private TextView bookPublicingFirmName_testview;
			private TextView bookTotle_textview;
			private TextView bookRemainder_textview;
			private ImageButton bookState_button;
		}
	}

	class EmpowerTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the Wi-Fi state is read once
			// per task and then used by doInBackground.
			mHandler.sendMessage(Message.obtain(mHandler, MSG_PROGRESS_SHOW, ""));
			isWifiConnected = HttpUtils.checkWiFiActive(EmpowerActivity.this);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Without Wi-Fi nothing is sent, but onPostExecute still hides the dialog and redraws.
			if (!isWifiConnected) {
				mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "没有连接网络"));
			} else if (!params[0].equals(EMPOWER_GET_AUTHORUSER_DPUBS)) {
				if (params[0].equals(EMPOWERMODE_AUTHORES_BY_DEVICE)) {
					// params[1] is the uuid and params[2] the grid position. The user is read from
					// the current selection when the task runs, not when the button was clicked.
					int postion = Integer.parseInt(params[2]);
					authoResByDevice(params[1],
							mUsers.get(mUsersAdapter.getSelectItem()).userId,
							mUsers.get(mUsersAdapter.getSelectItem()).userName, postion);
				} else if (params[0].equals(EMPOWERMODE_AUTHORES_BY_USER)) {
					int postion = Integer.parseInt(params[2]);
					authoResByUser(params[1],
							mUsers.get(mUsersAdapter.getSelectItem()).userId,
							mUsers.get(mUsersAdapter.getSelectItem()).userName, postion);
				} else if (params[0].equals(EMPOWERMODE_BRINGBACK_TO_SHELF)) {
					bringBookBack(params);
				}
			}
			return null;
		}

		/**
		 * 放回书架
		 * 
		 * @param params
		 */
		private void bringBookBack(String... params) {
			UserInf user = mUsers.get(mUsersAdapter.getSelectItem());
			// Fetches the main XML for this book and user. Without it, nothing is written and a
			// failure toast is posted.
			String main_xml = Cloud.getMainXML(mHandler, AndroidUtils.getDeviceId(EmpowerActivity.this), params[1],
					user.userId, 1);
			if (main_xml != null) {
				AuthorizeSQLiteDatabase authorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(EmpowerActivity.this);
				String classRoomId = "";
				// Only row 0 passes the classroom id. Other users pass an empty string.
				if (mUsersAdapter.getSelectItem() == 0) {
					classRoomId = mClassroomId;
				}
				if (authorizeSQLiteDatabase.bringBookBack(params[1], mLocalUserId, user.userId, null, 0, main_xml,
						user.generalkey, classRoomId, Integer.valueOf(params[2]))) {
					// The map entry exists because put-back is offered only for uuids found in
					// mAuthorizes. The cached record is reassigned to this user and undeleted, so
					// the next redraw shows it as authorized.
					mAuthorizes.get(params[1]).setInstitutionalUser_id(user.userId);
					mAuthorizes.get(params[1]).setIs_delete(0);
				} else {
					mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "放回失败"));
				}
			} else {
				mHandler.sendMessage(Message.obtain(mHandler, MSG_TOAST, "放回失败"));
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			// MSG_UPDATEBOOKS re-filters mShowBookCerts, so a newly authorized book drops out of
			// the not-in-pad tab.
			mHandler.sendMessage(Message.obtain(mHandler, MSG_PROGRESS_HIDE, ""));
			mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATEBOOKS, ""));
		}
	}

	/**
	 * @param param
	 *            uuid
	 * @param userID
	 *            用户id
	 * @param userName
	 *            用户名
	 * @param postion
	 *            选中教材的索引
	 * @return true 授权成功 false
	 */
	private boolean authoResByUser(String param, String userID, String userName, int postion) {
		boolean result = false;
		// The main XML must be fetched first. Only with it does the user-based request go out.
		String main_xml = Cloud.getMainXML(mHandler, AndroidUtils.getDeviceId(EmpowerActivity.this), param, userID, 1);
		if (main_xml == null) {
			mHandler.sendMessage(Message.obtain(mHandler, 1010, "服务器异常，请稍候再次尝试"));
		} else {
			HttpRequestAPI httpRequestAPI = new HttpRequestAPI();
			Map<String, String> vars = new HashMap<String, String>();
			// userID is sent under both learningCentetId and userid, and the logged-in user goes
			// under userId and userLoginName. The key spellings are what the request sends.
			vars.put("learningCentetId", userID);
			vars.put("learningCenterLoginName", userName);
			vars.put("userId", mLocalUserId);
			vars.put("userid", userID);
			vars.put("userLoginName", localUserName);
			vars.put("uuid", param);
			BaseClass<AuthoResByUserMsg> baseClass = httpRequestAPI.authoResByUser(
					Formater.formatUrl(DPSApplication.cloudPlatformIPAddress, "userCenter/IT?itname=authoResByUser"),
					vars);
			AuthoResByUserMsg authoResByUserMsg = baseClass.handleE(mHandler);
			if (authoResByUserMsg != null) {
				int type;
				// Row 0 stores book type 6 and other rows type 3. isOverdue and empowerSuccess
				// treat both as dated annual authorizations.
				if (mUsersAdapter.getSelectItem() == 0) {
					type = 6;
				} else {
					type = 3;
				}
				result = empowerSuccess(param, postion, type, authoResByUserMsg, main_xml);
			}
		}
		return result;

	}

	/*
	 * 获得云平台授权书
	 */
	private boolean authoResByDevice(String uuid, String userID, String userName, int postion) {
		boolean result = false;
		String main_xml = Cloud.getMainXML(mHandler, AndroidUtils.getDeviceId(EmpowerActivity.this), uuid, userID, 1);
		if (main_xml == null) {
			mHandler.sendMessage(Message.obtain(mHandler, 1010, "服务器异常，请稍候再次尝试"));
		} else {
			HttpRequestAPI httpRequestAPI = new HttpRequestAPI();
			Map<String, String> vars = new HashMap<String, String>();
			vars.put("uuid", uuid);
			vars.put("udid", AndroidUtils.getDeviceId(EmpowerActivity.this));
			vars.put("udidtype", "2");
			vars.put("userid", userID);
			vars.put("loginname", userName);
			BaseClass<String> baseClass = httpRequestAPI.authoResByDevice(
					Formater.formatUrl(DPSApplication.cloudPlatformIPAddress, "userCenter/SingleVersion?itname=bindUuid"),
					vars);
			String errorMsg = baseClass.handleE(mHandler);

			// Goes on only when handleE returns non-null.
			if (errorMsg != null) {
				int type;
				// Row 0 stores book type 5 and other rows type 2. These types carry no dates.
				if (mUsersAdapter.getSelectItem() == 0) {
					type = 5;
				} else {
					type = 2;
				}
				result = empowerSuccess(uuid, postion, type, null, main_xml);
			}
		}
		return result;
	}

	private boolean empowerSuccess(String uuid, int position, int bookDownType, AuthoResByUserMsg authoResByUserMsg,
			String main_xml) {
		// Saves a new authorization, then raises the shown certificate's use count both in memory
		// and in the certificate table. If the insert fails, it returns false and leaves memory
		// untouched.
		String useTime = "";
		Authorize authorize = new Authorize();
		authorize.setUuid(uuid);
		authorize.setUser_id(mLocalUserId);
		authorize.setInstitutionalUser_id(mUsers.get(mUsersAdapter.getSelectItem()).userId);
		authorize.setBook_type(bookDownType);
		authorize.setClass_room_id(mClassroomId);
		authorize.setMain_xml(main_xml);
		authorize.setGeneralkey(mUsers.get(mUsersAdapter.getSelectItem()).generalkey);
		// Types 3 and 6 need a non-null message for their dates. Types 2 and 5 skip this block,
		// which is why authoResByDevice can pass null. The use time is the year taken from the
		// begin date.
		if (bookDownType == 3 || bookDownType == 6) {
			useTime = Formater.getYear(Formater.getDayFormat(authoResByUserMsg.getBeginDate()));
			authorize.setUse_time(useTime);
			authorize.setBegin_date(Formater.getDayFormat(authoResByUserMsg.getBeginDate()));
			authorize.setCan_active_date(Formater.getDayFormat(authoResByUserMsg.getUseEndTime()));
			authorize.setEnd_date(Formater.getDayFormat(authoResByUserMsg.getEndDate()));
			authorize.setEnd_date_extend(Formater.getDayFormat(authoResByUserMsg.getEndDateExtend()));
		}

		AuthorizeSQLiteDatabase authorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(EmpowerActivity.this);
		boolean result;
		if (authorizeSQLiteDatabase.insertOrUpdate(authorize)) {
			authorizeSQLiteDatabase.close();
			mAuthorizes.put(authorize.getUuid(), authorize);

			// position must still index the same certificate in mShowBookCerts as when the cell
			// was drawn. Example: a use count of 2 becomes 3 here and in the table, so with 5
			// bought the cell later shows 2 remaining.
			int userNum = mShowBookCerts.get(position).getUse_num();
			mShowBookCerts.get(position).setUse_num(userNum + 1);

			BookCertSQLiteData bookCertSQLiteData = new BookCertSQLiteData(EmpowerActivity.this);
			bookCertSQLiteData.updateUseNum(authorize.getUuid(), mUsers.get(mUsersAdapter.getSelectItem()).userId,
					useTime, userNum + 1);
			bookCertSQLiteData.close();

			result = true;
		} else {
			authorizeSQLiteDatabase.close();

			result = false;
		}
		return result;
	}
}
