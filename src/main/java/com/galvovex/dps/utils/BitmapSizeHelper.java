package com.galvovex.dps.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file scaled to a wanted size.
 */
public class BitmapSizeHelper {

	/** How the image is fitted to the wanted size. */
	public enum ScalingLogic {
		/** whole image inside the size, aspect kept */
		FIT
	}

	/**
	 * @return the image at path, sampled while decoding and then scaled to fit dstWidth x
	 *         dstHeight with its aspect kept; null if it can't be read
	 */
	public static Bitmap getBitmapFromPath(String path, int dstWidth, int dstHeight, ScalingLogic logic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
			return BitmapFactory.decodeFile(path);
		}
		float scale = Math.min((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
		int width = Math.max(1, Math.round(srcWidth * scale));
		int height = Math.max(1, Math.round(srcHeight * scale));
		Bitmap sampled = BitmapUtils.decodeSampledBitmapFromFile(path, width, height);
		if (sampled == null || (sampled.getWidth() == width && sampled.getHeight() == height)) {
			return sampled;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
		if (scaled != sampled) {
			sampled.recycle();
		}
		return scaled;
	}
}
