package com.galvovex.dps;

import java.io.PrintWriter;
import java.io.StringWriter;

import android.content.Context;

import com.galvovex.dps.utils.statistic.StatisticDataUtil;

/**
 * Catches what no thread catches: records the stack trace with the usage statistics, then lets
 * the previous handler (the system's) end the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler in front of the current default one.
	 */
	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			StatisticDataUtil.readCrashInfo(trace.toString(), System.currentTimeMillis());
		} catch (Throwable t) {
			// recording must not hide the crash itself
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
