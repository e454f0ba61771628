/*
 * Custom View that draws a background drawable and over it a clip drawable revealed in proportion
 * to progress. Each onDraw renders the clip drawable into a new view-sized bitmap at a level
 * derived from progress, paints the background, then draws that bitmap on top. setProgress stores
 * the value and invalidates, so the next draw shows the new level.
 */
package com.altavan.sportdv.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.altavan.sportdv.R;

public class BallProgress extends View {
    /**
     * Set only by the three-argument constructor through initPaint; the other constructors leave
     * it null, which Canvas.drawBitmap accepts.
     */
    public Paint paint;
    /**
     * A fraction from 0 to 1 of the clip drawable to reveal; the default shows half.
     */
    public float progress = 0.5f;
    public boolean enabled = true;


    public BallProgress(Context context) {
        super(context);
    }

    public BallProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }



    public BallProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private Bitmap getRectangleBitmap(){
        int width = getWidth();
        int height = getHeight();

        // Bitmap.createBitmap rejects a zero width or height, so this needs the view laid out with
        // a nonzero size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The cast requires the resource to be a clip drawable, otherwise a ClassCastException is
        // thrown.
        ClipDrawable clipDrawable = (ClipDrawable) getContext().getResources().getDrawable(R.drawable.ball_progress_color);
        Rect clipBounds = new Rect(0,0,width, height);
        clipDrawable.setBounds(clipBounds);
        // Clip drawable levels run from 0 to 10000, so progress 0.5 gives 5000 (half revealed) and
        // 1.0 gives 10000 (fully revealed).
        clipDrawable.setLevel((int) (progress*10000));
        Canvas c = new Canvas(bitmap);
        clipDrawable.draw(c);
        return bitmap;
    }


    public final void initPaint(){
        paint = new Paint();
        paint.setAntiAlias(true);
    }


    public float getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap  = this.getRectangleBitmap();
        setLayerType(LAYER_TYPE_HARDWARE,null);
        int width = getWidth();
        int height = getHeight();
        Drawable bgDrawable =  getResources().getDrawable(R.drawable.ball_progress_bg_color);
        bgDrawable.setBounds(0,0,width,height);
        // The background is drawn first so the revealed portion covers it.
        bgDrawable.draw(canvas);
        canvas.drawBitmap(bitmap,0,0,paint);

    }


    public void setProgress(float progress){
        this.progress = progress;
        // invalidate schedules onDraw, which rebuilds the clip bitmap at the new level.
        invalidate();
    }
}
