/*
 * Checks for a newer build, offers it to the user, downloads the package and hands it to the
 * system installer. checkAppUpdate reads the installed version, then a worker thread removes old
 * packages and calls ApiClient.checkVersion. The result comes back to mHandler as REQUEST_UPDATE,
 * which shows the notice dialog, and its confirm button opens the download dialog and starts
 * DownloadFileManager with this object as listener. Listener callbacks become handler messages, so
 * dialogs and toasts are always touched on the handler's thread. A finished download is checked
 * against the running app's package name and signatures before the installer starts and the
 * process ends.
 */
package com.galvovex.dps.utils.update;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Acts both as the update controller and as the download listener that it registers with
 * DownloadFileManager, so download callbacks land here and are relayed through mHandler.
 */
public class UpdateManager extends DownloadListener
{
	/* 下载中 */
	private static final int DOWN_UPDATE = 2;

	/* 下载结束 */
	private static final int DOWN_OVER = 3;

	/* 下载失败 */
	private static final int DOWN_ERROR = 4;

	/* 请求更新 */
	protected static final int REQUEST_UPDATE = 5;

	/* sdcard */
	private static final int DOWN_NOSDCARD = 1;

	/**
	 * Set only by checkAppUpdate, and every dialog, toast, package lookup and install intent uses
	 * it, so checkAppUpdate must run before anything else.
	 */
	private Context mContext;

	/* 更新内容 */
	private String updateMsg = "";

	/* 下载地址 */
	private String apkUrl = "";

	/* 下载对话框 */
	private Dialog downloadDialog;

	/* 更新提示对话框 */
	private Dialog noticeDialog;

	/* 更新进度 */
	private ProgressBar mProgress;

	/* 更新显示的百分比 */
	private TextView mProgressText;

	/* 更新按钮 */
	private Button mUpdate_btn;

	/**
	 * Directory under external storage where downloadApk writes the package. clearAllUpdateApk
	 * builds the same path itself and does not read this field.
	 */
	private String savePath = "";

	/**
	 * Target file for the download. finishDownload replaces it with the path the downloader
	 * reports, and installApk reads it.
	 */
	private String apkFilePath = "";

	/* 当前版本名称 */
	private String curVersionName = "";

	/* 当前版本号 */
	private int curVersionCode;

	/**
	 * Created without a Looper, so it is bound to the thread that constructs the manager. The
	 * messages come from worker and download threads, while every branch here touches views or
	 * toasts.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DOWN_UPDATE:
				if (mProgress != null && mProgressText != null)
				{
					mProgress.setProgress(msg.arg1);
					// A rate of 45 sets the bar to 45 and the label to "45%". Both views exist
					// only after showDownloadDialog has built them.
					mProgressText.setText(new StringBuilder(String.valueOf(msg.arg1)).append("%").toString());
				}
				break;
			// apkFilePath was already set by finishDownload before this message was posted, so
			// installApk opens the file the downloader actually wrote.
			case DOWN_OVER: // 完毕
				// 隐藏当前下载对话框
				if (downloadDialog != null)
				{
					downloadDialog.setCancelable(true);
					downloadDialog.dismiss();
				}
				// 安装
				installApk();
				break;
			case DOWN_NOSDCARD:
				if (downloadDialog != null)
				{
					downloadDialog.setCancelable(true);
					downloadDialog.dismiss();
					// The toast only appears when the dialog exists. downloadApk posts this
					// message after showDownloadDialog has assigned the dialog, so on that path it
					// is present.
					Toast.makeText(mContext, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
				}
				break;
			case DOWN_ERROR:// 下载失败
				// msg.obj carries the text: either the fixed version-failure string from
				// checkAppUpdate or the message DownloadFileManager maps from an error code.
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case REQUEST_UPDATE:
				Update update = (Update) msg.obj;
				// A null result means checkVersion got a non-200 status or an empty body, and then
				// nothing is shown.
				if (update == null)
				{
					return;
				}
				else if (update.getState() == 1)
				{
					// State 1 means an update is offered. The URL and log are stored before
					// showNoticeDialog, because that method reads updateMsg when it first builds
					// its text view.
					apkUrl = update.getDownloadUrl();
					updateMsg = update.getUpdateLog();
					showNoticeDialog();
				}
				else
				{
					// Any other state means there is no update, so packages left from an earlier
					// download are removed.
					clearAllUpdateApk();
				}
				break;
			}
		};
	};

	private View.OnClickListener onClickCancleBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (downloadDialog != null && downloadDialog.isShowing())
			{
				downloadDialog.dismiss();
				// Closing the dialog only pauses the download for this URL. A later
				// showDownloadDialog shows the same dialog again without calling downloadApk,
				// which runs only when the dialog is first built.
				DownloadFileManager.getInstance().pauseDownload(apkUrl);

			}
		}
	};

	// 外部调用接口
	public void checkAppUpdate(Context context)
	{
		mContext = context;

		// The version must be read first because the worker thread sends curVersionCode to the
		// server.
		boolean issuccess = getCurrentVersion();
		if (!issuccess)
		{
			Message msg = Message.obtain(mHandler);
			if (msg == null)
			{
				msg = new Message();
			}

			msg.what = DOWN_ERROR;
			msg.obj = "获取应用版本失败";

			mHandler.sendMessage(msg);
		}
		else
		{
			new Thread()
			{
				public void run()
				{
					// 清空所有未安装的升级包
					clearAllUpdateApk();

					Message msg = Message.obtain(mHandler);
					if (msg == null)
					{
						msg = new Message();
					}

					// If checkVersion throws, the message is still sent with what left at 0 from
					// obtain. No case matches 0, so nothing is shown.
					try
					{
						Update update = null;
						update = ApiClient.checkVersion(curVersionCode);
						msg.what = REQUEST_UPDATE;
						msg.obj = update;
					}
					catch (Exception e)
					{
					}

					mHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * 获取软件版本号
	 */
	private boolean getCurrentVersion()
	{
		boolean isSuccess = true;
		try
		{
			// Flag 0 asks for no extra data, since only the name and code of the installed package
			// are needed.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			curVersionName = info.versionName;
			curVersionCode = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog()
	{
		// The dialog is built once per manager and then reused, so its text stays as it was at
		// first build.
		if (noticeDialog == null)
		{
			// 构造对话框
			noticeDialog = new Dialog(mContext, R.style.update_dialog);

			View v = LayoutInflater.from(mContext).inflate(R.layout.update_show_notice_dialog, null);

			TextView textview = (TextView) v.findViewById(R.id.update_msg);
			textview.setText(updateMsg);
			textview.setMovementMethod(ScrollingMovementMethod.getInstance());

			Button updateNow = (Button) v.findViewById(R.id.update_now);
			updateNow.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// 关闭提示对话框
					noticeDialog.dismiss();
					// 显示下载对话框
					showDownloadDialog();
				}
			});

			Button updateLater = (Button) v.findViewById(R.id.update_later);
			updateLater.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// 取消更新
					noticeDialog.dismiss();
				}
			});

			// Width is the value AndroidUtils.transform gives for 600, and height wraps the
			// content. The dialog is not cancelable, so the user must press one of the buttons.
			noticeDialog.setContentView(v, new ViewGroup.LayoutParams(AndroidUtils.transform(600), ViewGroup.LayoutParams.WRAP_CONTENT));
			noticeDialog.setCancelable(false);
			noticeDialog.setCanceledOnTouchOutside(false);
		}

		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog()
	{
		// 构造软件下载对话框
		if (downloadDialog == null)
		{
			// The dialog is built and the download started together, so downloadApk runs once per
			// manager. The views are created first because progress messages write into them.
			downloadDialog = new Dialog(mContext, R.style.update_dialog);

			View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);

			mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
			mProgressText = (TextView) v.findViewById(R.id.update_progress_text);

			mUpdate_btn = (Button) v.findViewById(R.id.update_btn);

			downloadDialog.setContentView(v, new ViewGroup.LayoutParams(AndroidUtils.transform(300), ViewGroup.LayoutParams.WRAP_CONTENT));
			downloadDialog.setCancelable(false);
			downloadDialog.setCanceledOnTouchOutside(false);

			mUpdate_btn.setOnClickListener(onClickCancleBtnListener);

			// 下载文件
			downloadApk();
		}

		if (downloadDialog != null && !downloadDialog.isShowing())
		{
			downloadDialog.show();
		}
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk()
	{
		// Named after the installed version code, so version 37 gives "FounderDPS_37.apk".
		String apkName = "FounderDPS_" + curVersionCode + ".apk";

		// 判断是否挂载了SD卡
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FounderClass/Update/";
			File file = new File(savePath);
			if (!file.exists())
			{
				file.mkdirs();
			}
			apkFilePath = savePath + apkName;
		}

		// If external storage is not mounted, apkFilePath keeps its empty value, and the no-card
		// message is posted instead of starting a download.
		if (apkFilePath != null && apkFilePath != "")
		{
			// 开始下载apk文件
			DownloadFileManager.getInstance().startDownload(apkUrl, apkFilePath, this);
		}
		else
		{// 无SD卡
			mHandler.sendEmptyMessage(DOWN_NOSDCARD);

		}

	}

	/**
	 * The start, pause and waiting callbacks cause no UI change here.
	 */
	@Override
	public void beginDownload()
	{}

	@Override
	public void downloading(int rate)
	{
		// Called on the downloader's thread, so the rate travels in arg1 and is applied on the
		// handler's thread.
		Message msg = Message.obtain(mHandler);
		if (msg == null)
		{
			msg = new Message();
		}

		msg.what = DOWN_UPDATE;
		msg.arg1 = rate;
		mHandler.sendMessage(msg);
	}

	@Override
	public void error(int errorFlag)
	{
		Message msg = Message.obtain(mHandler);
		if (msg == null)
		{
			msg = new Message();
		}

		msg.what = DOWN_ERROR;
		msg.obj = DownloadFileManager.getErrorMsgFromErrorCord(errorFlag);

		mHandler.sendMessage(msg);
	}

	@Override
	public void finishDownload(String path)
	{
		apkFilePath = path;
		mHandler.sendEmptyMessage(DOWN_OVER);
	}

	@Override
	public void pause()
	{}

	@Override
	public void waiting()
	{}

	/**
	 * 安装apk
	 */
	private void installApk()
	{
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists())
		{
			return;
		}
		// A package whose name or signing certificates differ from the running app is deleted
		// instead of installed.
		if (!isSignedAsCurrentApp(apkfile))
		{
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens the system installer on the downloaded file through ACTION_VIEW with the
		// package-archive MIME type.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);

		// The app ends its own process right after launching the installer.
		killProcess();

	}

	/**
	 * 校验安装包的包名与签名是否与当前应用一致
	 */
	private boolean isSignedAsCurrentApp(File apkfile)
	{
		try
		{
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null for a file it cannot parse as a package. Both
			// that case and a different package name reject the file.
			if (archiveInfo == null || !mContext.getPackageName().equals(archiveInfo.packageName))
			{
				return false;
			}
			PackageInfo currentInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] archiveSigs = archiveInfo.signatures;
			Signature[] currentSigs = currentInfo.signatures;
			if (archiveSigs == null || currentSigs == null || archiveSigs.length == 0 || currentSigs.length == 0)
			{
				return false;
			}
			// The signatures are compared as sets, so order does not matter but both sides must
			// hold exactly the same certificates. One shared certificate plus an extra one on
			// either side fails.
			return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(currentSigs)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 杀死当前进程
	 */
	private void killProcess()
	{
		ActivityManager activityMan = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> process = activityMan.getRunningAppProcesses();
		int len = process.size();
		// Kills each running process whose name equals the package name exactly. A process named
		// with a suffix, such as the package plus ":remote", does not match.
		for (int i = 0; i < len; i++)
		{
			if (process.get(i).processName.equals(mContext.getPackageName()))
			{
				android.os.Process.killProcess(process.get(i).pid);
			}
		}
	}

	/**
	 * 清除所有升级包
	 */
	private void clearAllUpdateApk()
	{
		// Same directory that downloadApk uses, built here because this runs before savePath has
		// ever been set. The whole folder is passed to FileHandlerUtil.deleteDirectory.
		String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FounderClass/Update/";

		FileHandlerUtil.deleteDirectory(savePath);
	}
}
