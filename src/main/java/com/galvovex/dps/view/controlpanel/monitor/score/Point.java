/*
 * Mutable 2D float point that the chart drawing code reuses as scratch coordinates.
 */
package com.galvovex.dps.view.controlpanel.monitor.score;

/**
 * 点
 */
public class Point {
    private float mPointX;  //x值
    private float mPointY;  //y值

    public Point(float pointX,float pointY){
        mPointX = pointX;
        mPointY = pointY;
    }

    public Point(){
        mPointX = 0;
        mPointY = 0;
    }

    public float getPointY() {
        return mPointY;
    }

    public void setPointY(float pointY) {
        this.mPointY = pointY;
    }
    /**
     * Copies only the y value from another point and leaves x as it was.
     */
    public void setPointY(Point point) {
        this.mPointY = point.getPointY();
    }

    public float getPointX() {
        return mPointX;
    }

    public void setPointX(float pointX) {
        this.mPointX = pointX;
    }
    /**
     * Copies only the x value from another point and leaves y as it was.
     */
    public void setPointX(Point point) {
        this.mPointX = point.getPointX();
    }

    /**
     * 设置坐标
     * @param pointX
     * @param pointY
     */
    public void setPoint(float pointX,float pointY){
        // Sets both coordinates at once, so one scratch point can be reused for a series of
        // positions.
        mPointX = pointX;
        mPointY = pointY;
    }
}
