/*
 * An image view that shows a fixed return-to-bookshelf icon in a box of its own size, offset from
 * the parent's top-left corner. All sizes and margins go through AndroidUtils.transform, and
 * deleteBitmap hands the view to a shared helper that releases its image.
 */
package com.galvovex.dps.core.openflow.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

public class MyBookShelfView extends ImageView{

	public MyBookShelfView(Context context) {
		super(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				AndroidUtils.transform(150),
				AndroidUtils.transform(35),
				Gravity.LEFT);
		layoutParams.leftMargin = AndroidUtils.transform(50);
		layoutParams.topMargin = AndroidUtils.transform(50);
		setLayoutParams(layoutParams);
		
		Drawable drawable = getResources().getDrawable(R.drawable.kernel_return_to_book_shelf);
		setImageDrawable(drawable);
	}
	
	public void deleteBitmap(){
		AndroidUtils.releaseResourceOfImageView(this);
	}
}
