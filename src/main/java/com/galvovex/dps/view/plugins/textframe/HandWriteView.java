package com.galvovex.dps.view.plugins.textframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import java.io.IOException;

/**
 * Handwriting in a text frame: strokes drawn with a finger over the frame's background. The
 * writing is saved as a handwriting record of the frame (type 22) with its image,
 * EducationRecordUtil.TRANSPARENT_IMG, in the record's folder. The parent must be the
 * NewTextFrameView, which makes the record.
 */
public class HandWriteView extends View implements ITextFrame {

	private static final String TAG = "HandWriteView";

	private final Context mContext;
	private final ViewGroup mParent;
	private final Paint mPen = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** what is written, at the view's size; null before the first layout */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	/** the saved writing, drawn into mBitmap once it exists */
	private Bitmap mSaved;
	private Path mPath;
	private float mLastX;
	private float mLastY;

	private boolean mEditable;
	private boolean mChanged;

	public HandWriteView(Context context, ViewGroup parent) {
		super(context);
		mContext = context;
		mParent = parent;
		mPen.setColor(Color.BLACK);
		mPen.setStyle(Paint.Style.STROKE);
		mPen.setStrokeCap(Paint.Cap.ROUND);
		mPen.setStrokeJoin(Paint.Join.ROUND);
		mPen.setStrokeWidth(4);
		parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void init(EducationRecord educationRecord) {
		if (educationRecord != null) {
			mSaved = BitmapFactory.decodeFile(EducationRecordUtil.getFileName(
					educationRecord.getUserId(), educationRecord.getId(),
					EducationRecordUtil.TRANSPARENT_IMG));
			if (mCanvas != null) {
				drawSaved();
			}
		}
		mEditable = false;
	}

	@Override
	public void open(EducationRecord educationRecord) {
		mEditable = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mBitmap == null && w > 0 && h > 0) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			drawSaved();
		}
	}

	private void drawSaved() {
		if (mSaved != null) {
			mCanvas.drawBitmap(mSaved, null, new Rect(0, 0, mBitmap.getWidth(),
					mBitmap.getHeight()), null);
			mSaved.recycle();
			mSaved = null;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEditable || mCanvas == null) {
			// not open for writing: a tap opens the frame
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// the page does not turn under the pen
			getParent().requestDisallowInterceptTouchEvent(true);
			mPath = new Path();
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			mCanvas.drawPath(mPath, mPen);
			mPath = null;
			mChanged = true;
			break;
		default:
			return true;
		}
		mLastX = x;
		mLastY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		if (mPath != null) {
			canvas.drawPath(mPath, mPen);
		}
	}

	@Override
	public void save() {
		if (mChanged) {
			mChanged = false;
			new Thread(new SaveTask(mBitmap.copy(Bitmap.Config.ARGB_8888, false))).start();
		}
	}

	@Override
	public void releaseResource() {
		if (mBitmap != null) {
			mCanvas = null;
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mSaved != null) {
			mSaved.recycle();
			mSaved = null;
		}
	}

	@Override
	public void onDestroy() {
		mEditable = false;
	}

	/**
	 * Saves the writing in its own DAO, off the UI thread: the frame's record is updated if it
	 * has one, else a new one is saved; then the image is written into the record's folder.
	 */
	class SaveTask implements Runnable {
		private final Bitmap mImage;

		SaveTask(Bitmap image) {
			mImage = image;
		}

		@Override
		public void run() {
			IEducationRecordDao dao = new EducationRecordDao(mContext);
			NewTextFrameView frame = (NewTextFrameView) mParent;
			try {
				EducationRecord record = frame.getNewRecord(EducationRecordUtil.HAND_WRITE_TYPE);
				EducationRecord old = dao.getEducationRecordByID(record);
				boolean saved;
				if (old != null) {
					saved = dao.updateEducationRecordByID(old);
					record = old;
				} else {
					saved = dao.save(record);
					if (saved) {
						frame.readPluginInfo(23, null, Integer.valueOf(record.getExfcId()));
					}
				}
				if (saved) {
					String path = EducationRecordUtil.getFileName(record.getUserId(),
							record.getId(), EducationRecordUtil.TRANSPARENT_IMG);
					BitmapUtils.savePngBitmap(mImage, path);
				}
			} catch (IOException e) {
				LogTag.error(TAG, "handwriting not saved: " + e.getMessage());
			} finally {
				dao.close();
				mImage.recycle();
			}
		}
	}
}
