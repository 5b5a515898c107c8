/*
 * Runs the first data load behind a blocking progress dialog and reports completion to an optional
 * listener. getInstance hands out one shared task. onPreExecute shows the dialog. doInBackground
 * reads the learning center, refreshes textbooks from it, starts a separate LoadCertDataTask and
 * reloads disciplines. onPostExecute dismisses the dialog, sets first_load_data to false, calls
 * the listener and clears the shared instance.
 */
package com.galvovex.dps.base.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.galvovex.dps.db.business.ClientActiveSQLiteDatabase;
import com.galvovex.dps.db.business.DisciplineSQLiteData;
import com.galvovex.dps.db.business.UserSQLiteDatabase;
import com.galvovex.dps.db.entity.ActiveInfo;
import com.galvovex.dps.db.entity.Discipline;
import com.galvovex.dps.db.entity.User;
import com.galvovex.dps.db.utils.LearningCenterUtils;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.http.HttpRequestAPI;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;

/**
 * 单例，只加载一次数据
 * 
 */
public class LoadDataTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Shared instance handed out by getInstance. It is reset to null when the task finishes, so a
	 * later call builds a new task, since an AsyncTask can be executed only once.
	 */
	private static LoadDataTask instance;
	private static final String TAG = "LoadDataTask";
	public boolean isRuning = false;

	private ProgressDialog mDialog;
	private SharedPreferences mSp;
	private String mGeneralkey;
	/** 服务器ip+端口 */
	private String mServerIP;
	private Context mContext;

	private String mLearnCenterId;
	private String mLearnCenterName;
	/** 加载书数据结束回调 */
	private IUpdateBookCompleteListener mIBookCompleteListener;

	public LoadDataTask(Context context) {
		this.mContext = context;
		mSp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	public static LoadDataTask getInstance(Context context) {
		// Creates a task only when none is held; while one exists, the context passed to later
		// calls is ignored.
		if (instance == null) {
			instance = new LoadDataTask(context);
		}
		return instance;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.isRuning = true;
		// The dialog can't be cancelled by the back key or an outside touch, so the user waits
		// until onPostExecute dismisses it.
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage(mContext.getString(R.string.logining));
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {

		// Must run first: it fills the learning-center id used in the log line and passed to
		// reflashTextBook.
		getLeancenterInf();
		mServerIP = mSp.getString("serverIP", "");
		String classroom_id = mSp.getString("landclass_server_id", "");
		String user_id = mSp.getString("user_id", "");
		String user_name = mSp.getString("user_name", "");

		LogTag.i(TAG, new StringBuilder(String.valueOf(mServerIP))
				.append("#").append(classroom_id).append("#").append(user_id)
				.append("#").append(mLearnCenterId).toString());

		// 从学习中心更新书籍列表及版权
		reflashTextBook(mServerIP, classroom_id, mLearnCenterId, user_id);

		// 刷新图书证书(版权证书、个人证书)
		LoadCertDataTask certTask = new LoadCertDataTask(mContext);
		// The certificate task is only started here; this task doesn't wait for it, so the
		// listener may be called before it finishes.
		certTask.execute();

		// 加载学科
		loadDiciplines();

		return null;
	}

	/**
	 * 显示加载结果
	 */
	@Override
	protected void onPostExecute(Void result) {

		mDialog.dismiss();
		isRuning = false;

		// Setting first_load_data to false records that the initial load has completed.
		SharedPreferences.Editor mE = mSp.edit();
		mE.putBoolean("first_load_data", false);
		mE.commit();
		if (mIBookCompleteListener != null) {
			mIBookCompleteListener.onComplete();
		}

		if (!isCancelled()) {
			cancel(true);
		}
		instance = null;

	}

	/**
	 * 获取学习中心信息
	 * 
	 */
	private void getLeancenterInf() {
		ClientActiveSQLiteDatabase clientActiveSQLiteDatabase = new ClientActiveSQLiteDatabase(
				mContext);
		ActiveInfo info = clientActiveSQLiteDatabase.getActiveInfo();
		clientActiveSQLiteDatabase.close();
		// With no active info, the learning-center id, name and key are left unchanged, which is
		// null on a new task.
		if (info != null) {
			mLearnCenterId = info.getCloud_id();
			mLearnCenterName = info.getCloud_name();
			UserSQLiteDatabase userSQLiteDatabase = new UserSQLiteDatabase(
					mContext);
			User user = userSQLiteDatabase.query(mLearnCenterId);
			userSQLiteDatabase.close();
			if (user != null) {
				mGeneralkey = user.getGeneralKey();
			}
		}
	}

	/**
	 * 1. 终端从学习中心下载教材目录并更新数据，更新历史数据库版权
	 * 
	 * @param serverIp
	 * @param classroom_id
	 * @param learn_center_id
	 * @param user_id
	 */
	private void reflashTextBook(String serverIp, String classroom_id,
			String learn_center_id, String user_id) {
		LearningCenterUtils learningCenterUtils = new LearningCenterUtils(
				mContext);
		learningCenterUtils.getEmaterialsFromLearningCenter(serverIp,
				classroom_id, learn_center_id, user_id);
	}

	/**
	 * 调用远程接口获取资源库的学科
	 */
	private void loadDiciplines() {
		DisciplineSQLiteData disciplineSQLiteData = new DisciplineSQLiteData(
				mContext);
		// If the server can't be reached, the stored disciplines are left untouched.
		if (HttpUtils.checkNetwork(mServerIP)) {
			HttpRequestAPI mHttpRequest = new HttpRequestAPI();
			String url = new StringBuilder(String.valueOf(mServerIP))
					.append("/api?method=getDiciplineList").toString();
			ArrayList<Discipline> disciplineseList = mHttpRequest
					.getDisciplineListMessage(url, null);
			// A null or empty result returns before anything is deleted, so a failed fetch doesn't
			// wipe the stored list.
			if (disciplineseList == null || disciplineseList.size() == 0) {
				disciplineSQLiteData.close();
				return;
			}

			// Old rows are deleted only once a non-empty list is in hand, then replaced in server
			// order.
			disciplineSQLiteData.deleteAllDiscipline();
			// 将学科结构插入discipline表中
			for (int i = 0; i < disciplineseList.size(); i++) {
				Discipline discipline = disciplineseList.get(i);
				disciplineSQLiteData.insertDiscipline(discipline);
			}
			disciplineseList.clear();
		}
		disciplineSQLiteData.close();

	}

	/**
	 * 加载数据过程中所有任务完成后的回调
	 * 
	 */
	public interface IUpdateBookCompleteListener {
		public void onComplete();
	}

	public void setUpdateBookCompleteListener(
			IUpdateBookCompleteListener bookCompleteListener) {
		this.mIBookCompleteListener = bookCompleteListener;
	}

}
