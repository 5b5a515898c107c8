/*
 * A ViewPager that shows one image page per Screen in the list given to setScreens. Each page is
 * an ImageView loaded from a PNG named by the screen ID: it is decoded through ImageUtils when
 * created, then reloaded by setPrimaryItem if the page's tag no longer matches the screen at its
 * position. The first setScreens call creates and installs the adapter, and later calls only
 * notify it. releaseResource drops the adapter, so the next setScreens installs a fresh one.
 */
package com.galvovex.dps.view.controlpanel.monitor.screencompare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.dps.db.entity.Screen;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.image.ImageUtils;

import java.util.List;

public class HackyViewPager extends ViewPager {

	private static final String TAG = "HackyViewPager";
	
	private List<Screen> mScreens = null;

	private ViewPagerAdapter mAdapter = null;

	public HackyViewPager(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// An IllegalArgumentException from the parent is printed, and returning false leaves
			// the gesture to the children.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return false;
	}

	public void putBitmap(String screenid, Bitmap bt) {
	}

	public void setScreens(List<Screen> screens) {
		mScreens = screens;
		if(null == mAdapter) {
			mAdapter = new ViewPagerAdapter();
			setAdapter(mAdapter);
		}else {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void notifydataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void destory() {
	}

	public void releaseResource() {
		destory();
		mAdapter = null;
	}

	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// setScreens must run first, since a null list makes this throw.
			return mScreens.size();
		}

		/**
		 * 创建显示屏幕截图的ImageView
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			LogTag.i(TAG, "instantiateItem");
			ImageView photoView = new ImageView(container.getContext());
			photoView.setBackgroundColor(Color.BLACK);

			Screen screen = mScreens.get(position);
			String screenid = screen.getID();
			String filePath = "/mnt/sdcard/FounderClass/data/screen/" + screenid + ".png";
			
			photoView.setImageBitmap(ImageUtils.decodeSampledBitmapFromFile(filePath, 350, 350));
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The tag records which screen the page shows, for the check in setPrimaryItem.
			photoView.setTag(screenid);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			LogTag.i(TAG, "destroyItem");
			ImageView view = (ImageView) object;
			container.removeView(view);
			String screenid = (String) view.getTag();

		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (mScreens.size() > 0) {
				ImageView photoView = (ImageView) object;
				LogTag.i(TAG, "setPrimaryItem");
				Screen screen = mScreens.get(position);
				String screenid = screen.getID();
				String tag = (String) photoView.getTag();
				// After notifyDataSetChanged, existing pages stay at their positions, so a changed
				// list can leave a page tagged with the old ID; this reloads it.
				if(!screenid.equals(tag)) {
					String filePath = "/mnt/sdcard/FounderClass/data/screen/" + screenid + ".png";
					photoView.setImageBitmap(BitmapFactory.decodeFile(filePath));
					photoView.setTag(screenid);
				}
			}
		}

	}
}
