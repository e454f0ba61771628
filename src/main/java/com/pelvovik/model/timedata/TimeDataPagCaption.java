/*
 * Presents a PAG caption as a timeline item that edits start, end and level locally and writes
 * them back on apply, where its keyframes are trimmed and rescaled and the caption is updated in
 * the editor video. Copying places a fresh caption at the playhead. Splitting cuts the caption at
 * the playhead and divides its inner keyframes between the two halves through splitWordInfoExt.
 * Drawing paints arrows for in, out or group animation lengths, voice and bind icons, the caption
 * text and one marker per inner keyframe. The public constructor prepares the drawing Paint and
 * icons only when drawFrame is true.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordPagCaptionInfoExt;
import com.pelvovik.ui.edit.helper.BitmapCache;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionPagObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义扩展字幕
 */

public class TimeDataPagCaption extends TimeDataInfo<WordPagCaptionInfoExt> {
    private final WordPagCaptionInfoExt mWordInfo;
    private final RectF mRectF = new RectF();
    private final Paint mPaint = new Paint();
    private final BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0, 0);
    /**
     * Horizontal inset of the animation arrows from each end of the item, in pixels.
     */
    private final static int PADDING_START_END = 20;
    /**
     * Distance of the animation arrow line above the item's bottom edge, in pixels.
     */
    private final static int PADDING_BUTTON = 18;
    private Bitmap mVolumeBmp;

    private Bitmap mBindBmp;

    public TimeDataPagCaption(Context context, WordPagCaptionInfoExt ext, int index, boolean drawFrame) {
        super(context, drawFrame);
        mWordInfo = ext;
        mIsExtractWord = ext.getIsExtractWord();
        mId = ext.getId();
        // Captions flagged as extracted words get a color separate from ordinary text captions.
        if (mIsExtractWord) {
            mColor = EditValueUtils.extractTextTemplatesColor;
        } else {
            mColor = EditValueUtils.textsColor;
        }
        mTime = ext.getEnd() - ext.getStart();
        mIndex = index;
        mType = 30031;
        mLevel = ext.getLevel();
        restore();
        // The icons and the white paint used by drawAnim are prepared only for items that draw
        // their frame.
        if (drawFrame) {
            mVolumeBmp = BitmapCache.getInstance().initBmp(context, R.drawable.ic_sound_low);
            mBindBmp = BitmapCache.getInstance().initBmp(context, R.drawable.ic_bind);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(4);
            mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
        }
    }

    private TimeDataPagCaption(TimeDataPagCaption source) {
        super(source.mContext);
        // The copy loads both icons and configures the paint whatever drawFrame setting the source
        // was built with.
        mVolumeBmp = BitmapCache.getInstance().initBmp(mContext, R.drawable.ic_sound_low);
        mBindBmp = BitmapCache.getInstance().initBmp(mContext, R.drawable.ic_bind);
        mIsExtractWord = source.mIsExtractWord;
        mId = source.mId;
        mColor = source.mColor;
        mName = source.mName;
        mBitmap = source.mBitmap;
        mTime = source.mTime;
        mIndex = source.mIndex;
        mType = source.mType;
        mLevel = source.mLevel;
        setTimeLine(source.getTimelineStart(), source.getTimelineEnd());
        mWordInfo = source.mWordInfo;
        setWidthHeight(mOutputSize.width, mOutputSize.height);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
    }

    public void setWidthHeight(int w, int h) {
        mOutputSize.set(w, h);
    }


    @Override
    public int getOldStart() {
        return mWordInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mWordInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mWordInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mWordInfo.getLevel());
        setTimeLine(mWordInfo.getStart(), mWordInfo.getEnd());
    }

    @Override
    public void setRealLevel(int level) {
        mWordInfo.setLevel(mLevel);
    }

    @Override
    public void apply(boolean all) {
        // Keyframes are trimmed to the edited range, converted to seconds, before setTimeline
        // stores that range, and scaled afterwards. updatePip then pushes the changed caption to
        // the editor video.
        EditKeyframeHandler.trimWordKeyFrames(mWordInfo,
                Utils.intMillisToSeconds(getTimelineStart()),
                Utils.intMillisToSeconds(getTimelineEnd()));
        if (all) {
            mWordInfo.setLevel(mLevel);//是否应用全部
        }
        mWordInfo.setTimeline(getTimelineStart(), getTimelineEnd());

        EditKeyframeHandler.scaleWordKeyFrames(mWordInfo);
        mListener.getEditorVideo().updatePip(mWordInfo.getPagCaption(), false);
        mListener.getEditorView().refresh();
    }


    @Override
    public TimeDataInfo<WordPagCaptionInfoExt> copy() {
        return new TimeDataPagCaption(this);
    }

    @Override
    public boolean onCopy(int maxTime) {
        // Clearing the speech path and the voice flag and giving a new id and level -1 make the
        // copy a separate plain caption.
        WordPagCaptionInfoExt cloneExt = mWordInfo.copy();
        cloneExt.setSpeechPath(null);
        cloneExt.setCV(false);
        cloneExt.setId(Utils.getNanoSuffix());
        cloneExt.setLevel(-1);
        int start = mListener.getCurrentPosition();
        // The end is clamped to maxTime when it is positive; playhead 9000, duration 3000 and
        // maxTime 10000 give end 10000, while at playhead 10000 the end equals start and the copy
        // is refused.
        int end = start + mWordInfo.getDuration();
        if (maxTime > 0 && end > maxTime)
            end = maxTime;
        if (end <= start) {
            return false;
        }
        cloneExt.setVirtualVideo(mListener.getEditorVideo(), mListener.getEditorView());
        cloneExt.setTimeline(start, end);
        cloneExt.refresh(true);
        mListener.getEditorView().refresh();
        mListener.onDataChanged(cloneExt, true);
        return true;
    }

    @Override
    public boolean split() {

        // The clone is taken before any timeline change, so it keeps the original end while the
        // original is cut to finish at the playhead.
        WordPagCaptionInfoExt cloneExt = mWordInfo.copy();

        // The original's caption is removed from the editor video before its timeline changes, and
        // it is passed to updatePip only after its keyframes are split.
        mListener.getEditorVideo().deletePIP(mWordInfo.getPagCaption(), true);
        cloneExt.setId(Utils.getMillisSuffix());
        cloneExt.setTimeline(mListener.getCurrentPosition(), cloneExt.getEnd());
        mWordInfo.setTimeline(mWordInfo.getStart(), mListener.getCurrentPosition());
        cloneExt.setVirtualVideo(mListener.getEditorVideo(), mListener.getEditorView());
        splitWordInfoExt(mWordInfo, cloneExt);
        mListener.getEditorVideo().updatePip(mWordInfo.getPagCaption(), false);
        cloneExt.refresh(true);
        mWordInfo.refresh(false);
        mListener.onDataChanged(cloneExt, false);

        return true;
    }

    /**
     * Only inner keyframes, indices 1 to size-2, are sorted; the first and last are dropped and
     * rebuilt. The split time is from.getDuration(), read after split() has already cut from at
     * the playhead. A keyframe at or after it moves to the second half and is shifted earlier by
     * that amount in place, and earlier ones stay. For example, a split at 3 s with inner
     * keyframes at 1 s and 4 s leaves 1 s in from and moves the other to 1 s in to.
     */
    private void splitWordInfoExt(WordPagCaptionInfoExt from, WordPagCaptionInfoExt to) {
        List<AnimationObject> keyAnimateList = from.getCaption().getKeyFrameAnimateList();
        // With no keyframes, both captions keep whatever keyframe lists they already had.
        if (keyAnimateList == null || keyAnimateList.size() <= 0) {
            return;
        }
        List<AnimationObject> x1 = new ArrayList<>();
        List<AnimationObject> x2 = new ArrayList<>();
        for (int i = 1; i < keyAnimateList.size() - 1; i++) {
            AnimationObject object = keyAnimateList.get(i);
            if (object.getAtTime() >= Utils.intMillisToSeconds(from.getDuration())) {
                object.setAtTime(object.getAtTime() - Utils.intMillisToSeconds(from.getDuration()));
                x2.add(object);
            } else {
                x1.add(object);
            }
        }
        // Each non-empty half gets new keyframes at 0 and at its own duration, copied from its
        // first and last inner keyframe. The position at the cut comes from from.getShowRectF() on
        // both sides so the halves meet there. An empty half has its keyframes cleared.
        if (x1 .size() > 0) {
            AnimationObject start = x1.get(0);
            AnimationObject object = new AnimationObject(0);
            object.setRectPosition(start.getRectPosition());
            object.setRotate(start.getRotate());
            object.setScale(start.getScale());

            AnimationObject end = x1.get(x1.size() - 1);
            AnimationObject endAnimate = new AnimationObject(Utils.intMillisToSeconds(from.getDuration()));
            endAnimate.setRectPosition(from.getShowRectF());
            endAnimate.setRotate(end.getRotate());
            endAnimate.setScale(end.getScale());
            x1.add(0, object);
            x1.add(endAnimate);
            from.getCaption().setKeyAnimate(x1);
        } else {
            from.getCaption().setKeyAnimate(null);
        }

        if (x2.size() > 0) {
            AnimationObject start = x2.get(0);
            AnimationObject object = new AnimationObject(0);
            object.setRectPosition(from.getShowRectF());
            object.setRotate(start.getRotate());
            object.setScale(start.getScale());

            AnimationObject end = x2.get(x2.size() - 1);
            AnimationObject endAnimate = new AnimationObject(Utils.intMillisToSeconds(to.getDuration()));
            endAnimate.setRectPosition(end.getRectPosition());
            endAnimate.setRotate(end.getRotate());
            endAnimate.setScale(end.getScale());
            x2.add(0, object);
            x2.add(endAnimate);
            to.getCaption().setKeyAnimate(x2);
        } else {
            to.getCaption().setKeyAnimate(null);
        }
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // Markers are drawn only when tracking is off, one per inner keyframe at the caption start
        // plus its offset in milliseconds.
        if (!mWordInfo.isEnableTracking()) {
            List<AnimationObject> keyAnimateList = mWordInfo.getPagCaption().getKeyFrameAnimateList();
            if (keyAnimateList == null) {
                return;
            }
            for (int i = 1; i < keyAnimateList.size() - 1; i++) {
                AnimationObject object = keyAnimateList.get(i);
                drawKeyframeItem(canvas, mWordInfo.getStart() + Utils.floatToMillis(object.getAtTime()), i);
            }
        }
    }

    @Override
    public boolean isFreshKeyframe(int time) {
        // With a zero-width mCurrentKeyRectF, the time relative to the caption start is matched
        // against each inner keyframe through judgeKey. Otherwise the result is whether time lies
        // more than KEYFRAME_RANGE from the time under that rect's center.
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationObject> keyAnimateList = mWordInfo.getPagCaption().getKeyFrameAnimateList();
            if (keyAnimateList == null) {
                return false;
            }
            int t = time - mWordInfo.getStart();
            for (int i = 1; i < keyAnimateList.size() - 1; i++) {
                AnimationObject object = keyAnimateList.get(i);
                if (judgeKey(Utils.floatToMillis(object.getAtTime()), t)) {
                    return true;
                }
            }
            return false;
        }
        int centerX = (int) mCurrentKeyRectF.centerX();
        return Math.abs(time - calculationTime(centerX)) > KEYFRAME_RANGE;
    }

    private void drawAnim(Canvas canvas) {
        final AnimInfo animIn = mWordInfo.getAnimIn();
        final AnimInfo animOut = mWordInfo.getAnimOut();
        final AnimInfo groupAnim = mWordInfo.getAnimGroup();
        float paddingY = mDrawRectF.bottom - PADDING_BUTTON;
        float start = mDrawRectF.left + PADDING_START_END;
        // A group animation gets a single arrow across the whole inset width.
        if (groupAnim != null) {
            //画一条
            drawAL(canvas,
                    start,
                    paddingY, mDrawRectF.right - PADDING_START_END, paddingY);

        } else {//分别动画

            mPaint.setColor(Color.WHITE);
            if (animIn != null) {
                // The arrow length is the animation's share of the caption duration times the
                // inset width; a 1 s in-animation on a 4000 ms caption 240 px wide gives 1000/4000
                // × 200 = 50 px from start.
                float endX = Utils.floatToMillis(animIn.getAnimDuration()) * 1f / mWordInfo.getDuration() * (mDrawRectF.width() - PADDING_START_END * 2) + start;
                drawAL(canvas, start, paddingY, endX, paddingY);
            }
            if (animOut != null) {
                // The out arrow is measured the same way but drawn from the right inset back
                // toward the left, so its head points left.
                float endX = Utils.floatToMillis(animOut.getAnimDuration()) * 1f / mWordInfo.getDuration() * (mDrawRectF.width() - PADDING_START_END * 2);
                start = mDrawRectF.right - PADDING_START_END;
                drawAL(canvas, start, paddingY, start - endX, paddingY);
            }
        }
    }

    /**
     * Draws a shaft from (sx, sy) and a filled triangular head with its tip at (ex, ey). The
     * direction vector is turned each way by atan(0.8/1.5), about 0.49 rad, and scaled to
     * sqrt(289) = 17. Subtracting those vectors from the tip gives the two back corners.
     */
    private void drawAL(Canvas canvas, float sx, float sy, float ex, float ey) {
        double l = 1 * 0.8 / (0.8 + 0.7);
        double rad = Math.atan(l);
        double len = Math.sqrt(289);
        double[] rads = rotateVec(ex - sx, ey - sy, rad, true, len);
        double[] rads1 = rotateVec(ex - sx, ey - sy, -rad, true, len);
        double rx = ex - rads[0];
        double ry = ey - rads[1];
        double rx1 = ex - rads1[0];
        double ry1 = ey - rads1[1];
        //画直线
        if (sx > ex) {
            // The shaft stops len/2 = 8.5 px short of the tip on whichever side it approaches
            // from, so it ends inside the head.
            canvas.drawLine(sx, sy, (float) (ex + (len / 2)), ey, mPaint);
        } else {
            canvas.drawLine(sx, sy, (float) (ex - (len / 2)), ey, mPaint);
        }

        Path path = new Path();
        path.moveTo(ex, ey);
        path.lineTo((float) rx, (float) ry);
        path.lineTo((float) rx1, (float) ry1);
        path.close();
        canvas.drawPath(path, mPaint);
    }

    /**
     * Applies the standard 2D rotation by ang to (px, py) and, when isChLen is set, rescales the
     * result to newLen.
     */
    private double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {
        double mathstr[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Animation arrows are drawn only in the up touch state.
        if (mTouchStatue == TOUCH_STATUE_UP) {//接触状态
            drawAnim(canvas);
        }
        float start = mDrawRectF.left;
        if (mWordInfo.isCV()) {
            // The voice icon fills a 20 × 20 box 10 px in from the top-left, and start moves to
            // its right edge so the bind icon follows it instead of overlapping.
            mRectF.set(start + 10,
                    mDrawRectF.top + 10,
                    start + 30, mDrawRectF.top + 30);
            start = mRectF.right;
            canvas.drawBitmap(mVolumeBmp, null, mRectF, null);
        }
        if (mWordInfo.isBindScene()) {
            mRectF.set(start + 10,
                    mDrawRectF.top + 10,
                    start + 30, mDrawRectF.top + 30);
            if (mBindBmp != null)
                canvas.drawBitmap(mBindBmp, null, mRectF, null);
        }

        CaptionPagObject captionPagObject = mWordInfo.getPagCaption();
        if (captionPagObject != null) {

            int[] wh = PaintUtils.getHeight(mDataPaint);
            // The text baseline is the vertical center of the item plus the second value returned
            // by PaintUtils.getHeight.
            float y = mDrawRectF.bottom - mDrawRectF.height() / 2f + wh[1];

            // mName is replaced with the caption's text at index 0 on every draw.
            mName = captionPagObject.getText(0);
            mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
            float x = mDrawRectF.left + 10f + mTextRect.width() / 2f;
            mDataPaint.setColor(Color.WHITE);
            canvas.drawText(mName, x, y, mDataPaint);
        }
    }

    @Override
    public WordPagCaptionInfoExt getData() {
        return mWordInfo;
    }

    @Override
    public String toString() {
        return "TimeDataExtWord{" +
                "mWordInfo=" + mWordInfo.getText() +
                ", mRectF=" + mRectF +
                '}';
    }
}
