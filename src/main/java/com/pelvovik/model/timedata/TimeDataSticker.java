/*
 * Connects one sticker's StickerInfo to a timeline item, so the sticker can be drawn on the
 * timeline, edited there and written back to the editor video. The constructor and restore() copy
 * start, end and level from StickerInfo into the timeline fields. The draw callbacks show
 * animation arrows, group markers and keyframe ticks from the sticker's animation data. apply()
 * pushes edited timeline values back into StickerInfo, reshaping keyframes first, and then either
 * re-exports the sticker or updates its caption objects in the editor video. onCopy() and split()
 * build new StickerInfo objects at the playhead and apply them the same way.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸
 */

public class TimeDataSticker extends TimeDataInfo<StickerInfo> {
    /**
     * Draws arrow shafts, arrow heads and the group line; it uses the default fill style, so the
     * arrow triangles come out solid.
     */
    private final Paint mPaint = new Paint();
    /**
     * Stroke-only paint, so the group end markers are drawn as rings rather than discs.
     */
    private final Paint mCiclePaint = new Paint();
    private static final int PADDING_START_END = 20;
    private static final int PADDING_BUTTON = 18;
    private final int mCircleRadius = 8;
    /**
     * mWidth and mHeight are the sizes handed to StickerExportHandler; they are set by
     * setVirtualVideo and carried over by the copy constructor.
     */
    private int mWidth;
    private int mHeight;
    private final StickerInfo mStickerInfo;

    public TimeDataSticker(Context context, StickerInfo data, int index) {
        super(context);
        mStickerInfo = data;
        mId = data.getId();
        mColor = EditValueUtils.stickersColor;
        // mTime holds the span in the same units as StickerInfo start and end; restore() below
        // sets the timeline range and level from the same object.
        mTime = data.getEnd() - data.getStart();
        mIndex = index;
        mType = 31;
        mLevel = data.getLevel();
        restore();
        initPaint();
    }

    /**
     * Used by copy(); the copy refers to the same StickerInfo object as the source, so applying
     * either one writes into shared sticker data.
     */
    private TimeDataSticker(TimeDataSticker timeDataSticker) {
        super(timeDataSticker.mContext);
        mId = timeDataSticker.mId;
        mColor = timeDataSticker.mColor;
        mName = timeDataSticker.mName;
        mBitmap = timeDataSticker.mBitmap;
        mTime = timeDataSticker.mTime;
        mIndex = timeDataSticker.mIndex;
        mType = timeDataSticker.mType;
        mLevel = timeDataSticker.mLevel;
        setTimeLine(timeDataSticker.getTimelineStart(), timeDataSticker.getTimelineEnd());
        setVirtualVideo(timeDataSticker.mWidth, timeDataSticker.mHeight);
        mStickerInfo = timeDataSticker.mStickerInfo;
        initPaint();
    }

    private void initPaint() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);

        mCiclePaint.setAntiAlias(true);
        mCiclePaint.setStyle(Paint.Style.STROKE);
        mCiclePaint.setColor(Color.WHITE);
        mCiclePaint.setStrokeWidth(4);

    }

    /**
     * Lays the markers along one row, PADDING_BUTTON above the bottom of mDrawRectF, inside
     * PADDING_START_END on each side, scaling animation times by width / duration. For example,
     * with a 400 px inner width, a duration of 5000 and an in-animation that floatToMillis turns
     * into 1000, the in arrow spans 80 px.
     */
    private void drawAnim(Canvas canvas) {
        AnimInfo mInAnimInfo = mStickerInfo.getInAnimInfo();
        AnimInfo mOutAnimInfo = mStickerInfo.getOutAnimInfo();
        AnimInfo mGroupAnimInfo = mStickerInfo.getGroupAnimInfo();

        float y = mDrawRectF.bottom - PADDING_BUTTON;
        float startX = mDrawRectF.left + PADDING_START_END;
        float endX = startX;
        int duration = mStickerInfo.getDuration();
        float width = mDrawRectF.width() - PADDING_START_END * 2;


        // endX stays equal to startX when there is no in-animation, so the group marker then
        // starts at the left padding.
        if (mInAnimInfo != null) {
            endX = startX + width * 1.0f / duration * Utils.floatToMillis(mInAnimInfo.getAnimDuration());
            drawAL(canvas, startX, y, endX, y);
        }
        if (mOutAnimInfo != null) {
            float apratW = width * 1.0f / duration * Utils.floatToMillis(mOutAnimInfo.getAnimDuration());
            startX = endX;
            // The out arrow starts at the right padding and points left to where the out-animation
            // begins, so its head marks that start.
            endX = mDrawRectF.right - PADDING_START_END - apratW;
            drawAL(canvas, mDrawRectF.right - PADDING_START_END, y, endX, y);
        } else {
            startX = endX;
            endX = mDrawRectF.right - PADDING_START_END;
        }
        if (mGroupAnimInfo != null) {
            // Insets both ends by 1.6 radii (12.8 px for radius 8) so the rings stay clear of the
            // arrow heads.
            drawGroup(canvas, startX + mCircleRadius * 1.6f, endX - mCircleRadius * 1.6f, y, mCircleRadius);
        }
    }

    private void drawGroup(Canvas canvas, float startX, float endX, float y, int cicleRadius) {
        // Shortens the line by one radius at each end so it meets the ring edges and does not
        // cross the rings.
        canvas.drawLine(startX + cicleRadius, y, endX - cicleRadius, y, mPaint);
        canvas.drawCircle(startX, y, cicleRadius, mCiclePaint);
        canvas.drawCircle(endX, y, cicleRadius, mCiclePaint);
    }

    /**
     * Draws an arrow from (x1,y1) to a head at (x2,y2). The head is 15 px long and 8 px to each
     * side, so its sides are sqrt(15²+8²) = 17 px long at atan(8/15) from the shaft.
     */
    private void drawAL(Canvas canvas, float x1, float y1, float x2, float y2) {
        float arrowHeight = 15;
        float bottomWidth = 8;
        double angle = Math.atan(bottomWidth * 1.0 / arrowHeight); // 箭头角度
        double arrawLength = Math.sqrt(arrowHeight * arrowHeight + bottomWidth * bottomWidth); // 箭头的长度

        // Rotates the shaft direction by plus and minus the head angle and scales it to the side
        // length; subtracting these from the tip gives the two back corners of the head.
        double[] mPoint1 = rotateVec(x2 - x1, y2 - y1, angle, true, arrawLength);
        double[] mPoint2 = rotateVec(x2 - x1, y2 - y1, -angle, true, arrawLength);

        double x_3 = x2 - mPoint1[0]; // (x3,y3)是第一端点
        double y_3 = y2 - mPoint1[1];
        double x_4 = x2 - mPoint2[0]; // (x4,y4)是第二端点
        double y_4 = y2 - mPoint2[1];


        // Stops the shaft half a head length (8.5 px) short of the tip, on whichever side x1 lies.
        if (x1 > x2) {
            canvas.drawLine(x1, y1, (float) (x2 + arrawLength / 2.0), y2, mPaint);
        } else {
            canvas.drawLine(x1, y1, (float) (x2 - arrawLength / 2.0), y2, mPaint);
        }


        Path triangle = new Path();
        triangle.moveTo(x2, y2);
        triangle.lineTo((float) x_3, (float) y_3);
        triangle.lineTo((float) x_4, (float) y_4);

        triangle.close();
        canvas.drawPath(triangle, mPaint);
    }

    /**
     * Rotates (px,py) by ang radians and rescales it to newLen. The result is filled in only when
     * isChLen is true, and every call in this class passes true.
     */
    private double[] rotateVec(float px, float py, double ang,
                               boolean isChLen, double newLen) {

        double mathstr[] = new double[2];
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
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // Sticker type 1 is treated the same way as tracking for hiding keyframes.
        boolean trackingNeedHide = mStickerInfo.isEnableTracking() || mStickerInfo.getStickerType() == 1;
        // 跟踪贴纸时不显示关键帧
        if(trackingNeedHide) {
            return;
        }
        // 没有跟踪的贴纸显示关键帧
        List<CaptionLiteObject> list = mStickerInfo.getList();
        for (CaptionLiteObject item : list) {
            List<AnimationObject> animationList = item.getAnimationList();
            if (animationList != null) {
                // Only inner entries are drawn. The first and last entries are the padding frames
                // that updateKeyFrame and splitSticker add at the range ends. Keyframe times are
                // relative to the sticker, so the start is added to place them on the timeline.
                for (int i = 1; i < animationList.size() - 1; i++) {
                    drawKeyframeItem(canvas, Utils.floatToMillis(animationList.get(i).getAtTime()) + mStickerInfo.getStart(), i);
                }
            }
        }
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Arrows are drawn only while no touch is in progress; the bitmap is drawn in every state.
        if (mTouchStatue == TOUCH_STATUE_UP) {
            drawAnim(canvas);
        }
        drawBitmap(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    public void setVirtualVideo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * 恢复
     */
    @Override
    public void restore() {
        setLevel(mStickerInfo.getLevel());
        setTimeLine(mStickerInfo.getStart(), mStickerInfo.getEnd());
    }

    @Override
    public int getOldStart() {
        return mStickerInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mStickerInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mStickerInfo.getLevel();
    }

    /*** 实时更新层级*/
    @Override
    public void setRealLevel(int level) {
        mStickerInfo.setLevel(mLevel);
    }

    @Override
    public TimeDataInfo<StickerInfo> copy() {
        return new TimeDataSticker(this);
    }

    /*** 同时更新层级, 多条时间轴的*/
    @Override
    public void apply(boolean isUpdateLevel) {
        // Must run before setTimelineRange below, because updateKeyFrame measures the edit as the
        // gap between the timeline values and the range still stored in StickerInfo.
        updateKeyFrame(mStickerInfo, Utils.intMillisToSeconds(getTimelineStart()), Utils.intMillisToSeconds(getTimelineEnd()));
        if (isUpdateLevel) {
            mStickerInfo.setLevel(mLevel);
        }
        mStickerInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
        EditKeyframeHandler.scaleStickerKeyFrames(mStickerInfo);
        List<CaptionLiteObject> list = mStickerInfo.getList();
        // Without caption objects, the whole sticker is exported again at mWidth by mHeight;
        // otherwise each existing caption gets the new range in seconds and is updated in place.
        if (list == null) {
            new StickerExportHandler(mContext, mStickerInfo, mWidth, mHeight).applyToVideo(mListener.getEditorVideo());
        } else {
            for (CaptionLiteObject item : list) {
                // 同时对时间进行修正
                item.setTimelineRange(Utils.intMillisToSeconds(mStickerInfo.getStart()), Utils.intMillisToSeconds(mStickerInfo.getEnd()));
                mListener.getEditorVideo().updateSubtitleObject(item);
            }
        }
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    /*** 更新关键帧*/
    private void updateKeyFrame(StickerInfo stickerInfo, float oldStart, float oldEnd) {
        if (stickerInfo != null) {
            List<CaptionLiteObject> list = stickerInfo.getList();
            for (CaptionLiteObject obj : list) {
                List<AnimationObject> animationList = obj.getAnimationList();
                /**
                 * 如果没有关键帧信息, 退出循环
                 */
                if (animationList == null || animationList.isEmpty()) {
                    return;
                }
                //判断是否更改开始时间
                float startTime = oldStart - Utils.intMillisToSeconds(stickerInfo.getStart());
                //判断是否更改结束时间
                float endTime = oldEnd - Utils.intMillisToSeconds(stickerInfo.getEnd());

                /**
                 * 只延长结尾或整体平移时，不需要调整关键帧
                 */
                if (startTime == 0 && endTime > 0 || Math.abs(startTime - endTime) < 0.05) {
                    return;
                }

                List<AnimationObject> list_new = new ArrayList<AnimationObject>();
                float nowtime = oldEnd - oldStart;
                for (int i = 1; i < animationList.size() - 1; i++) {
                    AnimationObject item = animationList.get(i);
                    // The time shift is written into the existing AnimationObject instances before
                    // filtering, so dropped frames are changed as well.
                    item.setAtTime(item.getAtTime() - startTime);
                    if (item.getAtTime() >= nowtime) {
                        break;
                    } else if (item.getAtTime() > 0) {
                        list_new.add(item);
                    }
                }

                // 首尾补上关键帧
                if (!list_new.isEmpty()) {
                    AnimationObject first = list_new.get(0);
                    AnimationObject firstObj = new AnimationObject(0);
                    firstObj.setRectPosition(first.getRectPosition());
                    firstObj.setRotate(first.getRotate());

                    AnimationObject end = list_new.get(list_new.size() - 1);
                    AnimationObject endObj = new AnimationObject(nowtime + endTime);
                    endObj.setRectPosition(end.getRectPosition());
                    endObj.setRotate(end.getRotate());

                    list_new.add(0, firstObj);
                    list_new.add(endObj);
                    obj.setAnimationList(list_new);
                } else {
                    // No inner keyframe survived, so the caption is left with no keyframe list at
                    // all, not just the two padding frames.
                    obj.setAnimationList(null);

                }
            }
        }
    }

    @Override
    public boolean isFreshKeyframe(int time) {
        // A zero-width mCurrentKeyRectF means no keyframe is selected. In that case, the result is
        // true when judgeKey matches the sticker-relative time against any inner keyframe.
        if (mCurrentKeyRectF.width() == 0) {
            List<CaptionLiteObject> list = mStickerInfo.getList();
            for (CaptionLiteObject obj : list) {
                List<AnimationObject> animationList = obj.getAnimationList();
                if (animationList != null) {
                    int time1 = time - mStickerInfo.getStart();
                    for (int i = 1; i < animationList.size() - 1; i++) {
                        if (judgeKey(Utils.floatToMillis(animationList.get(i).getAtTime()), time1)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        // With a keyframe selected, the result is true only when time is more than KEYFRAME_RANGE
        // away from the time at that keyframe's centre.
        return Math.abs(time - calculationTime((int) mCurrentKeyRectF.centerX())) > KEYFRAME_RANGE;

    }

    /**
     * 复制一份
     *
     * @return 如果已经超时最大值, 则为false, 反之为true.
     */
    @Override
    public boolean onCopy(int total) {
        StickerInfo stickerInfo = mStickerInfo.copy();
        stickerInfo.setId(Utils.getMillisSuffix());
        // Level -1 and a fresh id from getMillisSuffix keep the copy distinct from the source
        // sticker.
        stickerInfo.setLevel(-1);
        stickerInfo.setRectOriginal(mStickerInfo.getRectOriginal());
        long st = mListener.getCurrentPosition();
        long et;
        if (total <= 0) {
            et = mStickerInfo.getDuration() + st;
        } else {
            // When total is positive, the end is clamped to it. For example, with a playhead at
            // 8000, a duration of 3000 and a total of 10000, the copy runs from 8000 to 10000. A
            // playhead at or past total gives et <= st, and the copy is refused.
            et = mStickerInfo.getDuration() + st > total ? total : st + mStickerInfo.getDuration();
        }
        if (et <= st) {
            return false;
        }
        stickerInfo.setTimelineRange(st, et);
        // Removes the copied caption objects from the editor video before the export adds fresh
        // ones for the new range.
        stickerInfo.removeListLiteObject(mListener.getEditorVideo());
        new StickerExportHandler(mContext, stickerInfo, mWidth, mHeight).applyToVideo(mListener.getEditorVideo());
        mListener.onDataChanged(stickerInfo, true);
        return true;
    }


    @Override
    public boolean split() {
        StickerInfo newData = mStickerInfo.copy();
        newData.setId(Utils.getMillisSuffix());
        // The new half runs from the playhead to the old end, and the original is cut back to end
        // at the playhead. splitSticker therefore reads the original's duration after this
        // truncation.
        newData.setTimelineRange(mListener.getCurrentPosition(), newData.getEnd());
        newData.setRectOriginal(mStickerInfo.getRectOriginal());
        mStickerInfo.setTimelineRange(mStickerInfo.getStart(), mListener.getCurrentPosition());
        splitSticker(mStickerInfo, newData);
        VirtualVideo virtualVideo = mListener.getEditorVideo();
        newData.removeListLiteObject(virtualVideo);
        mStickerInfo.removeListLiteObject(virtualVideo);
        List<StickerInfo> mStickerInfos = new ArrayList<>();
        mStickerInfos.add(newData);
        mStickerInfos.add(mStickerInfo);
        // Exports both halves in one StickerExportHandler call after their old caption objects are
        // removed; only the new half is reported through onDataChanged.
        new StickerExportHandler(mContext, mStickerInfos, mWidth, mHeight).applyToVideo(virtualVideo);
        mListener.onDataChanged(newData, false);
        return true;
    }

    /**
     * Pairs captions by index up to the shorter list. Keyframes at or after the original's
     * duration in seconds move to the new half, shifted back by that duration. For example, a 4 s
     * first half sends a keyframe at 5 s to 1 s in the new half, while earlier keyframes stay.
     */
    private void splitSticker(StickerInfo oldSticker, StickerInfo newSticker) {
        List<CaptionLiteObject> oldList = oldSticker.getList();
        List<CaptionLiteObject> newList = newSticker.getList();
        if (oldList == null || newList == null || oldList.size() <= 0 || newList.size() <= 0) {
            return;
        }
        for (int n = 0; n < oldList.size() && n < newList.size(); n++) {
            CaptionLiteObject oldCaption = oldList.get(n);
            CaptionLiteObject newCaption = newList.get(n);

            List<AnimationObject> animationList = oldCaption.getAnimationList();
            if (animationList == null || animationList.size() <= 0) {
                continue;
            }
            List<AnimationObject> oldAnimationList = new ArrayList<>();
            List<AnimationObject> newAnimationList = new ArrayList<>();
            float width = (float) CommonStyleUtils.previewWidth;
            int height = (int) CommonStyleUtils.previewHeight;
            RectF rectOriginal = oldSticker.getRectOriginal();
            // Normalises the sticker's current rectangle by the preview size. For example, a left
            // edge of 270 in a 540-wide preview becomes 0.5.
            RectF rectF = new RectF(rectOriginal.left / width, rectOriginal.top / height,
                    rectOriginal.right / width, rectOriginal.bottom / height);
            // 分割点的关键帧：使用贴纸当前的位置和角度
            AnimationObject startKeyFrame = new AnimationObject();
            startKeyFrame.setAtTime(0f);
            // Stores the rotate angle with its sign negated.
            startKeyFrame.setRotate(-(int) oldSticker.getRotateAngle());
            startKeyFrame.setRectPosition(rectF);
            newAnimationList.add(startKeyFrame);
            for (int i = 0; i < animationList.size(); i++) {
                AnimationObject animationObject = animationList.get(i);
                if (animationObject.getAtTime() >= Utils.intMillisToSeconds(oldSticker.getDuration())) {
                    animationObject.setAtTime(animationObject.getAtTime() - Utils.intMillisToSeconds(oldSticker.getDuration()));
                    newAnimationList.add(animationObject);
                } else {
                    oldAnimationList.add(animationObject);
                }
            }

            // The same split-point pose closes the first half at its duration, so both halves meet
            // at the same position and angle.
            AnimationObject endKeyFrame = startKeyFrame.copy();
            endKeyFrame.setAtTime(Utils.intMillisToSeconds(oldSticker.getDuration()));
            oldAnimationList.add(endKeyFrame);

            // A list holding only the added split-point frame carries no real keyframe, so it is
            // replaced with null.
            if (oldAnimationList.size() > 1) {
                oldCaption.setAnimationList(oldAnimationList);
            } else {
                oldCaption.setAnimationList(null);
            }
            if (newAnimationList.size() > 1) {
                newCaption.setAnimationList(newAnimationList);
            } else {
                newCaption.setAnimationList(null);
            }
        }
    }

    @Override
    public StickerInfo getData() {
        return mStickerInfo;
    }
}
