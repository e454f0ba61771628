/*
 * Presents one WordCaptionInfoExt caption as an item on an editing timeline. restore copies the
 * caption's start, end and level into the timeline fields, and apply writes the edited values
 * back, reshaping keyframes and caption timing on the way. Drawing shows animation arrows, sound
 * and bind icons, and the caption text or hint; a selected item also gets keyframe markers. onCopy
 * and split build new caption copies that begin at the listener's current position and hand them
 * to mListener.onDataChanged; split also divides keyframes and in/out animations between the two
 * halves.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordCaptionInfoExt;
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
 * 字幕显示数据源
 */
public class TimeDataExtCaption extends TimeDataInfo<WordCaptionInfoExt> {
    /**
     * Inset in pixels from the bottom edge to the horizontal line on which the animation arrows
     * are drawn.
     */
    private static final int PADDING_BUTTON = 18;
    /**
     * Horizontal inset in pixels at each end of the arrow area, so the usable arrow width is the
     * item width minus 40.
     */
    private static final int PADDING_START_END = 20;
    /**
     * Starts at 0 by 0 and changes only through setWidthHeight.
     */
    private final BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0, 0);
    private final WordCaptionInfoExt mWordInfo;
    private Bitmap mVolumeBmp;
    /**
     * Stays null in the copy constructor and when hasUi is false, so onDrawData checks it before
     * drawing.
     */
    private Bitmap mBindBmp;
    /**
     * Arrow paint for drawAnim and drawAL; caption text uses the inherited mDataPaint instead.
     */
    private final Paint mPaint = new Paint();
    /**
     * Scratch rectangle reused for each icon, so onDrawData allocates no rectangle per frame.
     */
    private final RectF mRectF = new RectF();

    @Override
    public TimeDataInfo<WordCaptionInfoExt> copy() {
        // The copy keeps references to the same mWordInfo and mBitmap objects, so caption edits
        // through either item affect both.
        return new TimeDataExtCaption(this);
    }

    /**
     * Copies state field by field and loads only the volume bitmap; the bind icon therefore never
     * appears on a copy.
     */
    private TimeDataExtCaption(TimeDataExtCaption extCaption) {
        super(extCaption.mContext);
        TAG = "TimeDataExtCaption";
        mVolumeBmp = BitmapCache.getInstance().initBmp(mContext
                , R.drawable.ic_sound_low);
        this.mIsExtractWord = extCaption.mIsExtractWord;
        this.mId = extCaption.mId;
        this.mColor = extCaption.mColor;
        this.mName = extCaption.mName;
        this.mBitmap = extCaption.mBitmap;

        this.mTime = extCaption.mTime;


        this.mIndex = extCaption.mIndex;
        this.mType = extCaption.mType;
        this.mLevel = extCaption.mLevel;

        // Takes the source item's current timeline, which can differ from the caption's stored
        // start and end until apply runs.
        setTimeLine(extCaption.getTimelineStart(), extCaption.getTimelineEnd());
        this.mWordInfo = extCaption.mWordInfo;

        setWidthHeight(mOutputSize.width, mOutputSize.height);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
    }

    /**
     * With hasUi false no bitmaps or paint settings are prepared, so such an instance is meant for
     * data handling, not drawing.
     */
    public TimeDataExtCaption(Context context, WordCaptionInfoExt extWordInfo, int index, boolean hasUi) {
        super(context, hasUi);
        TAG = "TimeDataExtCaption";
        this.mWordInfo = extWordInfo;
        this.mIsExtractWord = extWordInfo.getIsExtractWord();
        this.mId = extWordInfo.getId();
        // Extracted-word captions get their own timeline color, other captions the general text
        // color.
        if (mIsExtractWord) {
            this.mColor = EditValueUtils.extractTextTemplatesColor;
        } else {
            this.mColor = EditValueUtils.textsColor;
        }

        // Duration from the caption's bounds, e.g. start 1000 and end 3500 give 2500.
        this.mTime = extWordInfo.getEnd() - extWordInfo.getStart();
        this.mIndex = index;
        this.mType = 3003;
        this.mLevel = extWordInfo.getLevel();

        // Seeds the level and timeline from the caption itself.
        restore();
        if (hasUi) {
            this.mVolumeBmp = BitmapCache.getInstance().initBmp(context
                    , R.drawable.ic_sound_low);
            this.mBindBmp = BitmapCache.getInstance().initBmp(context
                    , R.drawable.ic_bind);

            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(4);
            mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
        }
    }

    /**
     * The "old" values are read straight from the caption, which keeps the pre-edit bounds until
     * apply writes new ones.
     */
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
    public WordCaptionInfoExt getData() {
        return mWordInfo;
    }

    @Override
    public String toString() {
        return "TimeDataExtWord{" +
                "mWordInfo=" + mWordInfo.getText() +
                ", mRectF=" + mRectF +
                '}';
    }


    @Override
    public void setRealLevel(int level) {
        mWordInfo.setLevel(mLevel);
    }

    @Override
    public void onDrawOther(Canvas canvas) {

        // The selection frame and keyframe markers appear only on a selected item once the touch
        // is released.
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Animation arrows are hidden while a touch is in progress.
        if (mTouchStatue == TOUCH_STATUE_UP) {
            drawAnim(canvas);
        }

        // Icons are placed left to right in 20 px squares; with left at 100 the volume icon spans
        // 110 to 130 and the bind icon then spans 140 to 160.
        float left = mDrawRectF.left;
        if (mWordInfo.isCV()) {
            mRectF.set(left + 10, mDrawRectF.top + 10, left + 30, mDrawRectF.top + 30);
            canvas.drawBitmap(mVolumeBmp, null, mRectF, null);
            left = mRectF.right;
        }
        if (mWordInfo.isBindScene()) {
            mRectF.set(left + 10, mDrawRectF.top + 10, left + 30, mDrawRectF.top + 30);
            if (mBindBmp != null) {
                canvas.drawBitmap(mBindBmp, null, mRectF, null);
            }
        }

        CaptionItem captionItem = mWordInfo.getCaptionItem();
        if (captionItem != null) {
            // The baseline is the vertical center of the item plus the second value returned by
            // PaintUtils.getHeight for the text paint.
            int[] ints = PaintUtils.getHeight(mDataPaint);
            float y = (mDrawRectF.bottom - (mDrawRectF.height() / 2)) + ints[1];
            String name;
            // The label falls back from the text to the hint, and to the sub_hint string when both
            // are empty.
            if (TextUtils.isEmpty(captionItem.getTextContent())) {
                if (TextUtils.isEmpty(captionItem.getHintContent())) {
                    name = mContext.getString(R.string.sub_hint);
                } else {
                    name = captionItem.getHintContent();
                }
            } else {
                name = captionItem.getTextContent();
            }
            // mName is refreshed on every draw so it always holds the label actually shown.
            mName = name;
            mDataPaint.getTextBounds(mName, 0, name.length(), mTextRect);
            // x is moved right by half the measured text width, so with a centered alignment on
            // mDataPaint the label starts 10 px from the left edge.
            float x = mDrawRectF.left + 10 + mTextRect.width() / 2.0f;

            mDataPaint.setColor(Color.WHITE);
            canvas.drawText(mName, x, y, mDataPaint);
        }
    }


    /**
     * A group animation takes precedence: one arrow spans the whole inset width and in and out
     * animations are not drawn. Otherwise the in arrow grows right from the left inset and the out
     * arrow grows left from the right inset, each in proportion to its share of the caption
     * duration.
     */
    private void drawAnim(Canvas canvas) {

        AnimInfo animIn = mWordInfo.getAnimIn();
        AnimInfo animOut = mWordInfo.getAnimOut();
        AnimInfo animGroup = mWordInfo.getAnimGroup();

        float yCenter = mDrawRectF.bottom - PADDING_BUTTON;
        float xStart = mDrawRectF.left + PADDING_START_END;
        if (animGroup != null) {
            float xEnd = mDrawRectF.right - PADDING_START_END;
            drawAL(canvas, xStart, yCenter, xEnd, yCenter);
            return;
        }

        mPaint.setColor(Color.WHITE);
        if (animIn != null) {
            // Length is the animation duration, converted with Utils.floatToMillis, over the
            // caption duration times the usable width; e.g. 500 of 2000 with a 440 px item gives
            // 0.25 × 400 = 100 px.
            float v = Utils.floatToMillis(animIn.getAnimDuration()) * 1.0f / mWordInfo.getDuration() * (mDrawRectF.width() - PADDING_START_END * 2);
            float xEnd = xStart + v;
            drawAL(canvas, xStart, yCenter, xEnd, yCenter);
        }

        if (animOut != null) {
            float v = Utils.floatToMillis(animOut.getAnimDuration()) * 1.0f / mWordInfo.getDuration() * (mDrawRectF.width() - PADDING_START_END * 2);
            float xEndStart = mDrawRectF.right;
            // The out arrow starts at the right inset and points left, toward the middle of the
            // item.
            xStart = xEndStart - PADDING_START_END;
            float xEnd = xStart - v;
            drawAL(canvas, xStart, yCenter, xEnd, yCenter);
        }

    }

    /**
     * 画带箭头的线
     */
    private void drawAL(Canvas canvas, float xStart, float yCenter, float xEnd, float Y) {
        // The head uses an 8-15-17 triangle: a half-angle of atan(8/15), about 28 degrees, and
        // barbs 17 px long. Each barb is the line direction rotated by plus or minus that angle,
        // scaled to 17 and subtracted from the tip.
        double theta = Math.atan(8D / 15D);
        double len = Math.sqrt(17D * 17D);
        double[] vector = rotateVec(xEnd - xStart, Y - yCenter, theta, true, len);
        double rlX = xEnd - vector[0];
        double rlY = Y - vector[1];
        double[] vector1 = rotateVec(xEnd - xStart, Y - yCenter, -theta, true, len);
        double rrX = xEnd - vector1[0];
        double rrY = Y - vector1[1];
        // The shaft stops 8.5 px short of the tip, on the side facing the start, so it ends inside
        // the filled head whichever way the arrow points.
        if (xStart > xEnd) {
            canvas.drawLine(xStart, yCenter, (float) (xEnd + (len / 2)), Y, mPaint);
        } else {
            canvas.drawLine(xStart, yCenter, (float) (xEnd - (len / 2)), Y, mPaint);
        }

        Path path = new Path();
        path.moveTo(xEnd, Y);
        path.lineTo((float) rlX, (float) rlY);
        path.lineTo((float) rrX, (float) rrY);
        path.close();
        canvas.drawPath(path, mPaint);
    }

    /**
     * 根据给出的角度旋转向量（顺时针）
     *
     * @param ouX        原向量x坐标
     * @param ouY        原向量y坐标
     * @param theta      旋转角度
     * @param needAdjust 根据长度调整大小
     * @param len        调整的期望长度，若needAdjust为false则此参数任意填
     */
    private double[] rotateVec(float ouX, float ouY, double theta, boolean needAdjust, double len) {
        // Standard 2D rotation matrix; with Android's downward y axis a positive angle turns the
        // vector clockwise on screen. When needAdjust is false the rotated values are not stored
        // and the array stays {0, 0}.
        double[] fOuPos = new double[2];
        double rX = ouX * Math.cos(theta) - ouY * Math.sin(theta);
        double rY = ouX * Math.sin(theta) + ouY * Math.cos(theta);
        if (needAdjust) {
            double mold = Math.sqrt(rX * rX + rY * rY);
            fOuPos[0] = (rX / mold) * len;
            fOuPos[1] = (rY / mold) * len;
        }
        return fOuPos;
    }

    @Override
    public boolean isFreshKeyframe(int pos) {
        // Without a current keyframe rectangle, the result is true when pos is close to any inner
        // keyframe by judgeKey, with times taken relative to the caption start. Otherwise it is
        // true when pos lies more than KEYFRAME_RANGE from the time under the current rectangle's
        // center.
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationObject> keyFrameAnimateList = mWordInfo.getCaption().getKeyFrameAnimateList();
            if (keyFrameAnimateList != null) {
                int time = pos - mWordInfo.getStart();
                // Indices 1 to size minus 2 skip the first and last entries, which
                // splitWordInfoExt creates as the boundary frames at 0 and at the caption
                // duration.
                for (int i = 1; i < keyFrameAnimateList.size() - 1; i++) {
                    AnimationObject item = keyFrameAnimateList.get(i);
                    if (judgeKey(Utils.floatToMillis(item.getAtTime()), time)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            float centerX = mCurrentKeyRectF.centerX();
            int key = calculationTime((int) centerX);
            return Math.abs(pos - key) > KEYFRAME_RANGE;
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);

        // Keyframe markers are drawn only when tracking is off, each at the caption start plus its
        // relative time.
        if (!mWordInfo.isEnableTracking()) {
            List<AnimationObject> keyFrameAnimateList = mWordInfo.getCaption().getKeyFrameAnimateList();
            if (keyFrameAnimateList != null) {
                for (int i = 1; i < keyFrameAnimateList.size() - 1; i++) {
                    AnimationObject item = keyFrameAnimateList.get(i);
                    int time = mWordInfo.getStart() + Utils.floatToMillis(item.getAtTime());
                    drawKeyframeItem(canvas, time, i);
                }
            }
        }
    }

    @Override
    public int delete() {
        super.delete();
        return 14;
    }

    /**
     * The copy starts at the current position with the original duration, or ends at time when
     * time is positive and earlier. E.g. position 5000, duration 3000: time 6500 gives 5000 to
     * 6500, while time 4000 gives an empty span and returns false. Speech path, CV flag and level
     * are reset and a new id is set.
     */
    @Override
    public boolean onCopy(int time) {
        WordCaptionInfoExt extWord = mWordInfo.copy();
        extWord.setSpeechPath(null);
        extWord.setCV(false);
        extWord.setId(Utils.getNanoSuffix());
        extWord.setLevel(-1);
        int start = mListener.getCurrentPosition();
        int end = mWordInfo.getDuration() + start;
        if (time > 0 && end > time) {
            end = time;
        }
        if (end <= start) {
            return false;
        }
        extWord.setTimeline(start, end);
        extWord.refresh(true);
        mListener.onDataChanged(extWord, true);
        return true;
    }

    public void setWidthHeight(int width, int height) {
        mOutputSize.set(width, height);
    }


    /**
     * 拆分
     * 将一个文字拆分成两个文字
     *
     * @return 成功失败
     */
    @Override
    public boolean split() {
        // Splitting 1000 to 5000 at position 3000 leaves this caption at 1000 to 3000 and the new
        // one at 3000 to 5000.
        WordCaptionInfoExt two = mWordInfo.copy();
        two.setId(Utils.getMillisSuffix());
        int start = mListener.getCurrentPosition();
        two.setTimeline(start, two.getEnd());

        mWordInfo.setTimeline(mWordInfo.getStart(), start);

        // Runs after both timelines are set, because the keyframe cut point is this caption's new
        // duration.
        splitWordInfoExt(mWordInfo, two);


        // For each caption item index, the first half keeps the in animation and drops the out;
        // the second half keeps the out and drops the in. Each kept duration is capped at its
        // half's length, and both halves keep the group animation.
        int size = mWordInfo.getCaption().getCaptionAll().size();
        for (int j = 0; j < size; j++) {
            AnimInfo animIn = two.getAnimInList().get(j);

            if (animIn != null) {
                animIn.setAnimDuration(Math.min(animIn.getAnimDuration(), Utils.intMillisToSeconds(mWordInfo.getDuration())));
            }

            mWordInfo.setAnim(j, animIn, null, mWordInfo.getAnimGroup(), false);
            AnimInfo animOut = two.getAnimOut();
            if (animOut != null) {

                animOut.setAnimDuration(Math.min(animOut.getAnimDuration(), Utils.intMillisToSeconds(two.getDuration())));
            }
            two.setAnim(j, null, animOut, two.getAnimGroup(), false);
        }

        mWordInfo.refreshAnim();
        two.refreshAnim();
        two.refresh(true);
        mWordInfo.refresh(false);
        // The new half is reported only after both captions have refreshed their animations and
        // state.
        mListener.onDataChanged(two, false);
        return true;
    }

    /**
     * Inner keyframes at or past the first half's duration move to the second half, shifted back
     * by that duration; e.g. a 2 s cut moves a keyframe at 3.5 s to 1.5 s. Each half that has
     * inner keyframes gets new boundary frames at 0 and at its duration, with rotation and scale
     * copied from its nearest inner keyframe. Both frames at the cut take their position from
     * one.getShowRectF(). A half with no inner keyframes gets a null keyframe list.
     */
    private void splitWordInfoExt(WordCaptionInfoExt one, WordCaptionInfoExt two) {
        List<AnimationObject> keys = one.getCaption().getKeyFrameAnimateList();
        if (keys == null || keys.size() <= 0) {
            return;
        }

        List<AnimationObject> oneItems = new ArrayList<>();
        List<AnimationObject> twoItems = new ArrayList<>();
        for (int i = 1; i < keys.size() - 1; i++) {
            AnimationObject item = keys.get(i);
            if (item.getAtTime() >= Utils.intMillisToSeconds(one.getDuration())) {
                item.setAtTime(item.getAtTime() - Utils.intMillisToSeconds(one.getDuration()));
                twoItems.add(item);
            } else {
                oneItems.add(item);
            }
        }

        if (!oneItems.isEmpty()) {
            AnimationObject firstAnim = oneItems.get(0);
            AnimationObject first = new AnimationObject(0.0f);
            first.setRectPosition(firstAnim.getRectPosition());
            first.setRotate(firstAnim.getRotate());
            first.setScale(firstAnim.getScale());

            AnimationObject lastAnim = oneItems.get(oneItems.size() - 1);
            AnimationObject last = new AnimationObject(Utils.intMillisToSeconds(one.getDuration()));
            last.setRectPosition(one.getShowRectF());
            last.setRotate(lastAnim.getRotate());
            last.setScale(lastAnim.getScale());

            oneItems.add(0, first);
            oneItems.add(last);
            one.getCaption().setKeyAnimate(oneItems);
        } else {
            one.getCaption().setKeyAnimate(null);
        }

        if (!twoItems.isEmpty()) {
            AnimationObject firstAnim = twoItems.get(0);
            AnimationObject first = new AnimationObject(0.0f);
            first.setRectPosition(one.getShowRectF());
            first.setRotate(firstAnim.getRotate());
            first.setScale(firstAnim.getScale());

            AnimationObject lastAnim = twoItems.get(twoItems.size() - 1);
            AnimationObject last = new AnimationObject(Utils.intMillisToSeconds(two.getDuration()));
            last.setRectPosition(lastAnim.getRectPosition());
            last.setRotate(lastAnim.getRotate());
            last.setScale(lastAnim.getScale());

            twoItems.add(0, first);
            twoItems.add(last);
            two.getCaption().setKeyAnimate(twoItems);
        } else {
            two.getCaption().setKeyAnimate(null);
        }
    }

    /**
     * 编辑该数据
     */
    @Override
    public void apply(boolean realLevel) {
        // Timeline values are converted to seconds. Keyframes are trimmed while the caption still
        // holds its previous timeline and scaled only after the new one is set. Every caption
        // item's start time and duration is zeroed before the caption timeline is set.
        float start = Utils.intMillisToSeconds(getTimelineStart());
        float end = Utils.intMillisToSeconds(getTimelineEnd());
        EditKeyframeHandler.trimWordKeyFrames(mWordInfo, start, end);
        if (realLevel) {
            mWordInfo.setLevel(mLevel);
        }
        List<CaptionItem> captionAll = mWordInfo.getCaption().getCaptionAll();
        for (int i = 0; i < captionAll.size(); i++) {
            CaptionItem captionItem = captionAll.get(i);
            captionItem.setStartTime(0);
            captionItem.setDuration(0);
        }

        mWordInfo.getCaption().setTimeline(start, end);
        EditKeyframeHandler.scaleWordKeyFrames(mWordInfo);
        mWordInfo.refreshAnim();
        mWordInfo.applyCaptionEffectList(mWordInfo.getCaption().getIndex());
        mWordInfo.refresh(false);
    }
}
