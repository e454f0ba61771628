/*
 * Layers a still background image under a center image that spins around the bounds' center while
 * the animator runs. A ValueAnimator runs from 0 to 360 every 8 seconds, linearly and forever.
 * Each frame stores the angle in rotation and invalidates, and draw then reads that angle.
 * onBoundsChange gives both layers the full bounds, and the intrinsic size is taken from the
 * background. start cancels a running cycle first, so each call restarts the spin from 0.
 */
package com.altavan.sportdv.widgets.drawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.altavan.sportdv.R;

public class UpdateFwDrawable extends Drawable implements Animatable {
    public final Drawable centerDrawable;
    public final Drawable backgroundDrawable;
    public ValueAnimator animator;
    public int rotation;

    public UpdateFwDrawable(Context context) {
        backgroundDrawable = context.getDrawable(R.drawable.icon_upgrade_fw_bg);
        centerDrawable = context.getDrawable(R.drawable.icon_upgrade_fw_center);
        backgroundDrawable.setAutoMirrored(true);
        centerDrawable.setAutoMirrored(true);
        animator = ValueAnimator.ofInt(0, 360);
        animator.setDuration(8000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator was built with ofInt, so the animated value is an Integer and the
                // cast holds.
                rotation = (int) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void draw(Canvas canvas) {
        backgroundDrawable.draw(canvas);
        canvas.save();
        Rect bounds = getBounds();
        // The pivot uses only the width and height halves, so it falls on the center when the
        // bounds start at the canvas origin. Only the center image is rotated, because
        // save/restore wraps it alone.
        canvas.rotate(rotation, bounds.width() / 2, bounds.height() / 2);
        centerDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        return backgroundDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return backgroundDrawable.getIntrinsicWidth();
    }

    @Override
    public boolean isRunning() {
        if (animator != null) {
            return animator.isRunning();
        } else {
            return false;
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Both layers need matching bounds; without this they would draw with their own bounds and
        // not fill this drawable.
        centerDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        backgroundDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the center layer; the background keeps its own.
        centerDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        centerDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void start() {
        // Cancelling before starting again makes a repeat call restart from angle 0 rather than
        // being ignored.
        if (isRunning()) {
            stop();
        }
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
