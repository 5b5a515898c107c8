package com.galvovex.dps.base.home.testandhomework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galvovex.dps.founderclass.R;

/**
 * A drawer whose content slides in from one edge, with a handle that stays in view. Its two
 * children are named by the attributes {@code handle} and {@code content}; {@code direction}
 * is the way the content moves when it opens: rightToLeft and bottomToTop keep the closed handle
 * at the right or bottom edge, leftToRight and topToBottom at the left or top edge. Open, the
 * handle stands {@code topOffset} from the far edge (rightToLeft, bottomToTop: the near side of
 * the handle; the others: past the handle); closed, it stands {@code bottomOffset} beyond its
 * edge. Dragging the handle moves the drawer; a tap on it opens or closes it when
 * {@code allowSingleTap}, sliding when {@code animateOnClick} (both true by default).
 * It starts closed.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private static final int RIGHT_TO_LEFT = 0;
	private static final int BOTTOM_TO_TOP = 1;
	private static final int LEFT_TO_RIGHT = 2;
	private static final int TOP_TO_BOTTOM = 3;
	private static final int ANIMATION_DURATION = 300;

	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;
	private final boolean mVertical;
	/** Opening moves the handle towards the far edge (leftToRight, topToBottom). */
	private final boolean mInvert;
	private final int mTopOffset;
	private final int mBottomOffset;
	private final boolean mAllowSingleTap;
	private final boolean mAnimateOnClick;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;

	private boolean mExpanded = false;
	private boolean mTracking = false;
	private boolean mMoved;
	private ValueAnimator mAnimator;
	/** The handle's near edge along the drawer's axis, while it is dragged or slides. */
	private int mPosition;
	private float mTouchStart;
	private int mPositionAtTouch;
	private VelocityTracker mVelocityTracker;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP);
		mVertical = direction == BOTTOM_TO_TOP || direction == TOP_TO_BOTTOM;
		mInvert = direction == LEFT_TO_RIGHT || direction == TOP_TO_BOTTOM;
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		mBottomOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0);
		mTopOffset = (int) a.getDimension(R.styleable.MultiDirectionSlidingDrawer_topOffset, 0);
		mAllowSingleTap = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true);
		mAnimateOnClick = a.getBoolean(R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true);
		a.recycle();
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		mContent.setVisibility(GONE);
	}

	/**
	 * Opens the drawer at once, without sliding; it may be called before the first layout.
	 */
	public void open() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		setExpanded(true);
	}

	private void setExpanded(boolean expanded) {
		mExpanded = expanded;
		mContent.setVisibility(expanded ? VISIBLE : GONE);
		requestLayout();
		invalidate();
	}

	private int handleLength() {
		return mVertical ? mHandle.getMeasuredHeight() : mHandle.getMeasuredWidth();
	}

	private int length() {
		return mVertical ? getHeight() : getWidth();
	}

	private int openedPosition() {
		return mInvert ? length() - handleLength() - mTopOffset : mTopOffset;
	}

	private int closedPosition() {
		return mInvert ? -mBottomOffset : length() - handleLength() + mBottomOffset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int along = mVertical ? heightMeasureSpec : widthMeasureSpec;
		int across = mVertical ? widthMeasureSpec : heightMeasureSpec;
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		// the content fills the room the handle and the offset leave if the drawer's length is
		// fixed; else it takes its own size within that room
		int room = Math.max(0, MeasureSpec.getSize(along) - handleLength() - mTopOffset);
		int contentAlong;
		if (MeasureSpec.getMode(along) == MeasureSpec.EXACTLY) {
			contentAlong = MeasureSpec.makeMeasureSpec(room, MeasureSpec.EXACTLY);
		} else {
			contentAlong = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST), 0,
					mVertical ? mContent.getLayoutParams().height : mContent.getLayoutParams().width);
		}
		int contentAcross = getChildMeasureSpec(across, 0,
				mVertical ? mContent.getLayoutParams().width : mContent.getLayoutParams().height);
		if (mVertical) {
			mContent.measure(contentAcross, contentAlong);
		} else {
			mContent.measure(contentAlong, contentAcross);
		}
		// closed and still, the drawer is only as long as its handle, so that what lies beside it widens
		int contentLength = mContent.getVisibility() == GONE ? 0
				: mVertical ? mContent.getMeasuredHeight() : mContent.getMeasuredWidth();
		int length = handleLength() + mTopOffset + contentLength;
		int thickness = mVertical ? Math.max(mHandle.getMeasuredWidth(), mContent.getMeasuredWidth())
				: Math.max(mHandle.getMeasuredHeight(), mContent.getMeasuredHeight());
		setMeasuredDimension(resolveSize(mVertical ? thickness : length, widthMeasureSpec),
				resolveSize(mVertical ? length : thickness, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!mTracking && mAnimator == null) {
			mPosition = mExpanded ? openedPosition() : closedPosition();
		} else if (mTracking && !mMoved) {
			mPosition = closedPosition() + mPositionAtTouch;
		}
		int thickness = mVertical ? r - l : b - t;
		int handleThickness = mVertical ? mHandle.getMeasuredWidth() : mHandle.getMeasuredHeight();
		int contentLength = mVertical ? mContent.getMeasuredHeight() : mContent.getMeasuredWidth();
		place(mHandle, mPosition, (thickness - handleThickness) / 2, handleLength(), handleThickness);
		// the content lies on the side of the handle that faces the opening
		place(mContent, mInvert ? mPosition - contentLength : mPosition + handleLength(), 0, contentLength, thickness);
	}

	private void place(View view, int along, int across, int alongSize, int acrossSize) {
		if (mVertical) {
			view.layout(across, along, across + acrossSize, along + alongSize);
		} else {
			view.layout(along, across, along + alongSize, across + acrossSize);
		}
	}

	private boolean isOnHandle(MotionEvent event) {
		Rect frame = new Rect();
		mHandle.getHitRect(frame);
		return frame.contains((int) event.getX(), (int) event.getY());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_DOWN && isOnHandle(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float coordinate = mVertical ? event.getRawY() : event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isOnHandle(event)) {
				return false;
			}
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mTracking = true;
			mMoved = false;
			mTouchStart = coordinate;
			mPositionAtTouch = mPosition - closedPosition();
			mContent.setVisibility(VISIBLE);
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			mVelocityTracker.addMovement(event);
			float delta = coordinate - mTouchStart;
			if (Math.abs(delta) > mTouchSlop) {
				mMoved = true;
			}
			if (mMoved) {
				int low = Math.min(openedPosition(), closedPosition());
				int high = Math.max(openedPosition(), closedPosition());
				mPosition = Math.max(low, Math.min(closedPosition() + mPositionAtTouch + (int) delta, high));
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mTracking) {
				return false;
			}
			mTracking = false;
			mVelocityTracker.addMovement(event);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVertical ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mMoved) {
				// a fling goes its way; a slow drag ends at the nearer end
				boolean open;
				if (Math.abs(velocity) > mMinFlingVelocity) {
					open = mInvert ? velocity > 0 : velocity < 0;
				} else {
					open = Math.abs(mPosition - openedPosition()) < Math.abs(mPosition - closedPosition());
				}
				animateTo(open);
			} else if (mAllowSingleTap && event.getAction() == MotionEvent.ACTION_UP) {
				if (mAnimateOnClick) {
					animateTo(!mExpanded);
				} else {
					setExpanded(!mExpanded);
				}
			} else {
				setExpanded(mExpanded);
			}
			return true;
		}
		return false;
	}

	private void animateTo(final boolean open) {
		mContent.setVisibility(VISIBLE);
		mAnimator = ValueAnimator.ofInt(mPosition, open ? openedPosition() : closedPosition());
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPosition = (Integer) animation.getAnimatedValue();
				requestLayout();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
				setExpanded(open);
			}
		});
		mAnimator.start();
	}
}
