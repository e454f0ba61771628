/*
 * Overlay for picking two points on an image and pinching to change a scale and angle. The source
 * of truth for the main center and the mask center is a pair of fractions of the view size,
 * converted to pixels by toPixels whenever a size is known. Touch events split by pointer count
 * into onSingleTouch and onMultiTouch. A one-finger drag picks its target in handleCenterTouch,
 * then moveCenter or moveMaskCenter updates both forms and reports fractions to the Callback. Two
 * fingers report a scale and a negated angle. setCallback must be called before any touch arrives,
 * because these paths call the callback directly.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.ui.magnifier.ICenterCallback;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;

/**
 * 放大镜view
 */
public class MagnifierView extends View {
    public Drawable tipsDrawable;
    public Drawable pointDrawable;
    public Paint linePaint;
    public TextPaint textPaint;
    public String tipText;

    /**
     * Pixel positions, rebuilt from the normalized fractions in onLayout, init and updateCenter.
     */
    public PointF center=new PointF();
    public PointF maskCenter=new PointF();

    /**
     * Fractions of width and height, nominally 0 to 1; clear sets them to -1.
     */
    public PointF normalizedCenter=new PointF();
    public PointF normalizedMaskCenter=new PointF();

    public boolean enableDragCenter=false;
    /**
     * centerBounds is recomputed in each onDraw while dragging is enabled, and handleCenterTouch
     * hit-tests against its last drawn value.
     */
    public Rect tipsBounds = new Rect(), centerBounds = new Rect();

    /**
     * Loaded from preferences and switched off for good after the first completed center drag.
     */
    public boolean tipsEnabled=true;




    // -1: 未确定, 0: 拖动中心点, 1: 拖动真实中心点
    public int touchMode=0;
    /**
     * A finger counts as moved only once it leaves a square of plus or minus 10 px around the down
     * point.
     */
    public final int slop=10;

    public PointF lastTouch=new PointF();
    public PointF downPoint=new PointF();

    public long downtime;

    public boolean moved=false;

    public Callback callback;

    /**
     * angle is in degrees, kept within [0, 360) by onMultiTouch; the start values are the baseline
     * captured when the second finger lands.
     */
    public double startDistance, startDeg = 0, angle;
    public boolean multiTouch = false;
    public double startAngle =0;
    public float startScale=1f, scale=1;

    /*是否按下两指*/
    public boolean pinching = false;

    /**
     * When both coordinates are -1000, the next two-finger move re-captures the baseline and
     * resets this point to (0,0). This view never sets the -1000 value itself.
     */
    public final PointF pendingPoint=new PointF();
    public SharedPreferences prefs;

    public MagnifierView(Context context) {
        this(context,null);
    }

    public MagnifierView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MagnifierView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tipsDrawable=getResources().getDrawable(R.drawable.vemultitrack_magnifier_drag_center_tips);
        pointDrawable=getResources().getDrawable(R.drawable.vemultitrack_magnifier_src_point);
        tipText=getResources().getString(R.string.vemultitrack_magnifier_drag_center);
        linePaint=new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        // Dashes are 10 px long with 5 px gaps.
        DashPathEffect dashPathEffect =new DashPathEffect(new float[]{10,5},1);
        linePaint.setPathEffect(dashPathEffect);
        textPaint =new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(CoreUtils.dpToPixel(14));
        // The preferences file and the key share one name, and the default of true shows the tip
        // until the first drag.
        prefs = context.getSharedPreferences("enableTips", Context.MODE_PRIVATE);
        tipsEnabled = prefs.getBoolean("enableTips", true);
    }

    public void setCallback(Callback callback) {
        this.callback=callback;
    }

    /**
     * 是否可以拖动中心
     * @param enable
     */
    public void setEnableDragCenter(boolean enable){
        this.enableDragCenter=enable;
        postInvalidate();
    }

    /**
     * 主中心点设置
     * @param center
     */
    public void updateCenter(PointF center){
        normalizedCenter.set(center.x,center.y);
        // Before the first layout the size is zero, so conversion waits for onLayout.
        if (getWidth() != 0 && getHeight() != 0)
            toPixels(normalizedCenter, this.center);
        postInvalidate();
    }

    /**
     * 初始化中心点
     * @param center
     * @param maskCenter 真实放大镜对应的中心点
     */
    public void init(PointF center, PointF maskCenter,float deg) {
        normalizedCenter.set(center.x,center.y);
        normalizedMaskCenter.set(maskCenter.x,maskCenter.y);
        // The third argument becomes the starting scale, not the angle.
        this.scale = deg;
        if (getWidth() != 0 && getHeight() != 0) {
            toPixels(normalizedCenter, this.center);
            toPixels(normalizedMaskCenter, this.maskCenter);
        }
        postInvalidate();
    }

    public boolean isEnableDragCenter() {
        return enableDragCenter;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (enableDragCenter){
            int width= pointDrawable.getIntrinsicWidth();
            int height= pointDrawable.getIntrinsicHeight();
            // Centers the marker's intrinsic size on the center point, using integer halves.
            int left= (int) (center.x-width/2);
            int top= (int) (center.y-height/2);
            centerBounds.set(left,top,left+width,top+height);
            pointDrawable.setBounds(centerBounds);
            pointDrawable.draw(canvas);
            if(tipsEnabled){
                {
                    int w= tipsDrawable.getIntrinsicWidth();
                    int h= tipsDrawable.getIntrinsicHeight();
                    int l=centerBounds.centerX()-w/2;
                    // The tip bubble's top sits 1.3 bubble heights above the marker center. With h
                    // = 100, the bubble spans from 130 px to 30 px above it.
                    int t= (int) (centerBounds.centerY()-h*1.3f);
                    tipsBounds.set(l,t,l+ tipsDrawable.getIntrinsicWidth(),t+ tipsDrawable.getIntrinsicHeight());
                    tipsDrawable.setBounds(tipsBounds);
                    tipsDrawable.draw(canvas);
                    int fw= PaintUtils.getWidth(textPaint,tipText);
                    int[] fontMetrics= PaintUtils.getHeight(textPaint);
                    //drawText 的 y 坐标是baseLine
                    //计算baseline 的位置
                    //起始baseline   = 中心点  + fontHeight/2 - descent
                    canvas.drawText(tipText,tipsBounds.centerX()-fw*0.5f,tipsBounds.centerY()-h*0.1f+(fontMetrics[0]/2f-fontMetrics[1]),textPaint);
                }
            }
            // The dashed link is skipped when the two points are within 20 px, so it never shows
            // as a stub under the marker.
            if(MotionEventHelper.getDistance(this.center,this.maskCenter)>20){
                canvas.drawLine(center.x,center.y,maskCenter.x,maskCenter.y,linePaint);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputing after every layout keeps the points at the same relative place when the view
        // is resized.
        toPixels(normalizedCenter,center);
        toPixels(normalizedMaskCenter,maskCenter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount=event.getPointerCount();
        if(pointerCount==2){
            return onMultiTouch(event);
        }else if(pointerCount==1){
            return onSingleTouch(event);
        }else{
            // Events with three or more pointers are consumed and ignored.
            return true;
        }
    }

    public final boolean onSingleTouch(MotionEvent motionEvent){
        float x=motionEvent.getX(),y=motionEvent.getY();
        int action=motionEvent.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                downPoint.set(x,y);
                pinching = false;
                moved=false;
                // A mode of -1 means no target yet; the first move past the slop chooses one.
                touchMode=-1;
                downtime=System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                if(!pinching){
                    if(!moved){
                        // Example: a down at (100,100) gives the square 90 to 110. RectF.contains
                        // excludes the right and bottom edges, so a move to x = 110 already counts
                        // as moved.
                        RectF rectF=new RectF(downPoint.x-slop,downPoint.y-slop,downPoint.x+slop,downPoint.y+slop);
                        if(!rectF.contains(x,y)){
                            moved=true;
                        }
                    }
                    if(moved){
                        if(touchMode==-1){
                            handleCenterTouch(x,y);
                        }else{
                            double  distance=MotionEventHelper.getDistance(lastTouch,new PointF(x,y));
                            // Later moves are handled only after the finger travels 5 px from the
                            // last handled point, which throttles callbacks.
                            if(distance>=5){
                                lastTouch.set(x,y);
                                if(touchMode==1){
                                    moveMaskCenter(x,y);
                                }else{
                                    if(isOutside(x,y)){
                                        // A center drag that leaves the view is rejected and the
                                        // center stays put. The mask center has no such bound.
                                        return false;
                                    }
                                    moveCenter(x,y);
                                    callback.moveTouchCenter(x/getWidth(),y/getHeight());
                                }

                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(!pinching){
                    RectF rectF=new RectF(x-slop,y-slop,x+slop,y+slop);
                    long now = System.currentTimeMillis();
                    // The release is acted on if the press lasted 500 ms or more, ended outside
                    // the slop square, or moved. A 200 ms tap in place only redraws.
                    if ((now - downtime>=500|| !rectF.contains(downPoint.x,downPoint.y)) ||moved) {
                        if(touchMode==0){
                            if(!isOutside(x,y)){
                                // The last position is applied only inside the view, but
                                // endTouchCenter is still called.
                                moveCenter(x,y);
                            }
                            callback.endTouchCenter();
                            if(tipsEnabled){
                                tipsEnabled=false;
                                // Persisting false hides the tip in later sessions too.
                                prefs.edit().putBoolean("enableTips", false).apply();
                            }
                        }else if(touchMode==1){
                            // A release with mode still -1 falls through both branches and changes
                            // no point.
                            moveMaskCenter(x,y);
                        }
                    }
                    postInvalidate();
                    moved=false;
                }
                break;
        }
        return true;
    }

    public final boolean onMultiTouch(MotionEvent motionEvent){
        // pinching stays true until the next ACTION_DOWN, so the finger left after a pinch cannot
        // drag a point.
        if (!pinching)
            pinching = true;
        // The action is masked because pointer down and up events carry the pointer index in their
        // upper bits.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK){
            // 第二根手指按下
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                startScale = scale;
                startAngle = angle;
                // If reading the two pointers fails, the gesture is left unhandled and false is
                // returned.
                try {
                    startDistance= MotionEventHelper.getDistance(motionEvent);
                    startDeg = MotionEventHelper.getDeg(motionEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                double mDistance;
                try {
                    mDistance= MotionEventHelper.getDistance(motionEvent);
                }catch (Exception e){
                    e.printStackTrace();
                    return false;
                }
                if (multiTouch){
                    if(pendingPoint.x==-1000 &&pendingPoint.y==-1000){
                        startDistance=mDistance;
                        startDeg = MotionEventHelper.getDeg(motionEvent);
                        startAngle = angle;
                        startScale = scale;
                        pendingPoint.set(0,0);
                    }
                    double up= mDistance;
                    // Scale grows with the finger spread. A start distance of 200 px, a start
                    // scale of 1 and a current distance of 300 px give 1.5.
                    scale = (float) (up / startDistance) *startScale;
                    double mDeg = MotionEventHelper.getDeg(motionEvent);
                    // atan2 degrees lie in [-180, 180], so adding 360 keeps the sum non-negative
                    // before the modulo. Example: startAngle 10, startDeg 170 and mDeg -170 give
                    // 30, a real turn of 20 degrees.
                    angle = (startAngle + mDeg - startDeg +360.0)%360;
                    callback.onSizeAngle(scale, (float) -angle);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                multiTouch = false;
                // Lifting either finger ends the pinch.
                touchMode=-1;
                return false;
        }
        return true;
    }

    public final void handleCenterTouch(float x,float y){
        // A touch on the marker goes to whichever point is nearer, and a tie goes to the main
        // center. Any other touch, or a hidden marker, drags the mask center to the finger.
        if(enableDragCenter && centerBounds.contains((int)x,(int)y)) {
            //优先处理真实中心点
            double  maskDistance=MotionEventHelper.getDistance(maskCenter, new PointF(x,y));
            //判定距离点击中心点
            double  centerDistance=MotionEventHelper.getDistance(center, new PointF(x,y));
            if(maskDistance<centerDistance){
                touchMode = 1;
                moveMaskCenter(x, y);
                lastTouch.set(x,y);
                //当前拖拽的是真实中心
            }else{
                //当前拖拽的是子中心点.
                touchMode=0;
                moveCenter(x,y);
                lastTouch.set(x,y);
                callback.startTouchCenter(x/getWidth(),y/getHeight());
            }
        }else{
            touchMode = 1;
            moveMaskCenter(x, y);
            lastTouch.set(x,y);
        }
    }

    public final void moveCenter(float x,float y){
        center.set(x,y);
        postInvalidate();
        // On a 1080-wide view, x = 540 is reported as 0.5.
        PointF point=new PointF(x/getWidth(),y/getHeight());
        normalizedCenter.set(point.x,point.y);
        callback.onCenter(point);
    }

    public final void moveMaskCenter(float x,float y){
        maskCenter.set(x, y);
        normalizedMaskCenter.set(x/getWidth(),y/getHeight());
        postInvalidate();
        callback.onMaskCenter(new PointF(x/getWidth(),y/getHeight()));
    }

    public final boolean isOutside(float x,float y){
        // The edges themselves count as inside.
        return 0> x|| x>getWidth()||0>y||y>getHeight();
    }

    public void check() {
        // Hides the marker and tip but keeps both point positions.
        enableDragCenter=false;
        postInvalidate();
    }

    public void clear() {
        enableDragCenter=false;
        // The -1 fractions and -100 pixels both place the points off-screen, and onLayout keeps
        // them there.
        normalizedCenter.set(-1,-1);
        normalizedMaskCenter.set(-1,-1);
        center.set(-100,-100);
        maskCenter.set(-100,-100);
        postInvalidate();
    }

    public final void toPixels(PointF src, PointF out) {
        out.set(src.x * getWidth(), src.y * getHeight());
    }

    /**
     * Both point callbacks receive fractions of the view size. onSizeAngle gets the scale and the
     * negated angle. onExit and onEdit are not called by this view.
     */
    public interface Callback extends ICenterCallback{
        void onCenter(PointF center);
        void onMaskCenter(PointF maskCenter);
        void onSizeAngle(float size, float angle);
        boolean onExit();
        void onEdit(String text);
    }


}
