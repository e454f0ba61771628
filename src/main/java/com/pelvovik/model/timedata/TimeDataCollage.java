/*
 * Draws one picture-in-picture clip on the editing timeline and writes its edited span back to the
 * CollageInfo it wraps. The constructor takes level and start/end from the info through restore().
 * onDrawData paints the clip's name and then a strip of thumbnails clipped to a rounded rectangle.
 * It reuses a cached first frame, or a scaled placeholder when no thumbnail is cached yet, and
 * queues missing thumbnails for download. onDrawOther adds a selection frame, keyframe marks, and
 * morph and scene-binding badges. apply, getTimeMax and getTimeMin turn the timeline span into
 * trim or line times and limits, and finalize recycles the bitmaps the object made.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.base.http.MD5;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class TimeDataCollage extends TimeDataInfo<CollageInfo>{

    private final CollageInfo mCollageInfo;

    /**
     * Decoded lazily in onDrawOther, recycled in finalize.
     */
    private Bitmap mMorphBitmap;
    private Bitmap mBindBmp;

    private Bitmap mPlaceholderBmp;

    private final RectF mRectF = new RectF();


    /**
     * Horizontal shift of the repeated static-image tiles, kept by setImageTrimDistance to less
     * than one thumbnail width in either direction.
     */
    private float mImageTrimDistance = 0f;

    /**
     * 画bitmap 的目标区域
     */
    private final RectF mBmpDst = new RectF();
    /**
     * 画bitmap 从哪裁剪
     */
    private final Rect mBmpClip = new Rect();

    /**
     * 第一帧图片
     */
    private Bitmap mFirstFrame;

    private final RectF mBitmapRectF = new RectF();
    /**
     * Fill paint for the rounded background behind the morph badge; its final color is bg_audio,
     * set after white.
     */
    private final Paint mPaint = new Paint();

    public TimeDataCollage(Context context, CollageInfo collageInfo, int index) {
        super(context);
        mCollageInfo = collageInfo;
        mId = collageInfo.getId();
        mColor = EditValueUtils.pipsColor;
        mTime = Utils.floatToMillis(collageInfo.getMediaObject().getDuration());
        mIndex = index;
        mType = 5;
        mLevel = collageInfo.getLevel();

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.bg_audio));

        // Must run after mCollageInfo is assigned, since it reads level, start and end from it.
        restore();

    }

    /**
     * Copy constructor used by copy(). It shares the same CollageInfo and copies the name bitmap
     * when it is usable. It takes the timeline span straight from the source instead of calling
     * restore(), and leaves the first frame null so it is rebuilt on the first draw.
     */
    private TimeDataCollage(TimeDataCollage timeData) {
        super(timeData.mContext);
        mId = timeData.mId;
        mColor = timeData.mColor;

        mName = timeData.mName;
        mBitmap = ((null != timeData.mBitmap) && !timeData.mBitmap.isRecycled()) ? timeData.mBitmap.copy(Bitmap.Config.ARGB_8888, true) : null;

        mTime = timeData.mTime;
        mIndex = timeData.mIndex;
        mType = timeData.mType;
        mLevel = timeData.mLevel;
        mImageTrimDistance = 0f;
        setTimeLine(timeData.getTimelineStart(), timeData.getTimelineEnd());

        mCollageInfo = timeData.mCollageInfo;
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.bg_audio));
    }

    @Override
    public void setRealLevel(int level) {
        mCollageInfo.setLevel(mLevel);
    }

    @Override
    public boolean onCopy(int index) {
        return false;
    }

    @Override
    public boolean isChangeWidth() {
        return true;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // === 画名称 ===
        drawName(canvas);
        // === 画 画中画 内容 ===
        drawCollage(canvas);
    }


    /**
     * Opens an offscreen layer, draws the rounded clip shape with mDataPaint, and then switches to
     * SRC_IN. From then on, thumbnails only show where the rounded shape was painted. Every early
     * return restores the layer so the canvas save stack stays balanced.
     */
    private void drawCollage(Canvas canvas) {

        mDataPaint.setXfermode(null);

        final int saveCount = canvas.saveLayer(0, 0, mWidth, mHeight, mDataPaint, Canvas.ALL_SAVE_FLAG);

        if (mDrawRectF.width() <= 0) {
            canvas.restoreToCount(saveCount);
            return;
        }

        mBmpDst.set(0, mDrawRectF.top, 0, mDrawRectF.bottom);

        ArrayList<Integer> collageTime = mCollageInfo.getTime();

        if (null == collageTime || collageTime.isEmpty()) {
            canvas.restoreToCount(saveCount);
            return;
        }

        canvas.drawRoundRect(mDrawRectF, 10, 10, mDataPaint);

        mDataPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // 画每张图
        MediaObject mediaObject = mCollageInfo.getMediaObject();

        // Scales one second and one zoom step by the thumbnail-to-icon width ratio. stepMs is the
        // thumbnail sampling interval and scaleMs is the time one tile covers.
        float ratio = EditValueUtils.thumbWidth * 1f / EditValueUtils.iconWidth;
        int stepMs = (int) (ratio * (int) Utils.floatToMillis(1f));
        int scaleMs = (int) (ratio * (int) Utils.floatToMillis(EditValueUtils.scale));

        if (null == mFirstFrame || mFirstFrame.isRecycled()) {
            mFirstFrame = initFirstFrame(collageTime, stepMs, scaleMs);
        }

        Bitmap firstFrame = mFirstFrame;

        // 占位图
        if (null == firstFrame || firstFrame.isRecycled()) {
            // With no cached frame at all, every thumbnail of this clip is queued and the
            // placeholder is drawn meanwhile.
            ThumbNailPIPDownUtils.getInstance().queueThumbs(mCollageInfo);
            initPlaceHolder();
            firstFrame = mPlaceholderBmp;
        }

        if (Utils.isStaticImage(mediaObject)) {

            // The loop starts one tile to the left of the clip and ends only through i = -100: the
            // next i++ gives -99, which fails i >= -1. The same first frame is repeated across the
            // width, shifted by mImageTrimDistance.
            for (int i = -1; i >= -1; i++) {

                // 从哪裁剪
                mBmpClip.set(0, 0, EditValueUtils.thumbWidth, EditValueUtils.thumbHeight);

                float startTop = i * EditValueUtils.thumbWidth + mImageTrimDistance;
                float endTop = startTop + EditValueUtils.thumbWidth;

                if (endTop <= 1) {
                    // 裁剪短了
                    continue;
                }
                if (startTop <= 1) {
                    // Trims the hidden left part from the source. With thumbWidth 100, startTop
                    // -30 and endTop 70, the clip starts at 31 and is drawn from x = 1.
                    mBmpClip.left = (int) (EditValueUtils.thumbWidth - endTop + 1);
                    startTop = 1;
                }

                // 到达右边缘，画完这张后结束循环
                if (startTop <= mDrawRectF.width() && endTop >= (mDrawRectF.width() - 1)) {
                    // Cuts the tile at the right edge. With width 250, startTop 200, endTop 300
                    // and thumbWidth 100, the clip right becomes 49, matching the 49-pixel
                    // destination from 200 to 249.
                    mBmpClip.right = (int) (EditValueUtils.thumbWidth - endTop + (mDrawRectF.width() - 1));
                    endTop = mDrawRectF.width() - 1;
                    i = -100;
                }

                if (startTop >= mDrawRectF.width() - 1) {
                    i = -100;
                    continue;
                }

                // Bitmap目标应该区域
                mBmpDst.left = startTop + mDrawRectF.left;
                mBmpDst.right = endTop + mDrawRectF.left;

                if (!firstFrame.isRecycled())
                    canvas.drawBitmap(firstFrame, mBmpClip, mBmpDst, mDataPaint);
            }

        } else {

            int timelineStart = getTimelineStart();
            int videoStartMs = Utils.floatToMillis(mediaObject.getTrimStart());

            // When mMoveStatue is not 3, the source offset also includes how far the timeline
            // start lies from the media's timeline-from, so the thumbnails follow a trim drag.
            videoStartMs += 3 != mMoveStatue ? (timelineStart - Utils.floatToMillis(mediaObject.getTimelineFrom())) : 0;

            // Converts the source offset to pixels. With videoStartMs 1500, scaleMs 1000 and
            // thumbWidth 100, left is -150: tile 0 (-150 to -50) is skipped and tile 1 (-50 to 50)
            // is clipped.
            int left = - (int) ((videoStartMs * 1.0f / scaleMs) * EditValueUtils.thumbWidth);

            // The count bound caps the loop; drawing normally ends through i = -100, which then
            // fails i >= 0.
            for (int i = 0; i < collageTime.size() * 10 && i >= 0; i++) {

                int offset = i * scaleMs;

                // Picks the source time for tile i from its offset times speed, moved half a
                // sampling step in.
                int ms = (int) ((offset * mediaObject.getSpeed() / stepMs) * stepMs + stepMs / 2f);

                // Capped at the last entry in collageTime so the key never points past the known
                // thumbnail times.
                ms = Math.min(ms, collageTime.get(collageTime.size() - 1));

                String key = mCollageInfo.getKey(ms);
                Bitmap bitmap = ThumbNailCache.getInstance().getBitmap(key);

                if (null == bitmap) {
                    // A cache miss queues that single thumbnail and draws the first frame in its
                    // place until it arrives.
                    ThumbNailPIPDownUtils.getInstance().queueThumb(mCollageInfo.getThumbTime(ms), key, 1);
                    bitmap = firstFrame;
                }

                // 从哪裁剪
                mBmpClip.set(0, 0, EditValueUtils.thumbWidth, EditValueUtils.thumbHeight);

                if (!bitmap.isRecycled()) {

                    float startTop = i * EditValueUtils.thumbWidth + left;
                    float endTop = startTop + EditValueUtils.thumbWidth;

                    if (endTop < 0) {
                        // 裁剪短了
                        continue;
                    }
                    if (startTop <= 1) {
                        mBmpClip.left = (int) (EditValueUtils.thumbWidth - endTop + 1);
                        startTop = 1;
                    }

                    // 到达右边缘，画完这张后结束循环
                    if (startTop <= mDrawRectF.width() && endTop >= (mDrawRectF.width() - 1)) {
                        mBmpClip.right = (int) (EditValueUtils.thumbWidth - endTop + (mDrawRectF.width() - 1));
                        endTop = mDrawRectF.width() - 1;
                        i = -100;
                    }

                    if (startTop >= mDrawRectF.width()) {
                        i = -100;
                        continue;
                    }

                    // Bitmap目标应该区域
                    mBmpDst.left = startTop + mDrawRectF.left;
                    mBmpDst.right = endTop + mDrawRectF.left;

                    // 画bitmap
                    if (!bitmap.isRecycled())
                        canvas.drawBitmap(bitmap, mBmpClip, mBmpDst, mDataPaint);


                }
            }

        }

        canvas.restoreToCount(saveCount);

        mDataPaint.setXfermode(null);
    }

    /**
     * Returns a copy of the first cached thumbnail, trying the sample times in order. Integer
     * division floors each time to a step, then half a step is added: with scaleMs 2500 and stepMs
     * 1000, i = 1 gives 2500. Returns null when none are cached.
     */
    private Bitmap initFirstFrame(ArrayList<Integer> collageTime, int stepMs, int scaleMs) {

        for (int i = 0; i < collageTime.size(); i++) {
            int ms = (int) ((i * scaleMs / stepMs) * stepMs + stepMs / 2f);

            String firstKey = mCollageInfo.getKey(ms);
            Bitmap firstBitmap = ThumbNailCache.getInstance().getBitmap(firstKey);

            if (null != firstBitmap) {
                return firstBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
        }

        return null;
    }

    private void initPlaceHolder() {
        if (null == mPlaceholderBmp || mPlaceholderBmp.isRecycled()) {
            // 1. 默认bitmap
            Bitmap placeholder = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder);
            // Scales the placeholder uniformly so its width equals one thumbnail width.
            float scale = EditValueUtils.thumbWidth * 1f / placeholder.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            mPlaceholderBmp = Bitmap.createBitmap(placeholder, 0, 0, placeholder.getWidth(), placeholder.getHeight(), matrix, false);
            // createBitmap may return its source, so the decoded image is recycled only when a new
            // bitmap was made.
            if (placeholder != mPlaceholderBmp) {
                placeholder.recycle();
            }
        }
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected) {
            drawFrame(canvas);
        }

        if (null == mMorphBitmap || mMorphBitmap.isRecycled()) {
            mMorphBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_morph_nail);
        }

        // The badge slot starts 20 px right and 15 px down from the clip's top-left corner and
        // takes the morph icon's size even when that icon is not drawn.
        mBitmapRectF.set(mDrawRectF.left + 20, mDrawRectF.top + 15, mDrawRectF.left + 20 + mMorphBitmap.getWidth(), mDrawRectF.top + 15 + mMorphBitmap.getHeight());

        if (mCollageInfo.isImportMorph()) {
            mRectF.set(mBitmapRectF);
            mRectF.left = mBitmapRectF.left - 10;
            mRectF.right = mBitmapRectF.right + 10;

            canvas.drawRoundRect(mRectF, 10, 10, mPaint);
            canvas.drawBitmap(mMorphBitmap, null, mBitmapRectF, null);
            // Moves the slot one icon width plus 30 px right so the bind badge appears after the
            // morph badge.
            mBitmapRectF.offset(30 + mBitmapRectF.width(), 0);
        }

        if (mCollageInfo.isBindScene()) {

            // 绑定场景
            if (null == mBindBmp || mBindBmp.isRecycled()) {
                mBindBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_bind);
            }

            mRectF.set(mBitmapRectF);
            mRectF.left = mBitmapRectF.left - 10;
            mRectF.right = mBitmapRectF.right + 10;

            Scene bindScene = mCollageInfo.getMediaObject().getBindScene();

            if (null != bindScene) {
                // Looks up the bound scene's thumbnail by the MD5 of its first media path plus
                // "100". The bind icon is then drawn on top of it, or alone when it is not cached.
                String key = bindScene.getAllMedia().get(0).getMediaPath() + "100";

                Bitmap bitmap = ThumbNailCache.getInstance().getBitmap(MD5.getMD5(key));

                if (null != bitmap) {
                    canvas.drawBitmap(bitmap, null, mBitmapRectF, null);
                }
            }

            canvas.drawBitmap(mBindBmp, null, mBitmapRectF, null);
        }
    }

    @Override
    public CollageInfo getData() {
        return mCollageInfo;
    }

    /**
     * Latest end the clip can be dragged to for video; 0 for other media. Without a speed curve it
     * adds the source left after trimStart divided by speed: intrinsic 10, trimStart 2 and speed 2
     * give 4, converted and added to start. With a curve it scales the current duration by
     * (intrinsic - trimStart) / (trimEnd - trimStart).
     */
    @Override
    public int getTimeMax() {
        MediaObject collage = mCollageInfo.getMediaObject();
        if (collage.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float collageDuration;
            if (!collage.getSpeedCurvePoints().isEmpty()) {
                collageDuration = collage.getDuration() * (collage.getIntrinsicDuration() - collage.getTrimStart()) /
                        (collage.getTrimEnd() - collage.getTrimStart());
            } else {
                collageDuration = (collage.getIntrinsicDuration() - collage.getTrimStart()) / collage.getSpeed();
            }
            return mCollageInfo.getStart() + Utils.floatToMillis(collageDuration);
        } else {
            return 0;
        }
    }

    /**
     * Earliest start the clip can be dragged to for video; 0 otherwise. It subtracts from the end
     * the converted length of source before trimEnd, divided by speed or scaled by the duration
     * ratio when a speed curve exists.
     */
    @Override
    public int getTimeMin() {
        MediaObject collage = mCollageInfo.getMediaObject();
        if (collage.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float collageDuration;
            if (!collage.getSpeedCurvePoints().isEmpty()) {
                collageDuration = collage.getDuration() * collage.getTrimEnd() / (collage.getTrimEnd() - collage.getTrimStart());
            } else {
                collageDuration = collage.getTrimEnd() / collage.getSpeed();
            }
            return mCollageInfo.getEnd() - Utils.floatToMillis(collageDuration);
        } else {
            return 0;
        }
    }

    @Override
    public TimeDataInfo<CollageInfo> copy() {
        return new TimeDataCollage(this);
    }

    /**
     * With no current keyframe rectangle, this is true when an inner animation object (first and
     * last skipped) matches judgeKey at the time relative to the clip start. Otherwise it is true
     * once the time is more than KEYFRAME_RANGE from the current keyframe's time.
     */
    @Override
    public boolean isFreshKeyframe(int time) {
        if (mCurrentKeyRectF.width() == 0) {
            boolean isFresh = false;
            List<AnimationGroup> animGroups = mCollageInfo.getMediaObject().getAnimGroupList();
            if (animGroups != null && !animGroups.isEmpty()) {
                List<AnimationObject> animObjects = animGroups.get(0).getAnimationObjectList();
                if (animObjects != null) {
                    int lineTime = time - mCollageInfo.getStart();
                    for (int i = 1; i < animObjects.size() - 1; i++) {
                        if (judgeKey(Utils.floatToMillis(animObjects.get(i).getAtTime()), lineTime)) {
                            isFresh = true;
                            break;
                        }
                    }
                }
            }
            return isFresh;
        } else {
            int currentkeyTime = calculationTime((int) mCurrentKeyRectF.centerX());
            return Math.abs(time - currentkeyTime) > KEYFRAME_RANGE;
        }
    }

    /**
     * A commit writes the level and moves the line time. A non-commit changes the trim time
     * instead. Either way the media object is pushed to the editor through updatePip.
     */
    @Override
    public void apply(boolean isCommit) {
        float start = Utils.intMillisToSeconds(getTimelineStart());
        float end = Utils.intMillisToSeconds(getTimelineEnd());
        if (isCommit) {
            mCollageInfo.setLevel(mLevel);
            mCollageInfo.updateLineTime(start, end);
        } else {
            mCollageInfo.updateTrimTime(start, end);
        }
        mListener.getEditorVideo().updatePip(mCollageInfo.getMediaObject());
    }

    public void setImageTrimDistance(int distance) {
        // Java's % keeps the sign of the dividend, so the result stays within one thumbnail width
        // either way. With 0, left 50, distance 170 and thumbWidth 100, it gives -20.
        mImageTrimDistance = (mImageTrimDistance + mDrawRectF.left - distance) % EditValueUtils.thumbWidth;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // Keyframe marks are drawn only for clips without an imported morph, one for each inner
        // animation object, placed at its time plus the timeline start.
        if (!mCollageInfo.isImportMorph()) {
            List<AnimationGroup> animGroups = mCollageInfo.getMediaObject().getAnimGroupList();
            if (animGroups != null && !animGroups.isEmpty()) {
                List<AnimationObject> animObjects = animGroups.get(0).getAnimationObjectList();
                if (null == animObjects){
                    return;
                }
                for (int i = 1; i < animObjects.size() - 1; i++) {
                    int keyframeStart = Utils.floatToMillis(animObjects.get(i).getAtTime());
                    drawKeyframeItem(canvas, keyframeStart + getTimelineStart(), i);
                }
            }
        }
    }


    /**
     * Recycles the first frame, placeholder and badge bitmaps this object decoded or copied, and
     * drops the references.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();

        if (null != mFirstFrame) {
            mFirstFrame.recycle();
        }
        mFirstFrame = null;

        if (null != mPlaceholderBmp) {
            mPlaceholderBmp.recycle();
            mPlaceholderBmp = null;
        }

        if (null != mMorphBitmap) {
            mMorphBitmap.recycle();
            mMorphBitmap = null;
        }

        if (null != mBindBmp) {
            mBindBmp.recycle();
            mBindBmp = null;
        }
    }

    @Override
    public int getOldStart() {
        return mCollageInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mCollageInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mCollageInfo.getLevel();
    }

    /**
     * Resets level and timeline span from the CollageInfo, undoing unapplied drag changes.
     */
    @Override
    public void restore() {
        setLevel(mCollageInfo.getLevel());
        setTimeLine(mCollageInfo.getStart(), mCollageInfo.getEnd());
    }

    public CollageInfo getCollageInfo() {
        return mCollageInfo;
    }
}
