/*
 * Supplies one LocalBookShelfView page per book group to a ViewPager and tracks book selection
 * while editing. A listener on the current page, the one last passed to setPrimaryItem, collects
 * selected ids from every page into one shared list and reports each change to the
 * IShelfBarCallback. When a page is destroyed during editing, its selected ids are saved by group
 * id and restored when it is rebuilt. Ids from a deleted group move to the group 0 entry.
 */
package com.galvovex.dps.base.home.book.tool;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.base.home.book.impl.IShelfBarCallback;
import com.galvovex.dps.base.home.book.view.LocalBookShelfView;
import com.galvovex.dps.db.entity.BookGroup;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShelfPageAdapter extends PagerAdapter {
	private Context mContext;
	private static final String TAG = "ShelfPageAdapter";
	private List<BookGroup> mGroups = null;
	private boolean mIsEditing = false;
	/**
	 * Saved selections of destroyed pages, keyed by group id; filled only while editing and
	 * cleared when editing ends.
	 */
	private HashMap<Integer, ArrayList<String>> mGroupItemSelectedBookIdMap = new HashMap<Integer, ArrayList<String>>();
	private LocalBookShelfView mCurrentBookShelfView = null;
	/**
	 * Keyed by pager position, not group id; filled in instantiateItem.
	 */
	private HashMap<Integer, Integer> mBookSizeMap = new HashMap<Integer, Integer>();// <index, bookSize>
	private IShelfBarCallback mCallback = null;
	/**
	 * Selected ids from all pages in one list; duplicates are not checked, and the same object is
	 * handed to the callback on every change.
	 */
	private ArrayList<String> mSelectedBookIdSet = new ArrayList<String>();

	public ShelfPageAdapter(Context context, List<BookGroup> groups) {
		this.mContext = context;
		this.mGroups = (groups == null) ? new ArrayList<BookGroup>() : groups;
	}

	public void setEditState(boolean isEditing) {
		mIsEditing = isEditing;
		if (!mIsEditing) {
			mSelectedBookIdSet.clear();
			mGroupItemSelectedBookIdMap.clear();
		}
		// Relies on setPrimaryItem having set the current page; only that page switches now, and
		// other pages take the state when they are rebuilt.
		mCurrentBookShelfView.setIsEditing(isEditing);
	}

	public boolean getEditState() {
		return mIsEditing;
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the ViewPager destroy and recreate every page on
		// notifyDataSetChanged, so group list changes are re-rendered.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		LogTag.i(TAG, "destroyItem position=" + position);
		LocalBookShelfView bookShelfLayout = (LocalBookShelfView) object;
		((ViewPager) container).removeView(bookShelfLayout);

		int groupID = (Integer) bookShelfLayout.getItem();

		if (mIsEditing) {// 处于编辑状态
			if (checkGroupExist(groupID)) { // 如果分组存在，就为各自保存自己的数据
				mGroupItemSelectedBookIdMap.remove(groupID);
				// A clone is stored so later changes to the page's own set do not alter the saved
				// list.
				mGroupItemSelectedBookIdMap.put(groupID, (ArrayList<String>) bookShelfLayout.getSelectedBookIdSet().clone());
			} else { // 否则（分组被删除的情况下），把删除的分组中选中的id放入默认分组中
				mGroupItemSelectedBookIdMap.remove(groupID);
				// Group id 0 is the default group here; its entry is created if missing.
				ArrayList<String> defaultGroup = mGroupItemSelectedBookIdMap.get(0);
				if (defaultGroup == null) {
					defaultGroup = new ArrayList<String>();
				}
				// Example: group 5 is deleted with ids a and b selected, and group 0 already holds
				// c; group 0's entry becomes c, a, b.
				defaultGroup.addAll((ArrayList<String>) bookShelfLayout.getSelectedBookIdSet().clone());
				mGroupItemSelectedBookIdMap.put(0, defaultGroup);
			}
		}
		bookShelfLayout.destory();
		System.gc();
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		LogTag.i(TAG, "setPrimaryItem position=" + position);

		mCurrentBookShelfView = (LocalBookShelfView) object;

		if (mIsEditing) {
			// The listener is attached here only while editing; addEditListener attaches it when
			// editing starts on a page that is already shown.
			mCurrentBookShelfView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
		}
		mCurrentBookShelfView.setIsEditing(mIsEditing);
	}

	public void addShelfBarCallback(IShelfBarCallback listener) {
		mCallback = listener;
	}

	private boolean checkGroupExist(int groupID) {
		boolean isExist = false;
		for (BookGroup group : mGroups) {
			if (groupID == group.getGroupId()) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	private LocalBookShelfView.IBookItemSelectedChangedListener mBookSelectedChangedListener = new LocalBookShelfView.IBookItemSelectedChangedListener() {

		@Override
		public void selected(String bookId) {
			mSelectedBookIdSet.add(bookId);
			mCallback.selectedBookIDs(mSelectedBookIdSet);
		}

		@Override
		public void cancelSelected(String bookId) {
			mSelectedBookIdSet.remove(bookId);
			mCallback.selectedBookIDs(mSelectedBookIdSet);
		}

		@Override
		public ArrayList<String> getAllGroupSelectedBookIDs() {
			return mSelectedBookIdSet;
		}
	};

	public LocalBookShelfView getCurrentShowView() {
		return mCurrentBookShelfView;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		LogTag.i(TAG, "instantiateItem position=" + position);
		int groudID = mGroups.get(position).getGroupId();

		LocalBookShelfView shelfView = new LocalBookShelfView(mContext);
		shelfView.setIsEditing(mIsEditing);

		// Restores selections saved when this group's page was destroyed during editing.
		if (mIsEditing && (mGroupItemSelectedBookIdMap.get(groudID) != null)) {
			shelfView.setSelectedBookIsSet(mGroupItemSelectedBookIdMap.get(groudID));
		}

		shelfView.setItem(groudID);
		// Stored by position so getBookSize can report a page's count without the view.
		mBookSizeMap.put(position, shelfView.getBookSize());

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		((ViewPager) container).addView(shelfView, params);
		return shelfView;
	}

	public int getBookSize(int index) {
		// Unboxes the stored size, so the position must have been instantiated first.
		return mBookSizeMap.get(index).intValue();
	}

	public void setGroupNames(List<BookGroup> groups) {
		mGroups = groups;
	}

	public void dataChanged() {
		// Clears the shared selection, then rebuilds every page because getItemPosition returns
		// POSITION_NONE.
		mSelectedBookIdSet.clear();
		this.notifyDataSetChanged();
	}

	public void addEditListener() {
		mCurrentBookShelfView.setOnBookItemSelectedChangedListener(mBookSelectedChangedListener);
	}

	/**
	 * The list and maps are set to null here, so no other method that uses them should run
	 * afterwards.
	 */
	public void destory() {
		if (mCurrentBookShelfView != null) {
			mCurrentBookShelfView.destory();
			mCurrentBookShelfView = null;
		}
		if (mSelectedBookIdSet != null) {
			mSelectedBookIdSet.clear();
			mSelectedBookIdSet = null;
		}
		if (mGroupItemSelectedBookIdMap != null) {
			mGroupItemSelectedBookIdMap.clear();
			mGroupItemSelectedBookIdMap = null;
		}
		if (mBookSizeMap != null) {
			mBookSizeMap.clear();
			mBookSizeMap = null;
		}
	}

	public void onDirectionChanged(int screenDir) {
		if (mCurrentBookShelfView != null) {
			mCurrentBookShelfView.onDirectionChanged(screenDir);
		}
	}
}
