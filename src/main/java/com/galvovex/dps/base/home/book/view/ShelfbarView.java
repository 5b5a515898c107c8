/*
 * Drives the bookshelf toolbar. It switches between a cloud bar (refresh, authorize) and a local
 * bar, and runs a local edit mode in which books are selected, moved to a group or deleted. It
 * also opens the group popup and imports .dpub files found on external storage. State is shared
 * through mIsEditing, mBookIDs and mAllSelectedGroups: each path that leaves edit mode clears both
 * lists and restores the buttons. The context must be an Activity, and the constructor, bindView
 * and setOnShelfBarClickListener must run before any click. Every result is reported to the host
 * as an EOperateCommand through operateCommand.
 */
package com.galvovex.dps.base.home.book.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.base.empower.EmpowerActivity;
import com.galvovex.dps.base.home.book.impl.IBookGroupChangedListener;
import com.galvovex.dps.base.home.book.impl.IShelfBarCallback;
import com.galvovex.dps.base.home.book.impl.IShelfBarClickListener;
import com.galvovex.dps.base.home.book.tool.EOperateCommand;
import com.galvovex.dps.db.business.AuthorizeSQLiteDatabase;
import com.galvovex.dps.db.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.BookGroup;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.decompress.DeCompressService;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架工具栏
 * 
 */
public class ShelfbarView implements IShelfBarCallback {
	private static final String TAG = "ToolbarView";

	// 标记当前是否处于编辑模式
	private boolean mIsEditing = false;

	// 用于记录已经全选的分组
	private List<String> mAllSelectedGroups = null;

	// 需要删除的图书的ID
	private List<String> mBookIDs = null;

	// contextInfo
	private String mUserID = null;
	/**
	 * Used for dialogs, database helpers and popups; the back button casts it to Activity and
	 * finishes it.
	 */
	private Context mContext = null;

	// 数据支持
	private TextBookSQLiteDatabase mSqlBookSQLiteDatabase = null;
	/**
	 * Read in DeleteBookTask to find each book's type before deleting it.
	 */
	private AuthorizeSQLiteDatabase mSqlAuthorizeSQLiteDatabase = null;
	private GroupCategoryView mGroupCategoryView = null;
	private BookMoveToGroupView mMoveToGroupView = null;

	// DeCompressService
	private DeCompressService deCompressService;

	// 界面元素
	private TextView mTxtTitle = null;
	private LinearLayout mLayoutCloudShelfBar = null;
	private RelativeLayout mLayoutLocalShelfBar = null;
	private Button mImgBack = null;
	private ImageView mImgReflash = null;
	private ImageView mImgEmpower = null;

	// 工具按钮
	private ImageView mImgMoveTextBook = null;
	private ImageView mImgDeleteTextBook = null;
	private ImageView mImgSelectedAllBook = null;
	private ImageView mImgComplete = null;
	private ImageView mImgEditTextBook = null;
	private ImageView mImgBookGroup = null;
	private ImageView mImgImportBooks = null;

	// 回调接口
	private IShelfBarClickListener mShelfOperateListener = null;

	public ShelfbarView(Context context) {
		mContext = context;

		// 初始化数据支持
		mSqlAuthorizeSQLiteDatabase = new AuthorizeSQLiteDatabase(mContext);
		mSqlBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);

		// 获取到当前用户的ID
		SharedPreferences mPreferences = mContext.getSharedPreferences(
				"data", Activity.MODE_PRIVATE);
		// An empty string is stored if no user id was saved; it is passed to GroupCategoryView
		// when the group popup is first created.
		mUserID = mPreferences.getString("user_id", "");
	}

	/**
	 * Every button shares mViewClickListener, which dispatches on the view id, so each id bound
	 * here needs a matching case there.
	 */
	public void bindView(View view) {
		mImgBack = (Button) view.findViewById(R.id.img_back);
		mImgBack.setOnClickListener(mViewClickListener);

		// 绑定界面元素
		mLayoutCloudShelfBar = (LinearLayout) view
				.findViewById(R.id.layout_cloud_toolbar);
		mImgEmpower = (ImageView) view.findViewById(R.id.img_empower_textbook);
		mImgEmpower.setOnClickListener(mViewClickListener);
		mImgReflash = (ImageView) view.findViewById(R.id.img_reflash);
		mImgReflash.setOnClickListener(mViewClickListener);

		mTxtTitle = (TextView) view.findViewById(R.id.txt_toolbar_title);

		mLayoutLocalShelfBar = (RelativeLayout) view
				.findViewById(R.id.layout_local_toolbar);
		mImgMoveTextBook = (ImageView) view.findViewById(R.id.img_move_textbook);
		mImgMoveTextBook.setOnClickListener(mViewClickListener);

		mImgDeleteTextBook = (ImageView) view
				.findViewById(R.id.img_delete_textbook);
		mImgDeleteTextBook.setOnClickListener(mViewClickListener);

		mImgSelectedAllBook = (ImageView) view
				.findViewById(R.id.img_selectall_textbook);
		mImgSelectedAllBook.setOnClickListener(mViewClickListener);

		mImgComplete = (ImageView) view.findViewById(R.id.img_complete_textbook);
		mImgComplete.setOnClickListener(mViewClickListener);

		mImgEditTextBook = (ImageView) view.findViewById(R.id.img_edit_textbook);
		mImgEditTextBook.setOnClickListener(mViewClickListener);

		mImgBookGroup = (ImageView) view.findViewById(R.id.img_group_textbook);
		mImgBookGroup.setOnClickListener(mViewClickListener);

		mImgImportBooks = (ImageView) view.findViewById(R.id.img_import_textbook);
		mImgImportBooks.setOnClickListener(mViewClickListener);
	}

	/**
	 * 显示当前书架组别
	 * 
	 * @param title
	 *            当前组别名称
	 * @param bookSize
	 *            当前组别下的图书数量
	 */
	@Override
	public void titleChanged(String title, int bookSize) {
		// getGroupName later reads the group back from this text, so the "--" separator format
		// must stay in step with it.
		mTxtTitle.setText("我的教材" + "--" + title);
		// A bookSize of -1 changes only the title and leaves the select-all button untouched.
		if (bookSize != -1) {
			// 查看当前组，是否全选了
			if (mIsEditing && mAllSelectedGroups != null
					&& mAllSelectedGroups.size() != 0) {
				// The icon shows "cancel" only for groups the user has fully selected in the
				// current edit session; outside edit mode the icon is not changed here.
				if (mAllSelectedGroups.contains(title)) {
					mImgSelectedAllBook
							.setImageResource(R.drawable.book_bookshelf_bar_canael_choose_selector);
				} else {
					mImgSelectedAllBook
							.setImageResource(R.drawable.book_bookshelf_bar_choose_all_selector);
				}
			}
			// With zero books the select-all button is dimmed and disabled, so there is nothing to
			// select.
			if (bookSize > 0) {
				setViewEnable(mImgSelectedAllBook, true);
			} else {
				setViewEnable(mImgSelectedAllBook, false);
			}
		}
	}

	/**
	 * 显示当前选择的图书
	 * 
	 * @param bookIDs
	 */
	@Override
	public void selectedBookIDs(List<String> bookIDs) {
		// A null or empty list only disables move and delete; mBookIDs keeps its earlier reference
		// and is not replaced.
		if (bookIDs == null || bookIDs.size() == 0) {
			setViewEnable(mImgDeleteTextBook, false);
			setViewEnable(mImgMoveTextBook, false);
		} else {
			// The caller's list is kept by reference, so later clear() calls here also empty that
			// same list.
			mBookIDs = bookIDs;
			setViewEnable(mImgDeleteTextBook, true);
			setViewEnable(mImgMoveTextBook, true);
		}
	}

	/*
	 * 返回当前显示的组名
	 */
	public String getGroupName() {
		String title = mTxtTitle.getText().toString();
		// For a title "X--Math", the last '-' is at the second hyphen and "Math" is returned; a
		// group name that itself holds a hyphen yields only its text after the last one.
		int index = title.lastIndexOf("-");
		return title.substring(index + 1);
	}

	private View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				((Activity) mContext).finish();
				break;

			case R.id.img_empower_textbook:
				// 跳转到授权页面
				Intent empowerIntent = new Intent(mContext, EmpowerActivity.class);
				mContext.startActivity(empowerIntent);
				break;

			case R.id.img_reflash:
				// 从云端刷新新数据
				mShelfOperateListener.operateCommand(
						EOperateCommand.CLOUD_REFLASH, null);
				break;

			// The popup is built once and reused; later clicks call onResume on it before it is
			// shown again.
			case R.id.img_move_textbook:
				if (mMoveToGroupView == null) {
					mMoveToGroupView = new BookMoveToGroupView(mContext,
							mImgMoveTextBook);
					mMoveToGroupView
							.setOnMoveToGroupCategoryListener(new BookMoveToGroupView.IMoveToGroupCategoryListener() {
								@Override
								public void onCategorySelected(int groudID) {
									// 移动到group组中
									for (String bookID : mBookIDs) {
										// Each selected book's group id is rewritten one by one;
										// the edit mode is then closed and the host is told to
										// reload.
										mSqlBookSQLiteDatabase.updateGroupId(bookID,
												groudID);
									}

									// 隐藏工具按钮
									setButtonVisiable(true);

									// 清空选中和选中图书列表
									if (mAllSelectedGroups != null) {
										mAllSelectedGroups.clear();
									}

									if (mBookIDs != null) {
										mBookIDs.clear();
									}
									mShelfOperateListener.operateCommand(
											EOperateCommand.LOCAL_MOVE_TO_GROUP, null);
								}
							});
				} else {
					mMoveToGroupView.onResume();
				}
				mMoveToGroupView.showPopupWindow();
				break;

			case R.id.img_delete_textbook:
				showDeleteBookConfirmDialog();
				break;

			// Select-all toggles per group, keyed by the name parsed from the title. For group
			// "Math" not yet in the set, the icon becomes "cancel", LOCAL_ALL_SELECTED is sent and
			// "Math" is added; a second tap reverses all three.
			case R.id.img_selectall_textbook:
				String currentGroup = getGroupName();
				if (mAllSelectedGroups == null) {
					mAllSelectedGroups = new ArrayList<String>();
				}
				if (!mAllSelectedGroups.contains(currentGroup)) {
					// 添加到集合中
					mImgSelectedAllBook
							.setImageResource(R.drawable.book_bookshelf_bar_canael_choose_selector);
					mShelfOperateListener.operateCommand(
							EOperateCommand.LOCAL_ALL_SELECTED, null);
					mAllSelectedGroups.add(currentGroup);
				} else {
					// 从集合中删除
					mImgSelectedAllBook
							.setImageResource(R.drawable.book_bookshelf_bar_choose_all_selector);
					mShelfOperateListener.operateCommand(
							EOperateCommand.LOCAL_CANCEL_ALL_SELECTED, null);
					mAllSelectedGroups.remove(currentGroup);
				}
				break;

			case R.id.img_complete_textbook:
				// 完成当前图书编辑
				completeEditBook();
				break;

			case R.id.img_edit_textbook:
				// 隐藏工具按钮
				setButtonVisiable(false);

				// 触发回掉，初始化图书选中按钮
				mShelfOperateListener.operateCommand(
						EOperateCommand.LOCAL_EDIT_BOOK, null);
				break;

			// 图书分组
			case R.id.img_group_textbook:
				if (mGroupCategoryView == null) {
					mGroupCategoryView = new GroupCategoryView(mContext,
							mImgBookGroup, mUserID);
					mGroupCategoryView
							.setBookGroupChangedListener(new IBookGroupChangedListener() {
								@Override
								public void renameGroup(int groupID, String newName) {
									mShelfOperateListener.operateCommand(
											EOperateCommand.LOCAL_RENAME_GROUP, groupID);
								}

								@Override
								public void onClickGroupItem(int groupID) {
									mShelfOperateListener.operateCommand(
											EOperateCommand.LOCAL_CLICK_GROUP, groupID);
								}

								@Override
								public void deleteGroup(ArrayList<BookGroup> groupSet) {
									// 删除所有选择的Group
									for (BookGroup group : groupSet) {
										// Books in each deleted group lose that group id; the
										// passed set is then cleared so the popup starts empty
										// next time.
										mSqlBookSQLiteDatabase.removeGroupId(group
												.getGroupId());
									}
									groupSet.clear();
									mShelfOperateListener.operateCommand(
											EOperateCommand.LOCAL_DELETE_GROUP, null);
								}

								@Override
								public void addGroup(String groupName) {
									mShelfOperateListener.operateCommand(
											EOperateCommand.LOCAL_ADD_GROUP, groupName);
								}
							});
				} else {
					mGroupCategoryView.onResume();
				}
				mGroupCategoryView.showPopupWindow();
				break;

			// 导入教材
			case R.id.img_import_textbook:
				// 从dpub文件夹导入新教材
				startDeCompress();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 删除图书
	 */
	private void showDeleteBookConfirmDialog() {
		// Deletion runs only after the user confirms; the task then reads mBookIDs as it is at
		// execution time.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.confirm_delete));
		builder.setPositiveButton(mContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						DeleteBookTask task = new DeleteBookTask();
						task.execute();
					}
				});

		builder.setNegativeButton(mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Deletes the selected books off the UI thread while a progress dialog is shown.
	 * onPostExecute, on the UI thread, then leaves edit mode and notifies the host.
	 */
	class DeleteBookTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(mContext.getString(R.string.is_deleting_textbook));
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// 清空获取的BookIDs
			if (mBookIDs != null) {
				mBookIDs.clear();
			}

			// 隐藏工具按钮
			setButtonVisiable(true);

			// 清空选中和选中图书列表
			if (mAllSelectedGroups != null) {
				mAllSelectedGroups.clear();
			}

			// 完成删除图书，触发回掉更新界面
			mShelfOperateListener.operateCommand(
					EOperateCommand.LOCAL_DELETE_BOOKS, null);
			dialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// 在这个地方删除图书
			for (String bookID : mBookIDs) {

				// 先判断图书的类型
				Authorize authorize = mSqlAuthorizeSQLiteDatabase
						.getAuthorizeByUUID(bookID);
				// A book of type 0 is removed completely: its authorization, its book row and its
				// download folder named after the book id.
				if (authorize != null && authorize.getBook_type() == 0) {

					// 删除图书的授权信息
					mSqlAuthorizeSQLiteDatabase.deleteAuthorizeByBookId(bookID);

					// 从book表删除这条记录
					mSqlBookSQLiteDatabase.deleteLocalImportBookById(bookID);

					// 删除图书文件夹
					String localPath = "/mnt/sdcard/FounderClass/downloads" + File.separator + bookID;
					File file = new File(localPath);
					if (file.exists()) {
						FileHandlerUtil.deleteDirectory(localPath);
					}
				} else {
					// 获取图书的路径
					String bookPath = mSqlBookSQLiteDatabase.getBookLocalPath(bookID);

					// Other books keep their row; only the files are deleted and finished and
					// decompressed are reset to 0, so the book appears as not downloaded. Nothing
					// changes if the path does not exist.
					File file = new File(bookPath);
					if (file.exists()) {
						// 从sd卡删除图书
						FileHandlerUtil.deleteDirectory(bookPath);

						// 更新book表中的finished值为0
						mSqlBookSQLiteDatabase.updateTextBookColumnItem(
								"finished", 0, bookID);

						// 更新book表中的decompressed为0
						mSqlBookSQLiteDatabase.updateTextBookColumnItem(
								"decompressed", 0, bookID);
					}
				}
			}
			return null;
		}
	}

	/**
	 * 完成编辑图书
	 */
	private void completeEditBook() {
		// 清空获取的BookIDs
		if (mBookIDs != null) {
			// Same cleanup as after delete and move, but no data changes; only LOCAL_COMPLETE_EDIT
			// is sent.
			mBookIDs.clear();
		}

		// 隐藏工具按钮
		setButtonVisiable(true);

		// 清空选中和选中图书列表
		if (mAllSelectedGroups != null) {
			mAllSelectedGroups.clear();
		}

		// 完成图书编辑，触发回掉更新界面
		mShelfOperateListener
				.operateCommand(EOperateCommand.LOCAL_COMPLETE_EDIT, null);
	}

	public void setOnShelfBarClickListener(IShelfBarClickListener listener) {
		// Must be set before any click, since every button path calls this listener.
		mShelfOperateListener = listener;
	}

	// 调整界面元素显示情况
	public void setLocalShelf(boolean isLocalShelf) {
		if (isLocalShelf) {
			mLayoutCloudShelfBar.setVisibility(View.INVISIBLE);
			mLayoutLocalShelfBar.setVisibility(View.VISIBLE);
		} else {
			// Leaving the local shelf while editing first ends edit mode, so the local bar is
			// never left half-edited when it is shown again.
			if (mIsEditing) {
				completeEditBook();
				mIsEditing = false;
			}

			mLayoutLocalShelfBar.setVisibility(View.INVISIBLE);
			mLayoutCloudShelfBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置图片是否可用，可点击
	 * 
	 * @param view
	 * @param enable
	 */
	private void setViewEnable(View view, boolean enable) {
		// A disabled view is drawn at 30% opacity so its state is visible.
		view.setEnabled(enable);
		if (enable)
			view.setAlpha(1f);
		else
			view.setAlpha(0.3f);
	}

	/**
	 * 隐藏或显示菜工具栏按钮
	 * 
	 * @param hasComplete
	 */
	private void setButtonVisiable(boolean hasComplete) {

		// hasComplete true means leaving edit mode: mIsEditing becomes false, back and the setting
		// buttons are shown, and select-all is reset to the "choose all" icon and enabled.
		mIsEditing = !hasComplete;
		int settingVisiable = View.INVISIBLE;
		int completeVisiable = View.VISIBLE;
		// 按钮状态
		if (hasComplete) {
			settingVisiable = View.VISIBLE;
			completeVisiable = View.INVISIBLE;
			setViewVisibility(mImgBack, View.VISIBLE);
			mImgSelectedAllBook
					.setImageResource(R.drawable.book_bookshelf_bar_choose_all_selector);
			setViewEnable(mImgSelectedAllBook, true);
		} else {
			setViewEnable(mImgDeleteTextBook, false);
			setViewEnable(mImgMoveTextBook, false);
			setViewVisibility(mImgBack, View.GONE);
		}

		// 设置按钮
		setViewVisibility(mImgImportBooks, settingVisiable);
		setViewVisibility(mImgBookGroup, settingVisiable);
		setViewVisibility(mImgEditTextBook, settingVisiable);

		// 完成按钮
		setViewVisibility(mImgMoveTextBook, completeVisiable);
		setViewVisibility(mImgDeleteTextBook, completeVisiable);
		setViewVisibility(mImgSelectedAllBook, completeVisiable);
		setViewVisibility(mImgComplete, completeVisiable);
	}

	/**
	 * 设置控件的可见性
	 * 
	 * @param view
	 * @param visible
	 */
	private void setViewVisibility(View view, int visible) {
		// A null view is skipped, so calls made before bindView do nothing here.
		if (view != null) {
			view.setVisibility(visible);
		}
	}

	/** 从所在文件夹遍历所有dpub文件以供导入 ***************** */
	private void startDeCompress() {
		// 扫描dpub文件进行解压
		DpubFlowFilter mDirFilter = new DpubFlowFilter();
		// Any matching file is deleted after import, because true is passed as the delete flag.
		ArrayList<String> dpubs = loadFolders(mDirFilter);
		startDeCompress(dpubs, true);
	}

	private class DpubFlowFilter implements FilenameFilter {
		private boolean isDpub(String file) {
			// The match is case-sensitive: "a.dpub" passes but "a.DPUB" does not.
			return file.endsWith(".dpub");
		}

		@Override
		public boolean accept(File dir, String filename) {
			return isDpub(filename);
		}
	}

	/** 返回当前文件夹需要导入的dpub文件 */
	public ArrayList<String> loadFolders(DpubFlowFilter mDirFilter) {
		// listFiles returns null when the folder is missing or unreadable; an empty list is then
		// returned, and the import shows the "nothing to import" toast.
		File file = new File("/mnt/sdcard/FounderClass/dpub");
		File[] dirs = file.listFiles(mDirFilter);
		ArrayList<String> dpubList = new ArrayList<String>();

		if (dirs != null) {
			int dirsNum = dirs.length;
			dpubList = new ArrayList<String>();

			for (int i = 0; i < dirsNum; i++) {
				// Full paths are rebuilt from the folder path and each file name, so a file
				// "book1.dpub" becomes the folder path plus separator plus "book1.dpub".
				dpubList.add("/mnt/sdcard/FounderClass/dpub"
						+ File.separator	+ dirs[i].getName());
			}
			return dpubList;
		}
		return dpubList;
	}

	public void startDeCompress(ArrayList<String> dpubs, boolean deletdpub) {
		// With nothing to import the button is left untouched and clickable.
		if (dpubs == null || dpubs.size() == 0) {
			MyAlertMessage.showToast("无资源可导入", mContext);
			return;
		}
		// The import button is locked and shows the importing icon until the handler gets message
		// 1.
		mImgImportBooks.setClickable(false);
		mImgImportBooks.setImageResource(R.drawable.book_bookshelf_bar_importting);

		// The service and its listener are created once and reused for later imports.
		if (deCompressService == null) {
			deCompressService = new DeCompressService();
			deCompressService
					.setOnDecompressCompleteListener(new DeCompressService.IDecompressCompleteListener() {
						@Override
						public void onComplete(int completeNum) {
							// Completion may be reported off the UI thread, so it goes through
							// mHandler instead of touching views here.
							mHandler.sendEmptyMessage(1);
						}
						
						//错误日志
						@Override
						public void onErrorLog(String errorLog) {
							   Message msg = new Message();
			                   msg.what = 2;
			                   msg.obj = errorLog;
			                   mHandler.sendMessage(msg);
						}
					});
		}
		// The progress bar opened here is dismissed only in the handler's case 1.
		deCompressService.startDeCompressByImport(dpubs, mContext, deletdpub);
		MyAlertMessage.showProgressBar(
				"正在导入资源，请稍候...",
				mContext);
	}

	/**
	 * Clears the shared lists and tears down both popups if they were created.
	 */
	public void onDestory() {
		if (mAllSelectedGroups != null) {
			mAllSelectedGroups.clear();
		}
		if (mBookIDs != null) {
			mBookIDs.clear();
		}
		if (mGroupCategoryView != null) {
			mGroupCategoryView.destory();
		}
		if(mMoveToGroupView != null) {
			mMoveToGroupView.destroy();
		}
	}

	@Override
	public void titleChanged(String title) {
		mTxtTitle.setText("我的教材" + "--" + title);
	}

	@Override
	public String getTitle() {
		// Derived from the title text, so it matches whatever titleChanged last wrote.
		return getGroupName();
	}
	// mhandler处理对象：1 导入完成，2 导入错误日志
			Handler mHandler = new Handler() {
				// Created with the no-argument Handler constructor, so it runs on the looper of
				// the thread that built this object; message 1 ends the import and refreshes the
				// shelf, and message 2 shows the error text as a toast.
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							MyAlertMessage.dismissProgress();
							// The button is re-enabled and its normal icon restored before the
							// host reloads the imported books.
							mImgImportBooks.setClickable(true);
							mImgImportBooks.setImageResource(R.drawable.book_bookshelf_bar_input_selector);
							mShelfOperateListener.operateCommand(
									EOperateCommand.LOCAL_IMPORT_BOOKS, null);
							break;
						case 2:
							String logcat = (String) msg.obj;
							MyAlertMessage.showToast(logcat, mContext);
							break;
						default:
							break;
					}
				}
			};
}
