/*
 * Wraps its children in a FrameLayout whose height can't exceed a limit. The limit is the screen
 * height times a ratio, 0.6 unless set in XML, or an XML dimension if that is smaller. The limit
 * is worked out once in the constructor, after the attributes are read, and onMeasure clamps the
 * incoming height to it before measuring the children.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelvovik.R;

/**
 * 容器
 */
public class MaxHeightView extends FrameLayout {

    public float maxHeightRatio = 0.6f;//最大的高度比例，默认是屏幕的高度的60%
    public float maxHeight = 0;//在Xml文件中直接指定的高度


    /**
     * This constructor reads no attributes, so the limit is always 60% of the screen height.
     */
    public MaxHeightView(Context context) {
        super(context);
        updateMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        updateMaxHeight();
    }

    public MaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        updateMaxHeight();
    }

    /**
     * 获取屏幕高度
     */
    public final int getScreenHeight(Context c) {
        // This reads the display's height in pixels from the window manager's default display.
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Example: a screen of 2000 px and a ratio of 0.6 give 1200. An XML height of 1500 is cut to
     * 1200, while 800 stays 800.
     */
    public final void updateMaxHeight() {
        // maxHeight为0表示用户没有在xml设置高度，否则就以设置的优先
        if (maxHeight <= 0) {
            maxHeight = maxHeightRatio * getScreenHeight(getContext());
        } else {
            maxHeight = Math.min(maxHeight, maxHeightRatio * getScreenHeight(getContext()));
        }
    }

    /**
     * 获取xml文件中的自定义属性
     * maxHeightDimen 最大高度
     * maxHeightRatio 最大高度比例
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        final int indexCount = typedArray.getIndexCount();
        // Only attributes actually set in XML are visited, so the field defaults stay in place for
        // anything omitted.
        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.MaxHeightView_maxHeightRatio) {
                maxHeightRatio = typedArray.getFloat(attr, 0.6f);
            } else if (attr == R.styleable.MaxHeightView_maxHeightDimen) {
                maxHeight = typedArray.getDimension(attr, 0);
            }
        }
        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All three modes clamp the same way, and the original mode is passed on. An AT_MOST or
        // EXACTLY size above the limit is therefore reduced to the limit.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            heightSize = heightSize > maxHeight ? (int) maxHeight : heightSize;
        }
        if (mode == MeasureSpec.UNSPECIFIED) {
            heightSize = heightSize > maxHeight ? (int) maxHeight : heightSize;
        }
        if (mode == MeasureSpec.AT_MOST) {
            heightSize = heightSize > maxHeight ? (int) maxHeight : heightSize;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, mode));
    }

}
