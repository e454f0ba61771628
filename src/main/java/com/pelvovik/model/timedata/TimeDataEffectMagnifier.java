/*
 * Wraps a MagnifierEffectInfo as a track item on the timeline. restore() turns the effect's start
 * and end times in seconds into millisecond timeline bounds and reads its level. apply() writes
 * the edited bounds, level and duration back to the effect. split() and onCopy() each build a
 * second effect with a copied tag (level -1, new id) and pass it to the listener through
 * onDataChanged. onDrawData draws an icon followed by the effect name in the item's data area.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;

import java.util.List;

public class TimeDataEffectMagnifier extends TimeDataInfo<MagnifierEffectInfo> {
    private static final String TAG = "TimeDataEffectMagnifier";

    /**
     * The effect this item edits. Copies made by copy() hold the same reference, so apply() on a
     * copy changes this same effect.
     */
    private final MagnifierEffectInfo mEffectInfo;

    private final Paint mPaint = new Paint();
    private final RectF mRectF = new RectF();
    /**
     * Icon drawn at the left of the data area; when it is null, a white rounded rectangle is drawn
     * instead.
     */
    private Drawable mThumb;

    /**
     * Copies the base fields and the timeline range but shares mEffectInfo rather than copying it;
     * the icon is loaded again from the context.
     */
    private TimeDataEffectMagnifier(TimeDataEffectMagnifier data) {
        super(data.mContext);
        mThumb = ContextCompat.getDrawable(data.mContext, R.drawable.vemultitrack_ic_magnifier_item);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mBitmap = data.mBitmap;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        mEffectInfo = data.mEffectInfo;

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * The tag must be a non-null EffectsTag, since its name and level are read without a check.
     * restore() at the end sets the level and timeline bounds from the effect.
     */
    public TimeDataEffectMagnifier(Context context, MagnifierEffectInfo data, int index) {
        super(context);
        mThumb = ContextCompat.getDrawable(context, R.drawable.vemultitrack_ic_magnifier_item);
        mEffectInfo = data;
        final EffectsTag effectsTag = (EffectsTag) data.getTag();
        mName = effectsTag.getName();
        mId = data.getId();
        mColor = EditValueUtils.magnifierColor;
        mTime = Utils.floatToMillis(data.getEndTime() - data.getStartTime());
        mIndex = index;
        mType = 20;
        mLevel = effectsTag.getLevel();

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        restore();
    }

    @Override
    public boolean isDrawHand() {
        return true;
    }

    @Override
    public void setRealLevel(int level) {
        ((EffectsTag) mEffectInfo.getTag()).setLevel(mLevel);
    }

    /**
     * Runs after an edit. The level is written to the tag only when levelChange is set. The
     * timeline range is always written back, in seconds, even without a tag.
     */
    @Override
    public void apply(boolean levelChange) {
        EffectsTag tag = (EffectsTag) mEffectInfo.getTag();
        if (tag != null) {
            if (levelChange)
                ((EffectsTag) mEffectInfo.getTag()).setLevel(mLevel);
            // A shorter span is stored as a duration, and anything else stores 0. For example,
            // with a tag duration of 5000 and bounds 1000..4000, the span is 3000 < 5000, so the
            // duration becomes the seconds value of 3000.
            if (tag.getDuration() > 0 && getTimelineEnd() - getTimelineStart() < tag.getDuration())
                mEffectInfo.setDuration(Utils.intMillisToSeconds(getTimelineEnd() - getTimelineStart()));
            else
                mEffectInfo.setDuration(0);
        }

        mEffectInfo.setTimelineRange(Utils.intMillisToSeconds(getTimelineStart()), Utils.intMillisToSeconds(getTimelineEnd()));
    }

    @Override
    public TimeDataInfo<MagnifierEffectInfo> copy() {
        return new TimeDataEffectMagnifier(this);
    }

    @Override
    public int delete() {
        super.delete();
        return 13;
    }

    public MagnifierEffectInfo getEffectInfo() {
        return mEffectInfo;
    }

    /**
     * Reads the effect, not the timeline bounds, so it gives the end as it was before apply()
     * runs; getOldStart and getOldLevel work the same way.
     */
    @Override
    public int getOldEnd() {
        return Utils.floatToMillis(mEffectInfo.getEndTime());
    }

    @Override
    public int getOldLevel() {
        return ((EffectsTag) mEffectInfo.getTag()).getLevel();
    }

    @Override
    public int getOldStart() {
        return Utils.floatToMillis(mEffectInfo.getStartTime());
    }

    /**
     * If no key rectangle is selected (width 0), returns whether an interior key frame lies near
     * the current time, as judged by judgeKey. Otherwise returns true when the current time is
     * more than KEYFRAME_RANGE away from the selected key's time.
     */
    @Override
    public boolean isFreshKeyframe(int currentTime) {
        if (mCurrentKeyRectF.width() == 0) {
            List<EffectKeyFrame> keyFrames = mEffectInfo.getKeyFrames();
            MagnifierEffectInfo effectInfo = mEffectInfo;
            if (effectInfo != null) {
                // Key frame times are compared against the playhead offset from the effect start.
                int time = currentTime - effectInfo.getStart();
                // the first and last key frames are skipped
                for (int i = 1; i < keyFrames.size() - 1; i++) {
                    int tmpTime = Utils.floatToMillis(keyFrames.get(i).getAtTime());
                    if (judgeKey(tmpTime, time)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return Math.abs(currentTime - calculationTime((int) mCurrentKeyRectF.centerX())) > KEYFRAME_RANGE;
        }
    }

    /**
     * Pastes a copy of the effect at the playhead, keeping its length and dropping its key frames.
     * For example, a 2 s effect pasted at 9 s with maxTime 10 ends at 10 and spans 9..10. If the
     * clamped end is not after the start, nothing is sent and the method returns false.
     */
    @Override
    public boolean onCopy(int maxTime) {
        MagnifierEffectInfo effectInfo = mEffectInfo.copy();
        effectInfo.setKeyFrames(null);
        final EffectsTag tag = (EffectsTag) effectInfo.getTag();
        if (tag != null) {
            final EffectsTag newTag = tag.copy();
            newTag.setLevel(-1);
            newTag.setId(Utils.getNanoSuffix());
            effectInfo.setTag(newTag);
        }
        float duration = mEffectInfo.getEndTime() - mEffectInfo.getStartTime();
        float start = Utils.intMillisToSeconds(mListener.getCurrentPosition());
        float destTime = start + duration;
        if (maxTime > 0 && destTime > maxTime)
            destTime = maxTime;
        if (destTime <= start) {
            return false;
        }
        effectInfo.setTimelineRange(start, destTime);
        mListener.onDataChanged(effectInfo, true);
        return true;
    }

    /**
     * 绘制数据区
     *
     * @param canvas
     */
    @Override
    public void onDrawData(Canvas canvas) {
        // The baseline offset places the text's vertical middle on the row's center line.
        final Paint.FontMetrics metrics = mDataPaint.getFontMetrics();
        final float baseOffset = (metrics.bottom - metrics.top) / 2 - metrics.bottom;
        float top = mDrawRectF.centerY() + baseOffset;

        mDataPaint.getTextBounds(" ", 0, 1, mTextRect);
        // The height of a space sets the height of the icon box, with 10 px of padding above and
        // below.
        int dataOffset = 10 + mTextRect.height() / 2;

        mRectF.set(mDrawRectF.left + 30, mDrawRectF.centerY() - dataOffset,
                mDrawRectF.left + 50 + mTextRect.width(),
                mDrawRectF.centerY() + dataOffset);
        if (mThumb != null) {
            // Half the icon's size centers it in the box. mRectF is then replaced by the icon's
            // own bounds, so the name is placed relative to the icon.
            float intrinsicWidth = mThumb.getIntrinsicWidth() / 2;
            float intrinsicHeight = mThumb.getIntrinsicHeight() / 2;
            float x = mRectF.centerX() - intrinsicWidth;
            float y = mRectF.centerY() - intrinsicHeight;

            mRectF.set((int) x, (int) y, (int) x + mThumb.getIntrinsicWidth(), (int) y + mThumb.getIntrinsicHeight());
            mThumb.setBounds((int) mRectF.left, (int) mRectF.top, (int) mRectF.right, (int) mRectF.bottom);
            mThumb.draw(canvas);
        } else
            canvas.drawRoundRect(mRectF, 5, 5, mPaint);

        float left = mRectF.left;
        int iconOffset = 10;

        mDataPaint.setColor(mColor);
        if (!TextUtils.isEmpty(mName)) {
            mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
            // Places the name 10 px to the right of the icon, shifted by half its measured width.
            float textX = mRectF.right + iconOffset + mTextRect.width() / 2.0f;
            mDataPaint.setColor(Color.WHITE);

            canvas.drawText(mName, textX, top, mDataPaint);
        }
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // The frame is drawn only while the item is selected and the touch has been released.
        if (!mSelected || mTouchStatue != TOUCH_STATUE_UP)
            return;
        drawFrame(canvas);
    }

    /**
     * The reverse of apply(): it reloads the level and the millisecond bounds from the effect,
     * discarding unapplied edits.
     */
    @Override
    public void restore() {
        setLevel(((EffectsTag) mEffectInfo.getTag()).getLevel());
        setTimeLine(Utils.floatToMillis(mEffectInfo.getStartTime()), Utils.floatToMillis(mEffectInfo.getEndTime()));
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
    }

    /**
     * Cuts the effect at the playhead. For example, an effect spanning 2..8 s cut at 5 s keeps
     * 2..5, and a new effect gets 5..8. A playhead at or past the end returns false before any
     * range changes.
     */
    @Override
    public boolean split() {
        final MagnifierEffectInfo newInfo = mEffectInfo.copy();
        // 拆分时间
        float time = Utils.intMillisToSeconds(mListener.getCurrentPosition());
        float endTime = mEffectInfo.getEndTime();
        final EffectsTag tag = (EffectsTag) newInfo.getTag();
        if (tag != null) {
            final EffectsTag newTag = tag.copy();
            newTag.setLevel(-1);
            newTag.setId(Utils.getNanoSuffix());
            newInfo.setTag(newTag);
        }
        if (endTime <= time) {
            return false;
        }
        mEffectInfo.setTimelineRange(mEffectInfo.getStartTime(), Utils.intMillisToSeconds(mListener.getCurrentPosition()));
        // 其他效果
        newInfo.setTimelineRange(time, endTime);
        // The edited effect's pip is refreshed on the editor before the new half is passed to the
        // listener.
        mListener.getEditorVideo().updatePip(mEffectInfo.getPip(), false);

        mListener.onDataChanged(newInfo,  false);
        return true;
    }

    @Override
    public String toString() {
        return "TimeDataEffectMagnifier{" +
                "mEffectInfo=" + mEffectInfo +
                ", mPaint=" + mPaint +
                ", mRectF=" + mRectF +
                ", mThumb=" + mThumb +
                '}';
    }

    /**
     * Returns the same object as getEffectInfo().
     */
    @Override
    public MagnifierEffectInfo getData() {
        return mEffectInfo;
    }
}
