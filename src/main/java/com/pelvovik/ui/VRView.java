/*
 * Turns one-finger drags, two-finger pinches, a decelerating fling and gyroscope readings into a
 * zoom level and two rotation angles, and reports each change to OnVRListener; the view draws
 * nothing itself. Each path ends in applyRotation, which clamps zoom to 0..1, wraps rotateY into
 * -180..180, limits rotateX to -90..90 and then calls the listener. Touches are handled only while
 * control is true and a listener is set, and a gesture starts only after it passes the system
 * touch slop, when startTouch snapshots the starting values. openSensor and closeSensor attach and
 * detach the gyroscope, whose rates are integrated into angles and added as deltas, so a listener
 * has to be set before openSensor.
 */
package com.pelvovik.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.pelvovik.utils.Utils;

public class VRView extends View implements SensorEventListener {

    /**
     * Full turn in degrees; half of it bounds rotateY and a quarter bounds rotateX.
     */
    public static final float MAX_ROTATE = 360F;
    /**
     * Divides drag rotation, so a drag across the whole view width turns 360 / 4 = 90 degrees.
     */
    public static final  float MAGNIFICATION = 4F;

    public interface  OnVRListener{
        public void onChange(float zoom,float magnification,float rotateX,  float rotateY);
        public void onTouchStart();
        public void onTouchUp();
    }


    public VRView(Context context)
    {
        this(context,null);
    }

    public VRView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VRView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init(){

    }

    /**
     * When false, onTouchEvent ignores all touches; the gyroscope still rotates.
     */
    public boolean control = true;//外部是否控制

    public float zoom = 0;

    /**
     * Only stored and forwarded to onChange; initValue keeps it at 0.0001 or above.
     */
    public float magnification = 1F;

    public OnVRListener listener;

    /**
     * Java's % keeps the sign of the dividend, so rotateY 200 wraps to -160 and -200 to 160, while
     * -540 becomes -180 and stays there.
     */
    public final void applyRotation(){
        zoom = Math.max(0,Math.min(zoom,1));
        rotateY = rotateY % MAX_ROTATE;
        if( rotateY < -MAX_ROTATE / 2){
            rotateY = (rotateY + MAX_ROTATE);
        } else if( rotateY > MAX_ROTATE / 2 ) {
            rotateY = (rotateY - MAX_ROTATE);
        }
        rotateX = Math.max(-MAX_ROTATE / 4,Math.min(MAX_ROTATE / 4, rotateX));
        rotateY = Math.max(-MAX_ROTATE / 2,Math.min(MAX_ROTATE / 2, rotateY));
        listener.onChange(zoom, magnification, rotateX, rotateY);
    }

    public float rotateX;

    public float rotateY;

    /**
     * Obtained in startTouch and recycled when the gesture ends.
     */
    public VelocityTracker velocityTracker;

    public boolean touching = false;

    public final PointF touchDownPoint = new PointF();

    public final PointF lastTouchPoint = new PointF();

    public int pointerCount;

    public float startRotateX;

    public float startRotateY;

    public float startZoom;

    /**
     * Divides the current distance in handleZoom and is passed to Utils.pinchDistance; endTouch
     * puts it back to 1.
     */
    public double startPinchDistance = 1F;

    public float flingVelocityX;

    public float flingVelocityY;

    public ValueAnimator flingAnimator;


    public final double getPointerDistance(MotionEvent event){
        return Utils.pinchDistance(event, startPinchDistance);
    }

    /**
     * Spreading the fingers to twice the start distance halves zoom, and pinching to half doubles
     * it up to the cap of 1. A zoom of 0 at gesture start stays 0 for the whole pinch.
     */
    public final void handleZoom(MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1){
            double distance = getPointerDistance(event);
            float scale = (float)(distance / startPinchDistance);
            zoom = startZoom/scale;
            applyRotation();
        }
    }

    public final void startTouch(MotionEvent event){
        // Ending a running fling jumps it to its final value before the new gesture takes its
        // snapshots.
        if(flingAnimator != null ){
            flingAnimator.end();
            flingAnimator = null;
        }
        velocityTracker = VelocityTracker.obtain();
        if(velocityTracker != null){
            velocityTracker.addMovement(event);
        }
        listener.onTouchStart();
        touchDownPoint.set(event.getX(),event.getY());
        startZoom = zoom;
        startRotateX = rotateX;
        startRotateY = rotateY;
        startPinchDistance = getPointerDistance(event);
    }

    public final void endTouch(){
        listener.onTouchUp();
        touching = false;
        startPinchDistance = 1F;
    }

    /**
     * Vertical travel drives rotateX and horizontal travel drives rotateY with the sign reversed;
     * on a 1000 px wide view a 500 px drag to the right lowers rotateY by 500 / 1000 / 4 * 360 =
     * 45 degrees.
     */
    public final void handleRotate(MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            if(velocityTracker != null){
                velocityTracker.addMovement(event);
            }
            float offsetX = event.getX() - touchDownPoint.x;
            float offsetY = event.getY() - touchDownPoint.y;
            rotateX = startRotateX + offsetY / getHeight()/MAGNIFICATION * MAX_ROTATE;
            rotateY = startRotateY - offsetX / getWidth()/MAGNIFICATION * MAX_ROTATE;
            applyRotation();
        }
    }

    /**
     * Over one second with deceleration the fling adds flingVelocityY to rotateX and subtracts
     * flingVelocityX from rotateY, so a velocity of 50 turns rotateY by 50 degrees in total.
     */
    public final void startFling(){
        if(flingAnimator != null){
            flingAnimator.end();
            flingAnimator = null;
        }
        startRotateX = rotateX;
        startRotateY = rotateY;
        flingAnimator = ValueAnimator.ofFloat(0,1);
        flingAnimator.setDuration(1000L);
        flingAnimator.setInterpolator(new DecelerateInterpolator());
        flingAnimator.addUpdateListener( animation ->  {
            float fraction = (float)animation.getAnimatedValue();
            float fractionX = flingVelocityX * fraction;
            float fractionY = flingVelocityY * fraction;
            rotateX = startRotateX + fractionY;
            rotateY = startRotateY - fractionX;
            applyRotation();
        });
        flingAnimator.start();
    }

    public void setControl(boolean control){
        this.control = control;
    }

    public boolean isControl() {
        return control;
    }

    public void setListener(OnVRListener listener) {
        this.listener = listener;
    }

    /**
     * Stores values without clamping or notifying; they are clamped on the next change that runs
     * applyRotation.
     */
    public void initValue(float zoom, float rotateX, float rotateY, float magnification)
    {
        this.zoom = zoom;
        this.rotateX = rotateX;
        this.rotateY = rotateY;
        this.magnification = Math.max(0.0001F,magnification);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(control && listener != null ){
            lastTouchPoint.set(event.getX(),event.getY());
            int action = event.getAction();

            //记录手指按下的位置
            if (action == MotionEvent.ACTION_DOWN || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                if(!touching){
                    touchDownPoint.set(event.getX(),event.getY());
                    pointerCount = event.getPointerCount();
                }
            }

            // getX and getY read the first pointer only.
            float deltaX = event.getX()-touchDownPoint.x;
            float deltaY = event.getY()-touchDownPoint.y;
            // Until movement passes the slop, events are consumed with no effect; a tap returns
            // here on its up too, so it fires no listener callbacks.
            if(!touching){
                ViewConfiguration configuration= ViewConfiguration.get(getContext());
                int touchSlop = configuration.getScaledTouchSlop();
                if( Math.abs(deltaX) >= touchSlop || Math.abs(deltaY) >= touchSlop){
                    // startTouch resets touchDownPoint to the current position, so rotation is
                    // measured from where the slop was passed.
                    startTouch(event);
                }else{
                    return  true;
                }
            }
            touching = true;
            // With three or more pointers, events are refused except the final up or cancel, which
            // still closes the gesture.
            if(pointerCount == 2){
                handleZoom(event);
            }else if(pointerCount == 1){
                handleRotate(event);
            }else if(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL){
                return false;
            }

            if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
                if(touching && pointerCount == 1){
                    velocityTracker.addMovement(event);
                    // Velocity is in pixels per 30 ms, capped at 200 either way, and a fling
                    // starts only above 5 on either axis.
                    velocityTracker.computeCurrentVelocity(30,200);
                    flingVelocityX = velocityTracker.getXVelocity();
                    flingVelocityY = velocityTracker.getYVelocity();
                    if( Math.abs(flingVelocityX) > 5 || Math.abs(flingVelocityY) > 5 ){
                        startFling();
                    }
                }
                if(velocityTracker != null){
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                endTouch();
            }

            return true;
        }
        return false;
    }

    /**
     * Integrated angles in radians per axis; the third axis is accumulated but not applied.
     */
    public final float[] gyroRotation = new float[3];
    public float lastTimestamp;
    private long lastGyroTimestamp;
    /**
     * Previous integrated angles in degrees, so each sensor event adds only the change since the
     * last one. Neither these nor gyroRotation are reset by closeSensor, so the deltas stay
     * consistent across reopening.
     */
    public float lastGyroX;
    public float lastGyroY;
    public SensorManager sensorManager;
    public Sensor gyroSensor;

    /**
     * The manager and sensor are looked up once, and the listener is registered on every call.
     * getDefaultSensor returns null on devices without a gyroscope.
     */
    public  void openSensor(){
        if(sensorManager == null){
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public  void  closeSensor(){
        if(sensorManager != null){
            sensorManager.unregisterListener(this);
        }
        // A zero timestamp makes the first event after reopening only record its time, so the
        // closed period is not counted as one long dT.
        lastTimestamp = 0;
        lastGyroTimestamp = 0;
    }

    public  void release(){
        closeSensor();
        sensorManager = null;
        gyroSensor = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (lastGyroTimestamp != 0) {
                // Nanoseconds to seconds: 20,000,000 ns gives 0.02 s, so a rate of 1 rad/s adds
                // 0.02 rad, about 1.15 degrees.
                float dT = (event.timestamp - lastGyroTimestamp) * 1.0f / 1000000000;
                gyroRotation[0] += event.values[0] * dT;
                gyroRotation[1] += event.values[1] * dT;
                gyroRotation[2] += event.values[2] * dT;

                float rotateX = (float)Math.toDegrees(gyroRotation[0]);
                float rotateY = (float)Math.toDegrees(gyroRotation[1]);
                float rotateZ = (float)Math.toDegrees(gyroRotation[2]);

                // Gyro changes add onto whatever touch or fling has set, with the Y axis reversed
                // to match handleRotate.
                this.rotateX += (rotateX - lastGyroX);
                this.rotateY -= (rotateY - lastGyroY);

                lastGyroX = rotateX;
                lastGyroY = rotateY;
                applyRotation();
            }
            lastTimestamp = event.timestamp;
            lastGyroTimestamp = event.timestamp;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
