/*
 * Wraps a subtitle word (WordInfoExt) as a timeline block that can be drawn, moved, copied, split
 * and deleted. The constructor and restore() read the start, end and level from the word info into
 * the base class timeline. Editing changes only that local timeline until apply() writes it back,
 * trims and rescales the keyframes, and refreshes the word. Drawing shows icons for the CV and
 * bind-scene flags, the caption text or its hint, arrows for the in and out animations, and
 * markers for the interior keyframes. split() and onCopy() build new word infos and pass them to
 * the listener through onDataChanged.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.edit.helper.BitmapCache;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕数据对象
 */
public class TimeDataExtWord extends TimeDataInfo<WordInfoExt> {

    /**
     * PADDING_BUTTON sets how far above the block's bottom edge the animation arrows are drawn.
     * PADDING_START_END is the horizontal inset at both ends of those arrows.
     */
    private static final int PADDING_BUTTON = 18, PADDING_START_END = 20;
    private final WordInfoExt mWordInfo;
    /**
     * Filled only by setWidthHeight().
     */
    private final BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0, 0);
    private final Paint mPaint = new Paint();
    private final Paint mCiclePaint = new Paint();
    private final int mCircleRadius = 8;
    /**
     * One rectangle is reused for each icon drawn in onDrawData, so drawing allocates no new
     * rectangle per icon.
     */
    private final RectF mRectF = new RectF();
    private Bitmap mVolumeBmp, mBindBmp;

    /**
     * 构造函数
     */
    public TimeDataExtWord(Context context, WordInfoExt wordInfo, int index, boolean edit) {
        super(context, edit);
        this.mWordInfo = wordInfo;
        mIsExtractWord = wordInfo.getIsExtractWord();
        mId = wordInfo.getId();
        // Extracted-text words and ordinary text words get different block colours.
        if (mIsExtractWord) {
            mColor = EditValueUtils.extractTextTemplatesColor;
        } else {
            mColor = EditValueUtils.textsColor;
        }
        // The block's length in milliseconds is the word's end minus its start.
        mTime = wordInfo.getEnd() - wordInfo.getStart();
        mIndex = index;
        mType = 3002;
        // restore() copies the word's level and start/end into the base timeline, so the block
        // starts out matching the data.
        restore();
        // The icons and paints are loaded only in edit mode. The bind icon is also loaded lazily
        // in onDrawData when it is missing.
        if (edit) {
            mVolumeBmp = BitmapCache.getInstance().initBmp(context, R.drawable.ic_sound_low);
            mBindBmp = BitmapCache.getInstance().initBmp(context, R.drawable.ic_bind);
            initPaint();
        }
    }

    /**
     * The copy shares the same WordInfoExt instance, so changes to the data through either block
     * affect both. Only the timeline state is separate.
     */
    private TimeDataExtWord(TimeDataExtWord timeDataExtWord) {
        super(timeDataExtWord.mContext);
        mVolumeBmp = BitmapCache.getInstance().initBmp(mContext, R.drawable.ic_sound_low);
        mIsExtractWord = timeDataExtWord.mIsExtractWord;
        mId = timeDataExtWord.mId;
        mColor = timeDataExtWord.mColor;
        mName = timeDataExtWord.mName;
        mBitmap = timeDataExtWord.mBitmap;
        mTime = timeDataExtWord.mTime;
        mIndex = timeDataExtWord.mIndex;
        mType = timeDataExtWord.mType;
        mLevel = timeDataExtWord.mLevel;
        setTimeLine(timeDataExtWord.getTimelineStart(), timeDataExtWord.getTimelineEnd());
        mWordInfo = timeDataExtWord.mWordInfo;
        setWidthHeight(mOutputSize.width, mOutputSize.height);
    }

    public void setWidthHeight(int width, int height) {
        mOutputSize.set(width, height);
    }

    @Override
    public WordInfoExt getData() {
        return mWordInfo;
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    public int getOldStart() {
        return mWordInfo.getStart();
    }

    @Override
    public void restore() {
        // Puts back any uncommitted level or timeline edits, because these values come straight
        // from the word info.
        setLevel(mWordInfo.getLevel());
        setTimeLine(mWordInfo.getStart(), mWordInfo.getEnd());
    }

    @Override
    public void setRealLevel(int level) {
        mWordInfo.setLevel(mLevel);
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
    public TimeDataInfo<WordInfoExt> copy() {
        return new TimeDataExtWord(this);
    }

    @Override
    public void apply(boolean time) {
        // Keyframes are trimmed to the new bounds in seconds. At this point the word info still
        // holds its old start and end, because setTimeline runs later.
        EditKeyframeHandler.trimWordKeyFrames(mWordInfo, Utils.intMillisToSeconds(getTimelineStart()), Utils.intMillisToSeconds(getTimelineEnd()));
        // The level is written back only when the caller asks for it through the time flag. The
        // timeline is always written back.
        if (time) {
            mWordInfo.setLevel(mLevel);
        }
        mWordInfo.setTimeline(getTimelineStart(), getTimelineEnd());
        // Clears the caption item's own start time and duration after the timeline changes, and
        // only then rescales the keyframes and refreshes the word.
        mWordInfo.getCaptionItem().setStartTime(0);
        mWordInfo.getCaptionItem().setDuration(0);
        EditKeyframeHandler.scaleWordKeyFrames(mWordInfo);
        mWordInfo.refresh(false);
    }

    @Override
    public boolean onCopy(int endTime) {
        // The copy drops the speech path and the CV flag and gets a new id. Level -1 is passed on
        // to the listener as given.
        WordInfoExt copy = mWordInfo.copy();
        copy.setSpeechPath(null);
        copy.setCV(false);
        copy.setId(Utils.getNanoSuffix());
        copy.setLevel(-1);
        int start = mListener.getCurrentPosition();
        // Keeps the source duration and starts at the playhead. For example, with the playhead at
        // 9000, a duration of 3000 and endTime 10000, end is clipped from 12000 to 10000, giving a
        // 1000 ms copy.
        int end = start + mWordInfo.getDuration();
        if (endTime > 0 && end > endTime) {
            end = endTime;
        }
        // A copy that would be empty or negative is rejected, and the listener is not told.
        if (end <= start) {
            return false;
        }
        copy.setTimeline(start, end);
        copy.refresh(true);
        mListener.onDataChanged(copy, true);
        return true;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Animation arrows are hidden while a touch is in progress.
        if (mTouchStatue == TOUCH_STATUE_UP) {
            drawAnim(canvas);
        }

        float startX = mDrawRectF.left;
        // When the word has CV, a 20×20 volume icon is drawn 10 px inside the top-left corner.
        // startX then moves past it, so the bind icon sits to its right.
        if (mWordInfo.isCV()) {
            mRectF.set(startX + 10, mDrawRectF.top + 10, startX + 30,
                    mDrawRectF.top + 30);
            startX = mRectF.right;
            canvas.drawBitmap(mVolumeBmp, null, mRectF, null);
        }

        if (mWordInfo.isBindScene()) {
            mRectF.set(startX + 10, mDrawRectF.top + 10, startX + 30,
                    mDrawRectF.top + 30);
            if (mBindBmp == null) {
                mBindBmp = BitmapCache.getInstance().initBmp(mContext, R.drawable.ic_bind);
            }
            canvas.drawBitmap(mBindBmp, null, mRectF, null);
        }

        CaptionItem captionItem = mWordInfo.getCaptionItem();
        if (captionItem != null) {
            int[] height = PaintUtils.getHeight(mDataPaint);
            float left = mDrawRectF.left;
            // y is the block's vertical centre shifted down by the second value
            // PaintUtils.getHeight returns for the data paint.
            float bottom = mDrawRectF.bottom, y = bottom - mDrawRectF.height() / 2 + height[1];
            String content = captionItem.getTextContent();
            // Empty text falls back to the caption's hint, and then to the R.string.sub_hint
            // resource. The resulting name is also stored in mName.
            if (TextUtils.isEmpty(content)) {
                mName = TextUtils.isEmpty(captionItem.getHintContent()) ?
                        mContext.getString(R.string.sub_hint) :
                        captionItem.getHintContent();
            } else {
                mName = content;
            }
            mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
            // The x anchor is 10 px in from the left edge plus half the measured text width.
            float x = left + 10 + mTextRect.width() / 2f;
            mDataPaint.setColor(0xFFFFFFFF);
            canvas.drawText(mName, x, y, mDataPaint);
        }
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP)
            drawFrame(canvas);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // Keyframe markers are skipped when tracking is enabled.
        if (!mWordInfo.isEnableTracking()) {
            List<AnimationObject> animationObjects = mWordInfo.getCaption().getKeyFrameAnimateList();
            if (animationObjects != null)
                for (int i = 1; i < animationObjects.size() - 1; i++) {
                    AnimationObject animationObject = animationObjects.get(i);
                    int time = Utils.floatToMillis(animationObject.getAtTime()) + mWordInfo.getStart();
                    drawKeyframeItem(canvas, time, i);
                }
        }
    }

    /**
     * Draws the in animation as a rightward arrow from the left inset, and the out animation as a
     * leftward arrow from the right inset. Each arrow's length is proportional to the animation's
     * share of the word duration. A group animation is drawn as a line with a circle at each end,
     * between the two arrow tips.
     */
    private void drawAnim(Canvas canvas) {
        AnimInfo in = mWordInfo.getAnimIn();
        AnimInfo out = mWordInfo.getAnimOut();
        AnimInfo group = mWordInfo.getAnimGroup();

        float y = (this.mDrawRectF.bottom - PADDING_BUTTON);
        float startX = mDrawRectF.left + PADDING_START_END;
        mPaint.setColor(0xFFFFFFFF);
        int duration = mWordInfo.getDuration();
        float endX = this.mDrawRectF.right - PADDING_START_END;
        float INX = startX;
        if (in != null) {
            int indu = (Utils.floatToMillis(in.getAnimDuration()));
            // Example: duration 4000 ms, in-animation 1000 ms, block width 240. The usable width
            // is 240 − 40 = 200, so INX = startX + 0.25 × 200 = startX + 50.
            INX = startX + indu * 1.0f / duration * (this.mDrawRectF.width() - PADDING_START_END * 2);
            drawAL(canvas, startX, y, INX, y);
        }

        if (out != null) {
            int oindu = (Utils.floatToMillis(out.getAnimDuration()));
            // The out arrow is measured the same way but from the right inset leftward. endX stays
            // at the right inset when there is no out animation.
            endX = this.mDrawRectF.right - PADDING_START_END - oindu * 1.0f / duration * (this.mDrawRectF.width() - PADDING_START_END * 2);
            drawAL(canvas, this.mDrawRectF.right - PADDING_START_END, y, endX, y);
        }

        if (group != null) {
            // OFFSET_CIRCLE pulls the group circles inward from the arrow tips.
            drawGroup(canvas, INX + OFFSET_CIRCLE, endX - OFFSET_CIRCLE, y, mCircleRadius);
        }

    }

    private void drawGroup(Canvas canvas, float startX, float endX, float Y, int radius) {
        // The line stops one radius short of each circle centre, so it meets the circle outlines
        // instead of crossing them.
        canvas.drawLine(startX + radius, Y, endX - radius, Y, mPaint);
        canvas.drawCircle(startX, Y, radius, mCiclePaint);
        canvas.drawCircle(endX, Y, radius, mCiclePaint);
    }


    private static final float OFFSET_CIRCLE = 8 + 4.8f;

    /**
     * 绘制带箭头的线段
     */
    private void drawAL(Canvas canvas, float startX, float startY, float endX, float endY) {
        // H is the arrowhead's length along the line and L its half-width. The wing angle is
        // atan(8/15), and each wing is sqrt(64 + 225) = 17 px long.
        double H = 15;
        double L = 8;
        double arrowAngle = Math.atan(L / H);
        double arraowLen = Math.sqrt(L * L + H * H);
        // The line's direction vector is rotated by ±arrowAngle and scaled to the wing length.
        // Subtracting each result from the tip gives the two back corners of the triangle.
        double[] arrXY_1 = rotateVec(endX - startX, endY - startY, arrowAngle, true, arraowLen);
        double[] arrXY_2 = rotateVec(endX - startX, endY - startY, -arrowAngle, true, arraowLen);
        double x_3 = endX - arrXY_1[0];
        double y_3 = endY - arrXY_1[1];
        double x_4 = endX - arrXY_2[0];
        double y_4 = endY - arrXY_2[1];

        // The line is shortened by half the arrowhead length (8.5 px) toward its start. For a
        // leftward arrow (startX > endX) the offset is positive, so the thick stroke ends inside
        // the triangle instead of past the tip.
        double offset = startX > endX ? arraowLen / 2 : -arraowLen / 2;

        canvas.drawLine(startX, startY, (float) (endX + offset), endY, mPaint);
        Path triangle = new Path();
        triangle.moveTo(endX, endY);
        triangle.lineTo((float) x_3, (float) y_3);
        triangle.lineTo((float) x_4, (float) y_4);
        triangle.close();
        canvas.drawPath(triangle, mPaint);
    }

    /**
     * Applies the standard 2D rotation matrix. When isChLen is set, it normalises the result and
     * multiplies it by newLen.
     */
    private double[] rotateVec(float px, float py, double angle, boolean isChLen,
                               double newLen) {
        double mathstr[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(angle) - py * Math.sin(angle);
        double vy = px * Math.sin(angle) + py * Math.cos(angle);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    /**
     * Both paints use 4 px white anti-aliased strokes. The circle paint draws outlines only.
     */
    private void initPaint() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
        mCiclePaint.setAntiAlias(true);
        mCiclePaint.setStyle(Paint.Style.STROKE);
        mCiclePaint.setColor(0xFFFFFFFF);
        mCiclePaint.setStrokeWidth(4);
    }

    @Override
    public boolean split() {
        WordInfoExt wordInfoExt = mWordInfo.copy();
        wordInfoExt.setId(Utils.getMillisSuffix());
        int current = mListener.getCurrentPosition();
        wordInfoExt.setTimeline(current, wordInfoExt.getEnd());
        mWordInfo.setTimeline(mWordInfo.getStart(), current);

        // Must run after the original's timeline is shortened, because the keyframe split point is
        // read from the original's new duration.
        splitWordInfoExt(mWordInfo, wordInfoExt);
        int size = mWordInfo.getCaption().getCaptionAll().size();
        // For each caption, the original keeps only the in-animation and the new part keeps only
        // the out-animation. Each is capped at its part's duration in seconds. The in-animation
        // objects are taken from the copy.
        for (int i = 0; i < size; i++) {
            AnimInfo in = wordInfoExt.getAnimInList().get(i);
            if (in != null) {
                in.setAnimDuration(Math.min(in.mAnimDuration, Utils.intMillisToSeconds(mWordInfo.getDuration())));
            }
            mWordInfo.setAnim(i, in, null, mWordInfo.getAnimGroup(), false);
            AnimInfo out = wordInfoExt.getAnimOutList().get(i);
            if (out != null) {
                out.setAnimDuration(Math.min(out.mAnimDuration, Utils.intMillisToSeconds(wordInfoExt.getDuration())));
            }
            wordInfoExt.setAnim(i, null, out, wordInfoExt.getAnimGroup(), false);
        }
        mWordInfo.refreshAnim();
        wordInfoExt.refreshAnim();

        // The new part is refreshed with true and the original with false, and only the new part
        // is reported to the listener.
        wordInfoExt.refresh(true);
        mWordInfo.refresh(false);
        mListener.onDataChanged(wordInfoExt, false);
        return true;
    }

    /**
     * Splits the interior keyframes at oldInfo's current duration. Each side is then framed with
     * new boundary keyframes at 0 and at its own duration. Example: a word at 0..10000 split at
     * 4000 gives a 4 s split point, so a keyframe at 6 s moves to the right half at 2 s.
     */
    private void splitWordInfoExt(WordInfoExt oldInfo, WordInfoExt newInfo) {
        List<AnimationObject> list = oldInfo.getCaption().getKeyFrameAnimateList();
        if (list == null || list.isEmpty()) {
            return;
        }

        List<AnimationObject> leftKeys = new ArrayList<>();
        List<AnimationObject> rightKeys = new ArrayList<>();

        // The existing boundary frames are dropped, and new ones are built below. Right-side
        // keyframes are shifted by changing the same AnimationObject instances, not copies.
        for (int i = 1; i < list.size() - 1; i++) {
            AnimationObject animationObject = list.get(i);
            if (animationObject.getAtTime() < Utils.intMillisToSeconds(oldInfo.getDuration())) {
                leftKeys.add(animationObject);
            } else {
                float time = animationObject.getAtTime();
                time -= Utils.intMillisToSeconds(oldInfo.getDuration());
                animationObject.setAtTime(time);
                rightKeys.add(animationObject);
            }
        }

        if (!leftKeys.isEmpty()) {
            AnimationObject start = leftKeys.get(0);
            // The left part's first boundary frame copies the position, rotation and scale of its
            // first interior keyframe.
            AnimationObject leftKeyframe = new AnimationObject(0);
            leftKeyframe.setRectPosition(start.getRectPosition());
            leftKeyframe.setRotate(start.getRotate());
            leftKeyframe.setScale(start.getScale());

            AnimationObject end = leftKeys.get(leftKeys.size() - 1);
            AnimationObject rightKeyframe = new AnimationObject(Utils.intMillisToSeconds(oldInfo.getDuration()));
            // The frame at the split point uses the caption's current shown rectangle as its
            // position, and the right part starts from that same rectangle.
            rightKeyframe.setRectPosition(oldInfo.getShowRectF());
            rightKeyframe.setRotate(end.getRotate());
            rightKeyframe.setScale(end.getScale());

            leftKeys.add(0, leftKeyframe);
            leftKeys.add(rightKeyframe);
            oldInfo.getCaption().setKeyAnimate(leftKeys);
        } else {
            // With no interior keyframes left on a side, that side's keyframe list is cleared
            // entirely.
            oldInfo.getCaption().setKeyAnimate(null);
        }

        if (!rightKeys.isEmpty()) {
            AnimationObject start = rightKeys.get(0);
            AnimationObject leftKeyframe = new AnimationObject(0);
            leftKeyframe.setRectPosition(oldInfo.getShowRectF());
            leftKeyframe.setRotate(start.getRotate());
            leftKeyframe.setScale(start.getScale());

            AnimationObject end = rightKeys.get(rightKeys.size() - 1);
            AnimationObject rightKeyframe = new AnimationObject(Utils.intMillisToSeconds(newInfo.getDuration()));
            rightKeyframe.setRectPosition(end.getRectPosition());
            rightKeyframe.setRotate(end.getRotate());
            rightKeyframe.setScale(end.getScale());

            rightKeys.add(0, leftKeyframe);
            rightKeys.add(rightKeyframe);
            newInfo.getCaption().setKeyAnimate(rightKeys);
        } else {
            newInfo.getCaption().setKeyAnimate(null);
        }
    }

    @Override
    public boolean isFreshKeyframe(int currentTime) {
        // With no current keyframe rectangle, this returns true when judgeKey matches the
        // playhead, taken relative to the word start, against any interior keyframe. Otherwise it
        // returns true once the playhead moves more than KEYFRAME_RANGE from the time at the
        // rectangle's centre.
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationObject> animationObjects = mWordInfo.getCaption().getKeyFrameAnimateList();
            if (animationObjects != null) {
                int relativeTime = currentTime - mWordInfo.getStart();
                for (int i = 1; i < animationObjects.size() - 1; i++) {
                    AnimationObject animationObject = animationObjects.get(i);
                    int time = Utils.floatToMillis(animationObject.getAtTime());
                    if (judgeKey(time, relativeTime))
                        return true;
                }
            }
            return false;
        } else {
            return Math.abs(currentTime - calculationTime((int) mCurrentKeyRectF.centerX())) > KEYFRAME_RANGE;
        }
    }

    @Override
    public String toString() {
        return "TimeDataExtWord{" +
                "mWordInfo=" + mWordInfo.getText() +
                ", mRectF=" + mRectF +
                '}';
    }
}
