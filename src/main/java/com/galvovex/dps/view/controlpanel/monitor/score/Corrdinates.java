/*
 * Draws a score distribution chart as a custom view: one x tick per score from 0 to the maximum, y
 * ticks for head counts up to the expected total, dashed pseudo-3D grid lines, a header with the
 * marked count and the average, and a 3D-looking bar per score. Callers set the ranges through
 * setTotalPersonCount and setTotalPointCount, then feed votes one at a time with mark, which
 * updates the per-score counts, the running sum and the marked count and redraws. onSizeChanged
 * stores the view size and derives the tick spacing that onDraw reads. All geometry is worked out
 * in a y-up space with the origin at the bottom-left and is flipped to canvas coordinates only
 * inside the draw helpers.
 */
package com.galvovex.dps.view.controlpanel.monitor.score;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义view 用于显示坐标轴(分数分布图): 1.画出坐标轴 2.显示参评人数和平均分 3.柱状图
 * 
 */
public class Corrdinates extends View implements ICorrdinates {
	private static final String TAG = "Corrdinates";

	/**
	 * Axis origin in the y-up chart space, 60 px in from the left edge and 48 px up from the
	 * bottom, which leaves room for the x labels below the axis and the y labels to its left.
	 */
	private final Point mOriginalPoint = new Point(60, 48); // 原点
	private int mHeight; // 高度
	private int mWidth; // 宽度
	/**
	 * Space kept above the highest y tick for the header text; initYParams recomputes it and never
	 * sets it below 40.
	 */
	private float mTopHeight = 40;// 头部高度

	/**
	 * Horizontal gap between adjacent score ticks, set by initXParams; each bar is half this wide.
	 */
	private float xEachWidth; // 每个分数所在位置的宽度
	/**
	 * Vertical pixels per person, so a bar for n votes is n times this tall.
	 */
	private float yEachHeight; // 每个人投票的显示高度
	/**
	 * Length of each axis arrowhead; its base is this wide too.
	 */
	private final int xyLineLength = 20; // 线的长度

	private final List<String> xStrArray = new ArrayList<String>();
	private List<String> yStrArray = new ArrayList<String>();

	private final String xTitle = "分数";
	private final String yTitle = "人数";
	private final String topTitle1 = "打分人数 : ";
	private final String topTitle2 = "平均分 : ";

	private int mTotalPersonCount; // 总参评人数
	private int mTotalPointCount; // 总分数
	private Paint mPaint;

	private List<Integer> mEveryPointOfPerson = new ArrayList<Integer>();// 对应分数的打分人数
	/**
	 * Dash of 5 px drawn and 5 px gap, applied only to the z grid lines in onDraw and removed
	 * right after them.
	 */
	PathEffect mEffects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);// 虚线
	private int currentPerson = 0; // 当前参评人数
	private int mSumScore = 0; // 当前总分
	/**
	 * Depth offsets that give bars and grid lines their 3D slant; both become 15 once sizes are
	 * known, and reviseZOffest makes them equal before each draw.
	 */
	private float mZOffestX; // z轴的x偏移量
	private float mZOffestY; // z轴的y偏移量
	/**
	 * Step between labelled y ticks: with the default 5, the labels fall on values 5, 10, 15 and
	 * so on.
	 */
	private int yJumpCount = 5; // 纵坐标中跳着画的个数
	
	/**
	 * Above this many persons, setTotalPersonCount widens the y label step.
	 */
	private final  int  yMaxHeightCount = 30 ; //当大于30时 就要进行跳着画 
	private final int yBaseJumpCount = 5;//基础的跳画个数
	

	public Corrdinates(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public Corrdinates(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Corrdinates(Context context) {
		super(context);
		init();

	}

	/**
	 * Sets up the single shared paint, then applies default ranges of 20 persons and scores 0 to
	 * 10 so the axes can be drawn before any caller configures them.
	 */
	private void init() {

		mPaint = new Paint();
		mPaint.setTextSize(20);
		mPaint.setAntiAlias(true); // 设置抗锯齿
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Style.FILL);
		setTotalPersonCount(20); 
		setTotalPointCount(10);

	}

	/**
	 * 初始化横坐标
	 */
	private void initXParams() {
		// Splits the width right of the origin into size + 1 equal slots so the last tick leaves a
		// gap before the arrow; e.g. width 660 with 11 scores gives 600 / 12 = 50 px, ticks at x
		// 110 through 610. Does nothing while there are no labels.
		if (xStrArray != null && xStrArray.size() > 0) {
			int xLength = xStrArray.size();
			float xTotalWidth = mWidth - mOriginalPoint.getPointX();
			xEachWidth = xTotalWidth / (xLength + 1);
			mZOffestX = 15;
		}
	}

	/**
	 * 初始化纵坐标
	 */
	private void initYParams() {

		if (yStrArray != null && yStrArray.size() > 0) {
			int yLength = yStrArray.size();
			float temp = mHeight - mOriginalPoint.getPointY();
			// Header height is two thirds of one row of the full height; e.g. height 548 with 20
			// persons gives 500 / 20 / 3 * 2 ≈ 16.7, raised to the floor of 40, which leaves 548 -
			// 40 - 48 = 460 px, so 23 px per person.
			mTopHeight = (temp / yLength / 3) * 2;
			if (mTopHeight < 40) {
				mTopHeight = 40;
			}
			float yTotalHeight = mHeight - mTopHeight - mOriginalPoint.getPointY();
			yEachHeight = yTotalHeight / yLength;
			mZOffestY = 15;
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mHeight = h;
		mWidth = w;

		// Both spacings depend on the new size, so they must be recomputed before the redraw that
		// reads them.
		initXParams();
		initYParams();

		invalidate();
		Log.e(TAG, "height:" + h + ";width:" + w);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);

		Point tempStart = new Point(); // 缓冲起点
		Point tempEnd = new Point(); // 缓冲终点
		Point tempExtra = new Point(); // 缓冲点
		Rect tempRect = new Rect(); // 缓冲矩形

		// Runs every frame so bars and grid share one depth, the smaller of the two offsets.
		reviseZOffest();

		float mOriginalPointWidth = mOriginalPoint.getPointX();
		float mOriginalPointHeight = mOriginalPoint.getPointY();

		// 画坐标系的y轴
		tempStart.setPoint(mOriginalPointWidth, mOriginalPointHeight * 0.3f);
		// The vertical axis runs from just below the x axis (30% of the origin height) up to the
		// top edge, where the arrow tip sits.
		tempEnd.setPoint(mOriginalPointWidth, mHeight);
		drawLine(canvas, tempStart, tempEnd, mPaint);
		// 画出y轴的箭头
		tempExtra.setPoint(tempEnd.getPointX() - xyLineLength / 2, tempEnd.getPointY() - xyLineLength);
		// The arrowhead's base corners sit one arrow length below the tip, half a length to each
		// side.
		tempStart.setPoint(tempEnd.getPointX() + xyLineLength / 2, tempEnd.getPointY() - xyLineLength);
		drawArraw(canvas, tempStart, tempExtra, tempEnd, mPaint, false);// 画出y轴的箭头

		// 画坐标系的x轴
		tempStart.setPoint(mOriginalPointWidth * 0.3f, mOriginalPointHeight);
		// The horizontal axis starts slightly left of the origin and ends at the right edge, where
		// its arrow tip is.
		tempEnd.setPoint(mWidth, mOriginalPointHeight);

		drawLine(canvas, tempStart, tempEnd, mPaint);
		// 画出x轴的上的箭头
		tempExtra.setPoint(tempEnd.getPointX() - xyLineLength, tempEnd.getPointY() + xyLineLength / 2);
		tempStart.setPoint(tempEnd.getPointX() - xyLineLength, tempEnd.getPointY() - xyLineLength / 2);
		drawArraw(canvas, tempStart, tempExtra, tempEnd, mPaint, true);

		// 画出x轴的坐标
		if (xStrArray != null && xStrArray.size() > 0) {
			int xLength = xStrArray.size();
			float startX;
			for (int i = 0; i < xLength; i++) {
				// Ticks start one slot right of the origin, so score i sits at the origin plus (i
				// + 1) slots, the same positions the bars use at the end.
				startX = mOriginalPointWidth + xEachWidth * (i + 1);
				// 设置起点
				tempStart.setPoint(startX, mOriginalPointHeight);
				// 设置终点 y值在原来的y值加上4
				tempEnd.setPoint(tempStart.getPointX(), tempStart.getPointY() + 4);
				// 画刻度线
				drawLine(canvas, tempStart, tempEnd, mPaint);
				// 标注坐标值
				tempStart.setPoint((startX) - getTextBound(xStrArray.get(i), mPaint).width() / 2, mOriginalPointHeight
						- 20);
				// The label is centred on its tick and placed 20 px below the axis.
				drawText(canvas, tempStart, xStrArray.get(i), mPaint);
			}
		}

		// 标注出x的轴名称
		// 获取到标签名的 字符串的长度
		tempRect = getTextBound(xTitle, mPaint);
		// The x-axis title goes at the bottom-right corner, near the x arrow.
		tempStart.setPoint(mWidth - tempRect.width() - 10, tempRect.height() - 10);
		drawText(canvas, tempStart, xTitle, mPaint);

		if (yStrArray != null && yStrArray.size() > 0) {
			int yLength = yStrArray.size();
			float startY;
			// 画出y轴的坐标 每隔yJumpCount个画一个
			for(int i =yJumpCount-1;i<yLength;i+=yJumpCount){
			// Only every yJumpCount-th value gets a label, starting at index yJumpCount - 1, so
			// with step 5 the values 5, 10 and 15 appear; value v sits v rows above the origin.
			startY = mOriginalPointHeight + yEachHeight * (i + 1);
			// 设置起点
			tempStart.setPoint(mOriginalPointWidth, startY);
			// 设置终点
			tempEnd.setPoint(mOriginalPointWidth - 4, startY);
			drawLine(canvas, tempStart, tempEnd, mPaint);
			tempRect = getTextBound(yStrArray.get(i), mPaint);
			// Right-aligns the label 9 px left of the axis: 4 px for the tick plus a 5 px gap.
			float xSpace = mOriginalPointWidth - tempRect.width() - 4 - 5;
			tempStart.setPoint(xSpace, startY - tempRect.height() + 6);
			drawText(canvas, tempStart, yStrArray.get(i), mPaint);
			}

		}

		// 标注出y的轴名称
		tempRect = getTextBound(yTitle, mPaint);
		// The y-axis title sits at the top-left corner, beside the y arrowhead.
		tempStart.setPoint(0, mHeight - tempRect.height());
		drawText(canvas, tempStart, yTitle, mPaint);

		// The dashed depth grid needs both axes configured. It draws a vertical line shifted by
		// the depth, a diagonal from the origin to the shifted origin and a horizontal line to the
		// right edge, then one diagonal and one horizontal line for each labelled y row.
		if (xStrArray != null && xStrArray.size() > 0 && yStrArray != null && yStrArray.size() > 0) {
			tempStart.setPoint(mZOffestX + mOriginalPointWidth, mOriginalPointHeight);
			int yLength = yStrArray.size();
			tempEnd.setPoint(mZOffestX + mOriginalPointWidth, mZOffestY + mOriginalPointHeight);

			// 坐标Z轴虚线画起
			mPaint.setPathEffect(mEffects);
			tempExtra.setPoint(tempStart.getPointX(), mHeight);
			// 画出z轴的y轴线
			drawLine(canvas, tempStart, tempExtra, mPaint);
			tempExtra.setPoint(mOriginalPointWidth, mOriginalPointHeight);
			// 画出z轴的x轴线
			drawLine(canvas, tempExtra, tempEnd, mPaint);
			tempExtra.setPoint(mWidth, tempEnd.getPointY());
			// 画连接线
			drawLine(canvas, tempEnd, tempExtra, mPaint);
			for(int i=yJumpCount-1;i<yLength;i+=yJumpCount){
				float startY;
				startY =  mOriginalPointHeight + yEachHeight * (i + 1);
				tempStart.setPoint(mOriginalPointWidth, startY);
				tempExtra.setPoint(tempStart.getPointX() + mZOffestX, tempStart.getPointY() + mZOffestY);
				tempEnd.setPoint(mWidth, tempExtra.getPointY());
				drawLine(canvas, tempStart, tempExtra, mPaint);
				drawLine(canvas, tempExtra, tempEnd, mPaint);
			
			}
		
			// Clears the dash so the header text and the bars after it draw solid.
			mPaint.setPathEffect(null);
		}
		float xTotalWidth = mWidth - mOriginalPointWidth;
		// 画打分人数
		tempRect = getTextBound(topTitle1, mPaint);
		// Header items sit at 1/3, 1/2, 2/3 and 5/6 of the plot width, measured from the view's
		// left edge, one text height below the top; the value texts sit 4 px lower than their
		// titles.
		tempStart.setPoint(xTotalWidth / 3, mHeight - tempRect.height());
		drawText(canvas, tempStart, topTitle1, mPaint);
		// 画当前与总人数之比
		tempRect = getTextBound("   " + currentPerson + "/" + mTotalPersonCount, mPaint);
		tempStart.setPoint(xTotalWidth / 2, mHeight - tempRect.height() - 4);
		drawText(canvas, tempStart, "   " + currentPerson + "/" + mTotalPersonCount, mPaint);
		// 画平均分
		tempRect = getTextBound(topTitle2, mPaint);
		tempStart.setPoint(xTotalWidth / 3 * 2, mHeight - tempRect.height());
		drawText(canvas, tempStart, topTitle2, mPaint);
		float avgScore = 0f;
		// Uses the same one-decimal rounding as getAvgScore; e.g. a sum of 17 over 3 persons gives
		// 5.666…, round(56.66) = 57, shown as 5.7. With no marked persons it shows 0.0.
		if (currentPerson > 0) {
			avgScore = mSumScore / (currentPerson * 1.0f);
			avgScore = Math.round(avgScore * 10) / 10f;
		}
		tempRect = getTextBound(avgScore + "", mPaint);
		tempStart.setPoint(xTotalWidth / 6 * 5, mHeight - tempRect.height() - 4);
		drawText(canvas, tempStart, avgScore + "", mPaint);
		// 画柱状图:注意起点的变化
		if (xStrArray != null && xStrArray.size() > 0) {
			int xLength = xStrArray.size();
			float startX;
			for (int i = 0; i < xLength; i++) {
				startX = mOriginalPointWidth + xEachWidth * (i + 1);
				tempStart.setPoint(startX, mOriginalPointHeight);
				// Bars reuse the tick x positions, and the list index equals the score because
				// setTotalPointCount builds both lists with the same length.
				drawCylindricity(canvas, tempStart, mEveryPointOfPerson.get(i), mPaint);
			}
		}

	}

	/**
	 * 画出箭头
	 * 
	 * @param canvas
	 * @param tempStart
	 * @param tempExtra
	 * @param tempEnd
	 * @param paint
	 * @param isXArraw
	 *            是否是X轴箭头: true -> x轴 ; false -> y轴
	 */
	private void drawArraw(Canvas canvas, Point tempStart, Point tempExtra, Point tempEnd, Paint paint,
			boolean isXArraw) {
		// Traces one base corner, the tip, the other base corner, then a point 10 px back from the
		// tip along the axis, giving a filled arrowhead with a notch in its base. The points are
		// flipped to canvas coordinates first, so for the y axis the inner point at +10 lies below
		// the tip on screen. The style is forced to fill and restored afterwards because the paint
		// is shared.
		Path path = new Path();
		Style s = paint.getStyle();
		paint.setStyle(Style.FILL);
		tempStart = convertPointToAndroid(tempStart);
		tempExtra = convertPointToAndroid(tempExtra);
		tempEnd = convertPointToAndroid(tempEnd);

		path.moveTo(tempStart.getPointX(), tempStart.getPointY());
		path.lineTo(tempEnd.getPointX(), tempEnd.getPointY());
		path.lineTo(tempExtra.getPointX(), tempExtra.getPointY());

		if (isXArraw) { // * 对x轴的处理 *
			path.lineTo(tempEnd.getPointX() - 10, tempEnd.getPointY());
		} else { // * 对y轴的处理 *
			path.lineTo(tempEnd.getPointX(), tempEnd.getPointY() + 10);
		}
		path.close();
		canvas.drawPath(path, paint);
		paint.setStyle(s);
	}

	/**
	 * 修复z轴偏移量 使x,y方向的偏移量相等(取较小者)
	 */
	private void reviseZOffest() {
		// Sets both offsets to the smaller one, e.g. 15 and 12 both become 12.
		if (mZOffestX >= 0 && mZOffestX >= 0) {
			if (mZOffestX > mZOffestY) {
				mZOffestX = mZOffestY;
			} else {
				mZOffestY = mZOffestX;
			}
		}
	}

	/*
	 * Android 画布的y轴向下, 这里使用的坐标y轴向上(原点在左下角), 需要转换为画布坐标
	 */
	private Point convertPointToAndroid(Point point) {
		// Returns a new point and leaves the caller's point as it was, so onDraw can keep reusing
		// its scratch points in y-up form; canvas y is the view height minus chart y, so chart y
		// 48 in a 548 px view lands at canvas y 500.
		Point newPoint = new Point();
		newPoint.setPointX(point); // 设置x轴
		newPoint.setPointY(mHeight - point.getPointY()); // 设置y轴

		return newPoint;
	}

	/**
	 * 画线
	 * 
	 * @param canvas
	 * @param start
	 * @param end
	 * @param paint
	 */
	private void drawLine(Canvas canvas, Point start, Point end, Paint paint) {
		Point startPoint = convertPointToAndroid(start);
		Point endPoint = convertPointToAndroid(end);

		canvas.drawLine(startPoint.getPointX(), startPoint.getPointY(), endPoint.getPointX(), endPoint.getPointY(),
				paint);
	}

	private void drawText(Canvas canvas, Point start, String text, Paint paint) {
		Point startPoint = convertPointToAndroid(start);
		// The flipped point is the left end of the text baseline, as Canvas.drawText expects.
		canvas.drawText(text, startPoint.getPointX(), startPoint.getPointY(), paint);
	}

	/**
	 * 画立体柱状
	 * 
	 * @param canvas
	 * @param center
	 * @param height
	 */
	private void drawCylindricity(Canvas canvas, Point center, int height, Paint paint) {
		// A zero count draws nothing, not even a label. The front is a rectangle xEachWidth / 2
		// wide, centred on the tick and count × yEachHeight tall, e.g. 3 votes at 23 px per person
		// give 69 px; the top and the right side are parallelograms shifted by the depth offsets.
		if (height > 0) {
			// The count label sits above the bar top by the depth offset and is centred on the
			// shifted top face.
			Point temp = new Point(center.getPointX(), center.getPointY() + height * yEachHeight + mZOffestY);
			// 标注对应的数量 在柱顶部之上 并居中
			Rect tempRect = getTextBound(height + "", paint);
			temp.setPoint(temp.getPointX() + mZOffestX - tempRect.width() / 2, temp.getPointY());
			drawText(canvas, temp, height + "", paint);

			// 画前面
			paint.setColor(Color.argb(255, 250, 17, 0));
			Path fPath = new Path();
			// From here on the paths are in canvas coordinates, so going up means subtracting from
			// y.
			center = convertPointToAndroid(center);
			fPath.moveTo(center.getPointX() - xEachWidth / 4, center.getPointY()); // 左下角
			fPath.lineTo(center.getPointX() - xEachWidth / 4, center.getPointY() - height * yEachHeight); // 左上角
			fPath.lineTo(center.getPointX() + xEachWidth / 4, center.getPointY() - height * yEachHeight);// 右上角
			fPath.lineTo(center.getPointX() + xEachWidth / 4, center.getPointY());// 右下角
			fPath.close(); // 封闭
			canvas.drawPath(fPath, paint);

			// 画上部
			Path tPath = new Path();
			paint.setColor(Color.argb(255, 250, 104, 99));
			tPath.moveTo(center.getPointX() - xEachWidth / 4, center.getPointY() - height * yEachHeight); // 左下角
			tPath.lineTo(center.getPointX() - xEachWidth / 4 + mZOffestX, center.getPointY() - height * yEachHeight
					- mZOffestY); // 左上角
			tPath.lineTo(center.getPointX() + xEachWidth / 4 + mZOffestX, center.getPointY() - height * yEachHeight
					- mZOffestY);// 右上角
			tPath.lineTo(center.getPointX() + xEachWidth / 4, center.getPointY() - height * yEachHeight);// 右下角
			tPath.close(); // 封闭
			canvas.drawPath(tPath, paint);

			// 画侧边
			paint.setColor(Color.argb(255, 175, 9, 0));
			Path rPath = new Path();
			rPath.moveTo(center.getPointX() + xEachWidth / 4, center.getPointY() - height * yEachHeight); // 左下角
			rPath.lineTo(center.getPointX() + xEachWidth / 4 + mZOffestX, center.getPointY() - height * yEachHeight
					- mZOffestY); // 左上角
			rPath.lineTo(center.getPointX() + xEachWidth / 4 + mZOffestX, center.getPointY() - mZOffestY);// 右上角
			rPath.lineTo(center.getPointX() + xEachWidth / 4, center.getPointY());// 右下角
			rPath.close(); // 封闭
			canvas.drawPath(rPath, paint);

			// Restores black because the same paint draws every other line and all the text.
			paint.setColor(Color.BLACK);
		}

	}

	/**
	 * 获取字符串的轮廓
	 * 
	 * @param text
	 * @param paint
	 * @return
	 */
	private Rect getTextBound(String text, Paint paint) {
		// Measures the tight bounds of the text with the current paint; callers use only its width
		// and height for placement.
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}

	@Override
	public void setTotalPersonCount(int totalPersonCount) {
		// Totals that are not positive are ignored. Above 30 persons the label step becomes (total
		// / 30) × 5 with integer division, e.g. 65 gives 2 × 5 = 10; otherwise the step keeps its
		// current value. The y labels are rebuilt as 1 to total and the row height is recomputed.
		if (totalPersonCount > 0) {
			if(totalPersonCount > yMaxHeightCount){
				yJumpCount = (totalPersonCount/yMaxHeightCount)*yBaseJumpCount;
			}
			this.mTotalPersonCount = totalPersonCount;
			yStrArray.clear();
			for (int i = 1; i <= totalPersonCount; i++) {
				yStrArray.add(String.valueOf(i));
			}
			initYParams();

		}
	}

	@Override
	public boolean mark(int point) {
		// Rejects scores outside 0 to the maximum, and any mark once the expected number of
		// persons is reached, returning false with nothing changed; otherwise it increments that
		// score's count and the marked count, adds the score to the sum and redraws.
		if (point >= 0 && point <= mTotalPointCount && currentPerson < mTotalPersonCount) {
			// 显示
			mEveryPointOfPerson.set(point, mEveryPointOfPerson.get(point) + 1);
			currentPerson++;
			mSumScore += point;
			this.invalidate();
			return true;
		}
		return false;
	}

	@Override
	public void setTotalPointCount(int totalPointCount) {
		// Builds labels 0 to the maximum, giving max + 1 ticks and counts, and resets every
		// per-score count to zero; the marked count and the sum stay as they are until clearData.
		if (totalPointCount > 0) {
			xStrArray.clear();
			for (int i = 0; i <= totalPointCount; i++) {
				xStrArray.add(String.valueOf(i));
			}
			mTotalPointCount = totalPointCount;
			initXParams();
			mEveryPointOfPerson.clear();
			// 记录每个分数的人数
			for (int i = 0; i <= totalPointCount; i++) {
				mEveryPointOfPerson.add(0);
			}
		}
	}

	@Override
	public float getSumScore() {
		// Sum of every accepted score since the last clearData.
		return mSumScore;
	}

	@Override
	public float getAvgScore() {
		float avgScore = 0;
		if (currentPerson > 0) {
			avgScore = mSumScore / (currentPerson * 1.0f);
			avgScore = Math.round(avgScore * 10) / 10f;
		}
		return avgScore;
	}

	@Override
	public void clearData() {
		// Zeroes the counts in place, keeping the list length so the indices still match the x
		// labels; the configured ranges stay.
		currentPerson = 0; // 当前参评人数
		mSumScore = 0;
		int length = mEveryPointOfPerson.size();
		for (int i = 0; i < length; i++) {
			mEveryPointOfPerson.set(i, 0);
		}
		invalidate();
	}

}
