/*
 * A bottom-anchored bar that lists the cover's navigation titles as fixed-width text items in a
 * horizontal scroll strip, with left and right arrow buttons in a row of the same height. The
 * constructor builds the strip, then the arrows, then one item per title. The selected item's view
 * is kept as the strip row's tag, so the next selection can reset it. Scrolling is queued as
 * delayed messages to an inner handler, with the amount carried as a string in msg.obj. A tap
 * selects an item, recenters it and reports the page number the cover's map gives for its text.
 */
package com.galvovex.dps.core.openflow.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

public class NavigationView extends FrameLayout {
	public interface NavigationListener {
		void onItemClick(int position);
	}

	/**
	 * Text size in sp for every item, reapplied when an item loses selection.
	 */
	private float mTextSizeSmall = 20;
	/**
	 * Starts at 0, so the first title is highlighted when the bar is built.
	 */
	private int mSelectPosition = 0;
	private Context mContext;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mHorizontalLinearLayout;
	private Cover mCover;
	/** Item宽度 **/
	private static final int TITLE_VIEW_WIDTH = AndroidUtils.transform(120);
	/**
	 * Title count, read once in initTextView; other methods read the list size again.
	 */
	private int mTitleLength;
	private NavigationListener mListener;
	/**
	 * Screen width from the caller, used to center the selected item in scrollToPosition.
	 */
	private int mScreenW;
	/**
	 * Total strip width, titles times item width; set in scrollToPosition.
	 */
	private int mMeasuredW;

	private ImageButton mLeftImageView, mRightImageView;
	/**
	 * Fixed ids that let the one imageClickListener tell the two arrows apart.
	 */
	private static final int LEFT_IMAGE_ID = 800;
	private static final int RIGHT_IMAGE_ID = 801;

	/**
	 * The init calls must run in this order: initTextView fills the row made by initContainer, and
	 * then calls scrollToPosition, which uses mRightImageView from initImageButton.
	 */
	public NavigationView(Context context, int screenW, Cover meta) {
		super(context);
		mContext = context;
		mScreenW = screenW;
		mCover = meta;
		LayoutParams params = new LayoutParams(
		        LayoutParams.MATCH_PARENT,    
		        LayoutParams.WRAP_CONTENT, 
		        Gravity.BOTTOM);
		setLayoutParams(params);
		initContainer();
		initImageButton();
		initTextView();
		setBackgroundResource(R.drawable.channel_bar_bk);
	}

	/****
	 * 初始化容器
	 */
	private void initContainer() {
		mHorizontalScrollView = new HorizontalScrollView(mContext);
		LayoutParams params = new LayoutParams(
		        LayoutParams.WRAP_CONTENT,    
		        LayoutParams.WRAP_CONTENT);
		// The 40-unit side margins leave room at each edge for the arrow buttons, and the inner
		// row has the same 60-unit height as the arrow row.
		params.leftMargin = AndroidUtils.transform(40);
		params.rightMargin = AndroidUtils.transform(40);
		params.gravity = Gravity.CENTER;
		mHorizontalScrollView.setLayoutParams(params);
		mHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		mHorizontalLinearLayout = new LinearLayout(mContext);
		mHorizontalLinearLayout.setLayoutParams(new LayoutParams(
		        LayoutParams.WRAP_CONTENT,    
		        AndroidUtils.transform(60)));
		mHorizontalScrollView.addView(mHorizontalLinearLayout);
		addView(mHorizontalScrollView);
	}

	/***
	 * 初始化左右图标
	 */
	private void initImageButton() {
		// The arrows sit in their own full-width row that is added after the strip, so the
		// FrameLayout draws them above it.
		FrameLayout relativeLayout = new FrameLayout(mContext);
		relativeLayout.setLayoutParams(new LayoutParams(
		        LayoutParams.MATCH_PARENT,    
		        AndroidUtils.transform(60)));
		mLeftImageView = new ImageButton(mContext);
		mLeftImageView.setLayoutParams(new LayoutParams(
		        LayoutParams.WRAP_CONTENT,    
		        LayoutParams.WRAP_CONTENT,
		        Gravity.LEFT|Gravity.CENTER_VERTICAL));
		mLeftImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mLeftImageView.setBackgroundResource(R.drawable.channel_left_nav);
		mLeftImageView.setId(LEFT_IMAGE_ID);
		mLeftImageView.setOnClickListener(imageClickListener);
		mRightImageView = new ImageButton(mContext);
		mRightImageView.setLayoutParams(new LayoutParams(
		        LayoutParams.WRAP_CONTENT,    
		        LayoutParams.WRAP_CONTENT,
		        Gravity.RIGHT|Gravity.CENTER_VERTICAL));
		mLeftImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mRightImageView.setBackgroundResource(R.drawable.channel_right_nav);
		mRightImageView.setId(RIGHT_IMAGE_ID);
		mRightImageView.setOnClickListener(imageClickListener);
		relativeLayout.addView(mLeftImageView);
		relativeLayout.addView(mRightImageView);
		addView(relativeLayout);
	}

	/***
	 * 生成Item
	 */
	private void initTextView() {
		// An empty title list yields no items, no highlighted tag and a zero strip width.
		mTitleLength = mCover.getNavigationText().size();
		mHorizontalScrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (v != null) {
						handler.sendEmptyMessageDelayed(0, 500);
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the scroll view, so dragging and flinging
				// still work after message 0 is queued.
				return false;
			}
		});

		// One shared parameter object: every item is TITLE_VIEW_WIDTH wide and fills the row's
		// height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				TITLE_VIEW_WIDTH, LayoutParams.MATCH_PARENT);

		for (int i = 0; i < mTitleLength; i++) {
			TextView textView = new TextView(mContext);

			textView.setText(mCover.getNavigationText().get(i));

			textView.setTextColor(Color.parseColor("#aaaaaa"));

			textView.setLines(1);
			if (i == mSelectPosition) {
				// changeTextView later reads this tag back as the previous selection.
				mHorizontalLinearLayout.setTag(textView);
				textView.setBackgroundResource(R.drawable.channel_bar_light);
			} else {
				textView.setTextColor(Color.parseColor("#aaaaaa"));
				textView.setBackgroundDrawable(new BitmapDrawable());
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSmall);
			textView.setOnClickListener(clickListener);
			textView.setGravity(Gravity.CENTER);

			// The index tag lets setSelectPosition find the item with findViewWithTag, and lets
			// selectGalleryItem read the position back.
			textView.setTag(i);

			mHorizontalLinearLayout.addView(textView, params);
		}

		scrollToPosition(mSelectPosition);
	}

	/***
	 * 自动滑动
	 * 
	 * @param mSelectPosition
	 */
	public void scrollToPosition(int mSelectPosition) {
		// Centers item i with offset = (i + 0.5) * item width - screen width / 2; for example,
		// width 120, screen 480 and i = 5 give 660 - 240 = 420.
		mMeasuredW = mCover.getNavigationText().size() * TITLE_VIEW_WIDTH;
		int tempInitScrollValue = ((int) ((mSelectPosition + 0.5) * TITLE_VIEW_WIDTH))
				- mScreenW / 2;
		if (mMeasuredW > mScreenW) {
			mRightImageView.setVisibility(View.VISIBLE);
		}
		Message msg = new Message();
		msg.what = 2;
		// The offset travels as a decimal string and handleMessage parses it back with
		// Integer.parseInt.
		msg.obj = String.valueOf(tempInitScrollValue);
		// Because of the delay, the scroll runs on a later looper pass, after the constructor has
		// returned.
		handler.sendMessageDelayed(msg, 200);
	}

	/***
	 * 选中item
	 * 
	 * @param position
	 */
	public void setSelectPosition(int position) {
		// Repeating the current position does nothing. A new position must be an existing item
		// index so that findViewWithTag finds a view.
		if (mSelectPosition != position) {
			mSelectPosition = position;
			TextView tv = (TextView) mHorizontalLinearLayout
					.findViewWithTag(position);
			changeTextView(tv);
		}
	}

	/**
	 * All scrolling passes through this handler. The null check drops messages that arrive after
	 * destoryBitmap has cleared the scroll view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHorizontalScrollView != null) {
				switch (msg.what) {
				case 0:
					Rect localRect = new Rect();
					mHorizontalScrollView.getLocalVisibleRect(localRect);
					int len = mHorizontalScrollView.getScrollX();
					if (localRect.left != 0) {
						if (localRect.right != mMeasuredW) {

						}
					}
					if (localRect.right != mMeasuredW) {

					}
					break;
				case 1:
					// Message 1 is a relative move from scroll(); message 2 is an absolute move
					// from scrollToPosition.
					mHorizontalScrollView.smoothScrollBy(
							Integer.parseInt((String) msg.obj), 0);
					break;
				case 2:
					mHorizontalScrollView.smoothScrollTo(
							Integer.parseInt((String) msg.obj), 0);
					break;
				default:
					break;
				}
			}
		}
	};

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView clickTextView = (TextView) v;
			selectGalleryItem(clickTextView);
		}
	};

	OnClickListener imageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The left id moves the strip back by 60 transformed units and the right id moves it
			// forward by the same amount; any other id would move it by one pixel.
			int scrollLength = 1;
			switch (v.getId()) {
			case LEFT_IMAGE_ID:
				scrollLength = -AndroidUtils.transform(60);
				break;
			case RIGHT_IMAGE_ID:
				scrollLength = AndroidUtils.transform(60);
				break;
			default:
				break;
			}

			mHorizontalScrollView.smoothScrollBy(scrollLength, 0);
		}
	};

	/***
	 * 添加回调
	 * 
	 * @param listener
	 */
	public void addListener(NavigationListener listener) {
		mListener = listener;
	}

	/***
	 * 选中Item滑动
	 * 
	 * @param tv
	 */
	private void changeTextView(TextView tv) {
		// Resets the previous selection's color, background and size, then highlights tv and
		// stores it as the new tag; the tag must already be set, which initTextView does for the
		// first item.
		TextView beforeView = (TextView) mHorizontalLinearLayout.getTag();
		beforeView.setTextColor(Color.parseColor("#aaaaaa"));
		beforeView.setBackgroundDrawable(new BitmapDrawable());
		beforeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSmall);

		tv.setBackgroundResource(R.drawable.channel_bar_light);

		mHorizontalLinearLayout.setTag(tv);

		// With three titles or fewer, no recentering is done.
		if (mCover.getNavigationText().size() > 3) {
			scroll(tv);
		}
	}

	/***
	 * 滚动到合适的位置
	 * 
	 * @param v
	 */
	private void scroll(View v) {
		// Chooses a scroll delta from the part of v visible inside the strip and from v's screen
		// x, to bring the item's center toward the screen's center.
		Rect vRect = new Rect();
		v.getLocalVisibleRect(vRect);

		int[] hScreen = new int[2];
		v.getLocationOnScreen(hScreen);

		int tempScreenW = getResources().getDisplayMetrics().widthPixels;

		int viewW = v.getWidth();

		int scrollValue = 0;
		if (vRect.left > 0 && vRect.right == viewW) {

			// If the item is clipped on the left, the strip scrolls back by half the free width
			// plus the hidden part; for example, screen 1080, item 240 and left 100 give -(420 +
			// 100) = -520.
			scrollValue = -((tempScreenW - viewW) / 2 + vRect.left);

		} else if (vRect.left == 0 && vRect.right == 0) {

			// A 0,0 rect is treated as not visible, so the code falls back to absolute centering
			// on the stored index.
			scrollToPosition(mSelectPosition);

			return;

		} else if (vRect.left == 0 && vRect.right == viewW
				|| vRect.left == 0 && vRect.right > 0 && vRect.right < viewW) {

			// If the item is clipped on the right, the strip scrolls by screen x plus half the
			// item minus half the screen; for example, x 900, item 240 and screen 1080 give 900 +
			// 120 - 540 = 480.
			scrollValue = hScreen[0] + viewW / 2 - tempScreenW / 2;

		} else if (vRect.left < 0 && vRect.right < 0
				|| vRect.left > tempScreenW && vRect.right > tempScreenW) {

			scrollValue = hScreen[0] + viewW / 2 - tempScreenW / 2;
		}

		// If no branch matched, scrollValue stays 0 and message 1 moves nothing.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = String.valueOf(scrollValue);
		handler.sendMessageDelayed(msg, 100);
		// Message 0 follows 100 ms after the delta is applied.
		handler.sendEmptyMessageDelayed(0, 200);
	}

	/***
	 * 释放资源
	 */
	public void destoryBitmap() {
		// After this call the view must not be selected or scrolled again, because its handler,
		// listeners, children and cover references are all null.
		if (handler != null) {
			handler = null;
		}
		removeAllViews();
		clickListener = null;
		mListener = null;
		
		mHorizontalScrollView.removeAllViews();
		mHorizontalScrollView.setBackgroundDrawable(null);
		mHorizontalScrollView.destroyDrawingCache();
		mHorizontalScrollView = null;
		
		mHorizontalLinearLayout.removeAllViews();
		mHorizontalLinearLayout.setTag(null);
		mHorizontalLinearLayout.destroyDrawingCache();
		mHorizontalLinearLayout = null;
		
		mLeftImageView.setBackgroundDrawable(null);
		mLeftImageView.destroyDrawingCache();
		mLeftImageView = null;
		
		mRightImageView.setBackgroundDrawable(null);
		mRightImageView.destroyDrawingCache();
		mRightImageView = null;
		
		mCover = null;
		
		System.gc();
	}

	private void selectGalleryItem(TextView tv) {
		// The index comes from the tag set in initTextView; the listener receives the page number
		// mapped from the item's text, not the index.
		mSelectPosition = (Integer) tv.getTag();
		changeTextView(tv);
		if (mListener != null) {
			String text = (String) tv.getText();
			if (text != null && !text.equals("")) {
				// The map result is unboxed to int, so every non-empty title must be a key in
				// getNavPageNumMap.
				mListener.onItemClick(mCover.getNavPageNumMap().get(text));
			}
		}
	}

}
