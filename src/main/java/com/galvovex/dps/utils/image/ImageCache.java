package com.galvovex.dps.utils.image;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;

/**
 * A cache of decoded images by key: in memory (least recently used go first once the byte
 * budget is spent) and, if enabled, as PNG files in a folder of the app's cache dir.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	/** How a cache is made. */
	public static class ImageCacheParams {
		public String uniqueName;
		/** bytes */
		public int memCacheSize = 1024 * 1024 * 5;
		public boolean memoryCacheEnabled = true;
		public boolean diskCacheEnabled = true;

		/**
		 * @param uniqueName the name of the disk cache's folder
		 */
		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private ImageCache(Context context, ImageCacheParams params) {
		if (params.memoryCacheEnabled) {
			mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
		}
		if (params.diskCacheEnabled) {
			mDiskCacheDir = new File(context.getCacheDir(), params.uniqueName);
			mDiskCacheDir.mkdirs();
		}
	}

	public static ImageCache findOrCreateCache(Context context, ImageCacheParams params) {
		return new ImageCache(context, params);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache == null ? null : mMemoryCache.get(key);
	}

	/**
	 * Reads a file, so call it off the UI thread.
	 */
	public Bitmap getBitmapFromDiskCache(String key) {
		if (mDiskCacheDir == null) {
			return null;
		}
		File file = diskFile(key);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		if (mMemoryCache != null && mMemoryCache.get(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
		if (mDiskCacheDir != null) {
			File file = diskFile(key);
			if (!file.exists()) {
				try {
					BitmapUtils.savePngBitmap(bitmap, file.getPath());
				} catch (IOException e) {
					LogTag.i(TAG, "缓存图片失败：" + e.getMessage());
				}
			}
		}
	}

	public void removeBitmapFromCache(String key) {
		if (mMemoryCache != null) {
			mMemoryCache.remove(key);
		}
		if (mDiskCacheDir != null) {
			diskFile(key).delete();
		}
	}

	private File diskFile(String key) {
		String name;
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
				sb.append(String.format("%02x", b & 0xff));
			}
			name = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			name = String.valueOf(key.hashCode());
		}
		return new File(mDiskCacheDir, name);
	}
}
