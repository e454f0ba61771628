/*
 * Adapts a word-template item to the timeline's TimeDataInfo base. The public constructor and
 * restore() load level and timeline from the WordTemplateInfo, and edits are made on the base
 * fields. apply() writes those edits back, rescales the caption keyframes and refreshes the
 * template. Copy and split build new WordTemplateInfo objects from the current playhead and pass
 * them to the listener through onDataChanged. The caption's keyframe list is treated as having one
 * bounding frame at each end; only the frames between them are drawn, hit-tested and carried
 * through a split, and splitTemplate builds new bounding frames for each part.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.caption.BaseTextTemplateInfo;
import com.pelvovik.ui.edit.helper.BitmapCache;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class TimeDataWordTemplate extends TimeDataInfo<WordTemplateInfo> {
    /**
     * Starts at 0 x 0 and changes only through setWidthHeight.
     */
    private final BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0, 0);
    /**
     * The template this item edits; the copy constructor assigns the same reference, so a copy and
     * its source work on one object.
     */
    private final WordTemplateInfo mWordInfo;
    /**
     * Icon drawn for a CV template; mBindBmp is the icon for a scene-bound one, and both come from
     * BitmapCache.
     */
    private Bitmap mVolumeBmp;
    private final Bitmap mBindBmp;
    /**
     * Reused for each icon's bounds so onDrawData allocates no rectangle per draw.
     */
    private final RectF mRectF = new RectF();

    /**
     * Takes the base fields and timeline from another item without calling restore(), so the copy
     * starts from the source's edited values rather than the template's stored ones.
     */
    private TimeDataWordTemplate(TimeDataWordTemplate data) {
        super(data.mContext);
        mVolumeBmp = BitmapCache.getInstance().initBmp(mContext, R.drawable.ic_sound_low);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mBitmap = data.mBitmap;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        mWordInfo = data.mWordInfo;
        setWidthHeight(mOutputSize.width, mOutputSize.height);
        mBindBmp = BitmapCache.getInstance().initBmp(mContext, R.drawable.ic_bind);
    }


    public TimeDataWordTemplate(Context context, WordTemplateInfo data, int index) {
        super(context);
        mVolumeBmp = BitmapCache.getInstance().initBmp(context, R.drawable.ic_sound_low);
        mWordInfo = data;
        mId = data.getId();
        mColor = EditValueUtils.textTemplatesColor;
        // Item length is end minus start, e.g. a template from 2000 to 5000 gives 3000.
        mTime = data.getEnd() - data.getStart();
        mIndex = index;
        mType = 3001;
        mLevel = data.getLevel();
        // Loads level and timeline from the template, so it must come after mWordInfo is assigned.
        restore();
        mBindBmp = BitmapCache.getInstance().initBmp(context, R.drawable.ic_bind);
    }

    @Override
    public void apply(boolean update) {
        // The level is written back only when update is true; the timeline is always written.
        if (update) {
            mWordInfo.setLevel(mLevel);
        }
        mWordInfo.setTimeline(getTimelineStart(), getTimelineEnd());
        // Runs after the new timeline is set on the template, so the scaling sees the updated
        // start and end before refresh().
        EditKeyframeHandler.scaleTemplateKeyFrames(mWordInfo);
        mWordInfo.refresh();
    }

    @Override
    public TimeDataInfo<WordTemplateInfo> copy() {
        return new TimeDataWordTemplate(this);
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        List<AnimationObject> animationObjects = mWordInfo.getCaption().getKeyFrameAnimateList();
        if (animationObjects != null) {
            // Skips the first and last keyframes; each inner keyframe time is relative to the
            // template start, e.g. a frame whose floatToMillis value is 1500 on a template
            // starting at 4000 is drawn at 4000 + 1500 = 5500.
            for (int i = 1; i < animationObjects.size() - 1; i++) {
                drawKeyframeItem(canvas, Utils.floatToMillis(animationObjects.get(i).getAtTime()) + mWordInfo.getStart(), i);
            }
        }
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
    public int getOldStart() {
        return mWordInfo.getStart();
    }

    @Override
    public boolean isFreshKeyframe(int time) {
        boolean result;
        // With no keyframe rect under the cursor (zero width), the result is true only when time,
        // made relative to the template start, matches an inner keyframe according to judgeKey.
        if (mCurrentKeyRectF.width() == 0) {
            result = false;
            List<AnimationObject> animationObjects = mWordInfo.getCaption().getKeyFrameAnimateList();
            if (animationObjects != null) {
                int relTime = time - mWordInfo.getStart();
                for (int i = 1; i < animationObjects.size() - 1; i++) {
                    if (judgeKey(Utils.floatToMillis(animationObjects.get(i).getAtTime()), relTime)) {
                        result = true;
                        break;
                    }
                }
            }
        } else {
            int centerX = (int) mCurrentKeyRectF.centerX();
            // With a keyframe rect set, the result is true once time lies more than KEYFRAME_RANGE
            // from the time at the rect's centre.
            result = Math.abs(time - calculationTime(centerX)) > TimeDataInfo.KEYFRAME_RANGE;
        }
        return result;
    }

    @Override
    public boolean onCopy(int end) {
        WordTemplateInfo textInfo = mWordInfo.copy();
        textInfo.setId(Utils.getMillisSuffix());
        // The copy gets a new id and level -1, and it starts at the playhead with the source's
        // duration.
        textInfo.setLevel(-1);
        int start = mListener.getCurrentPosition();
        int end_copy = start + mWordInfo.getDuration();
        // A positive end caps the copy, and end 0 or less means no cap. E.g. playhead 5000,
        // duration 3000 and end 7000 give 5000 to 7000. A playhead at or past end leaves no
        // length, and nothing is added.
        if (end > 0 && end_copy > end)
            end_copy = end;
        if (end_copy <= start)
            return false;
        textInfo.setTimeline(start, end_copy);
        textInfo.refresh(true);
        mListener.onDataChanged(textInfo, true);
        return true;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        float left = mDrawRectF.left;
        // Both icons use the same 20 px square 10 px in from the top-left, so a template that is
        // both CV and scene-bound shows the bind icon over the volume icon.
        if (mWordInfo.isCV()) {
            mRectF.set(10 + left, 10 + mDrawRectF.top, 10 + left + 20, 10 + mDrawRectF.top + 20);
            canvas.drawBitmap(mVolumeBmp, null, mRectF, null);
        }
        if (mWordInfo.isBindScene()) {
            mRectF.set(10 + left, 10 + mDrawRectF.top, 10 + left + 20, 10 + mDrawRectF.top + 20);
            canvas.drawBitmap(mBindBmp, null, mRectF, null);
        }
        // The label falls back from the text to the hint text to the sub_hint string, each used
        // only when the one before it is empty.
        mName = TextUtils.isEmpty(mWordInfo.getText()) ?
                (TextUtils.isEmpty(mWordInfo.getHintText()) ?
                        mContext.getString(R.string.sub_hint) : mWordInfo.getHintText()) : mWordInfo.getText();
        Paint.FontMetrics metrics = mDataPaint.getFontMetrics();
        // Baseline that centres the font's top-to-bottom height on the row's vertical centre.
        float baseY = mDrawRectF.centerY() + (metrics.bottom - metrics.top) / 2 - metrics.bottom;
        mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
        // The x passed to drawText is 10 px plus half the text width from the row's left edge.
        float centerX = mDrawRectF.left + 10 + mTextRect.width() / 2f;
        mDataPaint.setColor(Color.WHITE);
        canvas.drawText(mName, centerX, baseY, mDataPaint);
    }

    /**
     * Keyframe markers are drawn only while the item is selected and the finger is up.
     */
    @Override
    public void onDrawOther(Canvas canvas) {
        // 绘制关键帧
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP)
            drawFrame(canvas);
    }

    @Override
    public void restore() {
        // Reloads level and timeline from the template, dropping any edits not yet applied.
        setLevel(mWordInfo.getLevel());
        setTimeLine(mWordInfo.getStart(), mWordInfo.getEnd());
    }

    @Override
    public void setRealLevel(int realLevel) {
        mWordInfo.setLevel(mLevel);
    }

    public void setWidthHeight(int width, int height) {
        mOutputSize.set(width, height);
    }

    @Override
    public boolean split() {
        // The new part runs from the playhead to the old end, and the original is cut to end at
        // the playhead. Both timelines are set before splitTemplate, which reads each part's
        // duration.
        WordTemplateInfo newInfo = mWordInfo.copy();
        newInfo.setId(Utils.getMillisSuffix());
        newInfo.setTimeline(mListener.getCurrentPosition(), newInfo.getEnd());
        mWordInfo.setTimeline(mWordInfo.getStart(), mListener.getCurrentPosition());
        splitTemplate(mWordInfo, newInfo);
        newInfo.refresh(true);
        mWordInfo.refresh();
        mListener.onDataChanged(newInfo, false);
        return true;
    }

    @Override
    public WordTemplateInfo getData() {
        return mWordInfo;
    }

    /**
     * Divides the keyframes of info, already cut to the front part, between the two parts. Inner
     * frames at or after the front length move to newInfo with that length subtracted (with front
     * length D, a frame at D + x becomes x), and the rest stay. Each non-empty part gets new
     * frames at 0 and at its duration, copying position and rotation from its first and last inner
     * frame. An empty part's list becomes null, so a list holding only its two bounding frames
     * leaves both parts without keyframes.
     */
    private void splitTemplate(WordTemplateInfo info, WordTemplateInfo newInfo) {
        List<AnimationObject> list = info.getCaption().getKeyFrameAnimateList();
        if (list == null || list.size() <= 0)
            return;
        List<AnimationObject> listFront = new ArrayList<>();
        List<AnimationObject> listBack = new ArrayList<>();
        for (int i = 1; i < list.size() - 1; i++) {
            AnimationObject animate = list.get(i);
            if (animate.getAtTime() >= Utils.intMillisToSeconds(info.getDuration())) {
                animate.setAtTime(animate.getAtTime() - Utils.intMillisToSeconds(info.getDuration()));
                listBack.add(animate);
            } else {
                listFront.add(animate);
            }
        }
        if (listFront.size() > 0) {
            AnimationObject animateFrontFirst = listFront.get(0);
            AnimationObject animationObject1 = new AnimationObject(0f);
            animationObject1.setRectPosition(animateFrontFirst.getRectPosition());
            animationObject1.setRotate(animateFrontFirst.getRotate());
            AnimationObject animateFrontLast = listFront.get(listFront.size() - 1);
            AnimationObject animationObject2 = new AnimationObject(Utils.intMillisToSeconds(info.getDuration()));
            animationObject2.setRectPosition(animateFrontLast.getRectPosition());
            animationObject2.setRotate(animateFrontLast.getRotate());
            listFront.add(0, animationObject1);
            listFront.add(animationObject2);
            info.getCaption().setKeyAnimate(listFront);
        } else
            info.getCaption().setKeyAnimate(null);

        if (listBack.size() > 0) {
            AnimationObject animateBackFirst = listBack.get(0);
            AnimationObject animationObject3 = new AnimationObject(0f);
            animationObject3.setRectPosition(animateBackFirst.getRectPosition());
            animationObject3.setRotate(animateBackFirst.getRotate());
            AnimationObject animateBackLast = listBack.get(listBack.size() - 1);
            AnimationObject animationObject4 = new AnimationObject(Utils.intMillisToSeconds(newInfo.getDuration()));
            animationObject4.setRectPosition(animateBackLast.getRectPosition());
            animationObject4.setRotate(animateBackLast.getRotate());
            listBack.add(0, animationObject3);
            listBack.add(animationObject4);
            newInfo.getCaption().setKeyAnimate(listBack);
        } else
            newInfo.getCaption().setKeyAnimate(null);

    }

}
