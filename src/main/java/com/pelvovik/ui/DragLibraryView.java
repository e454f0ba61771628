/*
 * Overlay for dragging a library item onto a track. setItem loads the item's cached cover, pops it
 * out of its origin with a short handler animation and enables dragging. Moves then shift the
 * cover once the finger passes a 10 pixel threshold, and hit-test it against a main-track box and,
 * when drawPip is set, a picture-in-picture box and the pipMediaRect area. On release the listener
 * learns which target was hit; otherwise the cover glides back and the listener gets onUp(null,
 * false). onDraw paints the boxes, the rounded cover and a place or no-place badge.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.model.ImageItem;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.lib.utils.CoreUtils;

public class DragLibraryView extends View {
    public boolean drawPip = false;
    public boolean dragMedia = false;
    public Paint maskPaint, pipDashPaint, mainDashPaint, fillPaint, textPaint, mediaPaint;
    public ImageItem item;
    public Context context;
    /**
     * Layout sizes are in pixels, converted from dp in initViews. animOffsetY is the vertical
     * growth used by both animations.
     */
    public int boxHeight, bottomOffset, leftMargin, sideGap, pipGap, animOffsetY;
    public Bitmap dragBitmap, placeBitmap, noPlaceBitmap, addMaterialBitmap;
    public String pipTipText, mainTipText, materialLibraryText, addMaterialText;
    public RectF mainRect, pipRect, dragRect, pipMediaRect;
    public RectF iconRect, bounds, spareRect;
    public GalleryImageFetcher imageFetcher;
    public int itemWidth, itemHeight;
    public ItemOnClickListener itemClickListener;
    public int cornerRadius = 12;
    /**
     * The over flags hold the latest hit test. dragging stays true only until the next draw after
     * a move, and detached stops all drawing.
     */
    public boolean overPip, overMain, overPipMedia, dragging = false, detached = false;
    public int[] origin = new int[2]; //拖动的封面位置
    public PorterDuffXfermode srcAtopMode;
    public float downX, downY;
    /**
     * touchStarted is set once the drag anchor is recorded, and moved once the finger passes the
     * threshold.
     */
    public boolean touchStarted = false, moved = false;
    /**
     * These hold dragRect as it was when the anchor was recorded; moves are applied as offsets
     * from it.
     */
    public float startLeft = 0, startTop = 0, startRight = 0, startBottom = 0;
    /**
     * Set when the return animation reaches the origin, so that onDraw can notify the listener
     * once.
     */
    public boolean settled = false;
    /**
     * animStep grows to 10 during the pop-out and counts down on the way back. animSteps counts
     * the remaining return ticks.
     */
    public int animStep = 0;
    public int animSteps = 10;
    /**
     * Inputs for the return animation: the travel from origin to the release position, that start
     * position, and each tick's share of the travel.
     */
    public float travelX = 0, travelY = 0, returnStartX = 0, returnStartY = 0;
    public float stepX = 0, stepY = 0;

    public DragLibraryView(Context context) {
        super(context);
        initViews(context);
    }

    public DragLibraryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DragLibraryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        this.context = context;
        pipTipText = context.getString(R.string.vemultitrack_add_picture_in_picture_area);
        mainTipText = context.getString(R.string.vemultitrack_join_the_main_track);
        materialLibraryText = context.getString(R.string.vemultitrack_right_material_library);
        addMaterialText = context.getString(R.string.vemultitrack_add_material);
        // Box height, bottom band height, left inset, right gap and picture-in-picture spacing,
        // all converted to pixels.
        boxHeight = CoreUtils.dip2px(context, 50);
        bottomOffset = CoreUtils.dip2px(context, 200);
        leftMargin = CoreUtils.dip2px(context, 110);
        sideGap = CoreUtils.dip2px(context, 24);
        pipGap = CoreUtils.dip2px(context, 36);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(context.getResources().getColor(R.color.black_50));

        pipDashPaint = new Paint();
        pipDashPaint.setAntiAlias(true);
        pipDashPaint.setColor(context.getResources().getColor(R.color.pad_tips_text_color));
        pipDashPaint.setStyle(Paint.Style.STROKE);
        pipDashPaint.setStrokeWidth(1);
        PathEffect effects = new DashPathEffect(new float[]{15, 5}, 0);
        pipDashPaint.setPathEffect(effects);

        mainDashPaint = new Paint();
        mainDashPaint.setAntiAlias(true);
        mainDashPaint.setColor(context.getResources().getColor(R.color.pad_tips_text_color));
        mainDashPaint.setStyle(Paint.Style.STROKE);
        mainDashPaint.setStrokeWidth(1);
        //实虚相间
        PathEffect mainEffects = new DashPathEffect(new float[]{15, 5}, 0);
        mainDashPaint.setPathEffect(mainEffects);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(context.getResources().getColor(R.color.pad_bg_color));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.pad_tips_text_color));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1);
        // Text size is a raw 18 pixels, not dp.
        textPaint.setTextSize(18);
        textPaint.setTextAlign(Paint.Align.CENTER);

        mainRect = new RectF();
        pipRect = new RectF();
        pipMediaRect = new RectF();

        dragRect = new RectF();
        iconRect = new RectF();
        mediaPaint = new Paint();
        mediaPaint.setAlpha(230);
        mediaPaint.setDither(true);
        mediaPaint.setFilterBitmap(true);
        // Used to paint the cover only where the rounded mask has already been drawn.
        srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        placeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pad_place);
        noPlaceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pad_no_place);

        bounds = new RectF();
        spareRect = new RectF();
        addMaterialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pad_add_material_n);
    }

    /**
     * Bound to the looper of the thread that builds the view; every message is passed to animate.
     */
    public Handler handler = new Handler(msg -> {
        animate(msg);
        return false;
    });

    /**
     * For what 1, each 20 ms tick raises animStep and animOffsetY by 2, over five ticks. This ends
     * at (ox-10, oy-10, ox+140, oy+140), a 150 pixel square grown around origin. For what 2, the
     * cover walks back toward origin over at most ten ticks.
     */
    public final void animate(Message msg) {
        if (msg.what == 1) {
            if (animStep < 10) {
                animStep += 2;
                animOffsetY += 2;
                dragRect.set(origin[0] - animStep, origin[1] - animOffsetY,
                        origin[0] + 130 + animStep, origin[1] + 130 + animOffsetY);
                invalidate();
                handler.sendEmptyMessageDelayed(1, 20);
            }
        } else if (msg.what == 2) {
            if (animStep > 0 && animSteps > 0) {
                animStep -= 1;
                animOffsetY -= 1;
                // The offset is the part of the travel already covered. With travelX 200 and stepX
                // 20, animSteps of 10, 9 and 8 give 0, 20 and 40, so the cover moves left 20
                // pixels per tick.
                float offsetX = travelX - stepX * animSteps,
                        offsetY = travelY - stepY * animSteps;
                // The box keeps its 150 pixel size and is shifted up and left by the shrinking
                // animStep and animOffsetY, undoing the pop-out growth.
                dragRect.set(returnStartX - offsetX - animStep, returnStartY - offsetY - animOffsetY,
                        returnStartX - offsetX + 150 - animStep, returnStartY - offsetY + 150 - animOffsetY);
                animSteps--;
                // The message sent on the last tick fails the guard above and does nothing.
                handler.sendEmptyMessageDelayed(2, 20);
                // animStep hits 0 no later than animSteps. The walk then ends by snapping to the
                // 130 pixel square at origin and flagging settled for onDraw.
                if (animStep == 0) { //最后回退到原来位置
                    settled = true;
                    dragRect.set(origin[0], origin[1],
                            origin[0] + 130, origin[1] + 130);
                }
                invalidate();
            }
        }
    }

    /**
     * Stops pending animation messages and recycles the icon bitmaps. The handler is null
     * afterwards, so the view must not be given a new item or dragged after this.
     */
    public final void release() {
        detached = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (placeBitmap != null) {
            placeBitmap.recycle();
            placeBitmap = null;
        }
        if (noPlaceBitmap != null) {
            noPlaceBitmap.recycle();
            noPlaceBitmap = null;
        }
        if (addMaterialBitmap != null) {
            addMaterialBitmap.recycle();
            addMaterialBitmap = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // From here on onDraw returns early, and nothing in this class clears the flag.
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        release(); //释放内存
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (detached) {
            return;
        }
        // fillPaint is shared with the target highlight below, so the band color is reset each
        // frame. The bottom band is then filled from leftMargin - sideGap to the right edge.
        fillPaint.setColor(getResources().getColor(R.color.pad_bg_color));
        canvas.drawRect(leftMargin - sideGap, getHeight() - bottomOffset,
                getWidth(), getHeight(), fillPaint);
        if (!drawPip) {
            // Without picture-in-picture, the main box is centered in the bottom band. For
            // example, height 1000, bottomOffset 200 and boxHeight 50 place it from 875 to 925.
            mainRect.set(leftMargin, getHeight() - bottomOffset / 2 - boxHeight / 2,
                    getWidth() - sideGap, getHeight() - bottomOffset / 2 + boxHeight / 2);
        } else {
            // With picture-in-picture, the main box sits pipGap above the bottom and the pip box
            // sits pipGap/3 above it. A pipGap of 36 leaves a 12 pixel gap.
            mainRect.set(leftMargin, getHeight() - boxHeight - pipGap,
                    getWidth() - sideGap, getHeight() - pipGap);
            pipRect.set(leftMargin, mainRect.top - pipGap / 3 - boxHeight,
                    getWidth() - sideGap, mainRect.top - pipGap / 3);
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Baseline shift that centers text on a y value. Top -20 and bottom 5 give 12.5 - 5 = 7.5,
        // so the glyphs span 12.5 above and below the center.
        float textOffset = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

        // A highlighted target gets a translucent fill and the tips color; otherwise its outline
        // and text use the no-place color.
        if (overMain) {
            mainDashPaint.setColor(getResources().getColor(R.color.pad_tips_text_color));
            textPaint.setColor(getResources().getColor(R.color.pad_tips_text_color));
            fillPaint.setColor(getResources().getColor(R.color.pad_tips_text_color_20));
            canvas.drawRoundRect(mainRect, cornerRadius, cornerRadius, fillPaint);
        } else {
            mainDashPaint.setColor(getResources().getColor(R.color.pad_no_place));
            textPaint.setColor(getResources().getColor(R.color.pad_no_place));
        }
        canvas.drawRoundRect(mainRect, cornerRadius, cornerRadius, mainDashPaint);
        canvas.drawText(mainTipText, mainRect.centerX(),
                mainRect.centerY() + textOffset, textPaint);

        if (drawPip) {
            if (overPip) {
                pipDashPaint.setColor(getResources().getColor(R.color.pad_tips_text_color));
                textPaint.setColor(getResources().getColor(R.color.pad_tips_text_color));
                fillPaint.setColor(getResources().getColor(R.color.pad_tips_text_color_20));
                canvas.drawRoundRect(pipRect, cornerRadius, cornerRadius, fillPaint);
            } else {
                pipDashPaint.setColor(getResources().getColor(R.color.pad_no_place));
                textPaint.setColor(getResources().getColor(R.color.pad_no_place));
            }
            canvas.drawRoundRect(pipRect, cornerRadius, cornerRadius, pipDashPaint);
            canvas.drawText(pipTipText, pipRect.centerX(),
                    pipRect.centerY() + textOffset, textPaint);
        }
        if (dragBitmap != null) {
            if (dragging) {
                // Alpha is 250 while a move is drawn and full otherwise. The layer saved with this
                // paint applies the same alpha when it is restored.
                mediaPaint.setAlpha(250);
            } else {
                mediaPaint.setAlpha(255);
            }
            // 绘制区域作为mask
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), mediaPaint, Canvas.ALL_SAVE_FLAG);
            // The rounded rectangle is the mask, and SRC_ATOP then draws the cover only where the
            // mask landed, giving it rounded corners.
            canvas.drawRoundRect(dragRect, cornerRadius, cornerRadius, mediaPaint);
            mediaPaint.setXfermode(srcAtopMode);
            canvas.drawBitmap(dragBitmap, null, dragRect, mediaPaint);
            // Clear the mode so that the next mask draw is a plain fill.
            mediaPaint.setXfermode(null);
            canvas.restoreToCount(layer);
            // dragging is consumed here, so the badge appears only on frames caused by a move.
            // overPipMedia counts only with picture-in-picture on, matching ACTION_UP.
            if (dragging) {
                dragging = false;
                if (overPip || overMain || (overPipMedia && drawPip)) {
                    canvas.drawBitmap(placeBitmap, null, iconRect, null);
                } else {
                    canvas.drawBitmap(noPlaceBitmap, null, iconRect, null);
                }
            }
        }
        // After the return animation snaps dragRect back to origin, the listener gets a single
        // onUp with no item.
        if (settled && itemClickListener != null) {
            if (dragRect.left == origin[0]) {
                settled = false;
                itemClickListener.onUp(null, false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until setItem enables dragging, touches fall through to the views below; ACTION_UP turns
        // dragging off again.
        if (!dragMedia) {
            return false;
        }
        // Multi-finger events are consumed but ignored.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A new touch starts with no target highlighted.
                    overPip = false;
                    overMain = false;
                    overPipMedia = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // Release ends this drag. Dragging stays off until the next setItem, and downX
                    // of -1 blocks the move threshold check.
                    settled = false;
                    downX = -1;
                    touchStarted = false;
                    dragMedia = false;
                    moved = false;
                    if (itemClickListener != null) {
                        // The main track is checked first, and pip targets only count when drawPip
                        // is set.
                        if (overMain) {
                            itemClickListener.onUp(item, false);
                        } else if ((overPip || overPipMedia) && drawPip) {
                            itemClickListener.onUp(item, true);
                        } else {
                            // With no target, set up the ten-tick return. A release at (300, 400)
                            // with origin (100, 500) gives travel (200, -100) and steps (20, -10).
                            // Pending pop-out messages are dropped so the two animations never
                            // interleave.
                            animSteps = 10;
                            returnStartX = dragRect.left;
                            returnStartY = dragRect.top;
                            travelX = returnStartX - origin[0];
                            travelY = returnStartY - origin[1];
                            stepX = travelX / animSteps;
                            stepY = travelY / animSteps;
                            handler.removeMessages(1);
                            handler.removeMessages(2);
                            handler.sendEmptyMessage(2);
                            return false;
                        }
                    }
                    invalidate();
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The anchor is taken only after the pop-out has finished at animStep 10, and
                    // only when the finger is right of or below origin on at least one axis.
                    if (animStep == 10 && !touchStarted) {
                        if (origin[0] < event.getX() || origin[1] < event.getY()) {
                            touchStarted = true;
                            downX = event.getX();
                            downY = event.getY();
                            startLeft = dragRect.left;
                            startTop = dragRect.top;
                            startRight = dragRect.right;
                            startBottom = dragRect.bottom;
                        }
                    }
                    // A drag begins once the finger moves more than 10 pixels on either axis from
                    // the anchor. downX stays 0 or -1 until an anchor exists.
                    if (downX > 0 && !moved) {
                        if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10) {
                            moved = true;
                        }
                    }
                    if (moved) {
                        dragging = true;
                        // The hit tests use dragRect from the previous move, before it is shifted
                        // below.
                        if (drawPip) {
                            // The line at pipRect.bottom + pipGap/6 lies halfway across the gap
                            // between the boxes. The cover's center therefore decides pip versus
                            // main, and both are never true at once.
                            if (dragRect.bottom > pipRect.top && dragRect.centerY() < pipRect.bottom + pipGap / 6
                                    && dragRect.right > pipRect.left && dragRect.left < pipRect.right) {
                                overPip = true;
                            } else {
                                overPip = false;
                            }
                            if (dragRect.centerY() > pipRect.bottom + pipGap / 6
                                    && dragRect.top < mainRect.bottom && dragRect.right > mainRect.left && dragRect.left < mainRect.right) {
                                overMain = true;
                            } else {
                                overMain = false;
                            }
                            // Plain overlap test against the area set by setPipMediaRect; it can
                            // be true together with either box.
                            if (dragRect.left < pipMediaRect.right && dragRect.right > pipMediaRect.left
                                    && dragRect.bottom > pipMediaRect.top && dragRect.top < pipMediaRect.bottom) {
                                overPipMedia = true;
                            } else {
                                overPipMedia = false;
                            }
                        } else {
                            if (dragRect.bottom > mainRect.top && dragRect.top < mainRect.bottom
                                    && dragRect.right > mainRect.left && dragRect.left < mainRect.right) {
                                overMain = true;
                            } else {
                                overMain = false;
                            }
                        }
                        // The cover follows the finger as an offset from the anchor rectangle, so
                        // it keeps its grab point.
                        float offsetX = event.getX() - downX;
                        float offsetY = event.getY() - downY;
                        dragRect.set(startLeft + offsetX, startTop + offsetY,
                                startRight + offsetX, startBottom + offsetY);
                        // Badge square the size of placeBitmap, centered on the cover's top-right
                        // corner.
                        iconRect.set(dragRect.right - placeBitmap.getWidth() / 2,
                                dragRect.top - placeBitmap.getHeight() / 2,
                                dragRect.right + placeBitmap.getWidth() / 2,
                                dragRect.top + placeBitmap.getHeight() / 2);
                    }
                    invalidate();
                }
            }
        }
        return true;
    }

    public void setDragMedia(boolean dragMedia) {
        this.dragMedia = dragMedia;
    }

    public void setDrawPip(boolean drawPip) {
        this.drawPip = drawPip;
    }

    public void setGalleryImageFetcher(GalleryImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    /**
     * Starts a drag: keeps the caller's own origin array, resets animation and hit state, and
     * decodes the cached cover file. It then places a 130 pixel square at origin and starts the
     * pop-out. setGalleryImageFetcher must be called first.
     */
    public void setItem(ImageItem item, int[] origin) {
        this.origin = origin;
        animStep = 0;
        animOffsetY = 0;
        dragging = false;
        overPip = false;
        overMain = false;
        overPipMedia = false;
        dragMedia = true;
        this.item = item;
        itemWidth = 150;
        itemHeight = 150;
        dragBitmap = BitmapFactory.decodeFile(imageFetcher.getImageCacheFilePath(item.image.getDataPath()));
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
        dragRect.set(this.origin[0], this.origin[1], this.origin[0] + 130, this.origin[1] + 130);
    }

    /**
     * Converts a width and height into right and bottom edges.
     */
    public void setPipMediaRect(int left, int top, int width, int height) {
        this.pipMediaRect.set(left, top, left + width, top + height);
    }

    public void setItemOnClickListener(ItemOnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * onUp gets the item with true for picture-in-picture or false for the main track, or a null
     * item once the cover has returned to origin.
     */
    public interface ItemOnClickListener {
        void onUp(ImageItem item, boolean over);
    }
}
