/*
 * Draws a horizontal trim bar with two handle drawables, a white progress line, dimmed mask areas
 * and a dotted marker, and maps finger positions to long values from 0 to duration. The
 * seekbarType selects one of two modes: type 1 masks the parts outside the handles and keeps the
 * progress line between them, and type 2 masks the part between the handles and lets the line
 * cross the whole track. Each type keeps its own stored range, which applyRangeToHandles swaps
 * back in. On touch, ACTION_DOWN picks the target with getTouchedHandle, ACTION_MOVE turns x into
 * a clamped value and calls setMin, setMax or setProgress to rebuild the rects, and ACTION_UP
 * reports the final range to the change listener. Positions are scaled by duration, so setDuration
 * and both listeners should be set before values are applied or touches arrive.
 */
package com.dalrivio.lite.ui.extrangseekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.CustomizeColor;
import com.dalrivio.publik.ui.extrangseekbar.RangSeekBarBase;

/**
 * The Class InterceptToolTrimRangeSeekbarPlus.
 * 主要是自定义部分背景，如果要支持双层seekbar，需要shaow传参进来
 */
public class InterceptToolTrimRangeSeekbarPlus extends RangSeekBarBase {
    /**
     * While true, setProgress copies the computed line x into pendingPos; progress drags set it,
     * and the touch release clears it.
     */
    public boolean playing;
    public Resources resources;
    /**
     * Gets a fresh gradient in every onDraw whose two colors are both transparentColor.
     */
    public Paint shaderPaint = new Paint();
    public Paint thumbPaint = new Paint();
    public Paint borderPaint = new Paint();
    public Paint maskPaint = new Paint();
    public Paint strokePaint = new Paint();
    public Paint textPaint = new Paint();
    /**
     * setHandle replaces these with selected or plain drawables, so they change whenever the
     * selected handle changes.
     */
    public Drawable leftHandle, rightHandle, dottedLine;

    /**
     * Pixel rects in view coordinates: setMin and setMax rebuild the handle rects, setProgress
     * rebuilds progressRect, updateHandleAndTips rebuilds dottedRect, and touchRect spans from the
     * min handle's left edge to the max handle's right edge.
     */
    public Rect minHandleRect = new Rect(), maxHandleRect = new Rect(), progressRect = new Rect(),
            leftMaskRect = new Rect(), rightMaskRect = new Rect(), leftLineRect = new Rect(),
            rightLineRect = new Rect(), touchRect = new Rect(), spareRect = new Rect(), dottedRect = new Rect(),
            selectedRect = new Rect();
    /**
     * Both listeners are called without null checks from touch handling and applyRangeToHandles,
     * so they must be set first.
     */
    public OnRangeSeekBarChangeListener rangeChangeListener;
    public OnInterceptActivityListener interceptListener;

    /**
     * handleMin and handleMax double as the touchMode codes 1 and 2; code 3 means the progress
     * line, and both STATE_NONE and handleNone are 0.
     */
    public final int STATE_NONE = 0, handleMin = 1, handleMax = 2, handleNone = 0;
    /**
     * currentPos is the view x the handles snap to, and -1 means no snap target; pendingPos is the
     * last line x recorded while playing and becomes currentPos in updateHandleAndTips.
     */
    public int progressWidth = 10, handleState = STATE_NONE, linePadding = 2, verticalPadding = 10, currentPos = -1, pendingPos = -1;
    /**
     * The First and Second pairs store the range of seekbar type 1 and type 2; setMin and setMax
     * write into the pair of the current type.
     */
    public long maxTrimLimit, currentMin, currentMax, minValueFirst, minValueSecond, maxValueFirst, maxValueSecond;
    /**
     * vibrated stays true while x remains in the snap zone, so each entry into the zone gives a
     * single vibration.
     */
    public boolean snapped, vibrated = false;
    public int snapFactor = 2;
    public int handWidth = 20;
    public PopupDottedTips popupTips;
    /**
     * Smallest allowed distance between the two values, in duration units, applied when type 1
     * handles are dragged and in the type 2 drag checks.
     */
    public final int initialGap = 1000;
    public int minGap = initialGap;
    public Paint themePaint = new Paint();
    /**
     * seekbarType and handleOrder are both set by setShaowType; trackTop and trackBottom bound the
     * drawn band vertically.
     */
    public int seekbarType = 1, trackHeight, handleOrder = 1, trackTop, trackBottom;
    /**
     * When moveMode is false, handles and dotted line are not drawn and drags are ignored;
     * adjustNeeded is a one-shot request to show the popup on the next max-handle update.
     */
    public boolean moveMode = true, adjustNeeded;
    // 0: nothing, 1: min handle, 2: max handle, 3: progress
    public int touchMode = 0;
    /**
     * The down x truncated to an int; a handle move whose x equals it exactly is ignored.
     */
    public long lastTouchX;
    public long selectedMinValue, selectedMaxValue, duration;
    /**
     * viewHeight and trackHeight read the same dimension, so trackTop is 0 unless one of them is
     * changed.
     */
    public int marginTop, viewHeight;
    public Vibrator vibrator;
    public int transparentColor;
    /**
     * Shown while a handle is selected and hidden when none is, by setHandle.
     */
    public View adjustView;

    /**
     * Loads the handle drawables, sets up every paint and reads sizes from dimension resources; no
     * range is applied here.
     */
    public InterceptToolTrimRangeSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
        leftHandle = resources.getDrawable(R.drawable.veliteuisdk_tool_seekbar_hand_left);
        rightHandle = resources.getDrawable(R.drawable.veliteuisdk_too_seekbar_hand_right);
        dottedLine = resources.getDrawable(R.drawable.veliteuisdk_dotted_line);

        shaderPaint.setAntiAlias(true);
        thumbPaint.setColor(resources.getColor(R.color.veliteuisdk_white));
        thumbPaint.setAntiAlias(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(resources.getColor(R.color.veliteuisdk_white));
        borderPaint.setStrokeWidth(3);
        textPaint.setColor(resources.getColor(R.color.veliteuisdk_black));
        textPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(resources.getColor(R.color.veliteuisdk_white));
        strokePaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAlpha(1000);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(resources.getColor(com.dalrivio.publik.R.color.transparent_black80));
        handWidth = resources.getDimensionPixelSize(R.dimen.veliteuisdk_handWidth);
        progressWidth = resources.getDimensionPixelSize(R.dimen.veliteuisdk_progressbarWidth);

        trackHeight = resources.getDimensionPixelSize(R.dimen.veliteuisdk_preview_rangseekbarplus_height);
        viewHeight = resources.getDimensionPixelSize(R.dimen.veliteuisdk_preview_rangseekbarplus_height);
        marginTop = resources.getDimensionPixelSize(R.dimen.veliteuisdk_preview_intercept_margintop);
        // Text size is marginTop scaled by 18/52, so a marginTop of 104 px gives 36 px text.
        textPaint.setTextSize((int) (18 * (((double) marginTop) / (18 + 17 + 17))));

        themePaint.setAntiAlias(true);
        themePaint.setStyle(Paint.Style.FILL);
        themePaint.setColor(resources.getColor(com.dalrivio.publik.R.color.theme_color));
        transparentColor = resources.getColor(R.color.veliteuisdk_transparent);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        popupTips = new PopupDottedTips(context, R.layout.veliteuisdk_popup_dotted_tips, (int)getResources().getDimension(com.dalrivio.publik.R.dimen.dp_295),(int)getResources().getDimension(com.dalrivio.publik.R.dimen.dp_125));
        // The popup's callback clears the dotted marker by collapsing dottedRect.
        popupTips.setOnInterceptPopupDottedListener(() -> updateHandleAndTips(handleNone));
    }


    /**
     * The track is inset by dp_10 on each side; getSeekbarWith is the width between these two
     * edges.
     */
    private int getSeekbarLeft() {
        return (int) getResources().getDimension(com.dalrivio.publik.R.dimen.dp_10);
    }

    private int getSeekbarRight() {
        return (int) (getWidth() - getResources().getDimension(com.dalrivio.publik.R.dimen.dp_10));
    }

    /**
     * Snaps x to the marked position when it is close enough, vibrating once per snap.
     */
    public float snapPosition(float x) {
        // The caller passes x relative to the track's left edge while currentPos is in view
        // coordinates, so getSeekbarLeft is subtracted from every bound. With progressWidth 10,
        // snapFactor 2, a left inset of 30 and currentPos 230, type 1 snaps any x in 180 < x < 210
        // to 200.
        if (this.seekbarType == 1) {
            if (currentPos != -1 && x > currentPos - progressWidth * snapFactor - getSeekbarLeft() && x < (currentPos + progressWidth * snapFactor / 2 - getSeekbarLeft())) {
                x = currentPos - getSeekbarLeft();
                snapped = true;
            }
        } else if (this.seekbarType == 2) {
            if (handleMax == touchMode) {
                if (currentPos != -1 && x > currentPos - progressWidth * snapFactor - getSeekbarLeft() && x < (currentPos - getSeekbarLeft() + progressWidth * snapFactor / 2)) {
                    x = currentPos - getSeekbarLeft();
                    snapped = true;
                }
            } else {
                // For the min handle in type 2 the zone reaches further right: with the same
                // numbers it is 190 < x < 220.
                if (currentPos != -1 && x > currentPos - progressWidth - getSeekbarLeft() && x < (currentPos - getSeekbarLeft() + progressWidth * snapFactor)) {
                    x = currentPos - getSeekbarLeft();
                    snapped = true;
                }
            }
        }

        // snapped only reports this call and is reset, while vibrated is cleared only after x
        // leaves the zone, which allows the next 60 ms vibration.
        if (snapped) {
            if (!vibrated) {
                vibrator.vibrate(60);
                vibrated = true;
            }
            snapped = false;
            return x;
        } else {
            vibrated = false;
            return x;
        }
    }

    /**
     * For a handle type, promotes pendingPos to the snap target, even when it is -1, which clears
     * the target; the marker is a progressWidth wide strip reaching verticalPadding above and
     * below the track. For handleNone the marker collapses to an empty rect, so nothing shows.
     */
    public void updateHandleAndTips(int type) {
        if (type == handleMin || type == handleMax) {
            currentPos = pendingPos;
            if (pendingPos != -1) {
                dottedRect.set((pendingPos), trackTop - verticalPadding, progressWidth + (pendingPos), trackBottom + verticalPadding);
                //调整文案位置
                if (adjustNeeded && type == handleMax) {
                    int offsetX, arrowX, y, gravity;
                    y = 0;
                    // Picks popup alignment by thirds of the track width: with a track of 900,
                    // currentPos up to 300 aligns left, 600 or more aligns to the view's right
                    // edge, and anything between centers it. arrowX is measured from the popup's
                    // left offset.
                    if (currentPos <= getSeekbarWith() / 3d) {
                        arrowX = currentPos + progressWidth;
                        offsetX = -1;
                        gravity = Gravity.LEFT;
                    } else if (currentPos >= getSeekbarWith() / 3d * 2d) {
                        offsetX = getWidth() - popupTips.popupWidth;
                        arrowX = currentPos - offsetX + progressWidth;
                        gravity = Gravity.RIGHT;
                    } else {
                        offsetX = (getWidth() - popupTips.popupWidth) / 2;
                        arrowX = currentPos - offsetX + progressWidth;
                        gravity = Gravity.CENTER;
                    }
                    popupTips.showTips(this, offsetX, y, gravity, arrowX - getSeekbarLeft());
                    // Cleared so the popup appears only once for each setAdjustNeeded(true).
                    adjustNeeded = false;
                }
            }
        } else if (type == handleNone) {
            dottedRect.set(0, 0, 0, 0);
        }
        invalidate();
    }

    /**
     * Returns 1 or 2 for a handle, 3 for the progress line and 0 otherwise. When both handle zones
     * contain x, an x beyond half the track width gives handleMin, so x 500 on a 900 track gives
     * 1.
     */
    public final int getTouchedHandle(float x) {
        boolean leftTouched = isInHandleArea(x, minHandleRect);
        boolean rightTouched = isInHandleArea(x, maxHandleRect);
        boolean hatchTouched = isInHandleArea(x, progressRect);
        if (leftTouched && rightTouched) {
            boolean left;
            left = (x / getSeekbarWith()) > 0.5;
            return left ? handleMin : handleMax;
        } else if (leftTouched) {
            return handleMin;
        } else if (rightTouched) {
            return handleMax;
        } else if (hatchTouched) {
            return 3;
        } else if (this.seekbarType == 1) {
            if (minHandleRect.right < x && x < maxHandleRect.left) {
                return 3;
            }
        } else if (this.seekbarType == 2) {
            if (minHandleRect.right > x || x > maxHandleRect.left) {
                return 3;
            }
        }
        return 0;
    }

    public final void updateTrackBounds() {
        // Called from onLayout, every onDraw, setMoveMode, and from setMin while trackBottom is
        // still 0 before the first layout.
        trackTop = viewHeight - trackHeight;
        trackBottom = getHeight();
    }

    /**
     * Only x is tested; the zone is the rect widened by handWidth on each side, so a rect from 100
     * to 120 with handWidth 20 accepts 80 < x < 140.
     */
    public final boolean isInHandleArea(float x, Rect rect) {

        return x > (rect.left - handWidth) && (x < rect.right + handWidth);
    }

    public void setAdjustNeeded(boolean adjustNeeded) {
        this.adjustNeeded = adjustNeeded;
    }

    public long getDuration() {
        return duration;
    }

    public double getSeekbarWith(){
        return getWidth() - getResources().getDimension(com.dalrivio.publik.R.dimen.dp_20);
    }

    public long getSelectedMaxValue() {
        return selectedMaxValue;
    }

    public long getSelectedMinValue() {
        return selectedMinValue;
    }

    public void selectMinHandle() {
        setHandle(handleMin);
        updateHandleAndTips(handleMin);
    }

    /**
     * Each setter moves the progress line to its own value, so calling setMax first leaves the
     * line at minValue.
     */
    public void setRange(long minValue, long maxValue) {
        setMax(maxValue);
        setMin(minValue);
    }

    /**
     * Applies the stored range of the current seekbar type to the handles.
     */
    public void applyRangeToHandles() {
        // Restores the range stored for the current type, then places the progress line on its
        // own: type 1 just past the min handle's left edge plus handWidth, type 2 at the track's
        // left edge.
        if (seekbarType == 1) {
            currentMin = minValueFirst;
            currentMax = maxValueFirst;
        } else {
            currentMin = minValueSecond;
            currentMax = maxValueSecond;
        }
        setMin(currentMin);
        setMax(currentMax);
        // The third argument of -1 reports the range without a progress position.
        rangeChangeListener.rangeSeekBarValuesChanged(currentMin, currentMax, -1);

        if (this.seekbarType == 1) {
            progressRect.set(minHandleRect.left + handWidth,trackTop -  verticalPadding, (minHandleRect.left + handWidth) + progressWidth, trackBottom + verticalPadding);
        } else if (this.seekbarType == 2) {
            progressRect.set(getSeekbarLeft(), trackTop - verticalPadding, (getSeekbarLeft()) + progressWidth, trackBottom + verticalPadding);
        }
        interceptListener.onRangeApplied(currentMin, currentMax, seekbarType);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Track bounds are recomputed every frame, so a changed view height takes effect on the
        // next draw.
        updateTrackBounds();

        // This local rect spans between the handles with 10 px of overlap on each side and is
        // filled with the transparent gradient.
        Rect spareRect = new Rect(minHandleRect.right - 10, trackTop, maxHandleRect.left + 10, trackBottom);
        LinearGradient mLinearGradient = new LinearGradient(0, 0, spareRect.width(), spareRect.height(),
                transparentColor, transparentColor, Shader.TileMode.MIRROR);
        shaderPaint.setShader(mLinearGradient);
        if (this.seekbarType == 2) {
            // Values map to x as track width times value / duration plus the left inset: a 880 px
            // track, duration 10000 and min value 2500 give 220 plus the inset.
            int selectedLx = (int) (getSeekbarWith() * selectedMinValue / duration) + getSeekbarLeft();
            // In type 2 the area between the handles is dimmed and the two outside parts are
            // outlined with strokePaint.
            int selectedRx = (int) ((getSeekbarWith() / duration) * selectedMaxValue);
            selectedRect.set(selectedLx, trackTop, selectedRx, trackBottom);
            canvas.drawRect(selectedRect, maskPaint);
            int lx = (int) (getSeekbarWith() * selectedMinValue / duration) + getSeekbarLeft();
            int rx = (int) ((getSeekbarWith() / duration) * selectedMaxValue);
            leftLineRect.set(getSeekbarLeft() + linePadding, trackTop + linePadding, lx + linePadding, trackBottom - linePadding);
            rightLineRect.set(rx, trackTop + linePadding, getSeekbarRight() - linePadding, trackBottom - linePadding);
            canvas.drawRect(leftLineRect, strokePaint);
            canvas.drawRect(rightLineRect, strokePaint);
        } else if (this.seekbarType == 1) {
            // In type 1 the parts outside the handles are dimmed, the right mask starting
            // handWidth past the max position, and one outline covers the kept part.
            int lx = (int) (getSeekbarWith() * selectedMinValue / duration);
            int rx = (int) ((getSeekbarWith() / duration) * selectedMaxValue);
            leftMaskRect.set(getSeekbarLeft(), trackTop, lx, trackBottom);
            rightMaskRect.set(rx + handWidth, trackTop, getSeekbarRight(), trackBottom);
            canvas.drawRect(leftMaskRect, maskPaint);
            canvas.drawRect(rightMaskRect, maskPaint);
            int lxx = (int) (getSeekbarWith() * selectedMinValue / duration);
            int rxx = (int) ((getSeekbarWith() / duration) * selectedMaxValue);
            leftLineRect.set(lxx, trackTop + linePadding, rxx + (getSeekbarLeft() * 2), trackBottom - linePadding);
            canvas.drawRect(leftLineRect, strokePaint);
        }
        canvas.drawRect(spareRect, shaderPaint);

        // Draw order puts masks and outlines first, then handles and marker, and the progress line
        // last so it stays on top.
        if (moveMode) {
            leftHandle.setBounds(minHandleRect);
            leftHandle.draw(canvas);
            rightHandle.setBounds(maxHandleRect);
            rightHandle.draw(canvas);

            dottedLine.setBounds(dottedRect);
            dottedLine.draw(canvas);

            //Keep the progress line clear of the handles
            if (this.seekbarType == 1) {
                if (progressRect.left < minHandleRect.left + handWidth) {
                    progressRect.set(minHandleRect.left + handWidth, trackTop - verticalPadding, (minHandleRect.left + handWidth) + progressWidth, trackBottom + verticalPadding);
                }
            } else if (this.seekbarType == 2) {
                if (progressRect.left > minHandleRect.left && progressRect.left < (maxHandleRect.left)) {
                    progressRect.set(minHandleRect.left, trackTop - verticalPadding, (minHandleRect.left) + progressWidth, trackBottom + verticalPadding);
                } else if (progressRect.left > maxHandleRect.left && progressRect.left < (maxHandleRect.left + handWidth)) {
                    progressRect.set(maxHandleRect.left + handWidth, trackTop - verticalPadding, (maxHandleRect.left) + progressWidth + handWidth, trackBottom + verticalPadding);
                }
            }
        }
        canvas.drawRect(progressRect, thumbPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateTrackBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while the popup window exists means this view takes no part of the
        // gesture.
        if (popupTips.popupWindow != null) {//弹窗,禁止触摸
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down x is truncated and stored so repeated moves at that exact x can be
                // skipped.
                lastTouchX = (int) event.getX();
                long touchX = lastTouchX;
                if (moveMode) {
                    // beginTouch is told the touch mode even when nothing was hit, in which case
                    // touchMode is 0.
                    touchMode = getTouchedHandle(touchX);
                    if (1 == touchMode) {
                        setHandle(handleMin);
                        updateHandleAndTips(handleMin);
                    } else if (2 == touchMode) {
                        setHandle(handleMax);
                        updateHandleAndTips(handleMin);
                    } else if (3 == touchMode) {
                        setHandle(handleNone);
                    }
                    rangeChangeListener.beginTouch(touchMode);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Converted to track coordinates; only handle drags are snapped, progress drags
                // are not.
                float xMove = event.getX() - getSeekbarLeft();
                if (moveMode) {
                    if (3 != touchMode) {
                        if(event.getX() == lastTouchX){
                            return true;
                        }
                        xMove = snapPosition(xMove);
                    }
                    if(touchMode == 0){
                        return true;
                    }
                    // Value is x over usable width times duration, clamped to 0..duration: with a
                    // 880 px track, progressWidth 10, duration 8700 and xMove 435, 435/870 × 8700
                    // = 4350.
                    long mValueNew = (long) (xMove / (getSeekbarWith() - progressWidth) * duration);
                    mValueNew = Math.min(getDuration(), mValueNew);
                    mValueNew = Math.max(0,mValueNew);

                    if (1 == touchMode) {
                        if (this.seekbarType == 2) {
                            // Type 2 keeps the min at least 100 px worth of duration below the max
                            // (1000 units on a 1000 px track with duration 10000), and keeps the
                            // old min if the span left outside it would drop under minGap.
                            mValueNew = (long) (xMove / (getSeekbarWith() - progressWidth) * duration);
                            mValueNew = Math.max(0, mValueNew);
                            mValueNew = (long) Math.min((selectedMaxValue - (100d / getSeekbarWith()) * duration), mValueNew);
                            mValueNew = ((duration - (selectedMaxValue - mValueNew)) < minGap) ? selectedMinValue : mValueNew;
                        } else {
                            // Moving the min right caps it at duration − minGap and pushes the max
                            // to at least min + minGap; moving it left caps it at max − minGap.
                            if (mValueNew > selectedMinValue) {
                                mValueNew = Math.min(getDuration() - minGap, mValueNew);
                                setMax(Math.max(selectedMaxValue, mValueNew + minGap));
                            } else if (mValueNew < selectedMinValue) {
                                mValueNew = Math.min(selectedMaxValue - minGap, mValueNew);
                                // With a positive limit the max is pulled in to keep the span
                                // within it: limit 30000, new min 5000 and max 40000 set the max
                                // to 35000.
                                if (maxTrimLimit > 0) {
                                    long limitMin = mValueNew + maxTrimLimit;
                                    if (selectedMaxValue > limitMin) {
                                        setMax(limitMin);
                                    }
                                }
                            }
                        }
                        // setHandle returns at once when the same handle is already selected, so
                        // calling it on every move only swaps drawables once.
                        setHandle(handleMin);
                        setMin(mValueNew);
                        rangeChangeListener.rangeSeekBarValuesChanging(mValueNew);

                    } else if (2 == touchMode) {
                        if (this.seekbarType == 2) {
                            mValueNew = (long) (xMove / (getSeekbarWith() - progressWidth) * duration);
                            mValueNew = Math.min(getDuration(), mValueNew);
                            // Type 2 keeps the max at least 100 px worth of duration above the
                            // min, and keeps the old max if the span left outside would drop under
                            // minGap.
                            mValueNew = (long) Math.max((selectedMinValue + (100d / getSeekbarWith()) * duration), mValueNew);
                            mValueNew = (duration - (mValueNew - selectedMinValue) < minGap) ? selectedMaxValue : mValueNew;
                        } else {
                            // Moving the max right with a positive limit pulls the min up to max −
                            // limit; moving it left keeps it at least minGap above the min.
                            if (mValueNew > selectedMaxValue) {
                                if (maxTrimLimit > 0) {
                                    long limitMax = mValueNew - maxTrimLimit;
                                    if (selectedMinValue < limitMax) {
                                        setMin(limitMax);
                                    }
                                }
                            } else if (mValueNew < selectedMaxValue) {
                                mValueNew = Math.max(mValueNew, selectedMinValue + minGap);
                            }
                        }
                        setHandle(handleMax);
                        setMax(mValueNew);
                        rangeChangeListener.rangeSeekBarValuesChanging(mValueNew);
                    } else if (3 == touchMode) {

                        // Marks playing so setProgress records the line x in pendingPos, the
                        // future snap target.
                        setPlayingStatus(true);
                        // Type 1 confines the line to the selected range; type 2 recomputes the
                        // value with the line width in the divisor and confines it only to
                        // 0..duration.
                        if (this.seekbarType == 1) {
                            if (mValueNew < selectedMinValue) {
                                mValueNew = selectedMinValue;
                            }
                            if (mValueNew > selectedMaxValue) {
                                mValueNew = selectedMaxValue;
                            }
                        } else if (this.seekbarType == 2) {
                            mValueNew = (long) (xMove / (getSeekbarWith() - progressRect.width()) * duration);
                            mValueNew = Math.max(0, mValueNew);
                            if (mValueNew > getDuration()) {
                                mValueNew = getDuration();
                            }
                        }
                        setProgress(mValueNew);
                        rangeChangeListener.rangeSeekBarValuesChanging(mValueNew);

                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (moveMode && touchMode != 0) {
                    setPlayingStatus(false);
                    // Inverts setProgress: line left 470, inset 30, track 890 and line width 10
                    // give 440/880, half the duration.
                    long pendingPosX = (long) (((progressRect.left - getSeekbarLeft()) / (getSeekbarWith() - progressRect.width())) * duration);
                    // After a handle drag with adjustNeeded set, the marker is placed and the
                    // popup shown; otherwise the marker is cleared.
                    if (3 != touchMode && adjustNeeded) {
                        updateHandleAndTips(handleMax);
                    } else {
                        updateHandleAndTips(handleNone);
                    }
                    rangeChangeListener.rangeSeekBarValuesChanged(selectedMinValue, selectedMaxValue, pendingPosX);
                }
                invalidate();
                // Reset on every up or cancel so moves are ignored until the next down picks a
                // target.
                touchMode = 0;
                break;
        }
        return true;
    }

    public void setAdjustView(View adjustView) {
        this.adjustView = adjustView;
    }

    /**
     * Resets the max to the full duration and seeds type 2's stored range to the middle half, so
     * 8000 gives 2000 to 6000; handle rects are not moved here.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        this.selectedMaxValue = duration;
        this.minValueSecond = duration / 4;
        this.maxValueSecond = duration - minValueSecond;
        invalidate();
    }

    /**
     * Drawables are reloaded only when the selected handle changes; handleOrder 2 swaps the left
     * and right drawables, mirroring the handles.
     */
    public void setHandle(int handleType) {
        if (handleState != handleType) {
            handleState = handleType;
            if (handleType == handleMin) {//选择左边那个
                if (handleOrder == 1) {
                    rightHandle = resources.getDrawable(R.drawable.veliteuisdk_too_seekbar_hand_right);
                    leftHandle = resources.getDrawable(CustomizeColor.leftHandSelectedIcon);
                } else if (handleOrder == 2) {//反对
                    rightHandle = resources.getDrawable(R.drawable.veliteuisdk_tool_seekbar_hand_left);
                    leftHandle = resources.getDrawable(CustomizeColor.rightHandSelectedIcon);
                }
            } else if (handleType == handleMax) {
                if (handleOrder == 1) {
                    rightHandle = resources.getDrawable(CustomizeColor.rightHandSelectedIcon);
                    leftHandle = resources.getDrawable(R.drawable.veliteuisdk_tool_seekbar_hand_left);
                } else if (handleOrder == 2) {//反对
                    rightHandle = resources.getDrawable(CustomizeColor.leftHandSelectedIcon);
                    leftHandle = resources.getDrawable(R.drawable.veliteuisdk_too_seekbar_hand_right);
                }
            } else {//回归初始
                if (handleOrder == 1) {
                    rightHandle = resources.getDrawable(R.drawable.veliteuisdk_too_seekbar_hand_right);
                    leftHandle = resources.getDrawable(R.drawable.veliteuisdk_tool_seekbar_hand_left);
                } else {
                    rightHandle = resources.getDrawable(R.drawable.veliteuisdk_tool_seekbar_hand_left);
                    leftHandle = resources.getDrawable(R.drawable.veliteuisdk_too_seekbar_hand_right);
                }
            }
            if (adjustView != null) {
                if (handleType != handleNone) {
                    adjustView.setVisibility(View.VISIBLE);
                } else {
                    adjustView.setVisibility(View.GONE);
                }
            }
        }

    }

    public void setMax(long maxValue) {
        // The max is capped at duration but has no lower bound.
        if (maxValue > duration) {
            maxValue = duration;
        }
        selectedMaxValue = maxValue;
        if (seekbarType == 1) {
            maxValueFirst = maxValue;
        } else {
            maxValueSecond = maxValue;
        }

        // Handle x is handWidth plus the value's share of the usable width: handWidth 20, track
        // 880, progressWidth 10 and value equal to duration give 890, then minus half the inset
        // (30) gives 875 for order 1; order 2 also subtracts handWidth.
        int maxX = (int) (handWidth + (getSeekbarWith() - progressWidth) * selectedMaxValue / duration);
        if (handleOrder == 1) {
            maxX = maxX - getSeekbarLeft() / 2;
        } else if (handleOrder == 2) {
            maxX = maxX - getSeekbarLeft() / 2 - handWidth;
        }

        maxHandleRect.set(maxX, trackTop, maxX + handWidth, trackBottom);
        touchRect.set(touchRect.left, trackTop, maxHandleRect.right, trackBottom);
        // Moves the progress line to the new max, so the last setter called decides where the line
        // ends.
        setProgress(selectedMaxValue);
    }

    public void setMaxTrimLimit(float maxTrimLimit) {
        // The float limit is truncated to whole units.
        this.maxTrimLimit = (int) maxTrimLimit;
    }

    public void setMin(long minValue) {
        if (trackBottom == 0) {
            updateTrackBounds();
        }
        // The min is raised to 0 if negative but has no upper cap.
        if (minValue < 0) {
            minValue = 0;
        }
        selectedMinValue = minValue;
        if (seekbarType == 1) {
            minValueFirst = minValue;
        } else {
            minValueSecond = minValue;
        }

        // Order 1 puts the min handle left of its value position and order 2 right of it: min 0
        // with inset 30 and handWidth 20 gives a left edge of 10 for order 1 and 30 for order 2.
        int minX = (int) ((getSeekbarWith() - progressWidth) * selectedMinValue / duration);
        if (handleOrder == 1) {
            minX = minX - handWidth + getSeekbarLeft();
        } else if (handleOrder == 2) {
            minX = minX + getSeekbarLeft();
        }
        minHandleRect.set(minX, trackTop, minX + handWidth, trackBottom);
        touchRect.set(minHandleRect.left, trackTop, touchRect.right, trackBottom);
        setProgress(selectedMinValue);
    }

    public void setMoveMode(boolean moveMode) {
        this.moveMode = moveMode;
        updateTrackBounds();
    }

    public void setOnInterceptActivityListener(OnInterceptActivityListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setOnRangSeekBarChangeListener(OnRangeSeekBarChangeListener rangeChangeListener) {
        this.rangeChangeListener = rangeChangeListener;
    }

    public void setPlayingStatus(boolean playing) {
        this.playing = playing;
    }

    public void setProgress(long progress) {
        // With duration 0 or less the line keeps its old position, but the view is still
        // invalidated.
        if (duration > 0) {
            int progressPos;
            if (moveMode) {
                if(this.seekbarType == 1){
                    // Both types use the same mapping: progress 4350, duration 8700, track 880 and
                    // line width 10 give 435, plus the inset 30, so 465.
                    progressPos = (int) (((0.0 + progress) / duration) * (getSeekbarWith() - this.progressRect.width()));
                }else if(this.seekbarType == 2){
                    progressPos = (int) (((0.0 + progress) / duration) * (getSeekbarWith() - this.progressRect.width()));
                } else {
                    progressPos = 0;
                }
            } else {
                // Outside moveMode the line is offset by half a handle and scaled by the full
                // track width.
                progressPos = (int) (handWidth / 2 + ((0.0 + progress) / duration) * getSeekbarWith());
            }
            progressPos = progressPos + getSeekbarLeft();
            if (playing) {
                pendingPos = progressPos;
            }
            progressRect.set(progressPos, trackTop - verticalPadding, (progressPos) + progressWidth, trackBottom + verticalPadding);
        }
        invalidate();
    }

    /**
     * The same value sets both the type and the handle order, so type 2 also mirrors the handle
     * drawables and offsets.
     */
    public void setShaowType(int shaowType) {
        this.seekbarType = shaowType;
        this.handleOrder = shaowType;
    }

}
