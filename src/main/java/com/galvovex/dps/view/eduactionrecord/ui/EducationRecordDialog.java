/*
 * Shows a top-right popup dialog that lists education records for the current page or the whole
 * book, filtered by record type, by owner scope (all, mine, shared) and by a search query. The
 * constructor inflates the layout, wires every button to one click listener and loads the first
 * data set; show(pageNum) sets the page and reloads. Three pieces of state drive every list
 * refresh: mCurrentButtomBtnId (page or book), mCurrentTopBtnId (type filter) and state (owner
 * scope). Data is loaded into DataHelper by onChangeData, then justForSearch picks a DataHelper
 * query and hands its result to the adapter. Background work reaches the UI through mHandler
 * messages.
 */
package com.galvovex.dps.view.eduactionrecord.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.adapter.EducationRecordAdapter;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.share.GetShareEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.sync.SynEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.util.DataHelper;
import com.galvovex.dps.view.eduactionrecord.util.DeleteRecordAsyncTask;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its view hierarchy once in the constructor and keeps it, so repeated show/dismiss calls
 * reuse the same dialog, adapter and DataHelper.
 */
public class EducationRecordDialog {
	/**
	 * 控制加载mDataHelper中不同数据
	 */
	public static final int LOADALLRECORD = 0;
	/**
	 * The three LOAD constants are the values of state and are passed through to every DataHelper
	 * query as its scope argument.
	 */
	public static final int LOADSHARERECORD = 1;
	public static final int LOADMYRECORD = 2;

	/**
	 * Read only in the constructor, for the user id and book id that every data load and sync call
	 * needs.
	 */
	private SharedPreferences sp = null;

	private ImageButton mERAllBookRecord;
	private ImageButton mERPageRecord;

	private ImageButton mERecordAllBtn;
	
	private ImageButton mERecordAnnotationBtn;
	private ImageButton mERecordScreenCaptureBtn;
	private ImageButton mERNoteWidget;
	private ImageButton mERRecordScreenBtn;

	private ImageButton mEREdit;

	private ImageButton mSyncRecordBtn;
	private android.widget.SearchView mERSearchView;
	private ListView mERListView;
	private ImageButton MEFinish;

	private ImageButton mEFDelete;
	private ImageButton mESelectAllBtn;
	
	private Button mShareRecordBtn;
	private Button mYRecordBtn;
	private Button mAllRecordBtn;
	
	private View mLeftPanelLayout;

	private EducationRecordAdapter mAdapter;

	private View mEducationrecord_page_book_edit_sync_layout;
	private View mEducationrecord_selectall_delete_finish_layout;

	private static final String TAG = "EducationRecordDialog";

	private Context mContext;
	private Dialog mDialog;
	/** 所有的数据 */
	private DataHelper mDataHelper;
	/**
	 * Holds the view id of the selected type filter; onChangeTopBG uses it to know which button
	 * background to reset.
	 */
	private int mCurrentTopBtnId;
	/**
	 * Holds either educationrecord_pagerecord or educationrecord_allBookrecord; every branch on
	 * page versus whole book switches on this value.
	 */
	private int mCurrentButtomBtnId;
	/** 注销对话框的回调函数 */
	private onDialogDismissListener onDialogDismissListener;
	/** 刷新Adapter的常量 */
	public final static int REFRESH_ADAPTER = 1;
	/** 重置所有数据源的常量 */
	public final static int RELOAD_DATASOURCE = 2;
	/** 刷新进度条的常量 */
	private static final int REFRESH_PROGRESSBAR = 3;
	/** 改变视图显示状态 */
	private static final int CHANGE_VIEW_STATE = 4;
	/** Toast提示 */
	private static final int SHOW_TOAST = 5;
	/** 更新视图背景 */
	private static final int CHANGE_VIEW_DRAWABLE = 6;
	
	/** 刷新adapter */
	protected static final int NOTIFYDATASETCHANGED = 7;
	/** 完成获取得到全部缩略图的列表 */
	protected static final int GET_SHARE_DATA_FINISH = 8;

	/**
	 * Owner scope of the list; the left panel buttons set it and it is passed to every DataHelper
	 * query.
	 */
	public int state = LOADMYRECORD;

	/**
	 * Set by show(); it stays 0 until the first show, so the load done in the constructor uses
	 * page 0.
	 */
	private int pageNum;

	/**
	 * Both sizes are fixed when the class loads and are used only as the content layout size in
	 * initliaze.
	 */
	private static final int WIDTH = AndroidUtils.transform(480);
	private static final int HEIGHT = AndroidUtils.transform(620);
	private String mUserId;
	private String mBookId;
	/**
	 * Built once by the first doDelete call and shown again on later calls, so its listeners keep
	 * the first reference to this dialog.
	 */
	private AlertDialog.Builder alert;
	/** 是否全选 */
	private boolean isSelectAll = false;

	/**
	 * Handler 静止线程对Adapter的改变，以及刷新进度
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Each case is reached through one of the public poster methods below, so views and
			// the adapter change on the handler's thread whatever thread posts.
			switch (msg.what) {
			case REFRESH_ADAPTER:
				// justForSearch reads from the data source, so an empty list is put in place first
				// when none has been loaded.
				if (mDataHelper.getDataSource() == null)
					mDataHelper.setDataSource(new ArrayList<EducationRecord>());
				justForSearch("", state);
				mAdapter.notifyDataSetChanged();
				break;
			case RELOAD_DATASOURCE:
				onChangeData();
				mAdapter.notifyDataSetChanged();
				break;
			case REFRESH_PROGRESSBAR:
				HorizontalProgressBarView porgressBar = (HorizontalProgressBarView) msg.obj;
				if (porgressBar != null) {
					int rate = msg.arg1;
					porgressBar.setProgress(rate);
					porgressBar.postInvalidate();
					// Progress is shown as a percentage; reaching exactly 100 hides the bar, and a
					// value that skips 100 leaves it visible.
					if (rate == 100) {
						porgressBar.setVisibility(View.GONE);
					}
				}
				break;
			case CHANGE_VIEW_STATE:
				View view = (View) msg.obj;
				view.setVisibility(msg.arg1);
				break;
			case SHOW_TOAST:
				String text = (String) msg.obj;
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				break;
			case CHANGE_VIEW_DRAWABLE:
				View view_draw = (View) msg.obj;
				view_draw.setBackgroundResource(msg.arg1);
				break;
			case NOTIFYDATASETCHANGED:	
				mAdapter.notifyDataSetChanged();
				break;
			case GET_SHARE_DATA_FINISH:
				// This local shadows the field; arg1 carries page_num from onFinishGetShareData,
				// which is -1 for a whole-book request and the page number otherwise.
				int pageNum = msg.arg1;
				if (pageNum >= 0) {
					Toast.makeText(mContext, "请求本页分享数据完成",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "请求全书分享数据完成",
							Toast.LENGTH_SHORT).show();
				}
				// The finished share request re-runs the filter with an empty query, so any text
				// typed in the search view is not applied to the new list.
				if (mDataHelper.getDataSource() == null) {
					mDataHelper.setDataSource(new ArrayList<EducationRecord>());
				}
				justForSearch("", state);
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 增加按钮点击监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Every case falls through to the notifyDataSetChanged call at the end, so the adapter
			// is refreshed after any click, even an unknown id.
			switch (v.getId()) {
			case R.id.educationrecord_pagerecord:
				onClickPageRecordBtn();
				// The background is set on every click, but the data is reloaded only when the
				// selection actually changes, so a repeated click costs no reload.
				if (mCurrentButtomBtnId != R.id.educationrecord_pagerecord) {
					mCurrentButtomBtnId = v.getId();
					onChangeData();
				}
				break;
			case R.id.educationrecord_allBookrecord:
				onClickAllBookRecordBtn();
				if (mCurrentButtomBtnId != R.id.educationrecord_allBookrecord) {
					mCurrentButtomBtnId = v.getId();
					onChangeData();
				}
				break;
			case R.id.educationrecord_edit:
				changeBottomViews(true);
				break;
			case R.id.educationrecord_sync_btn:
				onClickSyncRecordBtn();
				break;
			case R.id.educationrecord_selectall:
				// Select all and deselect all share one button, toggled by isSelectAll; an empty
				// or missing list leaves the flag unchanged.
				if (mAdapter.getList() != null
						&& mAdapter.getList().size() > 0) {
					if (isSelectAll == true) {
						onDeselectAll();
					} else {
						onSelectAll();
					}
				}

				break;
			case R.id.educationrecord_delete:
				onDelete();
				break;
			case R.id.educationrecord_finish:
				changeBottomViews(false);
				break;

			case R.id.educationrecord_left_panel_all:
				state = LOADALLRECORD;
				mEREdit.setVisibility(View.VISIBLE);
				onClickAllRecordBtn();
				break;
			case R.id.educationrecord_left_panel_own:
				state = LOADMYRECORD;
				mEREdit.setVisibility(View.VISIBLE);
				onClickMyRecordBtn();
				break;
			case R.id.educationrecord_left_panel_share:
				state = LOADSHARERECORD;
				// The edit button is hidden in the share scope, so edit mode is left first, or the
				// delete bar would stay visible with no way back to it.
				if (mAdapter.isEdit()) {
					changeBottomViews(false);
				}
				mEREdit.setVisibility(View.INVISIBLE);
				onClickShareRecordBtn();
				
				break;
				
			case R.id.educationrecord_all:
				// The background swap runs before filtering; the filter type here comes from the
				// case, not from mCurrentTopBtnId.
				onChangeTopBG(mCurrentTopBtnId, v);
				onClickAllBtn("", state);
				break;
			case R.id.educationrecord_recordscreen:
				onChangeTopBG(mCurrentTopBtnId, v);
				onClickBtnByType(EducationRecordUtil.RECORD_SCREEN_TYPE, "", state);
				break;
			case R.id.educationrecord_notewidget:
				onChangeTopBG(mCurrentTopBtnId, v);
				onClickBtnByType(EducationRecordUtil.NOTE_WIDGET_TYPE, "", state);
				break;
			case R.id.educationrecord_screencapture:
				onChangeTopBG(mCurrentTopBtnId, v);
				onClickBtnByType(EducationRecordUtil.SCREEN_CAPTURE_TYPE, "", state);
				break;
			case R.id.educationrecord_annotation:
				onChangeTopBG(mCurrentTopBtnId, v);
				onClickBtnByType(EducationRecordUtil.ANNOTATION_TYPE, "", state);
				break;
			default:
				break;
			}
			// Keeps the list in step with changes made by the handlers above, such as select-all
			// flags that do not notify on their own.
			mAdapter.notifyDataSetChanged();
		}

	};
	private OnFinishGetShareData onFinishGetShareData = new OnFinishGetShareData() {
		// Starts at -1 (whole book) and is overwritten through setFlag right before each share
		// request.
		private int page_num = -1;

		@Override
		public void onFinishGetData() {
			// Posting a message keeps the toast and list refresh on the handler's thread,
			// whichever thread reports completion.
			Message msg = new Message();
			msg.what = GET_SHARE_DATA_FINISH;
			msg.arg1 = page_num;
			mHandler.sendMessage(msg);

			LogTag.i(TAG, "已经获取全部缩略图");

		}

		@Override
		public void onFailedGetData(String flag) {
			// The failure text is shown as is, as a short toast.
			Message msg = new Message();
			msg.what = EducationRecordDialog.SHOW_TOAST;
			msg.obj = flag;
			mHandler.sendMessage(msg);
		}

		@Override
		public void setFlag(int pageNum) {
			page_num = pageNum;
		}

	};

	/**
	 * initliaze must run before bindEvent, since bindEvent attaches listeners to the views it
	 * creates. bindEvent leaves the type filter on annotation, and the two lines after it set page
	 * scope and the all filter, so the all filter is the one in force.
	 */
	public EducationRecordDialog(Context context) {
		mContext = context;

		sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserId = sp.getString("user_id", null);
		mBookId = sp.getString("bookID", null);

		mDataHelper = new DataHelper(mContext, mUserId);
		mAdapter = new EducationRecordAdapter(mContext, this);

		initliaze();
		bindEvent();
		mCurrentButtomBtnId = R.id.educationrecord_pagerecord;
		mCurrentTopBtnId = R.id.educationrecord_all;

		state = LOADMYRECORD;

		// pageNum is still 0 here, so this first load covers page 0 until show() supplies a real
		// page.
		initData();
		mAdapter.notifyDataSetChanged();

	}

	

	public EducationRecordAdapter getRecordAdapter() {
		return mAdapter;
	}

	/**
	 * 调整进度条
	 * 
	 * @param progressBar
	 */
	public void refreshProgressBar(HorizontalProgressBarView progressBar,
			int progress) {
		// Safe to call from any thread; the progress value is a percentage that the handler
		// applies and hides at 100.
		Message msg = new Message();
		msg.what = REFRESH_PROGRESSBAR;
		msg.arg1 = progress;
		msg.obj = progressBar;
		mHandler.sendMessage(msg);
	}

	/**
	 * 改变视图显示状态
	 * 
	 * @param v
	 * @param state
	 */
	public void changeViewState(final View v, int state) {
		// state is passed straight to View.setVisibility, so it must be View.VISIBLE,
		// View.INVISIBLE or View.GONE.
		Message msg = new Message();
		msg.what = CHANGE_VIEW_STATE;
		msg.obj = v;
		msg.arg1 = state;
		mHandler.sendMessage(msg);
	}

	

	/**
	 * Lets other threads request an adapter refresh without touching the adapter themselves.
	 */
	public void NotifyDataSetChanged() {
		Message msg = new Message();
		msg.what = NOTIFYDATASETCHANGED;
		mHandler.sendMessage(msg);
	}

	/**
	 * 改变视图背景
	 * 
	 * @param v
	 * @param drawable
	 */
	public void changeViewDrawable(final View v, int drawable) {
		// drawable is a resource id given to setBackgroundResource on the handler's thread.
		Message msg = new Message();
		msg.what = CHANGE_VIEW_DRAWABLE;
		msg.obj = v;
		msg.arg1 = drawable;
		mHandler.sendMessage(msg);
	}

	/**
	 * Called from the constructor and on every show(), so each opening reloads data for the
	 * current page.
	 */
	private void initData() {
		onChangeData();

	}

	/**
	 * 切换底部布局
	 * 
	 * @param isEdit
	 */
	private void changeBottomViews(boolean isEdit) {
		// The two bottom bars take the same place: in edit mode the select/delete/finish bar
		// replaces the page/book/edit/sync bar, and the adapter learns the mode so it can show
		// selection.
		if (isEdit) {
			mAdapter.setEdit(true);
			mEducationrecord_page_book_edit_sync_layout.setVisibility(View.INVISIBLE);
			mEducationrecord_selectall_delete_finish_layout.setVisibility(View.VISIBLE);
		} else {
			mAdapter.setEdit(false);
			mEducationrecord_page_book_edit_sync_layout.setVisibility(View.VISIBLE);
			mEducationrecord_selectall_delete_finish_layout.setVisibility(View.INVISIBLE);
		}

	}


	

	/**
	 * 同步按钮点击后运行的方法
	 */
	protected void onClickSyncRecordBtn() {
		// Passes this dialog along so the sync manager can post results back through the public
		// poster methods.
		SynEducationRecordManager.SyncEducationRecord(mContext, mUserId,
				mBookId, this);

	}

	/**
	 * 顶部选项点击后运行的方法
	 * @param mLastTopBtnId 点击前的状态Id
	 * @param v 当前点击的按钮
	 */
	protected void onChangeTopBG(int mLastTopBtnId, View v) {
		/** 避免重复点击 */
		if (mLastTopBtnId != v.getId()) {
			// First resets the previous button to its unselected drawable, then marks the clicked
			// one; an unknown previous id resets nothing.
			switch (mLastTopBtnId) {
			case R.id.educationrecord_all:
				mERecordAllBtn.setBackgroundResource(R.drawable.educationrecord_all_btn_unse);
				break;

			case R.id.educationrecord_recordscreen:
				mERRecordScreenBtn.setBackgroundResource(R.drawable.educationrecord_record_btn_unse);
				break;

			case R.id.educationrecord_notewidget:
				mERNoteWidget.setBackgroundResource(R.drawable.educationrecord_note_btn_unse);
				break;

			case R.id.educationrecord_screencapture:
				mERecordScreenCaptureBtn.setBackgroundResource(R.drawable.educationrecord_capture_btn_unse);
				break;

			case R.id.educationrecord_annotation:
				mERecordAnnotationBtn.setBackgroundResource(R.drawable.educationrecord_endorse_btn_unse);
				break;

			default:
				break;
			}
			switch (v.getId()) {
				case R.id.educationrecord_all:
					mERecordAllBtn.setBackgroundResource(R.drawable.educationrecord_all_btn_se);
					break;
	
				case R.id.educationrecord_recordscreen:
					mERRecordScreenBtn.setBackgroundResource(R.drawable.educationrecord_record_btn_se);
					break;
	
				case R.id.educationrecord_notewidget:
					mERNoteWidget.setBackgroundResource(R.drawable.educationrecord_note_btn_se);
					break;
	
				case R.id.educationrecord_screencapture:
					mERecordScreenCaptureBtn.setBackgroundResource(R.drawable.educationrecord_capture_btn_se);
					break;
	
				case R.id.educationrecord_annotation:
					mERecordAnnotationBtn.setBackgroundResource(R.drawable.educationrecord_endorse_btn_se);
					break;
	
				default:
					break;
				}
			// Updated only when the id changed, so later calls compare against the button now
			// highlighted.
			mCurrentTopBtnId = v.getId();
		}

	}

	/**
	 * 点击本页按钮后的运行的方法
	 */
	protected void onClickPageRecordBtn() {
		// Only swaps the two backgrounds; the caller decides whether data must be reloaded.
		mERAllBookRecord.setBackgroundResource(R.drawable.educationrecord_allbookrecord_btn_unse);
		mERPageRecord.setBackgroundResource(R.drawable.educationrecord_pagerecord_btn_se);
	}

	/**
	 * 点击全书按钮后的运行的方法
	 */
	protected void onClickAllBookRecordBtn() {
		mERAllBookRecord.setBackgroundResource(R.drawable.educationrecord_allbookrecord_btn_se);
		mERPageRecord.setBackgroundResource(R.drawable.educationrecord_pagerecord_btn_unse);
	}

	/**
	 * 点击分享按钮后的运行的方法
	 */
	protected void onClickShareRecordBtn() {
		// Shows the locally cached list filtered at once, then asks for shared records, whose
		// completion message re-runs the filter.
		mLeftPanelLayout.setBackgroundResource(R.drawable.educationrecord_dialog_left_panel_bg3);
		justForSearch("", state);
		mAdapter.notifyDataSetChanged();
		if (mDataHelper.getDataSource() == null) {
			mDataHelper.setDataSource(new ArrayList<EducationRecord>());

		}

		switch (mCurrentButtomBtnId) {
		case R.id.educationrecord_pagerecord:
			// 本页
			if (GetShareEducationRecordManager.state == 1) {
				// Flag and request page differ by one: with pageNum 5 the flag is 5 (page toast)
				// and the request is sent page 4.
				onFinishGetShareData.setFlag(pageNum);
				GetShareEducationRecordManager.getShareRecord(mContext,
						mDataHelper.getDataSource(), mUserId, mBookId,
						pageNum - 1, onFinishGetShareData);
			} else {
				Toast.makeText(mContext, "请等待，正在请求数据...",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.educationrecord_allBookrecord:
			// 全书
			if (GetShareEducationRecordManager.state == 1) {
				// -1 is used both as the request page and as the flag, which makes the completion
				// toast report a whole-book request.
				onFinishGetShareData.setFlag(-1);
				GetShareEducationRecordManager.getShareRecord(mContext,
						mDataHelper.getDataSource(), mUserId, mBookId, -1,
						onFinishGetShareData);
			} else {
				Toast.makeText(mContext, "请等待，正在请求数据...",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 点击  所有笔记按钮后的运行的方法
	 */
	protected void onClickAllRecordBtn() {
		// The data-source guard comes after the filter call, whose exceptions justForSearch
		// catches and logs.
		mLeftPanelLayout.setBackgroundResource(R.drawable.educationrecord_dialog_left_panel_bg1);
		justForSearch("", state);
		mAdapter.notifyDataSetChanged();
		if (mDataHelper.getDataSource() == null) {
			mDataHelper.setDataSource(new ArrayList<EducationRecord>());

		}
		
	}
	

	/**
	 * 点击  我的笔记按钮后的运行的方法
	 */
	protected void onClickMyRecordBtn() {
		// Same as the other scope buttons but with no data-source guard, so it depends on data
		// already loaded.
		mLeftPanelLayout.setBackgroundResource(R.drawable.educationrecord_dialog_left_panel_bg2);
		justForSearch("", state);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击  删除按钮后的运行的方法
	 */
	private void onDelete() {
		// Deletion needs at least one entry in the selection array set to true; entries that exist
		// but are false give the "choose something" toast, and an empty or missing array gives the
		// "nothing to delete" toast.
		SparseBooleanArray isSelected = mAdapter.getSelectedArray();
		if ((isSelected != null) && (isSelected.size() > 0)) {
			int length = isSelected.size();
			for (int i = 0; i < length; i++) {
				if (isSelected.get(isSelected.keyAt(i))) {
					doDelete();
					return;
				}
			}
			Toast.makeText(mContext, "请选择要删除的内容", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, "您没有内容要删除", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 点击  全选按钮后的运行的方法
	 */
	protected  void onSelectAll() {
		// Only positions already held as keys in the selection array are changed, and each is
		// changed only when its record has a non-null, non-empty id, so records without an id stay
		// unselected.
		List<EducationRecord> list = mAdapter.getList();
		if (list != null) {
			if (list.size() == 0) {
				return;
			}
			
			SparseBooleanArray isSelected = mAdapter.getSelectedArray();
			int length = isSelected.size();
			for (int i = 0; i < length; i++) {
				if (list.get(isSelected.keyAt(i)).getId()!=null&&!list.get(isSelected.keyAt(i)).getId().equals("") ) {
					isSelected.put(isSelected.keyAt(i), true);
				}
			}

			isSelectAll = true;
		}
	}

	/**
	 * 点击  重新选择按钮后的运行的方法
	 */
	protected  void onDeselectAll() {
		// Mirrors onSelectAll, clearing the same id-bearing positions, but with no early return on
		// an empty list.
		List<EducationRecord> list = mAdapter.getList();
		if (list != null) {
			SparseBooleanArray isSelected = mAdapter.getSelectedArray();
			int length = isSelected.size();
			for (int i = 0; i < length; i++) {
				if (list.get(isSelected.keyAt(i)).getId()!=null&&!list.get(isSelected.keyAt(i)).getId().equals("") ) {
					isSelected.put(isSelected.keyAt(i), false);
				}
			}

			isSelectAll = false;
		}
	}

	/**
	 * 更新数据
	 */
	public void onChangeData() {
		// Two steps in fixed order: first DataHelper loads the page or book set, then the scope
		// method filters it into the adapter. In share scope the second step also starts a network
		// request.
		try {
			switch (mCurrentButtomBtnId) {
			case R.id.educationrecord_pagerecord:
				// 本页
				mDataHelper.initAllInPage(mUserId, mBookId, pageNum);
				break;
			case R.id.educationrecord_allBookrecord:
				// 全书
				mDataHelper.initAllInTextBook(mUserId, mBookId);
				break;

			default:
				break;
			}
			// state selects the scope method, and each of those methods calls justForSearch with
			// an empty query.
			switch (state) {
			case LOADALLRECORD:
				onClickAllRecordBtn();
				break;
			case LOADSHARERECORD:
				onClickShareRecordBtn();
				break;
			case LOADMYRECORD:
				onClickMyRecordBtn();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// Any failure in loading or filtering is only logged, so the list keeps its previous
			// content.
			e.printStackTrace();
		}

	}

	/**
	 * 刷新adapter，方法是控制list不同的方法
	 * 
	 * @param type
	 *            记录类型
	 * @param queryString
	 * @param state
	 *            LOADALLRECORD、LOADSHARERECORD 或 LOADMYRECORD
	 * @see justForSearch()
	 */
	private void onClickBtnByType(int type, String queryString, int state) {

		try {
			// A non-empty query uses the search queries, a null or empty one the plain type
			// queries; either way the page or book choice follows mCurrentButtomBtnId, and the
			// book queries also take pageNum.
			if (queryString != null && !queryString.equals("")) {
				switch (mCurrentButtomBtnId) {
				case R.id.educationrecord_pagerecord:
					// 本页
					mAdapter.setList(mDataHelper
							.getEducationRecordBySearchByTypeInPage(type,
									queryString, state));
					break;
				case R.id.educationrecord_allBookrecord:
					// 全书
					mAdapter.setList(mDataHelper
							.getEducationRecordBySearchByTypeInTextBook(
									pageNum, type, queryString, state));
					break;

				default:
					break;
				}

			} else {
				switch (mCurrentButtomBtnId) {
				case R.id.educationrecord_pagerecord:
					// 本页
					mAdapter.setList(mDataHelper.getAllInPageByType(type,
							state));
					break;
				case R.id.educationrecord_allBookrecord:
					// 全书
					mAdapter.setList(mDataHelper.getAllInTextBookByType(
							pageNum, type, state));
					break;

				default:
					break;
				}
			}

		} catch (Exception e) {
			// A DataHelper exception leaves the adapter list as it was.
			e.printStackTrace();

		}

	}

	/**
	 * 刷新adapter，方法是控制list不同的方法
	 * 
	 * @param queryString
	 * @param state
	 *            LOADALLRECORD、LOADSHARERECORD 或 LOADMYRECORD
	 * @see justForSearch()
	 */

	private void onClickAllBtn(String queryString, int state) {

		try {

			// Same page/book and search/no-search split as onClickBtnByType, but with no type
			// filter.
			if (queryString != null && !queryString.equals("")) {
				switch (mCurrentButtomBtnId) {
				case R.id.educationrecord_pagerecord:
					// 本页
					mAdapter.setList(mDataHelper
							.getEducationRecordBySearchInPage(queryString,
									state));
					break;
				case R.id.educationrecord_allBookrecord:
					// 全书
					mAdapter.setList(mDataHelper
							.getEducationRecordBySearchInAllTextbook(pageNum,
									queryString, state));
					break;

				default:
					break;
				}

			} else {
				switch (mCurrentButtomBtnId) {
				case R.id.educationrecord_pagerecord:
					// 本页
					mAdapter.setList(mDataHelper.getAllInPage(state));
					break;
				case R.id.educationrecord_allBookrecord:
					// 全书
					mAdapter.setList(mDataHelper.getAllInTextBook(pageNum,
							state));
					break;

				default:
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * 设置dialog显示
	 * 
	 * @param pageNum
	 *            当前页码
	 */


	public void show(int pageNum) {
		// Does nothing when already showing, so the page number only changes on a fresh show.
		// pageNum must be set before initData, since the reload reads it.
		if (!mDialog.isShowing()) {
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.y = AndroidUtils.transform(45);
			window.setAttributes(wl);
			mDialog.show();
			this.pageNum = pageNum;
			initData();
		}
	}

	/** 退出dialog */
	public void dismiss() {
		// Fires the dismiss listener set by registOnDismissListener, if any.
		mDialog.dismiss();
	}

	/** 模糊搜索数据 */
	private void justForSearch(String query, int state) {
		try {
		// Routes to the query for the selected type filter; every list refresh in this class,
		// including searches, passes through here.
		switch (mCurrentTopBtnId) {
		case R.id.educationrecord_all:
			// 全部
			onClickAllBtn(query, state);
			break;
		case R.id.educationrecord_recordscreen:
			// 屏幕录制/录音
			onClickBtnByType(EducationRecordUtil.RECORD_SCREEN_TYPE, query, state);
			break;
		case R.id.educationrecord_notewidget:
			// 控件
			onClickBtnByType(EducationRecordUtil.NOTE_WIDGET_TYPE, query, state);
			break;
		case R.id.educationrecord_screencapture:
			// 截屏
			onClickBtnByType(EducationRecordUtil.SCREEN_CAPTURE_TYPE, query, state);
			break;
		case R.id.educationrecord_annotation:
			// 批注
			onClickBtnByType(EducationRecordUtil.ANNOTATION_TYPE, query, state);
			break;

		default:
			break;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}

	/** 绑定点击事件 */
	private void bindEvent() {
		mERecordAllBtn.setOnClickListener(onClickListener);
		mERecordAnnotationBtn.setOnClickListener(onClickListener);
		mERecordScreenCaptureBtn.setOnClickListener(onClickListener);
		mERNoteWidget.setOnClickListener(onClickListener);
		mERAllBookRecord.setOnClickListener(onClickListener);
		mERPageRecord.setOnClickListener(onClickListener);
		mEREdit.setOnClickListener(onClickListener);
		mSyncRecordBtn.setOnClickListener(onClickListener);
		MEFinish.setOnClickListener(onClickListener);
		mEFDelete.setOnClickListener(onClickListener);
		mERRecordScreenBtn.setOnClickListener(onClickListener);
		mESelectAllBtn.setOnClickListener(onClickListener);
		mShareRecordBtn.setOnClickListener(onClickListener);
		mAllRecordBtn.setOnClickListener(onClickListener);
		mYRecordBtn.setOnClickListener(onClickListener);

		// Both submit and each text change refilter, trimming the text, so a query of only spaces
		// acts like an empty one and shows the unfiltered list. Returning false leaves the search
		// view's default handling in place.
		mERSearchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {

						justForSearch(query.trim(), state);
						mAdapter.notifyDataSetChanged();
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {

						justForSearch(newText.trim(), state);
						mAdapter.notifyDataSetChanged();
						return false;
					}

				});

		// These values are replaced right after this method returns, when the constructor sets
		// page scope and the all filter.
		mCurrentTopBtnId = R.id.educationrecord_annotation;
		mCurrentButtomBtnId = R.id.educationrecord_pagerecord;
	}

	/** 初始化组件 */
	public void initliaze() {
		// The view is inflated with no parent and attached only by setContentView below, at the
		// fixed WIDTH by HEIGHT.
		View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.educationrecord, null);

		mERecordAllBtn = (ImageButton) v
				.findViewById(R.id.educationrecord_all);
		mERecordAnnotationBtn = (ImageButton) v
				.findViewById(R.id.educationrecord_annotation);
		mERecordScreenCaptureBtn = (ImageButton) v
				.findViewById(R.id.educationrecord_screencapture);
		mERNoteWidget = (ImageButton) v
				.findViewById(R.id.educationrecord_notewidget);
		mERRecordScreenBtn = (ImageButton) v
				.findViewById(R.id.educationrecord_recordscreen);
		mERAllBookRecord = (ImageButton) v
				.findViewById(R.id.educationrecord_allBookrecord);
		mERPageRecord = (ImageButton) v
				.findViewById(R.id.educationrecord_pagerecord);
		mEREdit = (ImageButton) v.findViewById(R.id.educationrecord_edit);
		mSyncRecordBtn = (ImageButton) v
				.findViewById(R.id.educationrecord_sync_btn);
		mSyncRecordBtn.setVisibility(View.VISIBLE);
		
		mERSearchView = (SearchView) v
				.findViewById(R.id.educationRecord_searchView);
		mERListView = (ListView) v.findViewById(R.id.educationrecord_listView);
		MEFinish = (ImageButton) v.findViewById(R.id.educationrecord_finish);
		mEFDelete = (ImageButton) v.findViewById(R.id.educationrecord_delete);

		mEducationrecord_page_book_edit_sync_layout = v.findViewById(R.id.educationrecord_page_book_edit_sync_layout);
		mEducationrecord_selectall_delete_finish_layout = v.findViewById(R.id.educationrecord_selectall_delete_finish_layout);
		mESelectAllBtn = (ImageButton) v
				.findViewById(R.id.educationrecord_selectall);
		mLeftPanelLayout = v.findViewById(R.id.educationrecord_left_panel_layout);
		
		mYRecordBtn = (Button) v.findViewById(R.id.educationrecord_left_panel_own);
		mAllRecordBtn = (Button) v.findViewById(R.id.educationrecord_left_panel_all);
		mShareRecordBtn = (Button) v.findViewById(R.id.educationrecord_left_panel_share);
		
		
		mLeftPanelLayout.setVisibility(View.VISIBLE);
		mYRecordBtn.setVisibility(View.VISIBLE);
		mAllRecordBtn.setVisibility(View.VISIBLE);
		mShareRecordBtn.setVisibility(View.VISIBLE);
		
		
		// The adapter exists before this method runs, because the constructor creates it first.
		mERListView.setAdapter(mAdapter);
		mDialog = new Dialog(mContext, R.style.educationrecord);
		// Places the dialog at the top right; show() then adds a fixed downward offset through the
		// window's y.
		mDialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 255);

		mDialog.setContentView(v, new ViewGroup.LayoutParams(WIDTH, HEIGHT));
		// A touch outside dismisses the dialog, which also calls any registered dismiss listener.
		mDialog.setCanceledOnTouchOutside(true);

	}

	/** 注销dialog时的回调函数 */
	public interface onDialogDismissListener {
		/**
		 * Lets the owner react when the dialog closes for any reason.
		 */
		public void onDialogDismiss();
	}

	/** 完成获取网络数据的回调接口，需要自定义的监听器 */
	public interface OnFinishGetShareData {
		/** 完成 */
		public void onFinishGetData();

		/**
		 * 失败
		 * 
		 * @param flag
		 *            提示原因
		 */
		public void onFailedGetData(String flag);

		/**
		 * 设置在完成时候提示的页码
		 * 
		 * @param pageNum
		 *            页码
		 */
		public void setFlag(int pageNum);
	}

	/**
	 * Gives outside code the handler so it can post the message constants declared above.
	 */
	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * ui和网络线程都可以用这个方法
	 * 
	 * @param str
	 */
	public void showToast(String str) {
		// Goes through the handler so the toast shows on its thread whichever thread calls.
		Message msg = new Message();
		msg.obj = str;
		msg.what = EducationRecordDialog.SHOW_TOAST;
		mHandler.sendMessage(msg);
	}

	/** 执行删除 */
	private void doDelete() {

		// The confirm dialog is built on the first delete and shown again later. Only the positive
		// button starts work; the negative one just closes it.
		if (alert == null) {
			alert = new AlertDialog.Builder(mContext).setTitle("提示");
			alert.setMessage("是否要删除？");
			alert.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// A new task is made on each confirm, since an AsyncTask instance may
							// run only once; it gets the adapter and this dialog, with their
							// selection state and poster methods.
							DeleteRecordAsyncTask eAsyncTask = new DeleteRecordAsyncTask(
									mContext, mAdapter, EducationRecordDialog.this);
							eAsyncTask.execute();

						}
					});
			alert.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			alert.show();
		} else {

			alert.show();
		}
	}

	/**
	 * 注册注销对话框回调函数
	 * 
	 * @param listener
	 *            注销对话框回调函数
	 */
	public void registOnDismissListener(onDialogDismissListener listener) {
		// Stored in a field that the dismiss callback reads on each call, so a later registration
		// replaces the earlier listener. A null listener is allowed.
		onDialogDismissListener = listener;
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {

				if (onDialogDismissListener != null) {
					onDialogDismissListener.onDialogDismiss();
				}
			}
		});
	}

}
