/*
 * Deletes records in three steps: onPreExecute copies the selected records out of the adapter on
 * the UI thread, doInBackground deletes each one through EducationRecordManager.delete off that
 * thread, and onPostExecute asks the dialog's handler to reload its data and shows how many were
 * deleted.
 */
package com.galvovex.dps.view.eduactionrecord.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;

import com.galvovex.dps.view.eduactionrecord.adapter.EducationRecordAdapter;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the records selected in the record dialog (EducationRecordManager.delete, which also logs
 * each for the sync), then reloads the dialog's list.
 */
public class DeleteRecordAsyncTask extends AsyncTask<Void, Void, Integer> {

	private Context mContext;
	private EducationRecordAdapter mAdapter;
	private EducationRecordDialog mDialog;
	private List<EducationRecord> mSelected = new ArrayList<EducationRecord>();

	public DeleteRecordAsyncTask(Context context, EducationRecordAdapter adapter, EducationRecordDialog dialog) {
		mContext = context;
		mAdapter = adapter;
		mDialog = dialog;
	}

	@Override
	protected void onPreExecute() {
		SparseBooleanArray selected = mAdapter.getSelectedArray();
		// The sparse array maps list positions to checked flags, and a position can stay in it as
		// false, so only true entries are taken.
		for (int i = 0; i < selected.size(); i++) {
			if (selected.valueAt(i)) {
				mSelected.add(mAdapter.getList().get(selected.keyAt(i)));
			}
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int count = 0;
		for (EducationRecord record : mSelected) {
			// Only deletions that report true are counted, so the toast can name fewer records
			// than were selected.
			if (EducationRecordManager.delete(mContext, record)) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void onPostExecute(Integer count) {
		mDialog.getmHandler().sendEmptyMessage(EducationRecordDialog.RELOAD_DATASOURCE);
		mDialog.showToast("已删除" + count + "条记录");
	}
}
