/*
 * A touch surface that draws nothing of its own and forwards the first finger's down, move and
 * release to a listener, as fractions of the view size.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class ParticleView extends View {
    /**
     * Coordinates are fractions of width and height: 0 to 1 inside the view, and beyond that range
     * when the finger leaves it.
     */
    public interface ParticleTouchListener{
        void onTouchDown(float x,float y);
        void onTouchMove(float x,float y);
        void onTouchUp();
    }

    public ParticleTouchListener listener;

    public void setListener(ParticleTouchListener listener) {
        this.listener = listener;
    }

    public ParticleView(Context context) {
        super(context);
    }

    public ParticleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(listener!=null){
            // The action is not masked, so a second finger's pointer down and up match no branch.
            // Moves still report pointer 0.
            int action= event.getAction();
            if(action== MotionEvent.ACTION_DOWN){
                listener.onTouchDown(event.getX()/getWidth(),event.getY()/getHeight());
            }else if(action==MotionEvent.ACTION_MOVE){
                listener.onTouchMove(event.getX()/getWidth(),event.getY()/getHeight());
            }else if(action==MotionEvent.ACTION_CANCEL||action==MotionEvent.ACTION_UP){
                listener.onTouchUp();
            }
        }

        // Events are consumed even without a listener, so views beneath never receive them.
        return true;
    }

}
