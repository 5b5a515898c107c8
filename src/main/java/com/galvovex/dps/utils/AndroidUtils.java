package com.galvovex.dps.utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galvovex.cebx.internal.utils.EnDeCryption;

/**
 * Screen, device and resource helpers.
 */
public class AndroidUtils {

	/** The long side of the screen the layouts' pixel sizes were designed for. */
	private static final int DESIGN_LONG_SIDE = 1280;

	/** Screen long side / design long side; set by {@link #setRate(Context)}. */
	public static float mRate = 1f;

	/**
	 * Sets {@link #mRate} from this screen's size against the design size.
	 */
	public static void setRate(Context context) {
		int[] size = getScreenWidthAndHeight(context);
		int longSide = Math.max(size[0], size[1]);
		if (longSide > 0) {
			mRate = (float) longSide / DESIGN_LONG_SIDE;
		}
	}

	/**
	 * @return a design-size pixel value scaled to this screen
	 */
	public static int transform(int designPx) {
		return Math.round(designPx * mRate);
	}

	/**
	 * @return this device's id, sent to the servers as its udid
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			// no system id: one made once for this installation
			SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = sp.getString("udid", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("udid", id).commit();
			}
		}
		return id;
	}

	/**
	 * @return a UUID made from this device's id
	 */
	public static String getUuid(Context context) {
		return UUID.nameUUIDFromBytes(getDeviceId(context).getBytes()).toString();
	}

	/**
	 * @return {@code densityDpi}, {@code width}, {@code height} (pixels) and {@code statusBarHeight}
	 */
	public static HashMap<String, Integer> getAndroidScreenInfos(Context context, WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		HashMap<String, Integer> infos = new HashMap<String, Integer>();
		infos.put("densityDpi", dm.densityDpi);
		infos.put("width", dm.widthPixels);
		infos.put("height", dm.heightPixels);
		int statusBarHeight = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		}
		infos.put("statusBarHeight", statusBarHeight);
		return infos;
	}

	/**
	 * @return {width, height} of the screen in pixels
	 */
	public static int[] getScreenWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static boolean isOrientationLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static int getAndroidSdkVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * @return bytes free on the external storage
	 */
	public static long getAvailSpaceOnSDCard() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * @return true when this app's task is not the one in front
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
		}
		return false;
	}

	/**
	 * @return true when the image at {@code imagePath} is larger than width x height
	 */
	public static boolean isNeedScale(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		return options.outWidth > width || options.outHeight > height;
	}

	/**
	 * Drops a view's background and recycles its bitmap.
	 */
	public static void releaseResourceOfViewBG(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		view.setBackgroundDrawable(null);
		if (background != null) {
			background.setCallback(null);
			if (background instanceof BitmapDrawable) {
				releaseResourceOfBitmapDrawable((BitmapDrawable) background);
			}
		}
	}

	/**
	 * Drops an image view's drawable and background, recycling their bitmaps.
	 */
	public static void releaseResourceOfImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		imageView.setImageDrawable(null);
		if (drawable != null) {
			drawable.setCallback(null);
			if (drawable instanceof BitmapDrawable) {
				releaseResourceOfBitmapDrawable((BitmapDrawable) drawable);
			}
		}
		releaseResourceOfViewBG(imageView);
	}

	public static void releaseResourceOfBitmapDrawable(BitmapDrawable drawable) {
		if (drawable == null) {
			return;
		}
		drawable.setCallback(null);
		Bitmap bitmap = drawable.getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Decodes an encrypted book resource in place before it is read, when {@link Constant#DecodeRes}
	 * is set. Where the native decoder is not present, the file is left as it is.
	 */
	public static void enDeCryption(String path) {
		if (!Constant.DecodeRes) {
			return;
		}
		try {
			EnDeCryption.resDecode(path);
		} catch (UnsatisfiedLinkError e) {
			LogTag.i("AndroidUtils", "no native decoder, " + path + " left as it is");
		}
	}
}
