/*
 * Loads bitmaps into ImageViews off the UI thread: it checks the ImageCache memory layer first,
 * and otherwise runs a BitmapWorkerTask that tries the disk cache, then a local file, then a
 * download. Each view is mapped to its latest task in a synchronized weak map, so starting a new
 * load cancels the old one, and a stale task finds no attached view and paints nothing. The flag
 * given at construction picks the display mode. The bookshelf value draws results as the view
 * background and any other value as the image content. A flag of zero makes the worker decode a
 * reflected image instead.
 */
package com.galvovex.dps.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.galvovex.dps.base.home.LoadImage;
import com.galvovex.dps.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageWorker {
	private static final String TAG = "ImageWorker";
	private static final String IMAGE_CACHE_DIR = "dps_cache";
	private int flag = 0;
	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean isRound = false;
	private boolean mExitTasksEarly = false;
	protected Context mContext;
	protected ImageWorkerAdapter mImageWorkerAdapter;
	/**
	 * Value compared against flag; when equal, bitmaps go to the view background and the memory
	 * cache gets the undivided size instead of a sixth.
	 */
	private int IS_BOOK_SHELF_VIEW = 1024;
	/**
	 * Keyed weakly by view so discarded views can be collected, and synchronized because the
	 * worker thread reads it through getAttachedImageView while the UI thread writes it.
	 */
	private final Map<ImageView, BitmapWorkerTask> mTasks = Collections
			.synchronizedMap(new WeakHashMap<ImageView, BitmapWorkerTask>());

	public ImageWorker(Context context) {
		mContext = context;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
		cacheParams.diskCacheEnabled = false;
		// Memory cache size is 1024*1024 times Utils.getMemoryClass, divided by six; this
		// constructor keeps the disk cache off.
		cacheParams.memCacheSize = 1024 * 1024 * Utils
				.getMemoryClass(context) / 6;
		setImageCache(ImageCache.findOrCreateCache(context, cacheParams));
	}

	public ImageWorker(Context context, int flag) {
		mContext = context;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
		cacheParams.diskCacheEnabled = true;
		this.flag = flag;
		// Bookshelf views get the undivided size, six times what other flags get.
		if (flag == IS_BOOK_SHELF_VIEW) {
			cacheParams.memoryCacheEnabled = true;
			cacheParams.memCacheSize = 1024 * 1024 * Utils
					.getMemoryClass(context);
		} else {
			cacheParams.memCacheSize = 1024 * 1024 * Utils
					.getMemoryClass(context) / 6;
		}
		setImageCache(ImageCache.findOrCreateCache(context, cacheParams));
	}

	public void roundImage() {
		isRound = true;
	}

	public void removeImage(String filePath) {
		if (filePath != null && mImageCache != null) {
			mImageCache.removeBitmapFromCache(filePath);
		}
	}

	public void loadImage(String url, String filePath, ImageView imageView) {
		loadImage(url, filePath, imageView, 0, 0);
	}

	public void loadImage(String filePath, ImageView imageView) {
		loadImage("", filePath, imageView, 0, 0);
	}

	public void loadImage(String fileUrl, String filePath, ImageView imageView,
			int w, int h) {
		// Cancel, without interrupting, whatever task last targeted this view; even if it
		// finishes, it no longer matches the map and will not paint.
		BitmapWorkerTask previous = mTasks.remove(imageView);
		if (previous != null) {
			previous.cancel(false);
		}
		if (filePath != null) {
			// These fields are static, so reflected-image decoding in any pending task uses the
			// sizes from the latest call on any worker.
			mImageWidth = w;
			mImageHeight = h;
			Bitmap bitmap = null;
			if (mImageCache != null) {
				bitmap = mImageCache.getBitmapFromMemCache(filePath);
			}
			// A memory hit is shown at once and no task is started.
			if (bitmap != null) {
				if (flag == IS_BOOK_SHELF_VIEW) {
					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				if (flag == IS_BOOK_SHELF_VIEW) {
					imageView.setBackgroundDrawable(null);
				} else {
					imageView.setImageBitmap(mLoadingBitmap);
				}
				// Register before execute so the new task's getAttachedImageView already sees
				// itself as current.
				mTasks.put(imageView, task);
				task.execute(fileUrl, filePath, false);
			}
		} else {
			// With no path, reset to the placeholder so a reused view does not keep an older
			// picture.
			if (flag == IS_BOOK_SHELF_VIEW) {
				imageView.setBackgroundDrawable(null);
			} else {
				imageView.setImageBitmap(mLoadingBitmap);
			}
		}

	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				resId);
	}

	public Bitmap getLoadingImage() {
		return mLoadingBitmap;
	}

	public void setImageCache(ImageCache cacheCallback) {
		mImageCache = cacheCallback;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}



	private byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies in 1 KB chunks until read returns -1, then closes both streams.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	public abstract static class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	private static int mImageWidth = 384;
	private static int mImageHeight = 512;

	/**
	 * Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth and outHeight,
	 * and the second decodes at the computed sample size. Synchronized on the class, so only one
	 * such decode runs at a time.
	 */
	public synchronized static Bitmap decodeSampledBitmapFromFile(
			String filename, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Starts from the ratio of the shorter side to its requested size, rounded. Example: 2000x1500
	 * requested at 400x300 gives 1500/300 = 5; 3,000,000/25 = 120,000 is within the cap of
	 * 240,000, so the result is 5.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}


			// Then raises the factor until the sampled pixel count is at most twice the requested
			// area. Example: 1000x4000 at 500x500 starts at 2, and 4,000,000/4 exceeds 500,000, so
			// it moves to 3, where 444,444 fits.
			final float totalPixels = width * height;

			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
		/**
		 * Weak, so a pending task does not keep a destroyed view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private Object dataUrl;
		private Object dataPath;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			dataUrl = params[0];
			dataPath = params[1];
			String dataString = String.valueOf(dataPath);
			String URL = String.valueOf(dataUrl);
			Bitmap bitmap = null;

			// Each stage rechecks cancellation, whether the view still belongs to this task, and
			// the early-exit flag, so it skips disk and network work nobody will see.
			if (mImageCache != null && !isCancelled()
					&& getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = mImageCache.getBitmapFromDiskCache(dataString);
				// Rounding uses half the bitmap width as the corner radius.
				if (isRound && bitmap != null) {
					Bitmap newBitmap = BitmapUtils.toRoundCorner(bitmap,
							bitmap.getWidth() / 2);
					bitmap = newBitmap;
				}
			}
			if (bitmap == null && !isCancelled()
					&& getAttachedImageView() != null && !mExitTasksEarly) {
				// With a non-zero flag, it tries the file first. If that fails and a URL is given,
				// it downloads the image and stores it at the file path: as PNG when rounded,
				// otherwise after scaling to 180 by 220.
				if (flag != 0) {
					bitmap = BitmapFactory.decodeFile(dataString);
					if (bitmap == null && URL.length() > 0) {
						bitmap = LoadImage.downloadImage(URL);
						if (isRound && bitmap != null) {
							Bitmap newBitmap = BitmapUtils.toRoundCorner(
									bitmap, bitmap.getWidth() / 2);
							bitmap = newBitmap;
						}
						if (bitmap != null) {
							try {
								if (isRound) {
									BitmapUtils.savePngBitmap(bitmap, dataString);
								} else {
									bitmap = BitmapUtils.scaleBitmap(bitmap, 180, 220);
									BitmapUtils.saveBitmap(
											bitmap, 
											dataString);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else
					bitmap = ImageUtils.createReflectedImage(dataString,
							mImageWidth, mImageHeight);
			}
			// A result from any source is added to the cache under the file path, so the next
			// loadImage for that path hits memory.
			if (bitmap != null && mImageCache != null)
				mImageCache.addBitmapToCache(dataString, bitmap);

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Drop the result if cancelled or told to exit early; it has already been cached.
			if (isCancelled() || mExitTasksEarly) {
				bitmap = null;
			}

			final ImageView imageView = getAttachedImageView();
			if (bitmap != null && imageView != null) {
				// Clears the placeholder set in loadImage before showing the result.
				imageView.setImageBitmap(null);
				if (flag == IS_BOOK_SHELF_VIEW) {
					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		/**
		 * Returns the view only while this task is still the one mapped to it; otherwise null,
		 * which stops both the background work and the painting.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null && mTasks.get(imageView) == this) {
				return imageView;
			}
			return null;
		}
	}
}
