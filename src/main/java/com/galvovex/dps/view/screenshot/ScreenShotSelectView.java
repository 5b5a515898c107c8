package com.galvovex.dps.view.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.annotation.AnnotationRecords;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import java.io.IOException;

/**
 * Screen captures saved as screen-capture records (type 2, preview.png) of the current page: the
 * whole screen at once, or regions that the user drags out on a still of the screen taken
 * first. The view adds itself to the parent it is given.
 */
public class ScreenShotSelectView extends View {
	/** Smaller selections (px) are taken for taps and ignored. */
	static final int MIN_SIZE = 20;

	private final View mGeneralButtonBar;
	private int mPageNum = -1;
	/** The still to select from, drawn where the screen showed it. */
	private Bitmap mScreen;
	private final int[] mOffset = new int[2];
	private final Rect mSelection = new Rect();
	private float mStartX, mStartY;
	private final Paint mShade = new Paint();
	private final Paint mFrame = new Paint();

	/**
	 * @param generalButtonBar the general button bar, kept above the still and out of captures
	 */
	public ScreenShotSelectView(Context context, ViewGroup parent, View generalButtonBar) {
		super(context);
		mGeneralButtonBar = generalButtonBar;
		mShade.setColor(0x66000000);
		mFrame.setColor(Color.RED);
		mFrame.setStyle(Paint.Style.STROKE);
		mFrame.setStrokeWidth(3);
		mFrame.setPathEffect(new DashPathEffect(new float[] { 12, 8 }, 0));
		setVisibility(View.GONE);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param pageNum 1-based page the captures belong to, -1 outside a book's page
	 */
	public void setPageNum(int pageNum) {
		mPageNum = pageNum;
	}

	/** Saves the whole screen, then leaves its parent. */
	public void shotScreen(View decorView) {
		Bitmap screen = capture(decorView);
		boolean ok = screen != null && save(screen);
		Toast.makeText(getContext(), ok ? "截屏已保存" : "截屏失败", Toast.LENGTH_SHORT).show();
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/**
	 * Takes a still of the screen and shows it for the user to drag out regions on; each region
	 * is saved as it is let go.
	 *
	 * @return false when the screen could not be taken
	 */
	public boolean shotPicBefore(View decorView) {
		mScreen = capture(decorView);
		if (mScreen == null) {
			return false;
		}
		setVisibility(View.VISIBLE);
		bringToFront();
		if (mGeneralButtonBar != null) {
			mGeneralButtonBar.bringToFront();
		}
		return true;
	}

	public void onDestroy() {
		mScreen = null;
	}

	/** What the window shows, without this view and the button bar. */
	private Bitmap capture(View decorView) {
		if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
			return null;
		}
		int visibility = getVisibility();
		int barVisibility = mGeneralButtonBar == null ? 0 : mGeneralButtonBar.getVisibility();
		setVisibility(View.INVISIBLE);
		if (mGeneralButtonBar != null) {
			mGeneralButtonBar.setVisibility(View.INVISIBLE);
		}
		Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-decorView.getScrollX(), -decorView.getScrollY());
		decorView.draw(canvas);
		setVisibility(visibility);
		if (mGeneralButtonBar != null) {
			mGeneralButtonBar.setVisibility(barVisibility);
		}
		return bitmap;
	}

	private boolean save(Bitmap picture) {
		Context context = getContext();
		EducationRecord record = AnnotationRecords.create(EducationRecordUtil.SCREEN_CAPTURE_TYPE,
				AnnotationRecords.userId(context), AnnotationRecords.bookId(context), mPageNum,
				"截屏");
		String path = AnnotationRecords.file(record, EducationRecordUtil.SCREEN_SHOT_IMG);
		record.setFilePath(path);
		try {
			BitmapUtils.savePngBitmap(picture, path);
		} catch (IOException e) {
			return false;
		}
		return EducationRecordManager.save(context, record);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mScreen == null) {
			return;
		}
		getLocationInWindow(mOffset);
		canvas.drawBitmap(mScreen, -mOffset[0], -mOffset[1], null);
		if (mSelection.isEmpty()) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), mShade);
		} else {
			canvas.drawRect(0, 0, getWidth(), mSelection.top, mShade);
			canvas.drawRect(0, mSelection.bottom, getWidth(), getHeight(), mShade);
			canvas.drawRect(0, mSelection.top, mSelection.left, mSelection.bottom, mShade);
			canvas.drawRect(mSelection.right, mSelection.top, getWidth(), mSelection.bottom, mShade);
			canvas.drawRect(mSelection, mFrame);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mScreen == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = event.getX();
			mStartY = event.getY();
			mSelection.setEmpty();
			break;
		case MotionEvent.ACTION_MOVE:
			mSelection.set((int) Math.min(mStartX, event.getX()), (int) Math.min(mStartY,
					event.getY()), (int) Math.max(mStartX, event.getX()), (int) Math.max(mStartY,
					event.getY()));
			mSelection.intersect(0, 0, getWidth(), getHeight());
			break;
		case MotionEvent.ACTION_UP:
			if (mSelection.width() >= MIN_SIZE && mSelection.height() >= MIN_SIZE) {
				saveSelection();
			}
			mSelection.setEmpty();
			break;
		}
		invalidate();
		return true;
	}

	private void saveSelection() {
		getLocationInWindow(mOffset);
		Rect r = new Rect(mSelection);
		r.offset(mOffset[0], mOffset[1]);
		if (!r.intersect(0, 0, mScreen.getWidth(), mScreen.getHeight())) {
			return;
		}
		Bitmap region = Bitmap.createBitmap(mScreen, r.left, r.top, r.width(), r.height());
		boolean ok = save(region);
		Toast.makeText(getContext(), ok ? "截图已保存" : "截图失败", Toast.LENGTH_SHORT).show();
	}
}
