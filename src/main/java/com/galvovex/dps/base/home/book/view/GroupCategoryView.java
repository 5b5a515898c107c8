/*
 * Shows a popup below an anchor view that lists the user's book groups, loaded from a local SQLite
 * store, with buttons to add, rename and delete groups. The constructor builds the list, its
 * adapter, the buttons and the popup once. The adapter reports the current selection back, and
 * that selection enables or dims the rename and delete buttons. Add and rename go through a
 * text-input dialog and delete through a confirmation dialog; after each successful change,
 * onResume reloads the list and the registered IBookGroupChangedListener is told. An edit-mode
 * flag is shared by the item click handler, the buttons and the adapter, and dismissing a shown
 * popup ends edit mode.
 */
package com.galvovex.dps.base.home.book.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvovex.dps.base.home.book.impl.IBookGroupChangedListener;
import com.galvovex.dps.base.home.book.tool.GroupCategoryAdapter;
import com.galvovex.dps.db.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.entity.BookGroup;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组view
 *
 */
public class GroupCategoryView {

	private static final String TAG = "GroupCategoryView";
	// 锚点
	private View mAnchorView;
	// 弹出窗口
	private PopupWindow mPopupWindow;

	// 上下文
	private Context mContext;

	private ListView mGroupListView;

	// 书籍分组List
	private List<BookGroup> groupList = null;

	/**
	 * Outside edit mode Add and Edit are visible; inside it Delete, Rename and Complete are. The
	 * Edit case and completeEdit swap these five buttons.
	 */
	private Button mBtnGroupAdd, mBtnGroupEdit, mBtnGroupDelete, mBtnGroupComplete, mBtnGroupReName;

	private GroupCategoryAdapter mAdapter = null;

	// 选中的分组
	private ArrayList<BookGroup> mSelectGroupList = null;

	// 用户ID
	private String mUserID;

	/**
	 * True from a click on Edit until completeEdit runs. While it is set, item clicks do not
	 * switch groups and the adapter is told to draw its editing state.
	 */
	private boolean mIsEditing = false;

	/**
	 * Created in the constructor and closed by destory.
	 */
	private BookGroupSQLiteDatabase mBookGroupSQLiteDatabase = null;

	/**
	 * The groups are read and the popup is built right away, so the database is read here once;
	 * later reads go through onResume.
	 */
	public GroupCategoryView(Context context, View anchorView, String userid) {
		this.mContext = context;
		this.mAnchorView = anchorView;
		this.mUserID = userid;

		mBookGroupSQLiteDatabase = new BookGroupSQLiteDatabase(mContext);

		initViews();
	}

	private void initViews() {
		// 获取自定义布局文件books_group_view.xml的视图
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the displayed size comes from the PopupWindow built at
		// the end of this method.
		RelativeLayout mGrouplayout = (RelativeLayout) inflater.inflate(
				R.layout.books_group_view, null);

		mGroupListView = (ListView) mGrouplayout.findViewById(R.id.my_books_groups);
		groupList = mBookGroupSQLiteDatabase.getAllBookGroups();

		mAdapter = new GroupCategoryAdapter(mContext, groupList);
		mGroupListView.setAdapter(mAdapter);
		mAdapter.setOnSelectedCategoryListener(new GroupCategoryAdapter.ISelectedCategoryListener() {

			@Override
			public void onSelectedCategorySet(
					ArrayList<BookGroup> selectedGroup) {

				// This selection is what delete and rename act on. Rename needs exactly one group
				// and delete at least one: with two selected, delete is enabled and rename is
				// dimmed; with none, both are dimmed.
				GroupCategoryView.this.mSelectGroupList = selectedGroup;
				if (selectedGroup.size() == 1) {
					setViewEnable(mBtnGroupReName, true);
				} else {
					setViewEnable(mBtnGroupReName, false);
				}
				if (selectedGroup.size() > 0) {
					setViewEnable(mBtnGroupDelete, true);
				} else {
					setViewEnable(mBtnGroupDelete, false);
				}
			}
		});
		// 为listview设置item点击事件
		mGroupListView.setOnItemClickListener(mItemClickListener);

		mBtnGroupAdd = (Button) mGrouplayout.findViewById(R.id.add_my_group);
		mBtnGroupEdit = (Button) mGrouplayout.findViewById(R.id.edit_my_group);
		mBtnGroupReName = (Button) mGrouplayout.findViewById(R.id.rename_my_group);
		mBtnGroupDelete = (Button) mGrouplayout.findViewById(R.id.delete_my_group);
		mBtnGroupComplete = (Button) mGrouplayout.findViewById(R.id.complete_my_group);

		mBtnGroupAdd.setOnClickListener(mButtonOnClickListener);
		mBtnGroupEdit.setOnClickListener(mButtonOnClickListener);
		mBtnGroupReName.setOnClickListener(mButtonOnClickListener);
		mBtnGroupDelete.setOnClickListener(mButtonOnClickListener);
		mBtnGroupComplete.setOnClickListener(mButtonOnClickListener);

		// The width is 250 passed through AndroidUtils.transform and the height wraps the list.
		// The window is not focusable here; showPopupWindow turns focus on.
		mPopupWindow = new PopupWindow(mGrouplayout, AndroidUtils.transform(250),
				LayoutParams.WRAP_CONTENT, false);
		// An ARGB value of zero makes the window background fully transparent.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * 为弹出窗口item点击响应
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// position indexes groupList, which onResume keeps in step with the adapter's data. In
			// edit mode a tap does not switch groups.
			if (!mIsEditing && null != mBookGroupChangedListener) {
				// 切换分组内容
				mBookGroupChangedListener.onClickGroupItem(groupList.get(position).getGroupId());
			}

		}
	};

	private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.add_my_group:

					showAlertDialog(false,null);
					
					break;
				case R.id.edit_my_group:
					// Entering edit mode swaps the button set and redraws the adapter in editing
					// state.
					mIsEditing = true;
					mBtnGroupComplete.setVisibility(View.VISIBLE);
					mBtnGroupEdit.setVisibility(View.INVISIBLE);
					mBtnGroupDelete.setVisibility(View.VISIBLE);
					mBtnGroupAdd.setVisibility(View.INVISIBLE);
					mBtnGroupReName.setVisibility(View.VISIBLE);

					// Both actions start dimmed until the adapter reports a selection.
					setViewEnable(mBtnGroupDelete, false);
					setViewEnable(mBtnGroupReName, false);

					mAdapter.setIsEditing(mIsEditing);
					mAdapter.notifyDataSetChanged();
					break;
				case R.id.delete_my_group:
					showConfirmDeleteDialog();

					break;
				// Rename is only enabled when exactly one group is selected, so index 0 is that
				// group.
				case R.id.rename_my_group:
					// 重命名

					showAlertDialog(true,mSelectGroupList.get(0));

					break;
				case R.id.complete_my_group:
					completeEdit();
					break;
			}

		}
	};

	/**
	 * Rereads every group from the database and hands the new list to the adapter. It is called
	 * after each add, rename and delete, so checkGroupExist and item clicks see current data.
	 */
	public void onResume() {
		groupList = mBookGroupSQLiteDatabase.getAllBookGroups();
		mAdapter.setGroups(groupList);
		mAdapter.notifyDataSetChanged();
	}

	public void showPopupWindow() {
		// Offsets the popup 10 pixels right and 10 pixels down from the anchor's bottom-left
		// corner.
		mPopupWindow.showAsDropDown(this.mAnchorView, 10, 10);
		// These settings are applied after showing, and update() pushes them to the window that is
		// already on screen.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Closing the popup leaves edit mode, so the next showing starts with Add and Edit
				// visible.
				completeEdit();
			}
		});
	}

	/**
	 * 结束编辑
	 */
	private void completeEdit() {
		mIsEditing = false;
		mBtnGroupComplete.setVisibility(View.INVISIBLE);
		mBtnGroupEdit.setVisibility(View.VISIBLE);
		mBtnGroupDelete.setVisibility(View.INVISIBLE);
		mBtnGroupAdd.setVisibility(View.VISIBLE);
		mBtnGroupReName.setVisibility(View.INVISIBLE);

		// Clears the adapter's edit state before it is redrawn in normal mode.
		mAdapter.completeEdit();
		mAdapter.setIsEditing(mIsEditing);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示确认删除对话框
	 */
	private void showConfirmDeleteDialog() {
		// Use an AlertDialog to tell the user what's about to happen
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				mContext);
		dialogBuilder.setMessage(mContext
				.getString(R.string.confirm_delete));
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(
				mContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

						// Each selected group is removed by its ID, one database call per group.
						for(BookGroup group : mSelectGroupList) {

							mBookGroupSQLiteDatabase.deleteBookGroup(group.getGroupId());
						}

						// ArrayList.clone makes a shallow copy, so the listener gets its own list
						// of the deleted groups, separate from the shared selection list.
						ArrayList<BookGroup> cloneGroups = (ArrayList<BookGroup>)mSelectGroupList.clone();
						onResume();
						// The list stays in edit mode after deleting, but both actions are dimmed
						// again.
						setViewEnable(mBtnGroupDelete, false);
						setViewEnable(mBtnGroupReName, false);
						if (null != mBookGroupChangedListener) {
							mBookGroupChangedListener.deleteGroup(cloneGroups);
						}

					}
				});
		dialogBuilder.setNegativeButton(
				mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		dialogBuilder.create().show();
	}

	/**
	 * 校验分组是否存在
	 * @param groupName
	 * @return true-存在；false-不存在
	 */
	private boolean checkGroupExist(String groupName) {
		// Exact, case-sensitive match against the loaded groups. Because input is trimmed first,
		// "A " matches "A", but "a" does not.
		for(BookGroup group : groupList) {
			if (groupName.equals(group.getGroupName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 弹出输入框对话框
	 * @param isUpdate 是否为编辑状态
	 * @param bookGroup 分组对象 （编辑状态需传入）
	 */
	public void showAlertDialog(final boolean isUpdate,	final BookGroup bookGroup) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				mContext);
		dialogBuilder.setTitle("请您输入新的分类名称:");
		dialogBuilder.setCancelable(false);
		
		final EditText mReNameEdit = new EditText(mContext);
		
		// For a rename, the current name is prefilled with the cursor after its last character.
		if(isUpdate) {
			final String groupName = bookGroup.getGroupName();
			mReNameEdit.setText(groupName);
			mReNameEdit.setSelection(groupName.length());
		}
		
		dialogBuilder.setView(mReNameEdit);
		
		dialogBuilder.setPositiveButton(
				mContext.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden with the edit field's window token before the
						// dialog closes.
						imm.hideSoftInputFromWindow(mReNameEdit.getWindowToken(), 0);	
						
						dialog.cancel();
						
						// Trimmed input, so "   " becomes "" and takes the empty-name branch.
						String newName = mReNameEdit.getText().toString().trim();
						
						if("".equals(newName)) {
							showToast("输入的分类名称不能为空！");
							
						}else if(isUpdate) {
							
							// Renaming a group to its current name does nothing and shows no
							// message. Any other name already in use is rejected.
							if (!bookGroup.getGroupName().equals(newName)) {
								if (checkGroupExist(newName)) {
									showToast("该分类名称已存在！");
								} else {
									
									// If this returns false, the list is not refreshed and the
									// listener is not called.
									if (mBookGroupSQLiteDatabase.rename(bookGroup.getGroupId(), newName)) {
										// refresh
										onResume();
										if (null != mBookGroupChangedListener) {
		
											// 通知分组已重命名
											mBookGroupChangedListener.renameGroup(bookGroup.getGroupId(),newName);
										}
									}
								}
							}
						}else {
							if (checkGroupExist(newName)) {
								
								showToast("该分类名称已存在！");
								
							}else {
								// Only the name and the user ID are set on the new group here.
								BookGroup newGroup = new BookGroup();
								newGroup.setGroupName(newName);
								newGroup.setUser_id(mUserID);
								// On success, the list is reloaded before the listener hears of
								// the new name.
								if (mBookGroupSQLiteDatabase.insert(newGroup)) {
									onResume();
									if (null != mBookGroupChangedListener) {

										// 通知新增分组
										mBookGroupChangedListener.addGroup(
												newName);
									}
								}else {
									showToast("新增分类失败！");
								}
								
							}
						}
					}
				});
		dialogBuilder.setNegativeButton(
				mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
							// Cancel hides the keyboard the same way OK does.
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mReNameEdit.getWindowToken(), 0);	
							dialog.cancel();
					}
				});

		dialogBuilder.create().show();
	}

	private IBookGroupChangedListener mBookGroupChangedListener = null;

	public void setBookGroupChangedListener(
			IBookGroupChangedListener bookGroupChangedListener) {
		this.mBookGroupChangedListener = bookGroupChangedListener;
	}
	
	private void showToast(String content) {
		Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 设置控件是否可用
	 * 
	 * @param view
	 * @param isEnable
	 */
	public void setViewEnable(View view, boolean isEnable) {

		// Disabled views are drawn at 30% opacity and enabled views at full opacity, so the state
		// is visible as well as enforced.
		view.setEnabled(isEnable);

		if (isEnable) {
			view.setAlpha(1.0f);
		} else {
			view.setAlpha(0.3f);
		}
	}

	/**
	 * Clears the adapter and lists and sets them to null, then closes the database. onResume and
	 * the dialogs read these fields, so they are not to be called after this.
	 */
	public void destory() {
		if (mAdapter != null) {
			mAdapter.destory();
			mAdapter = null;
		}

		if (groupList != null) {
			groupList.clear();
			groupList = null;
		}

		if (mSelectGroupList != null) {
			mSelectGroupList.clear();
			mSelectGroupList = null;
		}

		if(mBookGroupSQLiteDatabase != null) {
			mBookGroupSQLiteDatabase.close();
		}
	}

}
