package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.models.MaskObject;

/**
 * The overlay the mask is edited on: draws the current MaskRender and hands it the touches;
 * the listener hears of each change of the key frame.
 */
public class MaskView extends View {

    public interface OnMaskListener {
        void onDown();

        void onChange(MaskObject.KeyFrame keyFrame);
    }

    private MaskRender maskRender;
    private OnMaskListener listener;
    private boolean hide;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnMaskListener listener) {
        this.listener = listener;
    }

    public MaskRender getMaskRender() {
        return maskRender;
    }

    /**
     * The render keeps the key frame it had; a render that has none takes this view's current
     * one.
     */
    public void setMaskRender(MaskRender maskRender) {
        MaskObject.KeyFrame current = getKeyFrame();
        this.maskRender = maskRender;
        if (maskRender != null && maskRender.getKeyFrame() == null && current != null) {
            maskRender.setKeyFrame(current);
        }
        invalidate();
    }

    public MaskObject.KeyFrame getKeyFrame() {
        return maskRender == null ? null : maskRender.getKeyFrame();
    }

    public void setKeyframe(MaskObject.KeyFrame keyFrame) {
        if (maskRender != null) {
            maskRender.setKeyFrame(keyFrame);
        }
        invalidate();
    }

    /**
     * A hidden overlay draws nothing and lets touches through.
     */
    public void setHide(boolean hide) {
        this.hide = hide;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hide && maskRender != null) {
            maskRender.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hide || maskRender == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onDown();
        }
        boolean used = maskRender.onTouchEvent(event);
        if (used) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
                listener.onChange(maskRender.getKeyFrame());
            }
            invalidate();
        }
        return used;
    }
}
