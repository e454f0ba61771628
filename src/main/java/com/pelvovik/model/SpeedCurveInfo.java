/*
 * One point of a speed curve, mapped to a normalised x, y pair and then into the setRectF
 * rectangle for drawing and dragging. Speeds 0 to 1 take the lower half of y and 1 to 10 the upper
 * half, so speed 5.5 gives y = 4.5 / 9 × 0.5 + 0.5 = 0.75, and coordinate2Speed turns 0.75 back
 * into 5.5.
 */
package com.pelvovik.model;

import android.graphics.RectF;

public class SpeedCurveInfo {
    /**
     * 时间比例
     */
    private float mTimeRatio;

    /**
     * 变速比例
     */
    private float mSpeed;

    private RectF mRectF = new RectF();

    private float x;

    private float y;

    public SpeedCurveInfo(float timeRatio, float speed) {
        this.mTimeRatio = timeRatio;
        this.mSpeed = speed;
        speed2Coordinate();
    }


    /**
     * 坐标点转化为变速比例(手动调整变速点)
     */
    private void coordinate2Speed() {
        if (this.y <= 0.5f) {
            this.mSpeed = this.y * 2f;
        } else {
            this.mSpeed = (this.y - 0.5f) * 9f * 2f + 1;
        }
    }

    /**
     * 根据变速比例换算出在坐标的位置
     */
    private void speed2Coordinate() {
        if (this.mSpeed > 1) {
            this.y = (this.mSpeed - 1) / 9 * 0.5f + 0.5f;
        } else {
            this.y = this.mSpeed * 0.5f;
        }

        this.x = this.mTimeRatio;
    }

    public SpeedCurveInfo copy() {
        return new SpeedCurveInfo(mTimeRatio, mSpeed);
    }

    public float getSpeed() {
        // Values below 0.1 are reported as 0.1; the stored speed stays unchanged.
        return mSpeed < 0.1f ? 0.1f : mSpeed;
    }

    public float getTimeRatio() {
        return mTimeRatio;
    }

    public float getX() {
        return this.x * this.mRectF.width() + this.mRectF.left;
    }

    public float getY() {
        // Screen y grows downward, so y is flipped to draw faster speeds higher.
        return (1f - this.y) * this.mRectF.height() + this.mRectF.top;
    }

    public void setRectF(RectF rectF) {
        // A null or zero-width rect is ignored and the previous one is kept.
        if (null == rectF || rectF.width() <= 0) {
            return;
        }

        this.mRectF.set(rectF);
    }

    public void setX(float x) {
        // Divides by the rect size, so it relies on setRectF having set a rect of positive size.
        this.x = (x - this.mRectF.left) / this.mRectF.width();
        this.mTimeRatio = this.x;
    }

    public void setY(float y) {
        this.y = 1 - (y - this.mRectF.top) / this.mRectF.height();
        coordinate2Speed();
    }
}
