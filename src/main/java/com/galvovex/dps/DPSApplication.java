/*
 * Sets up the process and holds its shared static state. The constructor creates the app's storage
 * directories on external storage and stores itself in mContext before onCreate runs, and
 * buildCEBXEngine relies on that to open its assets. onCreate loads the two server addresses and
 * the user type from the "data" preferences, prepares the download manager, and builds the
 * document engine from screen metrics and bundled assets. It then registers a screen-state
 * receiver that feeds the duration statistics and installs the crash handler. Other classes read
 * the public statics set here, such as engine, excutionService, mUserType and the screen sizes.
 */
package com.galvovex.dps;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.view.WindowManager;

import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.Configuration;
import com.galvovex.cebx.api.ExcutionService;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类名称：DPSApplication
 * <p>
 * 类描述：全局Application
 */
public class DPSApplication extends Application
{
	public final static String TAG = "DPSApplication";
	/**
	 * Set in the constructor rather than in onCreate, so it is already non-null when onCreate
	 * builds the engine.
	 */
	public static Context mContext;
	/**
	 * Stays null if the engine could not be built, because buildCEBXEngine assigns it only from a
	 * non-null engine.
	 */
	public static ExcutionService excutionService;
	public static CebxEngine engine;
	//各类服务器IP地址
	public static String cloudPlatformIPAddress = "";
	public static String cloudStorageIPAddress = "";

	public static boolean hasWordList = false;
	public static WifiManager mWifiManager;
	/**
	 * Holds teacher, student or other, mapped from a stored user_type of 0, 1 or 2; any other
	 * stored value leaves it unassigned.
	 */
	public static String mUserType;//老师学生类型

	private static ExecutorService mExecutorService;
	public static int densityDpi;
	public static int width;
	public static int height;
	public static int statusBarHeight;
	
	
	/**
	 * Login state codes; mStatus starts as not logged in.
	 */
	public static final int APP_STATUS_NOT_LANDED = 301;// 未登录
	public static final int APP_STATUS_LANDED = 302;// 已登录
	public static int mStatus = APP_STATUS_NOT_LANDED;// 应用状态

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		//初始化SharedPreference
		SharedPreferences mSharedPreference = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Stored addresses take precedence, and the built-in defaults apply only when the keys are
        // absent.
        cloudPlatformIPAddress = mSharedPreference.getString("cloud_platform_ip_address", "203.0.113.167:8000");
        cloudStorageIPAddress = mSharedPreference.getString("cloud_storage_ip_address", "203.0.113.168:8084");
		
        //初始化断点续传
		DownloadFileManager.getInstance();
		// The download manager singleton is created before it is given the application context.
		DownloadFileManager.setContext(this);
		//初始化CEBX引擎
		buildCEBXEngine();
		
		//初始化wifi管理
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
        // The default of 1 means a device with no stored type is treated as a student.
        int userType = mSharedPreference.getInt("user_type", 1);
        if(userType == 0)
        {
        	mUserType =  "teacher";
        }
        else if(userType == 1)
        {
        	mUserType =  "student";
        }
        else if(userType == 2)
        {
        	mUserType =  "other";
        }
		
        //注册屏幕监听器
		IntentFilter mScreenIntentFilter = new IntentFilter();
		// screenReceiver acts only on screen-off and user-present; screen-on matches this filter
		// but falls through both of its checks.
		mScreenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		mScreenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mScreenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, mScreenIntentFilter);
        
        //注册异常捕获
		CrashHandler crashHandler = CrashHandler.getInstance();
		//注册crashHandler
		crashHandler.init(getApplicationContext());
        
		LogTag.i(TAG, "DPSApplication.onCreate()");
	}
	
	/**
	 * 用以开启严格模式
	 */
	private void myStrictMode()
	{
		// The VM policy uses detectAll with penaltyDeath, so any detected VM violation ends the
		// process, while thread-policy violations are only logged and flashed.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectCustomSlowCalls()
				.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog()
				.penaltyFlashScreen().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().detectActivityLeaks().detectAll().penaltyLog()
				.penaltyDeath().build());
	}
	
	/**
	 * 获取线程池
	 */
	public synchronized static ExecutorService getThreadPool()
	{
		if (mExecutorService == null)
		{
			mExecutorService = Executors.newFixedThreadPool(3);
		}
		return mExecutorService;
	}

	/**
	 * 获取WifiManager对象
	 */
	public static WifiManager getWifiManager()
	{
		return mWifiManager;
	}
	
	/*
	 * 创建程序基础路径，如：/mnt/sdcard/FounderClass/data； /mnt/sdcard/FounderClass/downloads
	 */
	public DPSApplication()
	{
		/**
		 * 创建FounderClass目录
		 */
		File dirFounderClass = new File("/mnt/sdcard/FounderClass");
		// Each directory is created only when missing, and mkdirs also creates any missing parent
		// directories.
		if (!dirFounderClass.exists())
		{
			dirFounderClass.mkdirs();
		}
		/**
		 * 创建FounderClass/downloads目录
		 */
		File dirFounderClassDowloads = new File("/mnt/sdcard/FounderClass/downloads");
		if (!dirFounderClassDowloads.exists())
		{
			dirFounderClassDowloads.mkdirs();
		}
		try
		{
			// Failure to create the marker file in downloads is printed, and construction
			// continues.
			FileHelper.createNomediaFile(dirFounderClassDowloads);
		}
		catch (IOException e2)
		{
			e2.printStackTrace();
		}
		/**
		 * 创建FounderClass/Cache目录
		 */
		File dirFounderClassCache = new File("/mnt/sdcard/FounderClass/Cache");
		if (!dirFounderClassCache.exists())
		{
			dirFounderClassCache.mkdirs();
		}
		/**
		 * 创建FounderClass/data目录
		 */
		File dirFounderClassData = new File("/mnt/sdcard/FounderClass/data");
		if (!dirFounderClassData.exists())
		{
			dirFounderClassData.mkdirs();
		}
		/**
		 * 创建FounderClass/dpub目录
		 */
		File dirDPUB = new File("/mnt/sdcard/FounderClass/dpub");
		if (!dirDPUB.exists())
		{
			dirDPUB.mkdirs();
		}
		/**
		 * 创建FounderClass/COVER目录
		 */
		File dirCOVER = new File("/mnt/sdcard/FounderClass/COVER");
		if (!dirCOVER.exists())
		{
			dirCOVER.mkdirs();
		}
		/**
		 * 创建FounderClass/download_dpub目录
		 */
		File dirDownLoadPub = new File("/mnt/sdcard/FounderClass/download_dpub");
		if (!dirDownLoadPub.exists())
		{
			dirDownLoadPub.mkdirs();
		}
		/**
		 * 创建FounderClass/Materials/目录
		 */
		File dirMaterialsPath = new File("/mnt/sdcard/FounderClass/Materials/");
		if (!dirMaterialsPath.exists())
		{
			dirMaterialsPath.mkdirs();
		}
		
		//赋值mContext
		mContext = this;
	}

	/**
	 * 初始化CebxEngine引擎
	 */
	private void buildCEBXEngine()
	{
		//获取屏幕数据
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The four metrics are unboxed from the map, so each key must be present; they are kept as
		// statics and are also passed to the engine configuration.
		HashMap<String, Integer> deviceInfoMap = AndroidUtils.getAndroidScreenInfos(this, wm);
		densityDpi = deviceInfoMap.get("densityDpi");
		width = deviceInfoMap.get("width");
		height = deviceInfoMap.get("height");
		statusBarHeight = deviceInfoMap.get("statusBarHeight");
		
		//创建CebxEngine引擎
		InputStream type = null;
		try
		{
			// Uses mContext set by the constructor. If an asset cannot be opened or the build
			// throws IOException, the error is logged and engine keeps its previous value, which
			// is null on a fresh start.
			type = mContext.getAssets().open("cebx.cfg.xml");
			Configuration conf = new Configuration().setResource(type, densityDpi, width, height,
					statusBarHeight);
			InputStream soundFontInputStream = mContext.getAssets().open("gm.dls");
			conf.buildAudioMIDIConfig(soundFontInputStream);
			engine = conf.buildCebxEngine();
		}
		catch (IOException e)
		{
			LogTag.error("创建CEBXEngine失败",e.getMessage());
		}
		// The configuration stream is closed in its own try block, so it is still released after a
		// failed build whenever it had been opened.
		try
		{
			if (type != null)
			{
				type.close();
			}
		}
		catch(IOException e)
		{
			LogTag.error("关闭cfgInputStream失败",e.getMessage());
		}
		
		// Without an engine, excutionService is never assigned, so code that uses it must allow
		// for null.
		if (engine != null)
		{
			excutionService = engine.getExcutionService();
		}
	}
	
	//屏幕监听器
	private BroadcastReceiver screenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Screen-off calls check with false and unlocking calls it with true; turning the
			// screen on without unlocking does nothing, so the true call waits for the user to
			// unlock.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				DurationStatistisUtil.check(mContext,false);
			}
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
			{
				DurationStatistisUtil.check(mContext,true);
			}
		}
	};

	/**
	 * 修改云平台IP和云存储IP
	 * @param cloudPlatformIPAddress
	 * @param cloudStorageIPAddress
	 */
	public static void updateSetting(String cloudPlatformIPAddress,
			String cloudStorageIPAddress)
	{
		// Only the in-memory values change and the "data" preferences are not written, so the next
		// launch's onCreate restores the stored or default addresses.
		DPSApplication.cloudPlatformIPAddress = cloudPlatformIPAddress;
		DPSApplication.cloudStorageIPAddress = cloudStorageIPAddress;
	}
}
