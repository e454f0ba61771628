/*
 * Keeps the editable state of a drawing layer (committed strokes, a redo stack, placement
 * rectangle, timeline range, rotation and keyframes) and mirrors it onto a native DoodleObject
 * that renders it. Touch input arrives in coordinates normalized to the preview. It is stored that
 * way in DoodleItems and scaled by the preview size only when passed to the native object. Undo,
 * redo and clear edit the two item lists, then replay the whole history into a cleared native
 * object. Painting calls do nothing until the native object exists, created by getDoodleObject or
 * refreshConfig(false).
 */
package com.alvaza.doodle;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Doodle implements Parcelable, Pip {

    public static final Creator<Doodle> CREATOR = new Creator<Doodle>() {
        @Override
        public Doodle createFromParcel(Parcel in) {
            return new Doodle(in);
        }

        @Override
        public Doodle[] newArray(int size) {
            return new Doodle[size];
        }
    };
    /**
     * Committed strokes and fills in drawing order; this list is parceled and replayed as the
     * render history.
     */
    private final ArrayList<DoodleItem> mDoodleItemList = new ArrayList<>();
    /**
     * Items removed by revoke, newest last, kept for reduction() to restore. Any new stroke or
     * fill empties it, and it is not parceled.
     */
    private final transient ArrayList<DoodleItem> mDoodleReductionItemList = new ArrayList<>();
    /**
     * Placement of the layer as fractions of the preview; the default 0..1 covers the whole
     * preview.
     */
    private final RectF mShowRectF = new RectF(0, 0, 1, 1);
    private ArrayList<AnimationObject> mKeyFrameList;
    private transient DoodleObject mDoodleObject;
    private float mTimelineStart;
    private float mTimelineEnd;
    private float mAngle = 0;
    private DoodleConfig mConfig;
    private transient DoodleItem mCurrentItem;
    private float mPreviewWidth;
    private float mPreviewHeight;
    private FillImage image;
    private static final String VER_TAG = "220801Doodle";
    private static final int VER = 2;
    private transient MediaObject mBrushMaskSource;
    /**
     * Width/height aspect of the layer. It is negative until known, and setShowRectangle ignores
     * values that are not positive.
     */
    private float asp = -1;

    /**
     * Commits the stroke begun in startPaint: adds it to history, drops the redo stack and
     * re-renders. Returns null if there is no native object or no stroke in progress.
     */
    public DoodleItem endPaint() {
        if (mDoodleObject != null) {
            mDoodleObject.endPaint();
            DoodleItem result = null;
            if (mCurrentItem != null) {
                mDoodleItemList.add(mCurrentItem);
                mDoodleReductionItemList.clear();
                result = mCurrentItem;
            }
            mCurrentItem = null;
            rebuild();
            return result;
        }
        return null;
    }

    /**
     * A fill takes effect at once, with no start/end pair: the native fill uses pixel coordinates,
     * while the recorded item keeps the normalized ones.
     */
    public DoodleItem fillColor(float x, float y, int color) {
        if (mDoodleObject != null) {
            mDoodleObject.fillColor(mPreviewWidth * x, mPreviewHeight * y, color);
            DoodleItem item = new DoodleItem(mConfig);
            item.fillColor(x, y, color);
            mDoodleItemList.add(item);
            mDoodleReductionItemList.clear();
            rebuild();
            return item;
        }
        return null;
    }

    public boolean isReduction() {
        return mDoodleReductionItemList.size() > 0;
    }

    /**
     * With resetBatchOps the native object is cleared and the full history is replayed. Without it
     * only timeline, angle, position, scale and keyframes are pushed before rebuilding.
     */
    public void refresh(boolean resetBatchOps, boolean isFull) {
        if (mDoodleObject == null) {
            return;
        }
        if (resetBatchOps) {
            mDoodleObject.clear();
            setShowRectangle();

            mDoodleObject.setBatchOps(getHistory());
        }
        mDoodleObject.setTimelineRange(s2ms(mTimelineStart), s2ms(mTimelineEnd));
        mDoodleObject.setShowAngle((int) -mAngle);
        mDoodleObject.setPositionAndScale(getBuildShow(), mShowRectF.width());
        mDoodleObject.setKeyFrames(getKeyframeList());
        mDoodleObject.rebuild(isFull);
    }


    /**
     * With isBuild, the history and display state go to an existing native object without clearing
     * it or creating one. Otherwise it creates the native object if needed and initializes the
     * config on it.
     */
    public void refreshConfig(boolean isBuild) {
        if (mConfig == null) {
            mConfig = new DoodleConfig();
        }
        if (isBuild) {
            if (mDoodleObject != null) {
                mDoodleObject.setBuildBatchOps(getHistory());
                mDoodleObject.setTimelineRange(s2ms(mTimelineStart), s2ms(mTimelineEnd));
                mDoodleObject.setShowAngle((int) -mAngle);
                mDoodleObject.setPositionAndScale(getBuildShow(), mShowRectF.width());
                mDoodleObject.setKeyFrames(getKeyframeList());
            }
            return;
        }
        if (mDoodleObject == null) {
            mDoodleObject = new DoodleObject();
            setShowRectangle();
        }
        mDoodleObject.setTimelineRange(s2ms(mTimelineStart), s2ms(mTimelineEnd));
        // The config receives a length of one sixth of the shorter preview side; a 1200x900
        // preview gives 150.
        float length = Math.min(mPreviewWidth, mPreviewHeight) / 6f;
        mConfig.initConfig(mDoodleObject, length).setShowAngle((int) -mAngle);
        mDoodleObject.setPositionAndScale(getBuildShow(), mShowRectF.width());
    }

    /**
     * Sets the native intrinsic size from preview width and aspect, so 1080 wide with aspect 1.5
     * gives 1080x720. It does nothing until both preview sides and the aspect are positive.
     */
    private void setShowRectangle() {
        if (mDoodleObject != null) {
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                if (asp > 0) {
                    mDoodleObject.setIntrinsicSize((int) mPreviewWidth, (int) (mPreviewWidth / asp));
                }
            }
        }
    }

    public void fillImage(FillImage image) {
        this.image = image;
    }

    /**
     * Rebuilds the native render from scratch: clear, restore intrinsic size, then replay every
     * recorded operation.
     */
    public void revert() {
        if (mDoodleObject != null) {
            mDoodleObject.clear();
            setShowRectangle();
            mDoodleObject.setBatchOps(getHistory());
            rebuild();
        }
    }

    private void rebuild() {
        if (mDoodleObject != null) {
            mDoodleObject.rebuild(true);
        }
    }

    public void recycle() {
        if (mDoodleObject != null) {
            mDoodleObject.recycle();
        }
        mDoodleObject = null;
    }

    /**
     * Redo: moves the newest undone item back onto history, then replays everything.
     */
    public void reduction() {
        if (mDoodleReductionItemList.size() > 0) {
            DoodleItem item = mDoodleReductionItemList.remove(mDoodleReductionItemList.size() - 1);
            mDoodleItemList.add(item);
            revert();
        }
    }

    public DoodleObject getDoodleObject() {
        if (mDoodleObject == null) {
            mDoodleObject = new DoodleObject();
            setShowRectangle();
        }
        return mDoodleObject;
    }

    public void setConfig(DoodleConfig config) {
        mConfig = config;
        if (config != null) {
            config.setMaskSource(mBrushMaskSource);
        }
    }

    /**
     * The active item records shape points or freehand points depending on the config. Points
     * reach the native object even when no item is active.
     */
    public void painting(float x, float y, float pressure, long second) {
        if (mDoodleObject != null) {
            if (mCurrentItem != null) {
                if (mConfig != null && mConfig.isShape()) {
                    mCurrentItem.paintingShape(x, y, pressure, second);
                } else {
                    mCurrentItem.painting(x, y, pressure, second);
                }
            }
            mDoodleObject.painting(mPreviewWidth * x, mPreviewHeight * y, pressure);
            rebuild();
        }

    }

    public void setPreviewSize(float previewWidth, float previewHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        setShowRectangle();
    }

    public void setPreviewSize(float previewWidth, float previewHeight, float asp) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        this.asp = asp;
        setShowRectangle();
    }

    /**
     * Starts a stroke only if the native object exists. The new item snapshots the current config,
     * so later config changes do not touch it.
     */
    public void startPaint(float x, float y, float pressure, long second) {
        if (mDoodleObject != null) {
            mDoodleObject.startPaint(mPreviewWidth * x, mPreviewHeight * y, pressure);
            mCurrentItem = new DoodleItem(mConfig);
            mCurrentItem.startPaint(x, y, pressure, second);
        }

    }

    public boolean isRevoke() {
        return mDoodleItemList.size() > 0;
    }

    /**
     * Undo: moves the newest committed item onto the redo stack and replays the remaining history.
     */
    public void revoke() {
        if (mDoodleItemList.size() > 0) {
            DoodleItem item = mDoodleItemList.remove(mDoodleItemList.size() - 1);
            mDoodleReductionItemList.add(item);
            revert();
        }
    }

    public void setTimeline(float startSecond, float endSecond) {
        mTimelineStart = startSecond;
        mTimelineEnd = endSecond;
    }

    public void setAngle(float angle) {
        mAngle = angle;
        if (mDoodleObject != null) {
            mDoodleObject.setShowAngle((int) -angle);
        }
    }

    public ArrayList<DoodleItem> getDoodleItemList() {
        return mDoodleItemList;
    }

    public void setDoodleList(List<DoodleItem> doodleItems) {
        mDoodleItemList.clear();
        if (doodleItems != null) {
            mDoodleItemList.addAll(doodleItems);
        }
    }

    /**
     * Top-left of the show rectangle in preview pixels; left 0.1 on a 1000-wide preview gives x =
     * 100.
     */
    private PointF getBuildShow() {

        return new PointF(mShowRectF.left * mPreviewWidth, mShowRectF.top * mPreviewHeight);
    }

    public RectF getShowRectF() {
        return mShowRectF;
    }

    public FillImage getImage() {
        return image;
    }

    /**
     * Besides storing the rectangle, derives a new aspect in pixels and resets the intrinsic size
     * if it moved by more than 0.001.
     */
    public void setShowRectF(RectF showRectF) {
        if (showRectF != null) {
            mShowRectF.set(showRectF);
            if (mDoodleObject != null)
                mDoodleObject.setPositionAndScale(getBuildShow(), mShowRectF.width());
            if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                // Example: a 0.5 by 0.25 rectangle on a 1000x800 preview gives 500 / 200 = 2.5.
                float nAsp = (showRectF.width() * mPreviewWidth) / (showRectF.height() * mPreviewHeight);
                if (Math.abs(nAsp - asp) > 0.001f) {
                    asp = nAsp;
                    setShowRectangle();
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Truncates toward zero, so 1.5 s becomes 1500 ms and 0.0015 s becomes 1 ms.
     */
    private int s2ms(float s) {
        return (int) (s * 1000);
    }

    public float getTimelineStart() {
        return mTimelineStart;
    }

    public float getTimelineEnd() {
        return mTimelineEnd;
    }

    public float getAngle() {
        return mAngle;
    }

    /**
     * Builds the replay list in pixel space, with the fill image first so strokes draw over it.
     * Items that yield no operation are skipped.
     */
    private ArrayList<DoodleObject.DoodleOp> getHistory() {
        ArrayList<DoodleObject.DoodleOp> list = new ArrayList<>();
        if (image != null) {
            list.add(image.getFillImage(mPreviewWidth, mPreviewHeight));
        }
        for (DoodleItem doodleItem : mDoodleItemList) {
            DoodleObject.DoodleOp op = doodleItem.getDoodleOp(mPreviewWidth, mPreviewHeight);
            if (op != null) {
                // When a brush mask source is set, each paint-brush operation is pointed at it
                // before replay.
                if (mBrushMaskSource != null &&
                        op instanceof DoodleObject.DoodleOp.PaintBrush) {
                    ((DoodleObject.DoodleOp.PaintBrush) op).getBrushConfig().setMaskSource(mBrushMaskSource.getInternalObj().getMGroup());
                }
                list.add(op);
            }
        }
        return list;
    }

    /**
     * Converts each keyframe to milliseconds, a pixel top-left, a width fraction and a negated
     * integer angle, matching how refresh treats the layer itself. Returns null when there are
     * none.
     */
    private ArrayList<VisualM.KeyFrame> getKeyframeList() {
        if (mKeyFrameList != null && mKeyFrameList.size() > 0) {
            ArrayList<VisualM.KeyFrame> list = new ArrayList<>();
            for (AnimationObject animationObject : mKeyFrameList) {
                RectF rectF = animationObject.getRectPosition();
                VisualM.KeyFrame frame = new VisualM.KeyFrame(s2ms(animationObject.getAtTime()), new PointF(rectF.left * mPreviewWidth, rectF.top * mPreviewHeight), rectF.width());
                frame.setShowAngle((int) -animationObject.getRotate());
                list.add(frame);
            }
            return list;
        }
        return null;
    }

    public float getAsp() {
        return asp;
    }

    public ArrayList<DoodleItem> getDoodleReductionItemList() {
        return mDoodleReductionItemList;
    }

    public void clear() {
        mDoodleReductionItemList.clear();
        mDoodleItemList.clear();
        revert();
    }

    public void setDoodleReductionList(List<DoodleItem> doodleItems) {
        mDoodleReductionItemList.clear();
        if (doodleItems != null) {
            mDoodleReductionItemList.addAll(doodleItems);
        }
    }

    public void setBrushMaskSource(MediaObject brushMaskSource) {
        mBrushMaskSource = brushMaskSource;
    }

    /**
     * Deep-copies through a parcel round trip, then replaces the image with its own copy. The mask
     * source is shared by reference, and the redo stack and native object do not carry over.
     */
    public Doodle copy() {
        Doodle doodle = new Doodle();
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        doodle.readFromParcel(parcel);
        parcel.recycle();
        if (image != null) {
            doodle.image = image.copy();
        }
        doodle.mBrushMaskSource = mBrushMaskSource;
        return doodle;
    }

    public Doodle() {

    }

    /**
     * The tag and version come first so readFromParcel can detect the layout; the rest must keep
     * this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(asp);
        dest.writeTypedList(mKeyFrameList);
        dest.writeFloat(mAngle);
        dest.writeFloat(mTimelineStart);
        dest.writeFloat(mTimelineEnd);
        dest.writeParcelable(mShowRectF, flags);
        dest.writeParcelable(mConfig, flags);
        dest.writeFloat(mPreviewWidth);
        dest.writeFloat(mPreviewHeight);
        dest.writeTypedList(mDoodleItemList);
        dest.writeParcelable(image, flags);
    }

    /**
     * Tagged data reads asp only from version 2 and keyframes from version 1 onward. Untagged data
     * is rewound and read as the older layout, which lacks both.
     */
    public void readFromParcel(Parcel parcel) {
        int startPos = parcel.dataPosition();
        final String tag = parcel.readString();
        if (VER_TAG.equals(tag)) {
            int ver = parcel.readInt();
            if (ver >= 2) {
                asp = parcel.readFloat();
            }
            if (ver >= 1) {
                mKeyFrameList = parcel.createTypedArrayList(AnimationObject.CREATOR);
            }
        } else {
            parcel.setDataPosition(startPos);
        }
        mAngle = parcel.readFloat();
        mTimelineStart = parcel.readFloat();
        mTimelineEnd = parcel.readFloat();
        RectF showRectF = parcel.readParcelable(RectF.class.getClassLoader());
        mShowRectF.set(showRectF);
        mConfig = parcel.readParcelable(DoodleConfig.class.getClassLoader());
        mPreviewWidth = parcel.readFloat();
        mPreviewHeight = parcel.readFloat();
        ArrayList<DoodleItem> items = parcel.createTypedArrayList(DoodleItem.CREATOR);
        // Adds the parceled items to whatever the list already holds; on a freshly constructed
        // Doodle it is empty.
        mDoodleItemList.addAll(items);
        image = parcel.readParcelable(FillImage.class.getClassLoader());
    }

    public Doodle(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Both Pip hooks return the native object, which is null until it has been created.
     */
    @Override
    public VisualM getInsertAtImp() {
        return mDoodleObject;
    }

    @Override
    public Object getBindObject() {
        return mDoodleObject;
    }

    public void setKeyFrameList(ArrayList<AnimationObject> keyFrameList) {
        mKeyFrameList = keyFrameList;
    }

    public ArrayList<AnimationObject> getKeyFrameList() {
        return mKeyFrameList;
    }

    @Override
    public String toString() {
        return "Doodle{" +
                " hash=" + hashCode() +
                ", mDoodleObject=" + mDoodleObject +
                ", mTimelineStart=" + mTimelineStart +
                ", mTimelineEnd=" + mTimelineEnd +
                ", mAngle=" + mAngle +
                ", mShowRectF=" + mShowRectF +
                ", mConfig=" + mConfig +
                '}';
    }


}
