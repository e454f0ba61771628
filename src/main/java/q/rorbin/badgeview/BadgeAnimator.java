/*
 * Plays a 500 ms shatter effect for a badge view. The constructor cuts a bitmap into a grid of
 * coloured fragments and animates a value from 0 to 1. Each update invalidates the weakly held
 * view, and c draws every fragment at the current value. If the view is gone or hidden, the
 * animation is cancelled. On end, including the end that Android's cancel also fires, the view is
 * reset.
 */
package q.rorbin.badgeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.Random;

public class BadgeAnimator extends ValueAnimator {
    // Badge view being animated, held weakly
    public WeakReference<QBadgeView> c;
    // Grid of fragments the bitmap was split into, indexed [row][column]
    public BitmapFragment[][] b;

    public BadgeAnimator(Bitmap bitmap, PointF center, QBadgeView target) {
        // A weak reference, so a running animation does not keep a detached view in memory.
        c = new WeakReference(target);
        setFloatValues(0.0F, 1.0F);
        setDuration(500L);
        // d recycles the bitmap, so the caller must not draw or read it after building the
        // animator.
        b = d(bitmap, center);
        addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                QBadgeView obj = (QBadgeView) c.get();
                if (obj != null && obj.isShown()) {
                    obj.invalidate();
                } else {
                    // Cancelling also dispatches onAnimationEnd, so a view that still exists but
                    // is hidden is reset.
                    cancel();
                }

            }
        });
        addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                QBadgeView obj = (QBadgeView) c.get();
                if (obj != null) {
                    obj.reset();
                }

            }
        });
    }

    /**
     * Each call also moves every fragment, because a applies random drift, so the scatter builds
     * up with each redraw. The animated value is a Float and is parsed back from its text.
     */
    public void c(Canvas canvas) {
        for (int i = 0; i < this.b.length; ++i) {
            for (int j = 0; j < this.b[i].length; ++j) {
                this.b[i][j].a(Float.parseFloat(this.getAnimatedValue().toString()), canvas);
            }
        }

    }

    // Splits the bitmap into square cells of a sixth of its shorter side, each taking the colour of its top-left pixel; recycles the bitmap.
    public final BitmapFragment[][] d(Bitmap bitmap, PointF center) {
        float bitmapWidth = (float) bitmap.getWidth();
        float bitmapHeight = (float) bitmap.getHeight();
        // Example: a 60x30 bitmap gives a cell size of 5, so the grid has 30/5 = 6 rows and 60/5 =
        // 12 columns.
        float size = Math.min(bitmapWidth, bitmapHeight) / 6.0F;
        float startX = center.x - (float) bitmap.getWidth() / 2.0F;
        float startY = center.y - (float) bitmap.getHeight() / 2.0F;
        BitmapFragment[][] array = (BitmapFragment[][]) Array.newInstance(BitmapFragment.class, new int[]{(int) (bitmapHeight / size), (int) (bitmapWidth / size)});

        for (int i = 0; i < array.length; ++i) {
            for (int j = 0; j < array[i].length; ++j) {
                BitmapFragment fragment = new BitmapFragment();
                float x = (float) j * size;
                float y = (float) i * size;
                // j*size stays below the width and i*size below the height, so the sampled pixel
                // is always inside the bitmap.
                fragment.e = bitmap.getPixel((int) x, (int) y);
                fragment.b = x + startX;
                fragment.c = y + startY;
                fragment.d = size;
                fragment.f = Math.max((int) bitmapWidth, (int) bitmapHeight);
                array[i][j] = fragment;
            }
        }

        bitmap.recycle();
        return array;
    }

    public class BitmapFragment {
        // x position
        public float b;
        // y position
        public float c;
        // full radius
        public float d;
        // colour
        public int e;
        // larger side of the source bitmap, bounds the random drift
        public int f;
        public Paint g;
        public Random a;

        public BitmapFragment() {
            this.g = new Paint();
            this.g.setAntiAlias(true);
            this.g.setStyle(Paint.Style.FILL);
            this.a = new Random();
        }

        // Drifts the fragment randomly and draws it as a circle that shrinks as the animation progresses.
        public void a(float factor, Canvas canvas) {
            this.g.setColor(this.e);
            // Each draw shifts a coordinate by less than 0.05*f either way. For f = 60 that is
            // under 3 pixels.
            this.b += (float) this.a.nextInt(this.f) * 0.1F * (this.a.nextFloat() - 0.5F);
            this.c += (float) this.a.nextInt(this.f) * 0.1F * (this.a.nextFloat() - 0.5F);
            // The radius runs from the full cell size at factor 0 down to zero at factor 1.
            canvas.drawCircle(this.b, this.c, this.d - this.d * factor, this.g);
        }
    }
}
