/*
 * Shows a popup that lists the page bookmarks stored for the current user and book, with one
 * button that adds or removes the bookmark for the page being read. The constructor reads the user
 * and book ids from the "data" shared preferences, and it casts the context to ReaderActivity,
 * which receives mark and unmark callbacks and page scroll requests. show must run before the
 * button is used, because it gives the adapter the current page and sets mHasRecord. The inner
 * adapter then toggles the mark through addMark and deleteMark against MarkSQLiteDatabase, and it
 * keeps its in-memory list, mHasRecord and the button icon in step.
 */
package com.galvovex.dps.view.menu.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.db.business.MarkSQLiteDatabase;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByPageNum;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BookMarkView{

	private MarkSQLiteDatabase mMarkSQLiteDatabase=null;
	private MarkAdapter mMarkAdapter=null;

	private String mUserId;
	private String mBookId;
	private PopupWindow mPopupWindow;
	private ListView mListView;
	private View mBaseView;
	private Button mButton;
	private Context mContext;
	/**
	 * Whether the page passed to the last show call has a bookmark. It picks the button icon and
	 * decides whether a click adds or deletes, and the adapter changes it only after an add or
	 * delete succeeds.
	 */
	private boolean mHasRecord=false;
	private MarkListener mMarkListener=null;
	private static final int WIDTH=AndroidUtils.transform(255);
	private static final int HEIGHT=AndroidUtils.transform(360);
	public BookMarkView(Context context) {
		mContext=context;
		// Either id stays null if it was never stored, and a null id is passed as it is into every
		// database query and new record.
		SharedPreferences sp =mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserId = sp.getString("user_id", null);
		mBookId = sp.getString("bookID", null);
		// The context must be a ReaderActivity, otherwise this cast throws a ClassCastException
		// while the view is being built.
		mMarkListener=(ReaderActivity)context;
		initViews();
	}

	private void initViews() {
		mPopupWindow = new PopupWindow(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.book_mark_dialog, null);
		mPopupWindow.setContentView(view);
		mPopupWindow.setWidth(WIDTH);
		mPopupWindow.setHeight(HEIGHT);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mListView = (ListView) view.findViewById(R.id.marklist);
		mPopupWindow.update();
		mButton=(Button)view.findViewById(R.id.addmark);
		mMarkSQLiteDatabase=new MarkSQLiteDatabase(mContext);
		mMarkAdapter=new MarkAdapter(mContext);
		mListView.setAdapter(mMarkAdapter);

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click asks for the opposite of the current state: a page that already has a
				// mark is unmarked, and any other page is marked.
				mMarkAdapter.onClickAddOrDeleteMarkBtn(!mHasRecord);
			}
		});
	}
	public boolean hasBookMarkInPage(int pageNum){
		return mMarkSQLiteDatabase.hasPageMark(mUserId, mBookId, pageNum);
	}
	private void refreshButtonState(boolean hasRecrod){
		if(hasRecrod){
			mButton.setBackgroundResource(R.drawable.bookmark_remove);
		}else{
			mButton.setBackgroundResource(R.drawable.bookmark_add);	
		}
	}
	public void show(View v,int pageNum){
		// The mark state is read from the database again on each show, so a change made elsewhere
		// is picked up when the popup next opens.
		mHasRecord=hasBookMarkInPage(pageNum);
		mBaseView = v;
		refreshButtonState(mHasRecord);
		List<EducationRecord> list=mMarkSQLiteDatabase.getPageMark(mUserId, mBookId);
		// Both branches set the page number, so the add and delete logic always has the page last
		// shown. A null list makes getCount report 0.
		if(list!=null&&list.size()>0){
			mMarkAdapter.setList(list);
			mMarkAdapter.notifyDataSetChanged();
			mMarkAdapter.setPageNum(pageNum);
		}else{
			mMarkAdapter.setList(null);
			mMarkAdapter.notifyDataSetChanged();
			mMarkAdapter.setPageNum(pageNum);
		}
		mPopupWindow.showAsDropDown(mBaseView);
	}
	public void dismiss(){
		mPopupWindow.dismiss();
	}

	/**
	 * Builds a page-mark record with a random UUID, share state 0 and the current time. It returns
	 * null when the insert fails, so the caller leaves the list and the button untouched.
	 */
	private EducationRecord addMark(int pageNum ){
		EducationRecord r=new EducationRecord(); 
		r.setId(UUID.randomUUID().toString());
		r.setUserId(mUserId);
		r.setBookId(mBookId);
		r.setFilePath(null);
		r.setRecordType(EducationRecordUtil.PAGE_MARK_TYPE);
		r.setPageNum(pageNum);
		r.setShareState(0);
		r.setTimeCreated(System.currentTimeMillis());

		if(!mMarkSQLiteDatabase.InsertMark(r)){
			r=null;
		}
		return r;
	}
	private boolean deleteMark(EducationRecord e){
		return mMarkSQLiteDatabase.deleteMarkByID(e.getId());
	}
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) { 
		mPopupWindow.setOnDismissListener(listener); 
	} 
	/**
	 * Implemented by the reading activity: mark fires after a successful add, and unmark fires
	 * after one or more marks on the page are deleted.
	 */
	public interface MarkListener{
		void mark();
		void unmark();
	}
	public class MarkAdapter extends BaseAdapter{

		/**
		 * Either the list returned by getPageMark, edited in place, or a new list made by the
		 * first add. Null counts as empty.
		 */
		private List<EducationRecord> mList;
		private int selectedPosition = 0;
		/**
		 * -1 until setPageNum runs, and while it is -1 both add and delete do nothing.
		 */
		private int mPageNum=-1; 
		private LayoutInflater mInflater;
		public MarkAdapter(Context context) {
			mInflater=LayoutInflater.from(context);
		}
		public void setList(List<EducationRecord> mList) {
			this.mList = mList;
		}
		/**
		 * The delete branch removes every record on the current page, both from the list (through
		 * the iterator, which avoids a concurrent modification error) and from the database. For
		 * pages [3,5,5] on page 5, two records go and [3] remains. The state flips only if
		 * something was removed.
		 */
		public void onClickAddOrDeleteMarkBtn(boolean isAdd) {
			if (isAdd) {
				if (mPageNum != -1) {
					EducationRecord record = addMark(mPageNum);
					if (record != null) {
						mHasRecord = true;
						if (mList == null) {
							mList = new ArrayList<EducationRecord>();
						}
						mList.add(record);
						// The comparator is built with the current page, and the whole list is
						// sorted again after each insert.
						ComparatorByPageNum comparator = new ComparatorByPageNum(mPageNum);
						Collections.sort(mList, comparator);
						MarkAdapter.this.notifyDataSetChanged();
						mMarkListener.mark();
						refreshButtonState(mHasRecord);
					}
				}
			} else {
				if (mPageNum != -1 && mList != null && mList.size() > 0) {
					Iterator<EducationRecord> iter = mList.iterator();
					boolean isExit = false;
					while (iter.hasNext()) {
						EducationRecord record = iter.next();
						if (record.getPageNum() == mPageNum) {
							iter.remove();
							deleteMark(record);
							isExit = true;
						}
					}
					if (isExit) {
						mHasRecord = false;
						MarkAdapter.this.notifyDataSetChanged();
						refreshButtonState(mHasRecord);
						mMarkListener.unmark();
					}
				}
			}
		}
		public void setPageNum(int pageNum) {
			mPageNum = pageNum;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		public int getSelectedPosition() {
			return selectedPosition;
		}
		@Override
		public int getCount() {
			return (mList != null && !mList.isEmpty()) ? mList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return (mList != null && !mList.isEmpty()) ? (Object)mList.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.bookmark_listview_item, parent,false);
			}
			TextView text=(TextView)convertView.findViewById(R.id.bookmark_item_textview);
			final EducationRecord record=mList.get(position);
			// The row for the page currently shown gets a different background from the others.
			if(mPageNum==record.getPageNum()){
				text.setBackgroundResource(R.color.lightdrak);
			}else{
				text.setBackgroundResource(R.color.white);
			}
			text.setText("第"+record.getPageNum()+"页");
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes one less than the stored page number, so a mark on page 5 scrolls
					// with 4.
					if (mContext instanceof ReaderActivity) {
						((ReaderActivity) mContext).scrollPage(record.getPageNum() - 1);

					}
				}
			});
			return text;
		}


	}



}
