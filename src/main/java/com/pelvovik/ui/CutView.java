/*
 * Draws a crop rectangle over the view with a rule-of-thirds grid and orange corner brackets, and
 * lets the user move it or resize it by touch. The box lives in four public edge fields in view
 * pixels: onMeasure calls initParams to fit it, unless isSizeLock is set, while setScale and
 * setIsTogether reposition it for preset ratios and getCutArr reads it back. In onTouchEvent,
 * ACTION_DOWN picks corner grips or a whole-box move, ACTION_MOVE changes the edges and clamps
 * them to rectWidth × rectHeight with a minimum side of 2 × handleLength, and ACTION_UP or
 * ACTION_CANCEL clears the flags. Resizing follows one of three modes: a fixed aspect (aspect !=
 * -1), a free box with togetherAspect held on corner drags (isTogether), or fully free edges.
 * rectWidth and rectHeight are set only in initParams, so touch clamping needs one measure pass to
 * have run first.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.R;

//裁剪框View
public  class CutView extends View {
    /**
     * Width-to-height ratio for the box; -1 means no fixed ratio. It chooses the initial fit in
     * initParams and the resize branch in onTouchEvent. For example, 1.5 makes the width 1.5 times
     * the height.
     */
    public float aspect = -1;
    public Paint paint;
    /**
     * The four edges are in this view's pixel coordinates. onDraw draws them and getCutArr exports
     * them. They change through initParams, setScale, setIsTogether and ACTION_MOVE.
     */
    public float cropTop;// 裁剪参数top
    public float cropRight;// 裁剪参数right
    public float cropLeft;// 裁剪参数left
    public float cropBottom;// 裁剪参数bottom

    /**
     * Position of the last touch that was applied. Each ACTION_MOVE delta is measured from here.
     * When a move is ignored, this is not updated, so the delta keeps growing from the same point.
     */
    public float lastX, lastY;

    /**
     * Set on ACTION_DOWN: a corner touch usually sets one horizontal and one vertical grip, and
     * movingWhole is set only when the touch is inside the grab area but near no corner. All of
     * them stay set until ACTION_UP or ACTION_CANCEL.
     */
    public boolean leftGrip, rightGrip, topGrip, bottomGrip, movingWhole;
    /**
     * Used only in fixed-aspect mode. Once one of these is set, the gesture keeps driving that
     * single edge and the other dimension follows from aspect, so the box does not switch axis
     * mid-drag.
     */
    public boolean draggingLeft, draggingRight, draggingTop, draggingBottom;

    /**
     * Length of each drawn corner bracket and half the minimum side. Drags clamp width and height
     * to at least 2 × handleLength; with handleLength 60, that is 120 px.
     */
    public int handleLength;
    public int handleStrokeWidth;
    /**
     * Half-width in pixels of the grab band around the box and its corners, used by the
     * ACTION_DOWN hit tests.
     */
    public int touchTolerance;
    public int gridStrokeWidth;
    /**
     * Copies of the measured size taken in initParams. Touch code uses them as the bounds the
     * edges must stay inside.
     */
    public int rectWidth;
    public int rectHeight;
    /**
     * When true, onMeasure keeps the current box instead of refitting it, so a later layout pass
     * does not throw away the user's edits.
     */
    public boolean isSizeLock = false;
    /**
     * Last preset passed to setScale: 1 is full view, 2 a centered square, 3 a 4:3 box, 4 a 4:5
     * box.
     */
    public int scaleMode = 1;
    /**
     * Width-to-height ratio held during corner drags when isTogether is true and aspect is -1. It
     * is set only by setIsTogether.
     */
    public float togetherAspect;
    public boolean isTogether = false;
    /**
     * Each constructor ends in init, so the paint and pixel sizes are ready whichever inflation
     * path creates the view.
     */
    public CutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CutView(Context context) {
        super(context);
        init();
    }

    /**
     * Reads three dimension resources as pixels, with the int cast dropping any fraction, and
     * builds the one anti-aliased stroke paint used for all drawing. drawGrid changes the paint's
     * width and color, so each drawing step sets them again before use.
     */
    public final void init() {
        int dip2 = (int) (getResources().getDimension(com.dalrivio.camera.R.dimen.dp_3));
        handleStrokeWidth = dip2;
        int dimen = (int) (getResources().getDimension(R.dimen.dp_1));
        gridStrokeWidth = dimen;
        float dimen2 = getResources().getDimension(R.dimen.dimen_20);
        touchTolerance = (int) dimen2;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
    }

    /**
     * Returns a new array each call, ordered left, top, right, bottom, in this view's pixels. It
     * is relative to the rectWidth × rectHeight area that the two getters below expose, and
     * writing into it does not move the box.
     */
    public float[] getCutArr() {
        float[] cut = new float[4];
        cut[0] = (cropLeft);
        cut[1] = (cropTop);
        cut[2] = (cropRight);
        cut[3] = (cropBottom);
        return cut;
    }

    /**
     * Both getters return the size recorded by the last initParams, and zero before the first
     * measure.
     */
    public int getRectHeight() {
        return rectHeight;
    }

    public int getRectWidth() {
        return rectWidth;
    }

    /**
     * Records the measured size and fits the box to it. With aspect -1 the box is the whole view;
     * otherwise it is the largest box of that ratio, centered on the other axis.
     */
    public void initParams() {
        rectWidth = getMeasuredWidth();
        rectHeight = getMeasuredHeight();
        // The exact compare with -1 means only setAspect(-1) selects the full-view box.
        if (aspect == -1) {
            handleLength = 60;
            cropLeft = (0);
            cropTop = (0);
            cropRight = (rectWidth);
            cropBottom = (rectHeight);
        } else {
            // Ratio of the view itself, compared with aspect to find which side limits the box.
            float aspect2 = rectWidth * 1.0f / (rectHeight);
            // The bracket length is one eighth of the view width for wide ratios and of the height
            // otherwise, with integer division truncating. For a 1080 × 1920 view with aspect 1,
            // that is 1920 / 8 = 240.
            if (aspect > 1.0f) {
                handleLength = rectWidth / 8;
            } else {
                handleLength = (rectHeight / 8);
            }
            // Box wider than the view: it spans the full width and is centered vertically. For
            // 1080 × 1920 with aspect 1, H = 1080 and t = (1920 − 1080) / 2 = 420, giving top 420
            // and bottom 1500.
            if (aspect > aspect2) {
                cropLeft = (0);
                cropRight = (rectWidth);
                float H = (rectWidth / aspect);
                float t = (rectHeight - H) / 2;
                cropTop = (t);
                cropBottom = (t + H);
            } else {
                // Box narrower than or as wide as the view: it spans the full height and is
                // centered horizontally. For 1080 × 1920 with aspect 0.5, W = 960 and L = 60,
                // giving left 60 and right 1020.
                cropTop = (0);
                cropBottom = (rectHeight);
                float W = (aspect * rectHeight);
                float L = (rectWidth - W) / 2;
                cropLeft = (L);
                cropRight = (L + W);
            }
        }
    }

    /**
     * Draws the white two-by-two thirds lines inside the given rectangle, then the eight orange
     * bracket strokes at its corners. It leaves the paint orange and at handle width.
     */
    public final void drawGrid(Canvas canvas,float left, float top, float right, float bottom) {
        float width;
        float height;
        paint.setStrokeWidth(gridStrokeWidth);
        paint.setColor(Color.WHITE);
        width = right - left;
        height = bottom - top;
        // The vertical lines sit at one third and two thirds of the width. For left 0 and width
        // 900, they fall at x = 300 and x = 600; the horizontal lines use the height the same way.
        float hw1 = left + width / 3;
        float hw2 = left + width / 3 * 2;
        canvas.drawLine(hw1, top, hw1, bottom, paint);
        canvas.drawLine(hw2, top, hw2, bottom, paint);
        float hh1 = top + height / 3;
        float hh2 = top + height / 3 * 2;
        canvas.drawLine(left, hh1, right, hh1, paint);
        canvas.drawLine(left, hh2, right, hh2, paint);
        paint.setStrokeWidth(handleStrokeWidth);
        paint.setColor(getResources().getColor(R.color.main_orange));
        // Strokes are centered on their path and end flat at the endpoint, so each horizontal
        // bracket line is extended half a stroke past the corner to cover the square end of the
        // matching vertical line.
        float t2 = handleStrokeWidth / 2f;
        canvas.drawLine(left - t2, top, left + handleLength, top, paint);
        canvas.drawLine(left, top, left, top + handleLength, paint);
        canvas.drawLine(right + t2, top, right - handleLength, top, paint);
        canvas.drawLine(right, top, right, top + handleLength, paint);
        canvas.drawLine(left, bottom, left, bottom - handleLength, paint);
        canvas.drawLine(left - t2, bottom, left + handleLength, bottom, paint);
        canvas.drawLine(right + t2, bottom, right - handleLength, bottom, paint);
        canvas.drawLine(right, bottom, right, bottom - handleLength, paint);
    }

    /**
     * Sets the paint back to thin white before the outline, because the previous frame's drawGrid
     * left it orange and thick.
     */
    @Override
    public void onDraw(Canvas canvas) {
        paint.setStrokeWidth(gridStrokeWidth);
        paint.setColor(Color.WHITE);
        canvas.drawRect(cropLeft, cropTop, cropRight, cropBottom, paint);
        drawGrid(canvas,cropLeft, cropTop, cropRight, cropBottom);
    }

    /**
     * Measure can run more than once, and every pass refits the box through initParams unless
     * isSizeLock is set.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isSizeLock) {
            initParams();
        }
    }

    /**
     * Always returns true, so the view keeps receiving the rest of a gesture after ACTION_DOWN
     * even when the touch hits nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // Hit test against the box grown by touchTolerance on every side. A touch outside
                // sets no flag, so the following moves leave the box as it is.
                if (x >= cropLeft - touchTolerance && x <= cropRight + touchTolerance && y >= cropTop - touchTolerance && y <= cropBottom + touchTolerance) {
                    // 只有靠近四个角时才抓取边,否则拖动整个框
                    if (x >= cropLeft - touchTolerance && x <= cropLeft - touchTolerance + touchTolerance * 2
                            && (y <= cropTop + touchTolerance || y >= cropBottom - touchTolerance)) {
                        // The x band for the left edge is cropLeft ± touchTolerance. Left is
                        // tested before right, so in a box narrower than 2 × touchTolerance the
                        // left edge wins.
                        leftGrip = true;
                    } else if (x <= cropRight + touchTolerance && x >= cropRight + touchTolerance - touchTolerance * 2
                            && (y <= cropTop + touchTolerance || y >= cropBottom - touchTolerance)) {
                        rightGrip = true;
                    }
                    // The vertical test is separate from the horizontal one, so one corner touch
                    // can set two flags, such as left and top. Top is tested before bottom, as
                    // left is before right.
                    if (y >= cropTop - touchTolerance && y <= cropTop - touchTolerance + touchTolerance * 2
                            && (x <= cropLeft + touchTolerance || x >= cropRight - touchTolerance)) {
                        topGrip = true;
                    } else if (y <= cropBottom + touchTolerance && y >= cropBottom + touchTolerance - touchTolerance * 2
                            && (x <= cropLeft + touchTolerance || x >= cropRight - touchTolerance)) {
                        bottomGrip = true;
                    }
                    if (!leftGrip && !rightGrip && !topGrip && !bottomGrip) {
                        movingWhole = true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = x - lastX;
                float deltaY = y - lastY;
                // A whole-box move is tested per axis: if an edge would leave the view, only that
                // axis's step is undone. For example, with cropLeft 5 and deltaX −10, the box
                // stays at 5 rather than snapping to 0, while the vertical step can still apply.
                if (movingWhole) {
                    cropLeft += deltaX;
                    cropRight += deltaX;
                    cropTop += deltaY;
                    cropBottom += deltaY;
                    if (cropLeft < 0 || cropRight > rectWidth) {
                        cropLeft -= deltaX;
                        cropRight -= deltaX;
                    }
                    if (cropTop < 0 || cropBottom > rectHeight) {
                        cropTop -= deltaY;
                        cropBottom -= deltaY;
                    }
                    invalidate();
                    lastX = x;
                    lastY = y;
                    break;
                }
                // Fixed-aspect mode: one edge is driven by the finger and the other dimension is
                // derived from aspect.
                if (aspect != -1) {
                    // For a corner grip, the driven edge is chosen on the first move whose larger
                    // component exceeds 10 px. Until then, nothing is applied and lastX and lastY
                    // stay put, so moves of 4, 4 and 4 px in x add up to 12 on the third event and
                    // lock the left edge.
                    if (leftGrip && (topGrip || bottomGrip)) {
                        if (!draggingLeft && !draggingTop && !draggingBottom) {
                            float dx = Math.abs(deltaX);
                            float dy = Math.abs(deltaY);
                            if (dx > dy && dx > 10) {
                                draggingLeft = true;
                            } else if (dx < dy && dy > 10) {
                                if (topGrip) {
                                    draggingTop = true;
                                } else {
                                    draggingBottom = true;
                                }
                            }
                        }
                    } else if (rightGrip && (topGrip || bottomGrip)) {
                        if (!draggingRight && !draggingTop && !draggingBottom) {
                            float dx = Math.abs(deltaX);
                            float dy = Math.abs(deltaY);
                            if (dx > dy && dx > 10) {
                                draggingRight = true;
                            } else if (dx < dy && dy > 10) {
                                if (topGrip) {
                                    draggingTop = true;
                                } else {
                                    draggingBottom = true;
                                }
                            }
                        }
                    } else if (leftGrip && !draggingLeft) {
                        draggingLeft = true;
                    } else if (rightGrip && !draggingLeft) {
                        draggingRight = true;
                    } else if (topGrip && !draggingTop) {
                        draggingTop = true;
                    } else if (bottomGrip && !draggingBottom) {
                        draggingBottom = true;
                    }
                    // With isTogether set, this branch breaks before changing anything, so the box
                    // stays as it is.
                    if (draggingLeft) {
                        if (isTogether) {
                            break;
                        }
                        cropLeft += deltaX;
                        if (cropLeft < 0) {
                            cropLeft = 0;
                        }
                        // Width is clamped to at least 2 × handleLength by moving cropLeft back
                        // toward the fixed cropRight.
                        float width = cropRight - cropLeft;
                        if (width < handleLength * 2) {
                            width = handleLength * 2;
                            cropLeft = (cropRight - width);
                        }
                        // Height follows from the width. For example, with aspect 1, cropRight
                        // 1000 and cropLeft moved from 200 to 100, the width is 900 and so is the
                        // height.
                        float height = width / aspect;
                        if (height < handleLength * 2) {
                            height = handleLength * 2;
                            cropLeft = (cropRight - height * aspect);
                        }
                        // The gripped horizontal edge stays fixed and the other one moves; with no
                        // vertical grip, the height change is split evenly between top and bottom.
                        if (topGrip) {
                            cropBottom = (cropTop + height);
                        } else if (bottomGrip) {
                            cropTop = (cropBottom - height);
                        } else {
                            float offset = (cropBottom - cropTop - height) / 2;
                            cropTop += offset;
                            cropBottom -= offset;
                        }
                        // If the new height pushes past the top or bottom of the view, the box is
                        // clamped there and cropLeft is recomputed from the clamped height so the
                        // ratio holds. Continuing the example with rectHeight 1100 and top 300:
                        // bottom would be 1200, so it becomes 1100, top becomes 200 and left
                        // becomes 100.
                        if (cropTop < 0) {
                            cropTop = 0;
                            cropBottom = (height);
                            if (height > rectHeight) {
                                cropBottom = (rectHeight);
                            }
                            float left = cropRight - cropBottom * aspect;
                            cropLeft = (left);
                        } else if (cropBottom > rectHeight) {
                            cropBottom = (rectHeight);
                            cropTop = (cropBottom - height);
                            if (cropTop < 0) {
                                cropTop = 0;
                            }
                            float left = cropRight - (cropBottom - cropTop) * aspect;
                            cropLeft = (left);
                        }
                        invalidate();
                        lastX = x;
                        lastY = y;
                        break;
                    } else if (draggingRight) {
                        if (isTogether) {
                            break;
                        }
                        cropRight += deltaX;
                        if (cropRight > rectWidth) {
                            cropRight = (rectWidth);
                        }
                        float width = cropRight - cropLeft;
                        if (width < handleLength * 2) {
                            width = handleLength * 2;
                            cropRight = (cropLeft + width);
                        }
                        float height = width / aspect;
                        if (height < handleLength * 2) {
                            height = handleLength * 2;
                            cropRight = (height * aspect + cropLeft);
                        }
                        if (topGrip) {
                            cropBottom = (cropTop + height);
                        } else if (bottomGrip) {
                            cropTop = (cropBottom - height);
                        } else {
                            float offset = (cropBottom - cropTop - height) / 2;
                            cropTop += offset;
                            cropBottom -= offset;
                        }
                        if (cropTop < 0) {
                            cropTop = 0;
                            cropBottom = (height);
                            if (height > rectHeight) {
                                cropBottom = (rectHeight);
                            }
                            float right = cropLeft + cropBottom * aspect;
                            cropRight = (right);
                        } else if (cropBottom > rectHeight) {
                            cropBottom = (rectHeight);
                            cropTop = (cropBottom - height);
                            if (cropTop < 0) {
                                cropTop = 0;
                            }
                            float right = cropLeft + (cropBottom - cropTop) * aspect;
                            cropRight = (right);
                        }
                        invalidate();
                        lastX = x;
                        lastY = y;
                        break;
                    } else if (draggingTop) {
                        if (isTogether) {
                            break;
                        }
                        cropTop += deltaY;
                        if (cropTop < 0) {
                            cropTop = 0;
                        }
                        float height = cropBottom - cropTop;
                        if (height < handleLength * 2) {
                            height = handleLength * 2;
                            cropTop = cropBottom - height;
                        }
                        float width = height * aspect;
                        if (width < handleLength * 2) {
                            width = handleLength * 2;
                            cropTop = (cropBottom - width / aspect);
                        }
                        if (leftGrip) {
                            cropRight = (cropLeft + width);
                        } else if (rightGrip) {
                            cropLeft = (cropRight - width);
                        } else {
                            float offset = (cropRight - cropLeft - width) / 2;
                            cropLeft += offset;
                            cropRight -= offset;
                        }
                        // If the derived width spills past either side of the view, that side is
                        // clamped and cropTop is moved so the ratio holds for the clamped width.
                        if (cropLeft < 0) {
                            cropLeft = 0;
                            cropRight = (width);
                            if (width > rectWidth) {
                                cropRight = (rectWidth);
                            }
                            cropTop = (cropBottom - cropRight / aspect);
                        } else if (cropRight > rectWidth) {
                            cropRight = (rectWidth);
                            cropLeft = (cropRight - width);
                            if (cropLeft < 0) {
                                cropLeft = 0;
                                width = (rectWidth);
                            }
                            cropTop = (cropBottom - width / aspect);
                        }
                        invalidate();
                        lastX = x;
                        lastY = y;
                        return true;
                    } else if (draggingBottom) {
                        if (isTogether) {
                            break;
                        }
                        cropBottom += deltaY;
                        if (cropBottom > rectHeight) {
                            cropBottom = (rectHeight);
                        }
                        float height = cropBottom - cropTop;
                        if (height < handleLength * 2) {
                            height = handleLength * 2;
                            cropBottom = (cropTop + height);
                        }
                        float width = height * aspect;
                        if (width < handleLength * 2) {
                            width = handleLength * 2;
                            cropBottom = (width / aspect + cropTop);
                        }
                        if (leftGrip) {
                            cropRight = (cropLeft + width);
                        } else if (rightGrip) {
                            cropLeft = (cropRight - width);
                        } else {
                            float offset = (cropRight - cropLeft - width) / 2;
                            cropLeft += offset;
                            cropRight -= offset;
                        }
                        if (cropLeft < 0) {
                            cropLeft = 0;
                            cropRight = (width);
                            if (width > rectWidth) {
                                cropRight = (rectWidth);
                            }
                            cropBottom = (cropTop + cropRight / aspect);
                        } else if (cropRight > rectWidth) {
                            cropRight = (rectWidth);
                            cropLeft = (cropRight - width);
                            if (cropLeft < 0) {
                                cropLeft = 0;
                                width = (rectWidth);
                            }
                            cropBottom = (cropTop + width / aspect);
                        }
                        invalidate();
                        lastX = x;
                        lastY = y;
                        break;
                    }
                } else {
                    // Free mode with a held ratio: only the four corner grip pairs resize the box,
                    // and a single-edge grip changes nothing.
                    if (isTogether) {
                        if (leftGrip && topGrip) {
                            // Compares the room left of the box, converted to height through
                            // togetherAspect, with the room above it. The tighter side drives:
                            // with cropLeft 100, cropTop 400 and ratio 1, 100 < 400, so deltaX
                            // moves the left edge and the top is derived from it.
                            if ((cropLeft) / togetherAspect < cropTop) {
                                cropLeft += deltaX;
                                if (cropLeft < 0) {
                                    cropLeft = 0;
                                }
                                if (cropLeft > cropRight - handleLength * 2) {
                                    cropLeft = (cropRight - handleLength * 2);
                                }
                                cropTop = (cropBottom - ((cropRight - cropLeft) / (togetherAspect)));
                                if (cropTop < 0) {
                                    cropTop = 0;
                                    float left = cropRight - (cropBottom - cropTop) * togetherAspect;
                                    cropLeft = (left);
                                }
                                if (cropTop > cropBottom - handleLength * 2) {
                                    cropTop = (cropBottom - handleLength * 2);
                                    float left = cropRight - (cropBottom - cropTop) * togetherAspect;
                                    cropLeft = (left);
                                }
                            } else {
                                // Here the top edge drives instead. cropLeft is derived from the
                                // new height, and if that breaks the view bound or the minimum
                                // size, cropTop is recomputed from the clamped width.
                                cropTop += deltaY;
                                if (cropTop < 0) {
                                    cropTop = 0;
                                }
                                if (cropTop > cropBottom - handleLength * 2) {
                                    cropTop = (cropBottom - handleLength * 2);
                                }
                                float left = cropRight - (cropBottom - cropTop) * togetherAspect;
                                cropLeft = (left);
                                if (cropLeft < 0) {
                                    cropLeft = 0;
                                    cropTop = (cropBottom - (cropRight - cropLeft) / (togetherAspect));
                                }
                                if (cropLeft > cropRight - handleLength * 2) {
                                    cropLeft = (cropRight - handleLength * 2);
                                    cropTop = (cropBottom - (cropRight - cropLeft) / (togetherAspect));
                                }
                            }
                        } else if (rightGrip && topGrip) {
                            // The room right of the box is measured against the measured width,
                            // then compared with the room above.
                            if ((getMeasuredWidth() - cropRight) / togetherAspect < cropTop) {
                                cropRight += deltaX;
                                if (cropRight > rectWidth) {
                                    cropRight = (rectWidth);
                                }
                                if (cropRight < cropLeft + handleLength * 2) {
                                    cropRight = (cropLeft + handleLength * 2);
                                }
                                cropTop = (cropBottom - ((cropRight - cropLeft) / (togetherAspect)));
                                if (cropTop < 0) {
                                    cropTop = 0;
                                    float right = cropLeft + (cropBottom - cropTop) * togetherAspect;
                                    cropRight = (right);
                                }
                                if (cropTop > cropBottom - handleLength * 2) {
                                    cropTop = (cropBottom - handleLength * 2);
                                    float right = cropLeft + (cropBottom - cropTop) * togetherAspect;
                                    cropRight = (right);
                                }
                            } else {
                                cropTop += deltaY;
                                if (cropTop < 0) {
                                    cropTop = 0;
                                }
                                if (cropTop > cropBottom - handleLength * 2) {
                                    cropTop = (cropBottom - handleLength * 2);
                                }
                                float right = cropLeft + (cropBottom - cropTop) * togetherAspect;
                                cropRight = (right);
                                if (cropRight > rectWidth) {
                                    cropRight = (rectWidth);
                                    cropTop = (cropBottom - (cropRight - cropLeft) / (togetherAspect));
                                }
                                if (cropRight < cropLeft + handleLength * 2) {
                                    cropRight = (cropLeft + handleLength * 2);
                                    cropTop = (cropBottom - (cropRight - cropLeft) / (togetherAspect));
                                }
                            }
                        } else if (leftGrip && bottomGrip) {
                            // The room left of the box is compared with the room below, measured
                            // against the measured height.
                            if ((cropLeft) / togetherAspect < getMeasuredHeight() - cropBottom) {
                                cropLeft += deltaX;
                                if (cropLeft < 0) {
                                    cropLeft = 0;
                                }
                                if (cropLeft > cropRight - handleLength * 2) {
                                    cropLeft = (cropRight - handleLength * 2);
                                }
                                cropBottom = (cropTop + ((cropRight - cropLeft) / (togetherAspect)));
                                if (cropBottom > rectHeight) {
                                    cropBottom = (rectHeight);
                                    float left = cropRight - (cropBottom - cropTop) * togetherAspect;
                                    cropLeft = (left);
                                }
                                if (cropBottom < cropTop + handleLength * 2) {
                                    cropBottom = (cropTop + handleLength * 2);
                                    float left = cropRight - (cropBottom - cropTop) * togetherAspect;
                                    cropLeft = (left);
                                }
                            } else {
                                cropBottom += deltaY;
                                if (cropBottom > rectHeight) {
                                    cropBottom = (rectHeight);
                                }
                                if (cropBottom < cropTop + handleLength * 2) {
                                    cropBottom = (cropTop + handleLength * 2);
                                }
                                float left = cropRight - (cropBottom - cropTop) * togetherAspect;
                                cropLeft = (left);
                                if (cropLeft < 0) {
                                    cropLeft = 0;
                                    cropBottom = (cropTop + (cropRight - cropLeft) / (togetherAspect));
                                }
                                if (cropLeft > cropRight - handleLength * 2) {
                                    cropLeft = (cropRight - handleLength * 2);
                                    cropBottom = (cropTop + (cropRight - cropLeft) / (togetherAspect));
                                }
                            }
                        } else if (rightGrip && bottomGrip) {
                            // The room right of the box is compared with the room below, both
                            // measured against the measured size.
                            if ((getMeasuredWidth() - cropRight) / togetherAspect < getMeasuredHeight() - cropBottom) {
                                cropRight += deltaX;
                                if (cropRight > rectWidth) {
                                    cropRight = (rectWidth);
                                }
                                if (cropRight < cropLeft + handleLength * 2) {
                                    cropRight = (cropLeft + handleLength * 2);
                                }
                                cropBottom = (cropTop + ((cropRight - cropLeft) / (togetherAspect)));
                                if (cropBottom > rectHeight) {
                                    cropBottom = (rectHeight);
                                    float right = cropLeft + (cropBottom - cropTop) * togetherAspect;
                                    cropRight = (right);
                                }
                                if (cropBottom < cropTop + handleLength * 2) {
                                    cropBottom = (cropTop + handleLength * 2);
                                    float right = cropLeft + (cropBottom - cropTop) * togetherAspect;
                                    cropRight = (right);
                                }
                            } else {
                                cropBottom += deltaY;
                                if (cropBottom > rectHeight) {
                                    cropBottom = (rectHeight);
                                }
                                if (cropBottom < cropTop + handleLength * 2) {
                                    cropBottom = (cropTop + handleLength * 2);
                                }
                                float right = cropLeft + (cropBottom - cropTop) * togetherAspect;
                                cropRight = (right);
                                if (cropRight > rectWidth) {
                                    cropRight = (rectWidth);
                                    cropBottom = (cropTop + (cropRight - cropLeft) / (togetherAspect));
                                }
                                if (cropRight < cropLeft + handleLength * 2) {
                                    cropRight = (cropLeft + handleLength * 2);
                                    cropBottom = (cropTop + (cropRight - cropLeft) / (togetherAspect));
                                }
                            }
                        }
                    } else {
                        // Fully free: each gripped edge moves on its own axis, clamped to the view
                        // and kept 2 × handleLength from its opposite edge. With handleLength 60
                        // and cropRight 500, cropLeft can go no higher than 380.
                        if (leftGrip) {
                            cropLeft += deltaX;
                            if (cropLeft < 0) {
                                cropLeft = 0;
                            }

                            if (cropLeft > cropRight - handleLength * 2) {
                                cropLeft = (cropRight - handleLength * 2);
                            }
                        } else if (rightGrip) {
                            cropRight += deltaX;
                            if (cropRight > rectWidth) {
                                cropRight = rectWidth;
                            }
                            if (cropRight < cropLeft + handleLength * 2) {
                                cropRight = (cropLeft + handleLength * 2);
                            }
                        }
                        if (topGrip) {
                            cropTop += deltaY;
                            if (cropTop < 0) {
                                cropTop = 0;
                            }
                            if (cropTop > cropBottom - handleLength * 2) {
                                cropTop = (cropBottom - handleLength * 2);
                            }
                        } else if (bottomGrip) {
                            cropBottom += deltaY;
                            if (cropBottom > rectHeight) {
                                cropBottom = rectHeight;
                            }
                            if (cropBottom < cropTop + handleLength * 2) {
                                cropBottom = (cropTop + handleLength * 2);
                            }
                        }
                    }
                    // Reached by both free branches, including the case where no grip was set, so
                    // this redraw can leave the box unchanged.
                    invalidate();
                    lastX = x;
                    lastY = y;
                    return true;
                }
                break;

            // ACTION_UP falls through to the reset below. ACTION_DOWN only sets flags and never
            // clears them, so without this reset the next gesture would inherit the old grips.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                leftGrip = false;
                rightGrip = false;
                topGrip = false;
                bottomGrip = false;
                movingWhole = false;
                draggingLeft = false;
                draggingRight = false;
                draggingTop = false;
                draggingBottom = false;
                break;
        }
        return true;
    }


    /**
     * Only stores the ratio. The box is refitted the next time initParams runs, through onMeasure
     * when isSizeLock is false.
     */
    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    /**
     * Turns on the held ratio and fits the box to the limiting side. Only two edges are assigned,
     * and the third is reduced by the margin, so the box is centered when it was full view
     * beforehand, as setScale leaves it. For 1080 × 1920 with ratio 1: 1920 > 1080, so right is
     * 1080, top is 420 and bottom is 1500.
     */
    public void setIsTogether(float aspect) {
        togetherAspect = aspect;
        isTogether = true;
        if (getMeasuredHeight() * aspect > getMeasuredWidth()) {
            cropRight = (getMeasuredWidth());
            cropTop = ((getMeasuredHeight() - getMeasuredWidth() / aspect) * 0.5f);
            if (cropTop < 0) cropTop = 0;
            cropBottom -= cropTop;
        } else {
            cropBottom = (getMeasuredHeight());
            cropLeft = ((getMeasuredWidth() - getMeasuredHeight() * aspect) * 0.5f);
            if (cropLeft < 0) cropLeft = 0;
            cropRight -= cropLeft;
        }

        invalidate();
    }

    /**
     * Starts from the full-view box and then applies the preset. Mode 1 also turns isTogether off;
     * the other modes leave isTogether and aspect unchanged.
     */
    public void setScale(int scaleMode) {
        this.scaleMode = scaleMode;
        cropLeft = (0);
        cropTop = (0);
        cropRight = (getMeasuredWidth());
        cropBottom = (getMeasuredHeight());
        boolean isHeight = getMeasuredHeight() > getMeasuredWidth();
        switch (this.scaleMode) {
            case 1:
                isTogether = false;
                break;
            case 2:
                // Centers a square whose side equals the shorter side of the view.
                if (isHeight) {
                    cropTop = ((getRectHeight() - getMeasuredWidth()) * 0.5f);
                    cropRight = (getMeasuredWidth());
                    cropBottom = (getMeasuredWidth() + cropTop);
                } else {
                    cropLeft = ((getMeasuredWidth() - (getMeasuredHeight())) * 0.5f);
                    cropRight = ((getMeasuredHeight()) + cropLeft);
                    cropBottom = (getMeasuredHeight());
                }
                break;
            // Both orientations give a 4:3 width-to-height box. For 1080 × 1920, the height is
            // 810, top is 555 and bottom is 1365; for 1920 × 1080, the width is 1440, left is 240
            // and right is 1680.
            case 3://4比3
                if (isHeight) {//4比3
                    cropRight = ((getMeasuredWidth()));
                    cropTop = ((getMeasuredHeight() - getMeasuredWidth() * 0.75f) * 0.5f);
                    if (cropTop < 0) cropTop = 0;
                    cropBottom -= cropTop;
                } else {
                    cropBottom = ((getMeasuredHeight()));
                    cropLeft = ((getMeasuredWidth() - getMeasuredHeight() * 4f / 3f) * 0.5f);
                    if (cropLeft < 0) cropLeft = 0;
                    cropRight -= cropLeft;
                }
                break;
            // Both orientations give a 4:5 width-to-height box. For 1080 × 1920, the height is
            // 1350, top is 285 and bottom is 1635.
            case 4:
                if (isHeight) {
                    cropRight = ((getMeasuredWidth()));
                    cropTop = ((getRectHeight() - getMeasuredWidth() * 1.25f) * 0.5f);
                    if (cropTop < 0) cropTop = 0;
                    cropBottom -= cropTop;
                } else {
                    cropBottom = ((getMeasuredHeight()));
                    cropLeft = ((getMeasuredWidth() - getMeasuredHeight() * 0.8f) * 0.5f);
                    if (cropLeft < 0) cropLeft = 0;
                    cropRight -= cropLeft;
                }
                break;
            default:
                break;
        }
        invalidate();
    }
}
