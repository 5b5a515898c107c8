/*
 * Lists the recordings stored for the current user, book, page and plugin, each titled by its
 * creation time. The constructor reads the user and book ids from the "data" preferences and
 * queries RecorderSQLiteDatabase. A tap records a behavior and forwards the record to the
 * IOnItemClickListener. A long press offers deletion, after which refreshRecordList re-queries,
 * updates the adapter and reports the new count. onDestory closes the database helper, onRender
 * recreates it if needed, and releaseResource drops the list and adapter.
 */
package com.galvovex.dps.view.plugins.recoder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.db.business.RecorderSQLiteDatabase;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.plugins.common.ItemOnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RecordListView {
	private final String TAG = "RecordListView";
	
	private Context mContext;
	private List<EducationRecord> mFilePaths = null;
	private int mPageNum;
	private RecorderSQLiteDatabase mSqLiteDatabase = null;
	private RecorderListAdapter mAdapter = null;
	
	private String mUserID;
	private String mBookID;
	private ListView mListview = null;
	private int mPluginID;

	public RecordListView(Context context, int pageNum, int pluginID) {
		this.mContext = context;
		this.mPageNum = pageNum;
		this.mPluginID=pluginID;
		mListview = (ListView) LayoutInflater.from(mContext).inflate(R.layout.recorder_file_list, null);
		mSqLiteDatabase = new RecorderSQLiteDatabase(context);
		SharedPreferences	sp=mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		// These fallback ids are used when nothing has been saved under the keys.
		mUserID=sp.getString("user_id", "unknowUser");
		mBookID=sp.getString("bookID", "unknowBook");
		// The query is filtered by user, book, page and plugin. A null result becomes an empty
		// list so the adapter starts with zero rows.
		mFilePaths = mSqLiteDatabase.getRecorderFilesPath(mUserID,mBookID,mPageNum,mPluginID);
		if (mFilePaths == null) {
			mFilePaths = new ArrayList<EducationRecord>();
		}
		mAdapter = new RecorderListAdapter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(mOnItemClickListener);
		mListview.setOnItemLongClickListener(mOnItmeItemLongClickListener);
	}
	
	public android.view.View getViews() {
		LogTag.i(TAG, "mlistView.getAdapter()=" + (mListview.getAdapter() == null));

		return this.mListview;
	}

	class ViewHolder {
		TextView txtRecordFileName;
	}

	class RecorderListAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		@Override
		public int getCount() {
			return mFilePaths == null ? 0 : mFilePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mFilePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogTag.i(TAG, "position=" + position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.recorder_list_item, null);
				holder.txtRecordFileName = (TextView) convertView.findViewById(R.id.txt_recorder_list_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each row shows a name built from the record's creation time, not a stored path.
			holder.txtRecordFileName.setText(getFileName(mFilePaths.get(position)));
			return convertView;
		}

	}

	/**
	 * 以日期为标题
	 */
	public static String getStringDate(EducationRecord record) {
		// Date(long) reads getTimeCreated as milliseconds since the epoch.
		Date currentTime = new Date(record.getTimeCreated());
		// The pattern uses hyphens in the time part as well, so the text has no colons.
		// Locale.CHINA fixes the formatting regardless of the device locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA);
		return formatter.format(currentTime);
	}

	private String getFileName(EducationRecord record) {
		// The date text is followed directly by "record.amr", with no separator, for display only.
		return getStringDate(record) + "record.amr";
	}

	/**
	 * 记录该ListView的Item点击事件监听
	 */
	private ItemOnItemClickListener mOnItemClickListener = new ItemOnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//记录学生点击列表的行为
			HashMap<String,Object> behavior=new HashMap<String, Object>();
			behavior.put("behaviorFun", 11);
			readPluginInfo(22, behavior, mPluginID);
			// setOnCustomItemListener must be called before the first tap, because iListener is
			// used without a null check.
			iListener.onItemClick(mFilePaths.get(position), position);
		}
	};

	public interface IOnItemClickListener {
		public void onItemClick(EducationRecord entity, int position);

		public void getRecordCount(int count);
	}

	IOnItemClickListener iListener = null;

	public void setOnCustomItemListener(IOnItemClickListener listener) {
		this.iListener = listener;
	}

	/**
	 * 长按删除录音文件
	 */
	private AdapterView.OnItemLongClickListener mOnItmeItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning true consumes the long press, so the item click does not also fire.
			showDeleteDialog(position);
			return true;
		}

	};

	/**
	 * position is captured when the dialog opens. Confirming deletes whatever record is at that
	 * index in the current list.
	 */
	public void showDeleteDialog(final int position) {
		AlertDialog.Builder	builder=new AlertDialog.Builder(mContext);
		builder.setTitle("确定要删除该录音文件吗？");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the record from the database. The visible list changes only through the
				// refresh that follows.
				mSqLiteDatabase.deleteRecordFileByPath(mFilePaths.get(position));
				refreshRecordList();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
		
	}

	/**
	 * 刷新最新的录制文件列表
	 */
	public void refreshRecordList() {
		// Replaces the list reference. If the query returns null, getCount's null check shows zero
		// rows and the listener is told 0.
		mFilePaths = mSqLiteDatabase.getRecorderFilesPath(mUserID,mBookID,mPageNum,mPluginID);
		// The adapter is notified after the reassignment, so it reads the new list.
		mAdapter.notifyDataSetChanged();
		if (mFilePaths == null) {
			iListener.getRecordCount(0);
		} else {
			iListener.getRecordCount(mFilePaths.size());
		}
	}

	/**
	 * Recreates the helper that onDestory closed and cleared, before any refresh or delete runs
	 * again.
	 */
	public void onRender() {
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = new RecorderSQLiteDatabase(mContext);
		}
	}
	
	/**
	 * After this, mSqLiteDatabase is null until onRender, so deletes and refreshes must wait for
	 * it.
	 */
	public	void	onDestory(){
		if(mSqLiteDatabase!=null)
			mSqLiteDatabase.close();
		mSqLiteDatabase=null;
	}

	/**
	 * Once the list is null, getCount returns 0 through its null check.
	 */
	public void	releaseResource(){
		if(mFilePaths!=null)
			mFilePaths.clear();
		mFilePaths=null;
		if(mAdapter!=null)
			mAdapter=null;
	}
}
