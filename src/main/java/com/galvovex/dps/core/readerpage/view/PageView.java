/*
 * A plain view that draws the bitmap it holds at its top-left corner. setBitmap only stores the
 * reference and does not redraw, and releaseBitmap drops the reference and clears the drawing
 * cache.
 */
package com.galvovex.dps.core.readerpage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galvovex.dps.utils.LogTag;

public class PageView extends View {

	public Bitmap bitmap;

	public PageView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		setDrawingCacheEnabled(false);
		// Nothing is drawn while no bitmap is set, because drawBitmap throws on null.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/* 释放PageView中的Bitmap资源 */
	public void releaseBitmap() {
		// Acts only when a bitmap is held, and drops the reference without recycling it.
		if (bitmap != null) {
			this.destroyDrawingCache();
			bitmap = null;
			LogTag.i("", "开始释放PageView的Bitmap");
		}
	}
}
