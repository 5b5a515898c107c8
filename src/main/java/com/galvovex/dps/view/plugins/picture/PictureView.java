/*
 * Shows one picture plugin on a page, either as a fixed illustration laid out at its Box or, when
 * the entity asks for drag and drop, as a page-sized overlay whose picture the user moves with one
 * finger and pinches to scale and rotate. initialize picks the mode and creates the DropPicture
 * that does all the geometry. onTouchEvent turns gestures into calls on it and invalidates so
 * onDraw repaints. Each gesture end reports its interaction kind through readPluginInfo.
 */
package com.galvovex.dps.view.plugins.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.dragdrop.DragAndDrop;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginAbsView;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.util.HashMap;

public class PictureView extends PluginAbsView implements PluginView<DragAndDrop> {

	private final String TAG = "PictureView";

	private Bitmap mLogoBitmap;

	private DragAndDrop mDragAndDropEntity;

	private DropPicture mDropPicture;

	private Context mContext;
	
	private float mOldDist;

	/**
	 * MOVE acts only when the mode matches the pointer count, so a second finger that misses the
	 * picture stops the gesture.
	 */
	private final int STATE_NONE = 101;

	private final int STATE_TRANSLATING = 102;

	private final int STATE_SCALING_AND_ROTATING = 103;
	
	//一页的宽、高
	private int mPageWidth, mPageHeight;
	
	/**
	 * Angle in degrees, from cos, of the line through the first two pointers at the previous and
	 * current move.
	 */
	private float mOldCos = 0, mNewCos = 0;
	
	private float mLogoLeft = 0, mLogoTop = 0;

	private boolean isShowLogo = false;
	
	private boolean isOperating = false;

	private boolean isNeedDragDrop = false;  //是插图显示还是可拖动图像显示

	private int mMode = STATE_NONE; //操作模式

	private PointF mStartPoint = new PointF();
	
	/**
	 * Interaction kind reported on ACTION_UP: 0 press, 5 move, 2 scale, 3 rotate.
	 */
	private int interType = -1;

	public PictureView(Context context, int width, int height) {
		super(context);
		mContext = context;
		mPageWidth = width;
		mPageHeight = height;
	}

	@Override
	public void initialize(final DragAndDrop entity) {

		mDragAndDropEntity = entity;

		isNeedDragDrop = entity.isNeedDragDrop();
		
		// The other mode sizes the view to the box, where the picture fills it without
		// translation.
		if(isNeedDragDrop){
			setLayout();
			//LOGO
			initLogo();
		}else{
			//取出位置和大小信息
			setLayout(mDragAndDropEntity.getBoundBox());
		}
		
		//解码
		mDropPicture = new DropPicture(this, mContext, entity.getImageLoc(), entity.getBoundBox(), isNeedDragDrop);

	}
	
	private void initLogo() {
		if (mDragAndDropEntity.getLogoLoc() != null) {
			isShowLogo = true;
			if (mLogoBitmap == null) {
				mLogoBitmap = BitmapUtils.getBitMap(mDragAndDropEntity.getLogoLoc());
			}
			setLogoLoc(mDragAndDropEntity.getLogoPos());
		}
	}

	public void setLayout() {
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mPageWidth, mPageHeight);
    	setLayoutParams(layoutParams);
    }
	
	private void setLayout(Box box) {
		 FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(), Gravity.LEFT);
		 layoutParams.leftMargin = box.getLeftMargin();
		 layoutParams.topMargin = box.getTopMargin();
		 setLayoutParams(layoutParams);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		if(mDropPicture != null)
			mDropPicture.draw(canvas);
		
		// 画图片logo
		if (isShowLogo)
			canvas.drawBitmap(mLogoBitmap, mLogoLeft, mLogoTop,
					null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(!isNeedDragDrop)
			return false;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			interType = 0; // 拖动
			LogTag.i(TAG, "ACTION_DOWN");
			getParent().requestDisallowInterceptTouchEvent(true); // 不许页面继续滑动 防止touch到第二个位置触发onTouch
			mStartPoint.set(event.getX(), event.getY());

			// 判断是否再图片移动范围内
			isOperating = mDropPicture.check(mStartPoint);

			LogTag.i(TAG, "ACTION_DOWN：isoperating=" + isOperating);
			if (isOperating) {
				bringToFront(); // 使当前图片置于最上方
				isShowLogo = false;
				mMode = STATE_TRANSLATING;
				invalidate(); // 刷新
			}else{
				// A press outside the picture hands the gesture back to the page; returning false
				// on a down means no further events of this gesture arrive here.
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE: // 触摸点移动操作
			
			LogTag.i(TAG, "ACTION_MOVE");
			if (event.getPointerCount() == 1 && mMode == STATE_TRANSLATING) {
				interType = 5; // 移动
				float dx = event.getX() - mStartPoint.x; // 得到x轴的移动距离
				float dy = event.getY() - mStartPoint.y; // 得到y轴的移动距离
				mDropPicture.translate(dx, dy);
				// Resetting the start point each move gives translate step deltas, not the total
				// since the press.
				mStartPoint.set(event.getX(), event.getY());
			} else if (event.getPointerCount() >= 2 && mMode == STATE_SCALING_AND_ROTATING) {
				float newDist = spacing(event);
				// Tiny spacings skip scaling, but mOldDist still follows, so each ratio is against
				// the previous move, e.g. 200 to 220 px gives 1.1.
				if (newDist > 10f) {

					float scale = newDist / mOldDist; // 得到缩放倍数

					LogTag.i(TAG, "scale=" + scale);
					
					interType = 2; // 缩放
					mDropPicture.scale(scale, scale);
				}
				mOldDist = newDist;

				mNewCos = cos(event);
				
				// cos spans 0 to 180, so a line crossing horizontal jumps e.g. from 179 to 1;
				// differences of 90 or more are taken as such jumps and skipped. Running after
				// scaling, a rotating move leaves interType at 3.
				if(Math.abs(mNewCos - mOldCos) < 90)
				{
					interType = 3; // 旋转
					mDropPicture.rotate(mNewCos - mOldCos);
				}
				mOldCos = mNewCos;
			}
			//更新显示图片 
			invalidate();
			break;	
		case MotionEvent.ACTION_POINTER_DOWN:

			LogTag.i(TAG, "ACTION_POINTER_DOWN");
			getParent().requestDisallowInterceptTouchEvent(true); // 不许页面继续滑动 防止touch到第二个位置触发onTouch
			// 判断两个触点是否再图片移动的范围内
			isOperating = mDropPicture.check(new PointF(event.getX(0), event.getY(0)))
					&& mDropPicture.check(new PointF(event.getX(1), event.getY(1)));

			LogTag.i(TAG, "ACTION_POINTER_DOWN：isoperating=" + isOperating);
			if (isOperating) {
				bringToFront();
				isShowLogo = false;
				mMode = STATE_SCALING_AND_ROTATING;
				mOldDist = spacing(event);
				mOldCos = cos(event);
			}else{
				getParent().requestDisallowInterceptTouchEvent(false);
				mMode = STATE_NONE;
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			mMode = STATE_NONE;
			// A tap on the picture reports 0, the press value.
			if(interType == -1)
				interType = 5;
			if(interType!=-1){
				
				HashMap<String, Object> eventData  = new HashMap<String, Object>();
				eventData.put("TouchMode", interType);
				readPluginInfo(14, eventData, mDragAndDropEntity.getId());
			}
			LogTag.i(TAG, "ACTION_UP");
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Shrinking to 90% of the box width or less snaps the picture back to its starting
			// place, size and angle.
			if(mDropPicture.isBeyondMin())
				mDropPicture.reset();  //缩得过小时复原
			invalidate();
			break;
		default:
			break;
		}

		return true;

	}
	
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private PointF midPoint(MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		return new PointF(x / 2, y / 2);
	}
	
	/**
	 * Gives acos of |dx| over the distance when dx and dy share a sign, of -|dx| when they differ,
	 * 90 when vertical and 0 when horizontal. E.g. (0,0),(100,100) gives 45 and (0,100),(100,0)
	 * gives 135.
	 */
	private float cos(MotionEvent event){
		float x = 0;
		if((event.getX(0) - event.getX(1))*(event.getY(0) - event.getY(1))>0){
			x = (float) ((float) Math.acos(Math.abs(event.getX(0) - event.getX(1)) / spacing(event)) / Math.PI * 180);
		}else if((event.getX(0) - event.getX(1))*(event.getY(0) - event.getY(1))<0){
			x = (float) ((float) Math.acos(-Math.abs(event.getX(0) - event.getX(1)) / spacing(event)) / Math.PI * 180);	
		}else if(event.getX(0) - event.getX(1) == 0)
			x = 90;
		else if(event.getY(0) - event.getY(1) != 0)
			x = 45;
		return x;
	}
	
	//设置Logo位置
	public void setLogoLoc(String location){
		
		// Any other unknown name leaves the previous position.
		if (location == null || location.length() == 0) {
			location = "CENTER";
		}
		
		Box box = mDragAndDropEntity.getBoundBox();
		
		if (location.equals("CENTER")) {
			// E.g. left 100, width 200 and a 50 px logo give 175.
			mLogoLeft = box.getLeftMargin() + box.getWidth() / 2
					- mLogoBitmap.getWidth() / 2;

			mLogoTop = box.getTopMargin() + box.getHeight() / 2
					- mLogoBitmap.getHeight() / 2;
		} else if (location.equals("LEFT_UPPER")) {

			mLogoLeft = box.getLeftMargin();

			mLogoTop = box.getTopMargin();
		} else if (location.equals("LEFT_DOWN")) {

			mLogoLeft = box.getLeftMargin();
			mLogoTop = box.getTopMargin()
					+ box.getHeight() - mLogoBitmap.getHeight();
		} else if (location.equals("RIGHT_UPPER")) {

			mLogoLeft = box.getLeftMargin()
					+ box.getWidth() - mLogoBitmap.getWidth();
			mLogoTop = box.getTopMargin();
		} else if (location.equals("RIGHT_DOWN")) {
			mLogoLeft = box.getLeftMargin()
					+ box.getWidth() - mLogoBitmap.getWidth();
			mLogoTop = box.getTopMargin()
					+ box.getHeight() - mLogoBitmap.getHeight();
		}
	}

	@Override
	public void onRender() {
		
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void destroy() {
		// 清空之前的动画和显示
		getView().clearAnimation();
		// Shows the logo again if the entity has one, and returns the picture to its starting
		// place.
		initLogo();
		mDropPicture.reset();
	}
	
	@Override
	public void releaseResources() {
		clearAnimation();
		// Recycles the logo, then the picture's bitmap through DropPicture, and drops the
		// references.
		if (mLogoBitmap != null && !mLogoBitmap.isRecycled()) {
			if (mLogoBitmap != null) {
				mLogoBitmap.recycle();
				mLogoBitmap = null;
			}
		}
		mDropPicture.releaseResources();
		mDropPicture = null;
		mContext = null;
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		
	}

	/**
	 * Read by DropPicture.translate to keep the picture center on the page.
	 */
	public int getPageWidth() {
		return mPageWidth;
	}
	
	public int getPageHeight() {
		return mPageHeight;
	}
}
