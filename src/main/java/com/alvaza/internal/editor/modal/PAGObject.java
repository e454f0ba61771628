/*
 * Wraps a .pag animation file as an image media object whose replaceable text slots, image slots
 * and progress are written to and read from native storage as marshalled parcel bytes under
 * integer keys. Each replace call packs its arguments into a pooled ParcelEx, marshals it and
 * passes the bytes to native_setData at a base key plus the slot index, and a positive result
 * counts as success. The object's own Parcelable form adds only the two slot counts after the
 * superclass fields, so writeToParcel and readFromParcel must keep the same order.
 * applyOutputRectangle fits the animation into the output area, or into its own resolution, and
 * turns that fit into a position and a scale.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * The private no-argument constructor is reached only through CREATOR and the path constructor, so
 * both start with blending enabled.
 */
public final class PAGObject extends ImageObject {

    /**
     * These values are compared against getLayoutMode() in applyOutputRectangle. Only NONE and
     * LETTER_BOX are tested by name, so any other mode takes the fit-by-height-or-width branch.
     */
    public static final int SCALE_MODE_NONE = 0;
    public static final int SCALE_MODE_STRETCH = 1;
    public static final int SCALE_MODE_LETTER_BOX = 2;
    public static final int SCALE_MODE_ZOOM = 3;
    /**
     * Base keys for native_setData and native_getByteArray. A text or image slot's key is its base
     * plus the slot index, while progress uses its key directly.
     */
    private final static int BYTES_INDEX_REPLACEABLE_TEXT_START = 69632;
    private final static int BYTES_INDEX_REPLACEABLE_IMAGE_START = 73728;
    private final static int BYTES_INDEX_REPLACEABLE_PROGRESS = 77824;
    /**
     * Keys that setRepeatTimeline passes to setExternalProperty for the start and end of the
     * repeat window.
     */
    private static final int EP_REPEAT_TIME_LINE_START = 3;
    private static final int EP_REPEAT_TIME_LINE_END = 4;
    /**
     * Builds through the private constructor, so blending is set before readFromParcel restores
     * the superclass fields and the two counts.
     */
    public static final Parcelable.Creator<PAGObject> CREATOR = new Parcelable.Creator<PAGObject>() {
        @Override
        public PAGObject createFromParcel(Parcel parcel) {
            PAGObject pag = new PAGObject();
            pag.readFromParcel(parcel);
            return pag;
        }

        @Override
        public PAGObject[] newArray(int size) {
            return new PAGObject[size];
        }
    };
    /**
     * Slot counts are capped at 4096 by the path constructor, copied by the copy constructor and
     * carried through the parcel. Indices passed to the replace methods are used as given.
     */
    private int mReplaceableTextNum;
    private int mReplaceableImageNum;

    private PAGObject() {
        setBlendEnabled(true);
        setBlendOneMode(true);
    }

    /**
     * Copies the superclass state, enables position scaling again and copies both slot counts.
     * clone relies on this constructor.
     */
    public PAGObject(PAGObject pag) {
        super(pag);
        enableUsePositionScale(true);
        this.mReplaceableTextNum = pag.mReplaceableTextNum;
        this.mReplaceableImageNum = pag.mReplaceableImageNum;
    }

    public PAGObject(String path, int duration, int width, int height, int textNum, int imageNum) {
        this();
        // Only a path ending exactly in ".pag" is accepted, so "clip.PAG" throws
        // InvalidParameterException, and a null path throws NullPointerException here.
        if (path.endsWith(".pag"))
            setMediaFilePath(path);
        else
            throw new InvalidParameterException("Invalid media path,need pag.");
        setAnimationType(VisualM.AnimationType.STATIC);
        setIntrinsicDuration(duration);
        setIntrinsicSize(width, height);
        enableUsePositionScale(true);
        enableRepeat(true);
        // Clamp example: a textNum of 5000 is stored as 4096 and 3 stays 3, while negative values
        // pass through unchanged.
        this.mReplaceableTextNum = Math.min(4096, textNum);
        this.mReplaceableImageNum = Math.min(4096, imageNum);
    }

    @Override
    public PAGObject clone() {
        return new PAGObject(this);
    }

    @Override
    public void setShowRectangle(Rect startRect, Rect endRect) {

    }

    @Override
    public void setShowRectangle(RectF startRect, RectF endRect) {

    }

    @Override
    public PAGObject setKeyFrames(List<VisualM.KeyFrame> keyFrames) {
        // If any key frame has a NaN scale, the whole list is rejected: the method logs and
        // returns without calling super, so earlier key frames stay. A null or empty list goes
        // straight to super.
        if (keyFrames != null && !keyFrames.isEmpty()) {
            for (VisualM.KeyFrame keyFrame : keyFrames) {
                if (Float.isNaN(keyFrame.getScale())) {
                    Log.e("AlvaZa(MediaObject)", "PAGObject got invalid keyframe");
                    return this;
                }
            }
        }
        super.setKeyFrames(keyFrames);
        return this;
    }

    @Override
    public void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor editor) {
        super.applyOutputRectangle(outputWidth, outputHeight, editor);
        final float clipAspectRatio = getClipAspectRatio();
        final int mode = getLayoutMode();
        final RectF clipDstRect = new RectF(0f, 0f, outputWidth, outputHeight);
        // With own resolution, the target becomes the view size when both dimensions are positive.
        // Otherwise it is the start clip rectangle's size, or the intrinsic size when that
        // rectangle is empty. outputWidth and outputHeight are overwritten so the fit below uses
        // the same area.
        if (isTransformOwnerResolutionEnabled()) {
            int outWidth;
            int outWHeight;
            if (getViewWidth() > 0 && getViewHeight() > 0) {
                outWidth = getViewWidth();
                outWHeight = getViewHeight();
            } else {
                Rect clipDir = getValidClipRectangleStart();
                outWidth = clipDir.isEmpty() ? getIntrinsicWidth() : clipDir.width();
                outWHeight = clipDir.isEmpty() ? getIntrinsicHeight() : clipDir.height();
            }
            outputWidth = outWidth;
            outputHeight = outWHeight;
            clipDstRect.set(0, 0, outWidth, outWHeight);
        }

        // Starts as the full target area and stays that way when the two aspect ratios agree after
        // M.floor1.
        Rect mClipDstRect = new Rect(0, 0, (int) clipDstRect.width(), (int) clipDstRect.height());
        // Only a main media object with a scaling mode is repositioned; otherwise the superclass
        // result stands.
        if (mode != SCALE_MODE_NONE && isMainMedia()) {
            if (M.floor1(clipAspectRatio) != M.floor1(clipDstRect.width() / clipDstRect
                    .height())) {
                if (mode == SCALE_MODE_LETTER_BOX) {
                    M.getClipDstRect(clipAspectRatio, outputWidth, outputHeight, mClipDstRect);
                } else {
                    // Fits by height first: a 1920x1080 target with clip ratio 1.0 gives newWidth
                    // 1080, centred from 420 to 1500. If that is wider than the target, it fits by
                    // width: a 1080x1920 target with ratio 1.7778 gives newHeight 607 and top
                    // (1920-607)/2 = 656.
                    int newWidth = Math.round(clipDstRect.height() * clipAspectRatio);
                    if (outputWidth >= newWidth) {
                        mClipDstRect.left = (outputWidth - newWidth) / 2;
                        mClipDstRect.right = mClipDstRect.left + newWidth;
                        mClipDstRect.top = 0;
                        mClipDstRect.bottom = outputHeight;
                    } else {
                        int newHeight = (int) (clipDstRect.width() / clipAspectRatio);
                        mClipDstRect.left = 0;
                        mClipDstRect.right = outputWidth;
                        mClipDstRect.top = (outputHeight - newHeight) / 2;
                        mClipDstRect.bottom = mClipDstRect.top + newHeight;
                    }
                }
            }
            // The fitted rectangle's top-left becomes the position, and its width over getWidth()
            // becomes the scale. For example, a fitted width of 1080 over a width of 540 gives a
            // scale of 2.0.
            setPosition(new PointF(mClipDstRect.left, mClipDstRect.top));
            float scale = ((float) mClipDstRect.width()) / ((float) getWidth());
            setScale(scale);
        }
    }

    @Override
    public int getMediaObjectType() {
        return 11;
    }

    public boolean replaceImage(int index, String path) {
        // The default scale mode 2 is the same value as SCALE_MODE_LETTER_BOX.
        return replaceImage(index, path, 2);
    }

    public boolean replaceImage(int index, String path, int scaleMode) {
        // A null or empty path returns false without touching native state.
        if (TextUtils.isEmpty(path))
            return false;
        ParcelEx parcel = ParcelEx.obtain();
        try {
            // The payload is the path string followed by the scale mode int, marshalled in that
            // order.
            parcel.writeString(path);
            parcel.writeInt(scaleMode);
            return native_setData(BYTES_INDEX_REPLACEABLE_IMAGE_START + index, parcel.marshall()) > 0;
        } finally {
            // Recycling in finally returns the parcel to the pool even when native_setData throws.
            parcel.recycle();
        }
    }

    public int getReplaceableImageNum() {
        return mReplaceableImageNum;
    }

    public ReplaceableText getReplaceableText(int index) {
        ParcelEx parcel = ParcelEx.obtain();
        try {
            // A null result means the slot has no data and yields null. Otherwise the bytes are
            // loaded into the parcel and decoded by the private ReplaceableText constructor.
            byte[] data = native_getByteArray(BYTES_INDEX_REPLACEABLE_TEXT_START + index);
            if (data == null)
                return null;
            parcel.unmarshallAndReset(data, 0, data.length);
            return new ReplaceableText(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public int getReplaceableTextNum() {
        return mReplaceableTextNum;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Mirrors writeToParcel: superclass fields first, then the text count, then the image
        // count.
        super.readFromParcel(parcel);
        mReplaceableTextNum = parcel.readInt();
        mReplaceableImageNum = parcel.readInt();
    }

    public boolean replaceProgress(float val) {
        ParcelEx parcel = ParcelEx.obtain();
        try {
            // Sends a single float under the progress key, and no range is enforced here.
            parcel.writeFloat(val);
            return native_setData(BYTES_INDEX_REPLACEABLE_PROGRESS, parcel.marshall()) > 0;
        } finally {
            parcel.recycle();
        }
    }

    public boolean replaceText(int index, ReplaceableText replaceableText) {
        ParcelEx parcel = ParcelEx.obtain();
        // A null text recycles the parcel just obtained and returns false, because the finally
        // below does not cover this path.
        if (replaceableText == null) {
            parcel.recycle();
            return false;
        }
        try {
            replaceableText.writeToParcel(parcel);
            return native_setData(BYTES_INDEX_REPLACEABLE_TEXT_START + index, parcel.marshall()) > 0;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Stores start and end as two separate external properties. Their order is not checked, and
     * the object is returned for chaining.
     */
    public PAGObject setRepeatTimeline(int start, int end) {
        setExternalProperty(EP_REPEAT_TIME_LINE_START, start);
        setExternalProperty(EP_REPEAT_TIME_LINE_END, end);
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(mReplaceableTextNum);
        parcel.writeInt(mReplaceableImageNum);
    }

    /**
     * 表示文字替换对象。
     */
    public static class ReplaceableText {
        /**
         * Defaults for a publicly built instance: fill on, stroke off, font size 24, stroke width
         * 1 and empty strings. Justification and the background fields start at 0.
         */
        public boolean applyFill = true;
        public boolean applyStroke = false;
        public float baselineShift = 0;
        public boolean boxText = false;
        public RectF boxTextRect = new RectF();
        public float firstBaseLine = 0;
        public boolean fauxBold = false;
        public boolean fauxItalic = false;
        public int fillColor = 0;
        public String fontFamily = "";
        public String fontStyle = "";
        public float fontSize = 24;
        public int strokeColor = 0;
        public boolean strokeOverFill = true;
        public float strokeWidth = 1;
        public String text = "";
        public int justification;
        public float leading = 0;
        public float tracking = 0;
        public int backgroundColor;
        public int backgroundAlpha;

        public ReplaceableText() {

        }

        /**
         * Reads in exactly the order writeToParcel writes, with booleans as single bytes where
         * non-zero means true, and the box as left, top, right, bottom. Changing one side without
         * the other shifts every later field.
         */
        private ReplaceableText(ParcelEx p) {
            applyFill = p.readByte() != 0;
            applyStroke = p.readByte() != 0;
            baselineShift = p.readFloat();
            boxText = p.readByte() != 0;
            boxTextRect.set(p.readFloat(), p.readFloat(), p.readFloat(), p.readFloat());
            firstBaseLine = p.readFloat();
            fauxBold = p.readByte() != 0;
            fauxItalic = p.readByte() != 0;
            fillColor = p.readInt();
            fontFamily = p.readString();
            fontStyle = p.readString();
            fontSize = p.readFloat();
            strokeColor = p.readInt();
            strokeOverFill = p.readByte() != 0;
            strokeWidth = p.readFloat();
            text = p.readString();
            justification = p.readInt();
            leading = p.readFloat();
            tracking = p.readFloat();
            backgroundColor = p.readInt();
            backgroundAlpha = p.readInt();
        }

        private void writeToParcel(ParcelEx p) {
            p.writeByte((byte) (applyFill ? 1 : 0));
            p.writeByte((byte) (applyStroke ? 1 : 0));
            p.writeFloat(baselineShift);
            p.writeByte((byte) (boxText ? 1 : 0));
            // A null boxTextRect is written as four zeros, so a round trip yields an empty
            // rectangle rather than null.
            p.writeFloat(boxTextRect == null ? 0 : boxTextRect.left);
            p.writeFloat(boxTextRect == null ? 0 : boxTextRect.top);
            p.writeFloat(boxTextRect == null ? 0 : boxTextRect.right);
            p.writeFloat(boxTextRect == null ? 0 : boxTextRect.bottom);
            p.writeFloat(firstBaseLine);
            p.writeByte((byte) (fauxBold ? 1 : 0));
            p.writeByte((byte) (fauxItalic ? 1 : 0));
            p.writeInt(fillColor);
            p.writeString(fontFamily);
            p.writeString(fontStyle);
            p.writeFloat(fontSize);
            p.writeInt(strokeColor);
            p.writeByte((byte) (strokeOverFill ? 1 : 0));
            p.writeFloat(strokeWidth);
            p.writeString(text);
            p.writeInt(justification);
            p.writeFloat(leading);
            p.writeFloat(tracking);
            p.writeInt(backgroundColor);
            p.writeInt(backgroundAlpha);
        }

        /**
         * Values for the justification field.
         */
        public static class Justification {
            public static final int Left = 0;
            public static final int Center = 1;
            public static final int Right = 2;
            public static final int FullJustifyLastLineLeft = 3;
            public static final int FullJustifyLastLineRight = 4;
            public static final int FullJustifyLastLineCenter = 5;
            public static final int FullJustifyLastLineFull = 6;
        }
    }
}
