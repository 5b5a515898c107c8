/*
 * Lets the user pick one of their classes from the local SQLite data and reports the choice to a
 * listener. The class list is read once in the constructor and held by an inner adapter. Each show
 * records the current class id and, if no class was loaded, reports that through onNoClassListener
 * instead of opening. Tapping a row closes the dialog and reports a switch with the row's id and
 * label, unless that row is the current class.
 */
package com.galvovex.dps.base.home;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.db.business.CohortSQLiteData;
import com.galvovex.dps.db.entity.Cohort;
import com.galvovex.dps.founderclass.R;

import java.util.List;

public class SelectClassDialog {

	private Dialog mDialog;
	private Context mContext;
	private ListView mListView;
	private CohortSQLiteData mCohortSQLiteData;
	private SelectClassAdapter mSelectClassAdapter;
	private onSwitchClassListener onSwitchClassListener;
	private String mUserId;
	/**
	 * Set on each show and read when a row is tapped, so clicks always compare against the latest
	 * value.
	 */
	private String mCurrentCohortID;

	public SelectClassDialog(Context context, String userId,
			onSwitchClassListener onSwitchClassListener) {
		this.mContext = context;
		this.mUserId = userId;
		this.onSwitchClassListener = onSwitchClassListener;

		mDialog = new Dialog(context, R.style.setdialog);
		Window window = mDialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		mDialog.setCanceledOnTouchOutside(true);

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.main_select_class, null);

		mDialog.setContentView(view);
		initViews(view);
		initData();

	}

	/**
	 * Runs once per dialog; a null or empty result leaves the adapter null, which show treats as
	 * having no class.
	 */
	private void initData() {
		mCohortSQLiteData = new CohortSQLiteData(mContext);
		List<Cohort> cohorts = mCohortSQLiteData.getAllCohortByUserId(mUserId);
		if (cohorts != null && cohorts.size() > 0) {
			mSelectClassAdapter = new SelectClassAdapter(cohorts);
			mListView.setAdapter(mSelectClassAdapter);
		}
	}

	private void initViews(View v) {
		mListView = (ListView) v.findViewById(R.id.home_select_class_listview);
	}

	/**
	 * A null id means no current class, so any row tapped is reported as a switch.
	 */
	public void show(String currentCohortID) {
		this.mCurrentCohortID = currentCohortID;
		// Both a missing adapter and a zero count lead to the no-class callback and the dialog
		// stays hidden.
		if (mSelectClassAdapter == null || mSelectClassAdapter.getCount() == 0) {
			if (onSwitchClassListener != null) {
				onSwitchClassListener.onNoClassListener();
			}
			return;
		}
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	private class SelectClassAdapter extends BaseAdapter {

		private List<Cohort> mData;
		private LayoutInflater mInflater;

		public SelectClassAdapter(List<Cohort> data) {
			this.mData = data;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the cast below relies on the item layout's root being a
			// TextView.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.main_select_listview_item, null);
			}

			final TextView view = (TextView) convertView;
			final Cohort c = mData.get(position);
			if (c.getId().equals(mCurrentCohortID)){
			}
			// Label is grade, class name in brackets, then 班; e.g. grade "3" and class "2" give
			// "3(2)班", which is also passed as curClass.
			view.setText(c.getGrade() + "(" + c.getClassName() + ")班");
			// A fresh listener is set on each bind, capturing this position's cohort, so a
			// recycled row never reports an older cohort.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the callback, whichever branch runs.
					dismiss();
					if (mCurrentCohortID != null) {
						// Tapping the current class only closes the dialog.
						if (c.getId().equals(mCurrentCohortID)) {
						} else {
							if (onSwitchClassListener != null) {
								onSwitchClassListener.onSwitchClass(c.getId(),
										view.getText().toString());
							}
						}
					} else {
						if (onSwitchClassListener != null) {
							onSwitchClassListener.onSwitchClass(c.getId(), view
									.getText().toString());
						}
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * onSwitchClass gets the chosen id and its label; onNoClassListener fires when show finds no
	 * class.
	 */
	public interface onSwitchClassListener {
		public void onSwitchClass(String newClassId, String curClass);

		public void onNoClassListener();
	}

}
