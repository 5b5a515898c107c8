package com.galvovex.dps.core.openflow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.image.ImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cover flow's pages. Each item is width x height: the page image scaled into its upper four
 * fifths and the page's reflection below; a page without a readable image shows the default
 * image. The last few pages decoded are kept.
 */
public class CoverImageAdapter extends BaseAdapter {

	/** Pages kept decoded; the cover flow shows about five at once. */
	private static final int KEPT_PAGES = 9;

	private Context mContext;

	private int mPageCount;

	private int mDefaultImageRes;

	private ArrayList<String> mImagePaths;

	private int mWidth;

	private int mHeight;

	private final LinkedHashMap<Integer, Bitmap> mBitmaps = new LinkedHashMap<Integer, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest) {
			return size() > KEPT_PAGES;
		}
	};

	public CoverImageAdapter(Context context, int pageCount, int defaultImageRes,
			ArrayList<String> imagePaths, int width, int height) {
		mContext = context;
		mPageCount = pageCount;
		mDefaultImageRes = defaultImageRes;
		mImagePaths = imagePaths;
		mWidth = width;
		mHeight = height;
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(mContext);
		imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
		// drawn unscaled from the top left: the item cuts the reflection's faded end off
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageBitmap(getPageImage(position));
		return imageView;
	}

	private Bitmap getPageImage(int position) {
		Bitmap bitmap = mBitmaps.get(position);
		if (bitmap == null) {
			int pageHeight = mHeight * 4 / 5;
			if (mImagePaths != null && position < mImagePaths.size()) {
				bitmap = ImageUtils.createReflectedImage(mImagePaths.get(position), mWidth, pageHeight);
			}
			if (bitmap == null) {
				Bitmap page = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), mDefaultImageRes), mWidth, pageHeight);
				bitmap = BitmapUtils.createReflectedImage(page);
			}
			mBitmaps.put(position, bitmap);
		}
		return bitmap;
	}

	/**
	 * Empties the adapter and lets its images go.
	 */
	public void removeAllItems() {
		mPageCount = 0;
		mImagePaths = null;
		mBitmaps.clear();
		notifyDataSetChanged();
	}
}
