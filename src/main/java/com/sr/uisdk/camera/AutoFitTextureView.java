/*
 * Sizes a TextureView to a stored width:height ratio so the video covers it instead of leaving
 * bars. setAspectRatio stores the ratio and requests a new layout. onMeasure then enlarges the
 * view beyond the space it was given, but only when its measured width equals the widthPixels
 * reported by CoreUtils.getMetrics(). getAsp returns the ratio, or 9:16 when no height is set.
 */
package com.sr.uisdk.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.alvaza.base.lib.utils.CoreUtils;

public class AutoFitTextureView extends TextureView {


    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Zero is accepted and means no ratio, so onMeasure falls back to the default measurement.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    public float getAsp() {
        if (ratioHeight > 0) {
            return ratioWidth / (0F + ratioHeight);
        }
        return 9 / 16F;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {

            float viewAsp = width / (height + 0f);
            float videoAsp = ratioWidth / (ratioHeight + 0f);
            int sW = CoreUtils.getMetrics().widthPixels;
            //View比视频更窄，更细
            if (viewAsp < videoAsp) {
                // Example: the width is 1080, equal to the screen width, the height is 2400 and
                // the ratio is 0.5625. Since 0.45 < 0.5625, the width becomes max(1080,
                // 2400*0.5625=1350) = 1350 and the height stays 2400, so the sides overflow.
                if (width == sW) {
                    int aW = (int) (height * videoAsp);
                    setMeasuredDimension(Math.max(sW, aW), height);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

            } else if (viewAsp > videoAsp) { //View比视频更宽、更矮
                if (width == sW) {
                    int aH = (int) (sW / videoAsp);
                    setMeasuredDimension(sW, Math.max(height, aH));
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        }
    }
}
