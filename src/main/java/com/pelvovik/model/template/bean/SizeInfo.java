/*
 * Holds a rectangle as float x, y, width and height, converts it to and from Android Rect, RectF
 * and PointF, and reads and writes it as JSON. Width and height start at 1, and x and y at 0. Two
 * hide flags let a caller drop the size pair or the origin pair from toJson output. No method
 * clears them, so once set they stay set for the object's life.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import org.json.JSONException;
import org.json.JSONObject;

public class SizeInfo {
    public static final String KEY_SIZE_WIDTH = "width";
    public static final String KEY_SIZE_HEIGHT = "height";
    public static final String KEY_ORIGIN_X = "x";
    public static final String KEY_ORIGIN_Y = "y";
    public float width = 1;
    public float height = 1;
    public float x  = 0;
    public float y  = 0;

    @Override
    public String toString() {
        return "SizeInfo{" +
                "width=" + width +
                ", height=" + height +
                ", x=" + x +
                ", y=" + y +
                ", mHideWH=" + mHideWH +
                ", mHideXY=" + mHideXY +
                '}';
    }

    /**
     * Returns only the origin, and width and height are ignored.
     */
    public PointF getPintF(){
        return new PointF(x,y);
    }

    /**
     * A missing field reads as its default, not NaN, which toJson could not write. Returns false
     * only for a null object.
     */
    public boolean readJson(JSONObject jsonObject) {
        if (null == jsonObject){
            return false;
        }
        this.width = (float)jsonObject.optDouble(KEY_SIZE_WIDTH, 1);
        this.height = (float)jsonObject.optDouble(KEY_SIZE_HEIGHT, 1);
        this.x = (float)jsonObject.optDouble(KEY_ORIGIN_X, 0);
        this.y = (float)jsonObject.optDouble(KEY_ORIGIN_Y, 0);
        return true;
    }


    /**
     * Because nothing resets these, an object that has had setHideWH called never writes width and
     * height again.
     */
    private boolean mHideWH = false;
    private boolean mHideXY = false;
    public void setHideWH() {
        this.mHideWH = true;
    }

    public void setHideXY() {
        this.mHideXY = true;
    }
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Each pair is skipped as a whole, never one key alone.
            if (!mHideWH){
                json.put(KEY_SIZE_WIDTH,this.width);
                json.put(KEY_SIZE_HEIGHT,this.height);
            }
            if (!mHideXY){
                json.put(KEY_ORIGIN_X,this.x);
                json.put(KEY_ORIGIN_Y,this.y);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
        return json;
    }

    public void setSize(float w, float h) {
        this.width = w;
        this.height = h;
    }

    /**
     * A null point leaves the origin unchanged, and both setShowRectF overloads treat null the
     * same way.
     */
    public void setPintF(PointF point) {
        if (null != point){
            this.x = point.x;
            this.y = point.y;
        }
    }
    /**
     * Each edge is cast to int, which truncates toward zero. For example, x=1.7 and width=2.6 give
     * left 1 and right 4, since 4.3 truncates to 4.
     */
    public Rect getShowRect() {
        return new Rect((int) x,(int) y, (int) (x + width), (int) (y + height));
    }

    public RectF getShowRectF() {
        return new RectF(x,y, (x + width),  (y + height));
    }

    /**
     * Takes the rectangle's top-left corner as the origin and its measured width and height as the
     * size, the reverse of getShowRectF.
     */
    public void setShowRectF(RectF rectF) {
        if (null != rectF){
            this.x = rectF.left;
            this.y = rectF.top;
            this.width = rectF.width();
            this.height = rectF.height();
        }
    }
    public void setShowRectF(Rect rect) {
        if (null != rect){
            this.x = rect.left;
            this.y = rect.top;
            this.width = rect.width();
            this.height = rect.height();
        }
    }
}
