/*
 * Abstract base for one block on a timeline track. A block holds a time range, a level, a type, a
 * display rectangle and an optional bitmap and name, and its setters keep mTime equal to end minus
 * start. To draw, the caller first gives the block its area through setShowRectF. onDraw then
 * skips blocks outside a scale-dependent window around the listener's current position; otherwise
 * it saves a layer, has drawData fill the background and compute mDrawRectF, clips to that
 * rectangle and calls the subclass hooks. For keyframe markers, drawFrame resets the state and
 * drawKeyframeItem is then called for each keyframe. Together they record the hit rectangles that
 * onClickKeyframe and isSelectKey read later. Times and pixels are converted through
 * EditValueUtils.scale and iconWidth, measured from the centre of the screen.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.TimeDataListener;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.helper.BitmapCache;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;

import java.util.ArrayList;

public abstract class TimeDataInfo<T> {

    //碰撞事件

    public static int TOUCH_STATUE_DOWN = 1;
    public static int TOUCH_STATUE_MOVE = 2;
    public static int TOUCH_STATUE_UP = 0;
    public static final int DATA_SHRINK_LR = 1;
    public static final int DATA_SHRINK_TB = 4;
    /**
     * getOffset multiplies the current scale by this same value to get the half-width of the
     * window in which onDraw draws blocks.
     */
    public static final int OFFSET_DURATION = 25000;
    protected Bitmap mBitmap;
    protected int mColor;
    protected int mId;
    protected int mIndex;
    protected String mName;
    protected TimeDataListener<T> mListener;
    protected int mTime;
    protected int mType;
    /**
     * A level of -1 marks a block that has not yet been given a level.
     */
    protected int mLevel = -1;
    protected String mToningName;
    private int mTimelineStart = 0;
    private int mTimelineEnd = 0;
    protected int mWidth;
    protected int mHeight;
    /**
     * Vertical scroll offset; drawData subtracts it only in the pad or deluxe layout.
     */
    private int mStartY = 0;

    int mScreenWidth;
    boolean mSelected = false;

    /**
     * Area assigned by the caller. drawData derives the inset mDrawRectF from it, and all drawing
     * and clipping use that inset rectangle.
     */
    private final RectF mShowRectF = new RectF();

    protected RectF mDrawRectF = new RectF();
    protected final Rect mTextRect = new Rect();
    private final Rect mBitmapRect = new Rect();

    //关键帧
    private Bitmap mKeySelectBmp;
    private Bitmap mKeyBmp;
    /**
     * One entry per keyframe index, reused on every frame. drawFrame resets the entries; they are
     * appended only, never removed.
     */
    private final ArrayList<KeyframeInfo> mKeyframeInfos = new ArrayList<>();
    private int mKeyWidth, mKeyHeight;
    private final RectF mKeyRectF = new RectF();
    /**
     * Static and set to 50 by every constructor; a keyframe counts as current when it lies within
     * this many time units of the playhead.
     */
    static int KEYFRAME_RANGE;//关键帧范围
    /**
     * The rectangle stays empty unless a keyframe near the current position was drawn this frame;
     * isSelectKey tests its width.
     */
    RectF mCurrentKeyRectF = new RectF();//当前关键帧RectF

    //当前触碰事件
    int mTouchStatue = TOUCH_STATUE_UP;
    //移动状态
    int mMoveStatue = 0;
    protected boolean mIsExtractWord = false;

    protected Context mContext;
    Paint mDataPaint;
    private Paint mPaint;

    @ColorRes
    private int colorId;
    String TAG = "TimeDataInfo";

    public TimeDataInfo(Context context) {
        this(context, true);
    }

    public void setShowRectF(float left, float top, float right, float bottom) {
        mShowRectF.set(left, top, right, bottom);
    }


    /**
     * Passing false leaves both paints and both keyframe bitmaps null, and the drawing methods use
     * them.
     */
    public TimeDataInfo(Context context, boolean isCreatePaint) {
        mContext = context;
        mScreenWidth = ThumbNailLineGroup.mScreenWidth;
        if (isCreatePaint) {
            mDataPaint = new Paint();
            mDataPaint.setStrokeWidth(1);
            mDataPaint.setAntiAlias(true);
            mDataPaint.setStyle(Paint.Style.FILL);
            mDataPaint.setTextAlign(Paint.Align.CENTER);
            mDataPaint.setTextSize(CoreUtils.dip2px(context, 10));
            mPaint = new Paint();
            mPaint.setStrokeWidth(1);
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(CoreUtils.dip2px(context, 10));
            //初始化关键帧bmp
            mKeySelectBmp = BitmapCache.getInstance().initBmp(context, R.drawable.ic_keyframe_p);
            mKeyBmp = BitmapCache.getInstance().initBmp(context, R.drawable.ic_keyframe_n);
            // These hold half the icon size and are used as half-extents around the keyframe's
            // centre x and the draw rectangle's centre y.
            mKeyWidth = mKeySelectBmp.getWidth() / 2;
            mKeyHeight = mKeySelectBmp.getHeight() / 2;
        }
        KEYFRAME_RANGE = 50;
    }

    /**
     * 应用，提交
     */
    public abstract void apply(boolean isChangeLevel);

    public abstract TimeDataInfo<T> copy();

    public abstract T getData();

    public abstract int getOldEnd();

    public abstract int getOldLevel();

    public abstract int getOldStart();

    public int getTimeMax() {
        return 0;
    }

    public int getTimeMin() {
        return 0;
    }

    public boolean isCanMove() {
        return true;
    }

    public boolean isChangeWidth() {
        return false;
    }

    public boolean isDrawHand() {
        return true;
    }

    public boolean isFreshKeyframe(int index) {
        return false;
    }

    /**
     * 复制
     */
    public abstract boolean onCopy(int limitTime);

    /**
     * Draws the bitmap as a square thumbnail that starts 20 pixels in, with a 10-pixel inset at
     * top and bottom. Example: left 100, top 0, bottom 60 gives the rectangle 120,10,160,50, which
     * is 40 by 40.
     */
    public void drawBitmap(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            float l = mDrawRectF.left;
            int t = (int) (mDrawRectF.top + 10);
            int r = (int) (l + mDrawRectF.height());
            int b = (int) (mDrawRectF.bottom - 10);
            mBitmapRect.set((int) (l + 20), t, r, b);
            canvas.drawBitmap(mBitmap, null, mBitmapRect, mDataPaint);
        }
    }

    public void setBitmap(Bitmap bmp) {
        mBitmap = bmp;
    }

    public void setTouchStatue(int touchStatue) {
        mTouchStatue = touchStatue;
    }

    /**
     * The mHeight parameter hides the field. The culling check below reads the field through
     * this.mHeight, while the bottom edge uses the parameter; onDraw passes the same value for
     * both.
     */
    private void drawData(Canvas canvas, int mHeight) {
        boolean isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        boolean isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        if (isPad || isDeluxe)
            mDrawRectF.set(mShowRectF.left + 1, mShowRectF.top + 4 - mStartY, mShowRectF.right - 1, mShowRectF.bottom - 4 - mStartY);
        else
            mDrawRectF.set(mShowRectF.left + 1, mShowRectF.top + 2, mShowRectF.right - 1, mShowRectF.bottom - 2);
        //裁减Rect
        if (mDrawRectF.bottom <= 0)//底部小于容器顶部
            return;

        if (mDrawRectF.top >= this.mHeight)//顶部大于容器底部
            return;

        if (!isDeluxe && !isPad) {
            mDrawRectF.bottom = mHeight - 4;
            // The colour resource is looked up once and cached; once it is nonzero, TDHelper is
            // not called again.
            if (colorId == 0)
                colorId = TDHelper.initColor(mType, getData());
            if (colorId != 0)
                mDataPaint.setColor(ContextCompat.getColor(mContext, colorId));
            canvas.drawRoundRect(mDrawRectF, 0, 0, mDataPaint);
        } else {
            // In the pad or deluxe layout, blocks of type 5 get no background fill.
            if (mType != 5) {
                mDataPaint.setColor(mColor);
                canvas.drawRoundRect(mDrawRectF, 10, 10, mDataPaint);
            }
        }
    }

    public void drawFrame(Canvas canvas) {
        // Sets the keyframe rectangle's vertical extent for this frame and clears the previous
        // frame's hit state. It must run before the frame's drawKeyframeItem calls.
        mKeyRectF.set(0, mDrawRectF.centerY() - mKeyHeight, 0, mDrawRectF.centerY() + mKeyHeight);
        for (KeyframeInfo info : mKeyframeInfos) {
            info.reset();
        }
        mCurrentKeyRectF.set(0, 0, 0, 0);
    }

    //绘画关键帧
    public void drawKeyframeItem(Canvas canvas, int time, int index) {
        // The time is turned into pixels and shifted by half the screen width, so that time zero
        // sits at the centre of the screen.
        float x = calculationWidth(time) + mScreenWidth / 2f;
        mKeyRectF.left = x - mKeyWidth;
        mKeyRectF.right = x + mKeyWidth;
        // A keyframe outside the block horizontally is neither recorded nor drawn, so its entry
        // keeps the reset state from drawFrame.
        if (mKeyRectF.right < mDrawRectF.left ||
                mKeyRectF.left > mDrawRectF.right) {
            return;
        }

        if (index >= mKeyframeInfos.size()) {
            mKeyframeInfos.add(new KeyframeInfo(time, mKeyRectF));
        } else {
            KeyframeInfo info = mKeyframeInfos.get(index);
            info.upData(time, mKeyRectF);
        }


        // Example: with the position at 1030 and a keyframe at 1000, the distance is 30, which is
        // less than 50, so the selected icon is drawn and its rectangle becomes the current one.
        if (Math.abs(mListener.getCurrentPosition() - time) < KEYFRAME_RANGE) {
            mCurrentKeyRectF.set(mKeyRectF);
            canvas.drawBitmap(mKeySelectBmp, null, mKeyRectF, null);
        } else {
            canvas.drawBitmap(mKeyBmp, null, mKeyRectF, null);
        }
    }

    //计算相对于当前时间的时间戳
    public int calculationTime(float x) {
        // The inverse of calculationWidth. Points left of the screen centre give negative times
        // and are clamped to 0.
        return (int) Math.max((x - mScreenWidth / 2f) / EditValueUtils.iconWidth * Utils.floatToMillis(EditValueUtils.scale), 0);
    }

    //计算宽度
    private int calculationWidth(int time) {
        float pt = time * 1f / Utils.floatToMillis(EditValueUtils.scale) * EditValueUtils.iconWidth;
        return (int) pt;
    }

    //判断当前时间的是否靠近关键帧
    public boolean judgeKey(int currentTime, int time) {
        return Math.abs(time - currentTime) < KEYFRAME_RANGE;
    }

    public void drawName(Canvas canvas) {
        // Handles three cases: name only, toning name only, or both joined by "|"; if both are
        // empty, nothing is drawn. For sticker, word and MO data, the text sits near the bottom
        // instead of 30 pixels below the top. Text wider than the room left of the right edge
        // (minus 10) is cut with an ellipsis.
        boolean isRight = getData() instanceof StickerInfo || getData() instanceof WordBaseExt || getData() instanceof MOInfo;
        if (!TextUtils.isEmpty(mName) && TextUtils.isEmpty(mToningName)) {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            mPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
            float baseY = (fm.bottom - fm.top) / 2 - fm.bottom;
            float baseX = mDrawRectF.left + 20;
            float posY = baseY + 30 + mDrawRectF.top;
            if (isRight) {
                int[] h = PaintUtils.getHeight(mPaint);
                posY = mDrawRectF.bottom - h[1] - 10;
            }
            mPaint.setColor(Color.WHITE);
            String name;
            name = mName;
            if (mTextRect.width() > mDrawRectF.right - baseX - 10) {
                TextPaint paint = new TextPaint(mPaint);
                name = TextUtils.ellipsize(mName, paint, mDrawRectF.right - baseX - 10, TextUtils.TruncateAt.END).toString();
            }
            canvas.drawText(name, baseX, posY, mPaint);
            return;
        }
        if (TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mToningName)) {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            mPaint.getTextBounds(mToningName, 0, mToningName.length(), mTextRect);
            float baseY = (fm.bottom - fm.top) / 2 - fm.bottom;
            float baseX = mDrawRectF.left + 20;
            float posY = baseY + 30 + mDrawRectF.top;
            if (isRight) {
                int[] h = PaintUtils.getHeight(mPaint);
                posY = mDrawRectF.bottom - h[1] - 10;
            }
            mPaint.setColor(Color.WHITE);
            String name;
            name = mToningName;
            if (mTextRect.width() > mDrawRectF.right - baseX - 10) {
                TextPaint paint = new TextPaint(mPaint);
                name = TextUtils.ellipsize(mToningName, paint, mDrawRectF.right - baseX - 10, TextUtils.TruncateAt.END).toString();
            }
            canvas.drawText(name, baseX, posY, mPaint);
            return;
        }
        if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mToningName)) {
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            mPaint.getTextBounds(mName + "|" + mToningName, 0, (mName + "|" + mToningName).length(), mTextRect);
            float baseY = (fm.bottom - fm.top) / 2 - fm.bottom;
            float baseX = mDrawRectF.left + 20;
            float posY = baseY + 30 + mDrawRectF.top;
            if (isRight) {
                int[] h = PaintUtils.getHeight(mPaint);
                posY = mDrawRectF.bottom - h[1] - 10;
            }
            mPaint.setColor(Color.WHITE);
            String name;
            name = mName + "|" + mToningName;
            if (mTextRect.width() > mDrawRectF.right - baseX - 10) {
                TextPaint paint = new TextPaint(mPaint);
                name = TextUtils.ellipsize(mName + "|" + mToningName, paint, mDrawRectF.right - baseX - 10, TextUtils.TruncateAt.END).toString();
            }
            canvas.drawText(name, baseX, posY, mPaint);
        }
    }

    public boolean split() {
        return false;
    }

    /**
     * Seeks the listener to this block's index when a listener is set. The base class returns -1,
     * and subclasses return their own value.
     */
    public int delete() {
        if (mListener != null)
            mListener.seekTo(mIndex);

        return -1;
    }

    public static int getOffset() {
        return (int) (EditValueUtils.scale * 25000.0F);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getColor() {
        return mColor;
    }

    public int getId() {
        return mId;
    }

    public int getIndex() {
        return mIndex;
    }

    public boolean getIsExtractWord() {
        return mIsExtractWord;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getName() {
        return mName;
    }

    public RectF getShowRectF() {
        return mShowRectF;
    }

    public int getTime() {
        return mTime;
    }

    public int getTimelineEnd() {
        return mTimelineEnd;
    }

    public int getTimelineStart() {
        return mTimelineStart;
    }

    public int getType() {
        return mType;
    }

    public boolean isSelectKey() {
        return mCurrentKeyRectF.width() > 0;
    }

    //点击关键帧
    public int onClickKeyframe(int x, int y) {
        if (!mKeyframeInfos.isEmpty()) {
            for (KeyframeInfo info : mKeyframeInfos) {
                // Key rects are stored in drawn coordinates, which already include the scroll. The
                // method returns -1 when no key is hit.
                if (info.getRectF().contains(x, y))
                    return info.getTime();
            }
        }
        return -1;
    }

    public void onDraw(Canvas canvas, int width, int height) {
        mWidth = width;
        mHeight = height;
        int time = mListener != null ? mListener.getCurrentPosition() : 0;
        // Example: with scale 1 the offset is 25000. With the position at 60000, a block at
        // 10000–30000 is skipped, because 60000 - 25000 = 35000 is greater than its end of 30000.
        int lr = getOffset();
        if (time - lr <= getTimelineEnd() && getTimelineStart() <= time + lr) {
            // The layer is saved so that the clip applied below is undone by restoreToCount and
            // does not affect later blocks.
            int canvasCount = canvas.saveLayer(0f, 0f, mWidth, mHeight, mDataPaint, Canvas.ALL_SAVE_FLAG);
            drawData(canvas, height);
            canvas.clipRect(mDrawRectF);
            onDrawData(canvas);
            onDrawOther(canvas);
            canvas.restoreToCount(canvasCount);
        }
    }

    public abstract void onDrawData(Canvas canvas);

    public abstract void onDrawOther(Canvas canvas);

    public abstract void restore();

    public void setColor(int color) {
        mColor = color;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public abstract void setRealLevel(int value);

    public void setListener(TimeDataListener<T> listener) {
        mListener = listener;
    }

    public void setMoveStatue(int moveStatue) {
        mMoveStatue = moveStatue;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSelected(boolean select) {
        mSelected = select;
    }

    public void setShowRectF(RectF showRectF) {
        // An empty rectangle is ignored, and the previous show area is kept.
        if (showRectF.isEmpty())
            return;

        mShowRectF.set(showRectF);
    }

    public void setStartY(int startY) {
        mStartY = startY;
    }

    public void setTime(int time) {
        mTime = time;
    }

    /**
     * Each of the three timeline setters recomputes mTime from the two bounds, so setting only one
     * bound still keeps the length consistent.
     */
    public void setTimeLine(int start, int end) {
        mTimelineStart = start;
        mTimelineEnd = end;
        mTime = end - start;
    }

    public void setTimelineEnd(int timelineEnd) {
        mTimelineEnd = timelineEnd;
        mTime = mTimelineEnd - mTimelineStart;
    }

    public void setTimelineStart(int timelineStart) {
        mTimelineStart = timelineStart;
        mTime = mTimelineEnd - mTimelineStart;
    }

    public void setType(int type) {
        mType = type;
    }


    @Override
    public String toString() {
        return "TimeDataInfo{" +
                ", mId=" + mId +
                ", mColor=" + mColor +
                ", mName='" + mName + '\'' +
                ", mTime=" + mTime +
                ", mIndex=" + mIndex +
                ", mType=" + mType +
                ", mLevel=" + mLevel +
                ", mTimelineStart=" + mTimelineStart +
                ", mTimelineEnd=" + mTimelineEnd +
                '}';
    }
}
