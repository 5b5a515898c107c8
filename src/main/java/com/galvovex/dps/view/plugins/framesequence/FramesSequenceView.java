package com.galvovex.dps.view.plugins.framesequence;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.frameseq.CircuitBrowseScroll;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapSizeHelper;
import com.galvovex.dps.view.plugins.common.PluginImageView;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A frame sequence: one frame at a time fitted to the plugin's box, in Image_Name order (reversed
 * with Reverse_Image_Order). With Auto_Play it steps on at Speed frames a second, looping, from
 * Delay_Time seconds after the page is shown; with Allow_Swipe a horizontal drag turns the frames
 * with the finger (rightwards to the next ones), one frame per width / frame count of the drag;
 * with Allow_Tap a tap starts or stops the play.
 */
public class FramesSequenceView extends PluginImageView implements PluginView<CircuitBrowseScroll> {

	private final Handler mHandler = new Handler();

	private CircuitBrowseScroll mEntity;

	private Bitmap[] mFrames;

	private int mIndex;

	private boolean mPlaying;

	/** where the drag last turned a frame */
	private float mLastX;

	private boolean mTurned;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			show(mIndex + 1);
			mHandler.postDelayed(this, period());
		}
	};

	public FramesSequenceView(Context context) {
		super(context);
	}

	@Override
	public void initialize(CircuitBrowseScroll entity) {
		mEntity = entity;
		Box box = entity.getBoundBox();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight());
		params.leftMargin = box.getLeftMargin();
		params.topMargin = box.getTopMargin();
		setLayoutParams(params);
		setScaleType(ScaleType.FIT_CENTER);
		ArrayList<String> images = new ArrayList<String>(entity.getImages());
		if (entity.isReverseImageOrder()) {
			Collections.reverse(images);
		}
		mFrames = new Bitmap[images.size()];
		for (int i = 0; i < mFrames.length; i++) {
			AndroidUtils.enDeCryption(images.get(i));
			mFrames[i] = BitmapSizeHelper.getBitmapFromPath(images.get(i), box.getWidth(), box.getHeight(),
					BitmapSizeHelper.ScalingLogic.FIT);
		}
		show(0);
	}

	private void show(int index) {
		mIndex = (index % mFrames.length + mFrames.length) % mFrames.length;
		setImageBitmap(mFrames[mIndex]);
	}

	private long period() {
		return (long) (1000 / mEntity.getSpeed());
	}

	private void play(long delay) {
		mHandler.removeCallbacks(mStep);
		mPlaying = true;
		mHandler.postDelayed(mStep, delay + period());
	}

	private void stop() {
		mHandler.removeCallbacks(mStep);
		mPlaying = false;
	}

	/** Starts the play again where it plays by itself (Auto_Play): the reader comes back to the page. */
	public void playMusic() {
		if (mEntity.isAutoPlay()) {
			play(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEntity.isAllowSwipe() && !mEntity.isAllowTap()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mTurned = false;
			// the pager turns no page while the finger turns the frames
			getParent().requestDisallowInterceptTouchEvent(mEntity.isAllowSwipe());
			break;
		case MotionEvent.ACTION_MOVE:
			float step = getWidth() / (float) mFrames.length;
			while (mEntity.isAllowSwipe() && Math.abs(event.getX() - mLastX) >= step) {
				int direction = event.getX() > mLastX ? 1 : -1;
				show(mIndex + direction);
				mLastX += direction * step;
				mTurned = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mTurned && mEntity.isAllowTap()) {
				if (mPlaying) {
					stop();
				} else {
					play(0);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onRender() {
		if (mEntity.isAutoPlay()) {
			play((long) (mEntity.getDelayTime() * 1000));
		}
	}

	@Override
	public View getView() {
		return this;
	}

	/** Stops and goes back to the first frame. */
	@Override
	public void destroy() {
		clearAnimation();
		stop();
		show(0);
	}

	@Override
	public void releaseResources() {
		stop();
		setImageBitmap(null);
		for (int i = 0; i < mFrames.length; i++) {
			if (mFrames[i] != null) {
				mFrames[i].recycle();
				mFrames[i] = null;
			}
		}
	}

	@Override
	public void onPause() {
		stop();
	}

	@Override
	public void onResume() {
	}
}
