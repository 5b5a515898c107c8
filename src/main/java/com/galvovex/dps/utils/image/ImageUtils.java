package com.galvovex.dps.utils.image;

import java.io.FileInputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.dps.utils.BitmapUtils;

/**
 * Image files decoded at a size: sampled, fitted to a width, or with a reflection.
 */
public class ImageUtils {

	public static Bitmap decodeSampledBitmapFromFile(String path, int width, int height) {
		return BitmapUtils.decodeSampledBitmapFromFile(path, width, height);
	}

	/**
	 * @return the image scaled to the width, its aspect kept
	 * @throws IOException when the file can't be opened
	 */
	public static Bitmap getCalculateBitmap(String path, int width) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || width <= 0) {
			return BitmapFactory.decodeFile(path);
		}
		int height = Math.max(1, (int) ((long) options.outHeight * width / options.outWidth));
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap sampled;
		FileInputStream in = new FileInputStream(path);
		try {
			sampled = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (sampled == null) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
		if (scaled != sampled) {
			sampled.recycle();
		}
		return scaled;
	}

	/**
	 * @return the image (scaled to width x height when both are above 0) with its reflection
	 *         below; null if the file can't be read
	 */
	public static Bitmap createReflectedImage(String path, int width, int height) {
		Bitmap bitmap = width > 0 && height > 0 ? BitmapUtils.scaleImageFile(path, width, height)
				: BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		Bitmap reflected = BitmapUtils.createReflectedImage(bitmap);
		bitmap.recycle();
		return reflected;
	}
}
