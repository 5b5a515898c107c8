/*
 * Shows a drop-down list of bookshelf groups read from the local group database and reports which
 * group the user picks. The constructor builds the list and a popup around it, loads the groups
 * and attaches an adapter that reads the mGroups field directly, so replacing that field and
 * sending a data-change notice refreshes the list. showPopupWindow opens the popup below the
 * anchor view, and a tap dismisses it and passes the group id to the listener. onResume reloads
 * the groups; destroy clears them and closes the database, so it is the last call.
 */
package com.galvovex.dps.base.home.book.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.db.business.BookGroupSQLiteDatabase;
import com.galvovex.dps.db.entity.BookGroup;
import com.galvovex.dps.founderclass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动到书架分组管理
 * 
 */
public class BookMoveToGroupView {
	private LayoutInflater mInflater;
	private List<BookGroup> mGroups = null;
	private PopupWindow mPopupWindow;
	private ListView mListviewCategory;
	private GroupCategoryAdapter mAdapter = null;
	private BookGroupSQLiteDatabase mSqLiteDatabase = null;
	private Context mContext;
	private View mAnchorView;
	
	public interface IMoveToGroupCategoryListener{
		void onCategorySelected(int categoryId);
	}

	private IMoveToGroupCategoryListener categoryListener;
	
	public BookMoveToGroupView(Context context, View anchorView){
		mContext = context;
		// Must run first, because it creates the list view that the adapter is set on below.
		bindView(mContext);
		
		mAnchorView = anchorView;
		
		mSqLiteDatabase = new BookGroupSQLiteDatabase(mContext);
		
		// init Group data
		mGroups = mSqLiteDatabase.getAllBookGroups();
		// A null result is replaced by an empty list, so the adapter's count is 0 instead of
		// failing.
		if (mGroups == null) {
			mGroups = new ArrayList<BookGroup>();
		}
		
		mAdapter = new GroupCategoryAdapter();
		mListviewCategory.setAdapter(mAdapter);
	}

	/**
	 * resume，更新分类数据
	 * resume方法调用
	 */
	public void onResume() {
		if (mGroups != null) {
			mGroups.clear();
		}
		// Reloaded from the database on each resume, so groups added or renamed elsewhere appear.
		mGroups = mSqLiteDatabase.getAllBookGroups();
		if (mGroups == null) {
			mGroups = new ArrayList<BookGroup>();
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 设置弹出窗体
	 */
	public void showPopupWindow() {
		// Dropped 10 pixels below the anchor's bottom-left corner.
		mPopupWindow.showAsDropDown(mAnchorView, 0, 10);
		mPopupWindow.setOutsideTouchable(true);
		// Outside touch and focus are set after showing, and update() applies them to the open
		// popup.
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}
	
	/**
	 * 绑定view
	 * 
	 * @param context
	 */
	private void bindView(Context context) {
		mInflater = LayoutInflater.from(context);
		mListviewCategory = (ListView) mInflater.inflate(
				R.layout.group_categroy_listview, null);
		mListviewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes mGroups directly, matching getItemId, which returns the
				// position.
				BookGroup category = mGroups.get(position);

				mPopupWindow.dismiss();
				if (categoryListener != null)
					categoryListener.onCategorySelected(category.getGroupId());
			}
		});
		// Fixed 300-pixel width and content height, not focusable until shown.
		mPopupWindow = new PopupWindow(mListviewCategory, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.menu_left));
	}

	public void setOnMoveToGroupCategoryListener(IMoveToGroupCategoryListener listener) {
		categoryListener = listener;
	}
	
	/**
	 * 书籍分组适配器
	 * 
	 */
	private class GroupCategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;

			// The name TextView is cached as the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.group_item_view, null);
				tv = (TextView) convertView.findViewById(R.id.group_item_name);
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}

			BookGroup category = mGroups.get(position);
			tv.setText(category.getGroupName());
			return convertView;
		}

	}

	/**
	 * 销毁对象，回收资源
	 * 
	 */
	public void destroy() {
		if (mGroups != null) {
			mGroups.clear();
			mGroups = null;
		}
		if (mAdapter != null) {
			mAdapter = null;
		}
		if(mSqLiteDatabase != null){
			// The database is closed here, so onResume must not be called after destroy.
			mSqLiteDatabase.close();
		}
	}
}
