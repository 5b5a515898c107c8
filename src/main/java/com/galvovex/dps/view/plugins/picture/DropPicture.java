/*
 * Holds one decoded picture and a Matrix that places it on a canvas, and keeps its size, center
 * and rotation alongside so touch code can move, zoom, turn and hit-test it. initliaze builds the
 * starting matrix from the Box. rotate, scale and translate then post-concatenate onto that matrix
 * around mCenterPoint, and reset rebuilds the start from the same Box.
 */
package com.galvovex.dps.view.plugins.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapSizeHelper;
import com.galvovex.dps.utils.LogTag;

public class DropPicture {
    private static final String TAG = "DropPicture";

    private Bitmap mBitmap;
    private Box mBox;

    private Matrix mMatrix;
    
    private Paint mPaint;
    
    /**
     * Current displayed size, starting at the box size and multiplied by each scale step; check
     * and isBeyondMin read it instead of the matrix.
     */
    private float mWidth;
    private float mHeight;
    private float mMinScale = 0.9f;
    
    /**
     * Pivot for rotate and scale, in view coordinates; translate moves it together with the
     * matrix.
     */
    private PointF mCenterPoint;
    
    private float newX,newY;
    
    /**
     * Accumulated rotation in degrees, so that check can turn touches back into the unrotated
     * frame.
     */
    private float mAngle;
    
	private PictureView parent;
    
    private boolean isDrag;

    public DropPicture(PictureView parent, Context context, String path, Box box, boolean isDrag) {
        LogTag.i(TAG, "DropPicture initliazed.");
        this.mBox = box;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        
        mMatrix = new Matrix();
        
        //解码
        AndroidUtils.enDeCryption(path);

        // Drag mode keeps full resolution so zooming has pixels to show; otherwise the bitmap is
        // decoded fitted to the box.
        if(isDrag)
        	mBitmap = BitmapFactory.decodeFile(path);
        else
        	mBitmap = BitmapSizeHelper.getBitmapFromPath(path, mBox.getWidth(), mBox.getHeight(), BitmapSizeHelper.ScalingLogic.FIT);
        
        // Set before initliaze, which reads it.
        this.isDrag = isDrag;
        initliaze(mBox);
        
        this.parent = parent;
    }

	private void initliaze(Box box) {


		mWidth = box.getWidth();
		mHeight = box.getHeight();
		mCenterPoint = new PointF(box.getLeftMargin() + mWidth / 2, box.getTopMargin() + mHeight / 2);
		
		mMatrix.reset();
		mAngle = 0;
		
		// In drag mode the view covers the whole page, so the picture is moved to the box margins.
		if(isDrag)
			mMatrix.preTranslate(box.getLeftMargin(), box.getTopMargin());
		
		if(mBitmap!=null)
			mMatrix.preScale(mWidth / mBitmap.getWidth(), mHeight / mBitmap.getHeight());

	}
	
	public void reset(){
		initliaze(mBox);
	}

    public void draw(Canvas canvas) {
    	if(mBitmap!=null)
    		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }
    
    public void rotate(float angle) {
    	// Java's % keeps the sign: 350 + 20 gives 10, while -30 stays -30.
    	mAngle = (mAngle + angle) % 360;
    	mMatrix.postRotate(angle, mCenterPoint.x, mCenterPoint.y);
    }

	public void scale(float x, float y) {
		float scale = x;
		float tempWidth = mWidth * scale;
		float tempHeight = mHeight * scale;
		// Caps growth at the bitmap's pixel size. E.g. bitmap 400x300, size 300x200, scale 1.5:
		// maxScaleX is 1.33 and maxScaleY is 1.5, so scale becomes max(1, 1.33) = 1.33 and the
		// width stops at 400.
		if(mBitmap!=null && (tempWidth>mBitmap.getWidth() || tempHeight>mBitmap.getHeight())){
			float maxScaleX = mBitmap.getWidth() / mWidth;
			float maxScaleY = mBitmap.getHeight() / mHeight;
			scale = Math.max(Math.min(scale, 1f), Math.min(maxScaleX, maxScaleY));
		}
		mWidth = mWidth * scale;
		mHeight = mHeight * scale;
		mMatrix.postScale(scale, scale, mCenterPoint.x, mCenterPoint.y);
    }
    
    public void translate(float dx, float dy){
    	
    	float tempX = mCenterPoint.x + dx;
    	float tempY = mCenterPoint.y + dy;
    	
    	// Clamps the center to the page, so e.g. a center x of 50 with dx -80 gets dx -50 and
    	// lands at 0.
    	if(tempX>parent.getPageWidth())
    		dx = parent.getPageWidth() - mCenterPoint.x;
    	else if(tempX<0)
    		dx = -mCenterPoint.x;
    	
    	if(tempY>parent.getPageHeight())
    		dy = parent.getPageHeight() - mCenterPoint.y;
    	else if(tempY<0)
    		dy = -mCenterPoint.y;
    	
    	mCenterPoint.set(mCenterPoint.x + dx, mCenterPoint.y + dy);
    	mMatrix.postTranslate(dx, dy);
    }
    
    public boolean check(PointF current){

    	boolean ret = false;

    	// 对坐标进行四个象限的变换
        float px = current.x - mCenterPoint.x;
        float py = current.y - mCenterPoint.y;

        float dl = (float) Math.sqrt(px * px + py * py);
        
        float da = (float) Math.acos(Math.abs(px) / dl);
        
        if(py/px <= 0){//2、4象限
        	
        	newX = (float) (mCenterPoint.x + dl * Math.cos(da + mAngle * Math.PI / 180));
        	newY = (float) (mCenterPoint.y - dl * Math.sin(da + mAngle * Math.PI / 180));
        }else{//1、3象限
        	newX = (float) (mCenterPoint.x - dl * Math.cos(da - mAngle * Math.PI / 180));
        	newY = (float) (mCenterPoint.y + dl * Math.sin(da - mAngle * Math.PI / 180));
        }
        
        LogTag.i(TAG, "da="+da+", newX="+newX+", newY="+newY);
        
        if (Math.abs(newX  - mCenterPoint.x) < mWidth / 2 && Math.abs(newY - mCenterPoint.y) < mHeight / 2) 
        	ret = true;
		return ret;
    }
    
    public void releaseResources() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
    }
    
    public boolean isBeyondMin(){
    	// True at 90% of the box width or less, e.g. 180 of 200.
    	return mWidth/mBox.getWidth()<=mMinScale;
    }
}
