/*
 * Builds a text label on top of the native-backed SEO object: text, layout and style settings live
 * in one serializable LabelTextInfo, and each setter records rebuild op 8 to say that info
 * changed. On rebuild, or when forced, applyTextInfo flattens LabelTextInfo into a ParcelEx blob
 * and hands it to native code under BYTES_INDEX_SEO_TEXT_INFO. Measured results (line count,
 * intrinsic rectangles and rendered text sizes) are read back lazily by ensureRenderTextInfo, only
 * after a send or status update marks them dirty. Per-range styles come from createTextStyle and
 * are attached with appendTextStyle. Parcelable support writes LabelTextInfo with Java
 * serialization followed by the two intrinsic rectangles.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SizeF;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The label is also a LabelTextStyle: each style getter and setter on it delegates to
 * mLabelTextInfo.defaultTextStyle, so styling the label styles the whole text, while range styles
 * are kept in textStyles; getRange returning null is what sets the label apart from a range style.
 */
public class LabelObject extends SEO implements LabelTextStyle {
    /**
     * setTextDirection accepts only values 0 to 3 and ignores any other.
     */
    public static final int TEXT_DIRECTION_LTR = 0;
    public static final int TEXT_DIRECTION_TTB = 1;
    public static final int TEXT_DIRECTION_RTL = 2;
    public static final int TEXT_DIRECTION_BTT = 3;
    /**
     * setTextAlignment checks each axis against its own 0 to 2 range independently.
     */
    public static final int TEXT_HALIGN_LEFT = 0;
    public static final int TEXT_HALIGN_CENTER = 1;
    public static final int TEXT_HALIGN_RIGHT = 2;
    public static final int TEXT_VALIGN_TOP = 0;
    public static final int TEXT_VALIGN_CENTER = 1;
    public static final int TEXT_VALIGN_BOTTOM = 2;
    /**
     * Data key for a measurement request: measureImmediately sends it with no payload,
     * measureImmediatelySync with a parcel holding true.
     */
    private static final int BYTES_INDEX_SEO_TEXT_MEASURE_IMMEDIATELY = 0x100002;
    /**
     * Bit masks for existsFlag, appendFlag and removeFlag; the methods that toggle them record op
     * 8 after a change, and applyTextInfo sends getExternalProperty(0) along as
     * LabelTextInfo.flags.
     */
    private static final long EP_FLAG_SEO_TEXT_MEASURING = (0x1L << 2);
    private static final long EP_FLAG_SEO_TEXT_MASK_ENABLED = (0x1L << 3);
    private static final long EP_FLAG_SEO_TEXT_MASK_TARGET_ENABLED = (0x1L << 4);
    private static final long EP_FLAG_SEO_TEXT_PREPROCESSING = (0x1L << 5);
    private static final long EP_FLAG_SEO_TEXT_USE_CENTER_POSITION = (0x1L << 10);
    private static final String TAG = "AlvaZa(Label)";
    /**
     * Values for LabelTextInfo.overflow; setDimensions chooses NONE, SHRINK or RESIZE_HEIGHT from
     * the width and height it gets.
     */
    private static final int OVERFLOW_NONE = 0;
    private static final int OVERFLOW_SHRINK = 1;
    private static final int OVERFLOW_CLAMP = 2;
    private static final int OVERFLOW_RESIZE_HEIGHT = 3;
    /**
     * Converts a normalized size to pixels as amount × referenceHeight × 0.58; for example 0.1 at
     * height 1080 gives 62.64, and getTextSize(1080) turns 62.64 back into 0.1.
     */
    private static final float TEXT_SIZE_NORMALIZED_COEFF = 0.58f;
    /**
     * Rebuilds a label through LabelObject(Parcel), which reads fields in the same order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<LabelObject> CREATOR = new Parcelable.Creator<LabelObject>() {
        @Override
        public LabelObject createFromParcel(Parcel source) {
            return new LabelObject(source);
        }

        @Override
        public LabelObject[] newArray(int size) {
            return new LabelObject[size];
        }
    };
    /**
     * The other visual this label flagged as its mask target; held so the flag can be taken off it
     * when enableMaskForVisualM switches targets, and dropped by recycle.
     */
    private VisualM mTargetVisualM;
    /**
     * Measured text bounds filled by ensureRenderTextInfo; setDimensions overwrites them with the
     * requested size until the next readback, and both rectangles travel in the Parcel.
     */
    private final RectF mIntrinsicRect = new RectF();
    private final RectF mIntrinsicRectWithBackground = new RectF();
    /**
     * Line count from the native readback; valid only after ensureRenderTextInfo has run.
     */
    private int mLines;
    /**
     * All state sent to native code; readFromParcel replaces the whole object, so the styles' back
     * references must be reset there.
     */
    private LabelTextInfo mLabelTextInfo = new LabelTextInfo(this);
    /**
     * Set by applyTextInfo and onStatusUpdated, cleared by ensureRenderTextInfo; while true, any
     * measured getter first re-reads native results.
     */
    private boolean mRenderTextInfoDirty;

    /**
     * A fresh label has empty text info whose default style is white at size 60; these calls only
     * configure the base object before any text is set.
     */
    public LabelObject() {
        setLayoutMode(0);
        setBlendEnabled(true, false);
        setBlendOneMode(true, false);
        native_removeArrayData(3);
        enableForceGroup(true);
        rebuildOpList.reset();
        setNeedAppendNormalFilter(false);
        enableUsePositionScale(true);
    }

    /**
     * The field initializer builds a LabelTextInfo that readFromParcel then replaces; the two
     * calls after it repeat what the default constructor does, because that constructor is not run
     * on this path.
     */
    public LabelObject(Parcel source) {
        readFromParcel(source);
        setNeedAppendNormalFilter(false);
        enableUsePositionScale(true);
    }

    /**
     * With UTF-16, start and end count Java chars, the same indices String uses.
     */
    public LabelTextStyle createTextStyle(int start, int end) {
        return createTextStyle(start, end, StandardCharsets.UTF_16);
    }

    /**
     * Returns null for a null charset or any charset other than UTF-8, UTF-32 or UTF-16; UTF-32 is
     * matched by name because StandardCharsets has no constant for it. The range is not checked
     * here: appendTextStyle checks it against the text length in that charset.
     */
    public LabelTextStyle createTextStyle(int start, int end, Charset charset) {
        if (charset == null) {
            return null;
        }
        if (!StandardCharsets.UTF_8.equals(charset) && !"UTF-32".equals(charset.name())
                && !StandardCharsets.UTF_16.equals(charset)) {
            return null;
        }
        return new LabelTextStyleImpl(this, start, end, charset);
    }

    @Override
    public LabelObject disableOutlineLayer() {
        mLabelTextInfo.defaultTextStyle.disableOutlineLayer();
        return this;
    }

    @Override
    public LabelObject disableShadow() {
        mLabelTextInfo.defaultTextStyle.disableShadow();
        return this;
    }

    /**
     * Takes the largest rendered size of the default style and every appended style; the first
     * getRenderTextSize call performs any pending readback, so the rest read fresh values.
     */
    public float getMaxRenderTextSize() {
        float ret = getRenderTextSize();
        for (LabelTextStyle item : mLabelTextInfo.textStyles) {
            ret = Math.max(ret, item.getRenderTextSize());
        }
        return ret;
    }

    /**
     * Same maximum, but each size is first divided by referenceHeight × 0.58.
     */
    public float getMaxRenderTextSize(int referenceHeight) {
        float ret = getRenderTextSize(referenceHeight);
        for (LabelTextStyle item : mLabelTextInfo.textStyles) {
            ret = Math.max(ret, item.getRenderTextSize(referenceHeight));
        }
        return ret;
    }

    @Override
    public float getRenderTextSize() {
        return mLabelTextInfo.defaultTextStyle.getRenderTextSize();
    }

    @Override
    public float getRenderTextSize(int referenceHeight) {
        return mLabelTextInfo.defaultTextStyle.getRenderTextSize(referenceHeight);
    }

    /**
     * getTextSize returns the requested size read straight from the field, with no readback, while
     * getRenderTextSize returns the size native code reported.
     */
    @Override
    public float getTextSize() {
        return mLabelTextInfo.defaultTextStyle.textSize;
    }

    @Override
    public float getTextSize(int referenceHeight) {
        return mLabelTextInfo.defaultTextStyle.getTextSize(referenceHeight);
    }

    @Override
    public LabelObject setEffectConfig(EffectConfig effectConfig) {
        mLabelTextInfo.defaultTextStyle.setEffectConfig(effectConfig);
        return this;
    }

    @Override
    public LabelObject setFont(String fontPath) {
        return setFont(fontPath, false, false, false);
    }

    @Override
    public LabelObject setFont(String fontPath, boolean italics) {
        return setFont(fontPath, italics, false, false);
    }

    @Override
    public LabelObject setFont(String fontPath, boolean italics, boolean bold) {
        return setFont(fontPath, italics, bold, false);
    }

    @Override
    public LabelObject setFont(String fontPath, boolean italics, boolean bold, boolean underline) {
        mLabelTextInfo.defaultTextStyle.setFont(fontPath, italics, bold, underline);
        return this;
    }

    /**
     * A single keyframe with a NaN scale rejects the whole list: the error is logged and the
     * earlier keyframes stay in place. A null list goes on to the base class.
     */
    @Override
    public LabelObject setKeyFrames(List<VisualM.KeyFrame> keyFrames) {
        if (keyFrames != null) {
            for (VisualM.KeyFrame item : keyFrames) {
                if (Float.isNaN(item.getScale())) {
                    Log.e(TAG, "LabelObject got invalid keyframe");
                    return this;
                }
            }
        }
        super.setKeyFrames(keyFrames);
        return this;
    }

    /**
     * Reuses the existing config, but reset restores its defaults (black, whole, round 0.4,
     * additional 0.15) before the color is applied, so earlier custom settings are lost. Turning
     * the background on clears any curve to NaN, the reverse of setTextCurvedDegrees turning the
     * background off, and op 8 makes the next rebuild resend the info.
     */
    public LabelObject setLabelBackground(int color) {
        mLabelTextInfo.backgroundEnabled = true;
        if (mLabelTextInfo.backgroundConfig == null) {
            mLabelTextInfo.backgroundConfig = new BackgroundConfig();
        }
        mLabelTextInfo.backgroundConfig.reset();
        mLabelTextInfo.backgroundConfig.setColor(color);
        mLabelTextInfo.textCurvedDegrees = Float.NaN;
        rebuildOpList.add(8L);
        return this;
    }

    /**
     * Null turns the background off; otherwise the given instance itself is stored, so later
     * changes to it go out only at a send that follows some call recording op 8.
     */
    public LabelObject setLabelBackground(BackgroundConfig backgroundConfig) {
        if (backgroundConfig == null) {
            mLabelTextInfo.backgroundEnabled = false;
            mLabelTextInfo.backgroundConfig = null;
        } else {
            mLabelTextInfo.backgroundEnabled = true;
            mLabelTextInfo.backgroundConfig = backgroundConfig;
            mLabelTextInfo.textCurvedDegrees = Float.NaN;
        }
        rebuildOpList.add(8L);
        return this;
    }

    @Override
    public LabelObject setOutlineLayer(int color, float strokeWidth) {
        mLabelTextInfo.defaultTextStyle.setOutlineLayer(color, strokeWidth);
        return this;
    }

    @Override
    public LabelObject setShadowLayer(int color, float blurRadius, float distance, float angle) {
        mLabelTextInfo.defaultTextStyle.setShadowLayer(color, blurRadius, distance, angle);
        return this;
    }

    /**
     * Like the other base operations overridden only to log a warning, setShowRectangle has no
     * effect on a label.
     */
    @Override
    public void setShowRectangle(RectF rectF, RectF clipRectF) {
        Log.w(TAG, "LabelObject not support setShowRectangle");
    }

    @Override
    public void setShowRectangle(Rect rect, Rect clipRect) {
        Log.w(TAG, "LabelObject not support setShowRectangle");
    }

    @Override
    public LabelObject setTextColor(int textColor) {
        mLabelTextInfo.defaultTextStyle.setTextColor(textColor);
        return this;
    }

    @Override
    public LabelObject setTextSize(float textSize) {
        mLabelTextInfo.defaultTextStyle.setTextSize(textSize);
        return this;
    }

    @Override
    public LabelObject setTextSize(float textSize, int referenceHeight) {
        mLabelTextInfo.defaultTextStyle.setTextSize(textSize, referenceHeight);
        return this;
    }

    @Override
    public LabelObject setTilingConfig(VisualM.TilingConfig config) {
        super.setTilingConfig(config);
        return this;
    }

    /**
     * Without force this returns unless op 8 is pending. The external property word is copied into
     * flags first so the flag bits ride in the same blob; the info is then flattened, marshalled
     * and given to native code, and the render info is marked dirty because the measured values
     * may now differ.
     */
    private void applyTextInfo(boolean force) {
        if (!force && !rebuildOpList.exists(8)) {
            return;
        }
        ParcelEx parcel = ParcelEx.obtain();
        mLabelTextInfo.flags = getExternalProperty(0);
        mLabelTextInfo.writeToParcel(parcel);
        native_setData(BYTES_INDEX_SEO_TEXT_INFO, parcel.marshall());
        // The bytes were already taken by marshall, so the parcel can go back to its pool before
        // native results are read.
        parcel.recycle();
        mRenderTextInfoDirty = true;
    }

    /**
     * Reads in the fixed order native code writes: line count, the text rect as left, top, right,
     * bottom, the rect with background, the default style's rendered size, a count, then one size
     * per appended style. The default rendered size is reset to the requested size first, so an
     * empty result leaves it equal to textSize, while appended styles keep their previous values.
     */
    private void ensureRenderTextInfo() {
        if (!mRenderTextInfoDirty) {
            return;
        }
        mLabelTextInfo.defaultTextStyle.renderTextSize = mLabelTextInfo.defaultTextStyle.textSize;
        byte[] data = native_getByteArray(BYTES_INDEX_SEO_TEXT_INFO);
        if (data != null && data.length > 0) {
            ParcelEx parcel = ParcelEx.obtain();
            parcel.unmarshallAndReset(data, 0, data.length);
            mLines = parcel.readInt();
            mIntrinsicRect.set(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat());
            mIntrinsicRectWithBackground.set(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(),
                    parcel.readFloat());
            mLabelTextInfo.defaultTextStyle.renderTextSize = parcel.readFloat();
            // The count is read once and capped by the number of styles held, and the loop also
            // stops when the parcel runs out; if native code reports 3 sizes for 2 styles only 2
            // are read, and if it reports 2 for 3 styles the third keeps its old size.
            for (int i = 0, N = Math.min(parcel.readInt(), mLabelTextInfo.textStyles.size()); i < N && parcel
                    .dataAvail() > 0; ++i) {
                ((LabelTextStyleImpl) mLabelTextInfo.textStyles.get(i)).renderTextSize = parcel.readFloat();
            }
            parcel.recycle();
        }
        // Cleared even when no bytes came back, so getters do not retry until another send or
        // status update.
        mRenderTextInfoDirty = false;
    }

    /**
     * Media files do not apply to a label; this always returns false.
     */
    @Override
    public boolean addMediaFilePath(long time, String filePath) {
        Log.w(TAG, "LabelObject not support addMediaFilePath");
        return false;
    }

    /**
     * Only LabelTextStyleImpl instances from createTextStyle are accepted; the label itself fails
     * that check and returns false without a log. A range must have a positive width, must not
     * cross any appended range, and must fit within the text length counted in its own charset.
     * Because setText clears every appended style, styles have to be appended after the text they
     * cover is set.
     */
    public boolean appendTextStyle(LabelTextStyle textStyle) {
        if (!(textStyle instanceof LabelTextStyleImpl)) {
            return false;
        }
        String message = null;
        if (textStyle.getRange() != null) {
            if (textStyle.getRange().width() > 0) {
                for (LabelTextStyle item : mLabelTextInfo.textStyles) {
                    // Example: with 0..3 already appended, 2..5 crosses it and is refused, while
                    // 3..5 does not, since crossover treats ranges as half-open.
                    if (((LabelTextStyleImpl) item).getRange().crossover(textStyle.getRange())) {
                        message = String.format(Locale.getDefault(), "Exists range:%d,%d",
                                textStyle.getRange().getStart(), textStyle.getRange().getEnd());
                        break;
                    }
                }
                if (message == null) {
                    RangeImpl range;
                    if (StandardCharsets.UTF_16.equals(textStyle.getRange().getCharset())) {
                        range = new RangeImpl(0, mLabelTextInfo.text.length());
                    } else if ("UTF-32".equals(textStyle.getRange().getCharset().name())) {
                        range = new RangeImpl(0, EditorUtils.utf32Length(mLabelTextInfo.text));
                    } else if (StandardCharsets.UTF_8.equals(textStyle.getRange().getCharset())) {
                        range = new RangeImpl(0, EditorUtils.utf8Length(mLabelTextInfo.text));
                    } else {
                        return false;
                    }
                    // Example with the text "hello" in UTF-16: 2..5 fits and is added, while 3..6
                    // is logged and refused because 6 is past length 5.
                    if (!range.contains(textStyle.getRange())) {
                        Log.w(TAG, String.format(Locale.getDefault(), "Append invalid range:%d,%d,text length:%d,encoding:%s",
                                textStyle.getRange().getStart(), textStyle.getRange().getEnd(), range.end,
                                textStyle.getRange().getCharset()));
                        return false;
                    }
                    mLabelTextInfo.textStyles.add(textStyle);
                    rebuildOpList.add(8L);
                    return true;
                }
            } else {
                message = String.format(Locale.getDefault(), "Invalid range:%d,%d",
                        textStyle.getRange().getStart(), textStyle.getRange().getEnd());
            }
        }
        if (message != null) {
            Log.w(TAG, message);
        }
        return false;
    }

    /**
     * Forces a send after the base output rectangle is applied, so native code gets the text info
     * even if no op 8 is pending.
     */
    @Override
    public void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor editor) {
        super.applyOutputRectangle(outputWidth, outputHeight, editor);
        applyTextInfo(true);
    }

    public boolean centerPositionEnabled() {
        return existsFlag(EP_FLAG_SEO_TEXT_USE_CENTER_POSITION);
    }

    /**
     * Resets the selection to -1..-1 and records op 8 so the change is sent.
     */
    public void clearSelectText() {
        mLabelTextInfo.selectRange.reset();
        rebuildOpList.add(8L);
    }

    /**
     * Records op 8 only when the background was on, whereas setLabelBackground(null) always
     * records it.
     */
    public LabelObject disableLabelBackground() {
        if (mLabelTextInfo.backgroundEnabled) {
            mLabelTextInfo.backgroundEnabled = false;
            mLabelTextInfo.backgroundConfig = null;
            rebuildOpList.add(8L);
        }
        return this;
    }

    @Override
    public void enableRepeat(boolean enable) {
        Log.w(TAG, "LabelObject not support enableRepeat");
    }

    /**
     * The flag togglers share one pattern: compare with the current bit and change it, recording
     * op 8, only when it differs, so repeated calls cause no resend.
     */
    public LabelObject enableCenterPosition(boolean enable) {
        if (enable != existsFlag(EP_FLAG_SEO_TEXT_USE_CENTER_POSITION)) {
            if (enable) {
                appendFlag(EP_FLAG_SEO_TEXT_USE_CENTER_POSITION);
            } else {
                removeFlag(EP_FLAG_SEO_TEXT_USE_CENTER_POSITION);
            }
            rebuildOpList.add(8L);
        }
        return this;
    }

    public LabelObject enableMask(boolean enable) {
        if (existsFlag(EP_FLAG_SEO_TEXT_MASK_ENABLED) != enable) {
            if (enable) {
                appendFlag(EP_FLAG_SEO_TEXT_MASK_ENABLED);
            } else {
                removeFlag(EP_FLAG_SEO_TEXT_MASK_ENABLED);
            }
            rebuildOpList.add(8L);
        }
        return this;
    }

    /**
     * Acts only when the target object changes. The old target loses its flag, gets op 1 and is
     * rebuilt right away; the new target's native handle, or 0 for none, is stored in slot 2,1,
     * and the new target gets the flag and op 1, with its rebuild deferred until this label's
     * rebuild runs first. The label records op 3, not op 8.
     */
    public LabelObject enableMaskForVisualM(VisualM visualM) {
        if (mTargetVisualM != visualM) {
            if (mTargetVisualM != null) {
                mTargetVisualM.removeFlag(EP_FLAG_SEO_TEXT_MASK_TARGET_ENABLED);
                mTargetVisualM.rebuildOpList.add(1L);
                mTargetVisualM.rebuild(false);
            }
            mTargetVisualM = visualM;
            native_setArrayData(2, 1, mTargetVisualM != null ? mTargetVisualM.m_lNativeHandle : 0L);
            if (mTargetVisualM != null) {
                appendFlag(EP_FLAG_SEO_TEXT_MASK_TARGET_ENABLED);
                mTargetVisualM.appendFlag(EP_FLAG_SEO_TEXT_MASK_TARGET_ENABLED);
                mTargetVisualM.rebuildOpList.add(1L);
            } else {
                removeFlag(EP_FLAG_SEO_TEXT_MASK_TARGET_ENABLED);
            }
            rebuildOpList.add(3L);
        }
        return this;
    }

    /**
     * measureImmediately also sets this flag before it sends its request.
     */
    public LabelObject enableMeasuring(boolean enable) {
        if (enable != existsFlag(EP_FLAG_SEO_TEXT_MEASURING)) {
            if (enable) {
                appendFlag(EP_FLAG_SEO_TEXT_MEASURING);
            } else {
                removeFlag(EP_FLAG_SEO_TEXT_MEASURING);
            }
            rebuildOpList.add(8L);
        }
        return this;
    }

    public LabelObject enablePreprocessing(boolean enable) {
        if (enable != existsFlag(EP_FLAG_SEO_TEXT_PREPROCESSING)) {
            if (enable) {
                appendFlag(EP_FLAG_SEO_TEXT_PREPROCESSING);
            } else {
                removeFlag(EP_FLAG_SEO_TEXT_PREPROCESSING);
            }
            rebuildOpList.add(8L);
        }
        return this;
    }

    /**
     * Returns a copy of the list, so adding or removing items does not change the label, but the
     * items are the same style objects, and their setters still record op 8 on this label.
     */
    public Vector<LabelTextStyle> getAppendTextStyles() {
        return new Vector<>(mLabelTextInfo.textStyles);
    }

    /**
     * Returns the stored config itself, or null while the background is off.
     */
    public BackgroundConfig getBackgroundColor() {
        return mLabelTextInfo.backgroundConfig;
    }

    /**
     * Reports the requested size, not the measured one; after setDimensions got values that select
     * no overflow mode, this is 0 by 0.
     */
    public EnhanceVideoEditor.Size getDimensions() {
        return new EnhanceVideoEditor.Size(mLabelTextInfo.setWidth, mLabelTextInfo.setHeight);
    }

    @Override
    public EffectConfig getEffectConfig() {
        return mLabelTextInfo.defaultTextStyle.getEffectConfig();
    }

    @Override
    public String getFontPath() {
        return mLabelTextInfo.defaultTextStyle.getFontPath();
    }

    @Override
    public int getHeight() {
        return (int) getHeightf();
    }

    /**
     * Height is the lower 32 bits of the packed base-class size, divided by M.SIZE_COEFF;
     * getHeight truncates the result toward zero.
     */
    @Override
    public float getHeightf() {
        return (native_getLong(MO_INDEX_WIDTH_HEIGHT) & 0x00000000FFFFFFFFL) / M.SIZE_COEFF;
    }

    public int getHorizontalAlignment() {
        return mLabelTextInfo.alignmentHorizontal;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) getIntrinsicHeightf();
    }

    /**
     * Intrinsic sizes come from the measured rect, so each getter triggers any pending readback
     * first.
     */
    @Override
    public float getIntrinsicHeightf() {
        ensureRenderTextInfo();
        return mIntrinsicRect.height();
    }

    /**
     * Returns the field itself, not a copy; changing it alters what the intrinsic getters report
     * until the next readback overwrites it.
     */
    public RectF getIntrinsicRect() {
        ensureRenderTextInfo();
        return mIntrinsicRect;
    }

    public RectF getIntrinsicRectWithBackground() {
        ensureRenderTextInfo();
        return mIntrinsicRectWithBackground;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) getIntrinsicWidthf();
    }

    @Override
    public float getIntrinsicWidthf() {
        ensureRenderTextInfo();
        return mIntrinsicRect.width();
    }

    public KokConfig getKokConfig() {
        return mLabelTextInfo.kokConfig;
    }

    public float getLineSpacing() {
        return mLabelTextInfo.lineSpacing;
    }

    public int getLines() {
        ensureRenderTextInfo();
        return mLines;
    }

    @Override
    public int getOutlineColor() {
        return mLabelTextInfo.defaultTextStyle.outlineColor;
    }

    @Override
    public float getOutlineSize() {
        return mLabelTextInfo.defaultTextStyle.outlineSize;
    }

    /**
     * A null range marks the whole-text style; appendTextStyle refuses the label for this and for
     * its type.
     */
    @Override
    public Range getRange() {
        return null;
    }

    @Override
    public float getShadowAngle() {
        return mLabelTextInfo.defaultTextStyle.getShadowAngle();
    }

    @Override
    public int getShadowColor() {
        return mLabelTextInfo.defaultTextStyle.getShadowColor();
    }

    @Override
    public float getShadowDistance() {
        return mLabelTextInfo.defaultTextStyle.getShadowDistance();
    }

    @Override
    public float getShadowRadius() {
        return mLabelTextInfo.defaultTextStyle.getShadowRadius();
    }

    public int getTexDirection() {
        return mLabelTextInfo.direction;
    }

    public String getText() {
        return mLabelTextInfo.text;
    }

    @Override
    public int getTextColor() {
        return mLabelTextInfo.defaultTextStyle.textColor;
    }

    /**
     * NaN means the text is not curved; any other value lies between -360 and 360.
     */
    public float getTextCurvedDegrees() {
        return mLabelTextInfo.textCurvedDegrees;
    }

    @Override
    public VisualM.TilingConfig getTilingConfig() {
        return super.getTilingConfig();
    }

    public int getVerticalAlignment() {
        return mLabelTextInfo.alignmentVertical;
    }

    @Override
    public int getWidth() {
        return (int) getWidthf();
    }

    @Override
    public float getWidthf() {
        // Width is the upper 32 bits of the same packed value, taken with an arithmetic shift,
        // then divided by M.SIZE_COEFF.
        return (native_getLong(MO_INDEX_WIDTH_HEIGHT) >> 32) / M.SIZE_COEFF;
    }

    public float getWordKerning() {
        return mLabelTextInfo.wordKerning;
    }

    @Override
    public boolean isBold() {
        return mLabelTextInfo.defaultTextStyle.bold;
    }

    @Override
    public boolean isItalics() {
        return mLabelTextInfo.defaultTextStyle.italics;
    }

    @Override
    public boolean isUnderLine() {
        return mLabelTextInfo.defaultTextStyle.underline;
    }

    public boolean maskEnabled() {
        return existsFlag(EP_FLAG_SEO_TEXT_MASK_ENABLED);
    }

    /**
     * Sets the measuring flag, recording op 8 if it was off, and posts a request with no payload;
     * it neither sends the text info nor reads results, so the intrinsic values change only after
     * a later send and readback.
     */
    public LabelObject measureImmediately() {
        enableMeasuring(true);
        native_setData(BYTES_INDEX_SEO_TEXT_MEASURE_IMMEDIATELY, null);
        return this;
    }

    /**
     * Forces a send (which marks the render info dirty), posts the request with a true payload,
     * and reads results back right away, so the returned size reflects this request. The measuring
     * flag is left as it was.
     */
    public SizeF measureImmediatelySync() {
        applyTextInfo(true);
        ParcelEx parcel = ParcelEx.obtain();
        parcel.writeBoolean(true);
        native_setData(BYTES_INDEX_SEO_TEXT_MEASURE_IMMEDIATELY, parcel.marshall());
        ensureRenderTextInfo();
        parcel.recycle();
        return new SizeF(getIntrinsicWidthf(), getIntrinsicHeightf());
    }

    public boolean measuringEnabled() {
        return existsFlag(EP_FLAG_SEO_TEXT_MEASURING);
    }

    /**
     * Only marks the results stale; the readback waits until a measured getter is called.
     */
    @Override
    public void onStatusUpdated() {
        mRenderTextInfoDirty = true;
    }

    public boolean preprocessingEnabled() {
        return existsFlag(EP_FLAG_SEO_TEXT_PREPROCESSING);
    }

    /**
     * Reads in the same order writeToParcel writes: base state, the serialized text info, then the
     * eight rect floats. The render info is not marked dirty, so the rects from the parcel are
     * reported until a send or status update.
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        mLabelTextInfo = (LabelTextInfo) source.readSerializable();
        // The styles' reference back to their label is not serialized, so it is set to this one.
        mLabelTextInfo.defaultTextStyle.mLabelObject = this;
        for (LabelTextStyle item : mLabelTextInfo.textStyles) {
            ((LabelTextStyleImpl) item).mLabelObject = this;
        }
        mIntrinsicRect.set(source.readFloat(), source.readFloat(), source.readFloat(), source.readFloat());
        mIntrinsicRectWithBackground.set(source.readFloat(), source.readFloat(), source.readFloat(), source.readFloat());
    }

    /**
     * The mask target is rebuilt first, then the text info is sent if op 8 is pending, so the blob
     * is in place before the base rebuild runs.
     */
    @Override
    public M rebuild(boolean force) {
        if (mTargetVisualM != null) {
            mTargetVisualM.rebuild(false);
        }
        applyTextInfo(false);
        return super.rebuild(force);
    }

    /**
     * Drops the mask target and zeroes its handle slot before the base object is released.
     */
    @Override
    public synchronized void recycle() {
        mTargetVisualM = null;
        native_setArrayData(2, 1, 0L);
        super.recycle();
    }

    /**
     * Indices are UTF-16 chars checked against String.length; an empty, negative or overlong range
     * clears the selection and returns false. With "hello", 1..4 is selected, while 3..3 and 2..6
     * both clear it. A valid call records op 8 even when the values are unchanged.
     */
    public boolean selectText(int start, int end, int color) {
        if ((end - start <= 0) || start < 0 || end > mLabelTextInfo.text.length()) {
            clearSelectText();
            return false;
        }
        mLabelTextInfo.selectRange.start = start;
        mLabelTextInfo.selectRange.end = end;
        mLabelTextInfo.selectColor = color;
        rebuildOpList.add(8L);
        return true;
    }

    @Override
    public void setClipRectangle(Rect rect, Rect textureSize) {
        Log.w(TAG, "LabelObject not support setClipRectangle");
    }

    /**
     * The same pair is a no-op. One side positive and the other zero selects RESIZE_HEIGHT, for
     * example 400 by 0; both positive selects SHRINK, for example 400 by 200; anything else
     * selects NONE and stores 0 by 0. Both intrinsic rects take the arguments at once and keep
     * them until the next readback.
     */
    public LabelObject setDimensions(int width, int height) {
        if (mLabelTextInfo.setWidth == width && mLabelTextInfo.setHeight == height) {
            return this;
        }
        mLabelTextInfo.setWidth = width;
        mLabelTextInfo.setHeight = height;
        if ((width > 0 && height == 0) || (width == 0 && height > 0)) {
            mLabelTextInfo.overflow = OVERFLOW_RESIZE_HEIGHT;
        } else if (width > 0 && height > 0) {
            mLabelTextInfo.overflow = OVERFLOW_SHRINK;
        } else {
            mLabelTextInfo.overflow = OVERFLOW_NONE;
            mLabelTextInfo.setWidth = 0;
            mLabelTextInfo.setHeight = 0;
        }
        mIntrinsicRect.set(0, 0, width, height);
        mIntrinsicRectWithBackground.set(0, 0, width, height);
        rebuildOpList.add(8L);
        return this;
    }

    /**
     * Stores the caller's object, null removes the glow, and every call records op 8.
     */
    public LabelObject setGlowingFilter(VisualM.FilterParameters params) {
        mLabelTextInfo.glowingFilter = params;
        rebuildOpList.add(8L);
        return this;
    }

    @Override
    public void setIntrinsicSize(int width, int height) {
        Log.w(TAG, "LabelObject not support setIntrinsicSize");
    }

    /**
     * Compared by identity, so changing the current instance and setting it again records nothing;
     * the change goes out only with another send.
     */
    public LabelObject setKokConfig(KokConfig kokConfig) {
        if (kokConfig != mLabelTextInfo.kokConfig) {
            mLabelTextInfo.kokConfig = kokConfig;
            rebuildOpList.add(8L);
        }
        return this;
    }

    /**
     * Exact float comparison; since NaN never equals itself, setting NaN records op 8 every time.
     */
    public LabelObject setLineSpacing(float amount) {
        if (amount != mLabelTextInfo.lineSpacing) {
            mLabelTextInfo.lineSpacing = amount;
            rebuildOpList.add(8L);
        }
        return this;
    }

    /**
     * Null or empty text becomes ""; all appended styles and the selection are dropped along with
     * the old text.
     */
    public LabelObject setText(CharSequence text) {
        mLabelTextInfo.text = TextUtils.isEmpty(text) ? "" : text.toString();
        mLabelTextInfo.textStyles.clear();
        mLabelTextInfo.selectRange.reset();
        rebuildOpList.add(8L);
        return this;
    }

    /**
     * Each axis is applied only if in range; for example, (1, 7) updates horizontal alignment and
     * leaves vertical alignment alone. Op 8 is recorded only if a stored value changed.
     */
    public LabelObject setTextAlignment(int horizontal, int vertical) {
        boolean changed = false;
        if (horizontal >= TEXT_HALIGN_LEFT && horizontal <= TEXT_HALIGN_RIGHT) {
            if (mLabelTextInfo.alignmentHorizontal != horizontal) {
                changed = true;
            }
            mLabelTextInfo.alignmentHorizontal = horizontal;
        }
        if (vertical >= TEXT_VALIGN_TOP && vertical <= TEXT_VALIGN_BOTTOM) {
            changed = mLabelTextInfo.alignmentVertical != vertical || changed;
            mLabelTextInfo.alignmentVertical = vertical;
        }
        if (changed) {
            rebuildOpList.add(8L);
        }
        return this;
    }

    /**
     * A switch between NaN and a number counts as a change, as does a difference above 0.0001; two
     * NaNs compare as unchanged, because NaN > 0.0001 is false. A number turns the background off
     * and is clamped to ±360: 500 is stored as 360, and a later 400 differs by 40, so it records
     * op 8 and is stored as 360 again.
     */
    public LabelObject setTextCurvedDegrees(float textCurvedDegrees) {
        if ((Float.isNaN(textCurvedDegrees) && !Float.isNaN(mLabelTextInfo.textCurvedDegrees))
                || (!Float.isNaN(textCurvedDegrees) && Float.isNaN(mLabelTextInfo.textCurvedDegrees))
                || (Math.abs(textCurvedDegrees - mLabelTextInfo.textCurvedDegrees) > 0.0001)) {
            if (!Float.isNaN(textCurvedDegrees)) {
                mLabelTextInfo.backgroundEnabled = false;
                mLabelTextInfo.textCurvedDegrees = Math.min(360, Math.max(-360, textCurvedDegrees));
            } else {
                mLabelTextInfo.textCurvedDegrees = Float.NaN;
            }
            rebuildOpList.add(8L);
        }
        return this;
    }

    public LabelObject setTextDirection(int direction) {
        if (direction >= TEXT_DIRECTION_LTR && direction <= TEXT_DIRECTION_BTT
                && direction != mLabelTextInfo.direction) {
            mLabelTextInfo.direction = direction;
            rebuildOpList.add(8L);
        }
        return this;
    }

    @Override
    public boolean setTimeRange(int startTimeMS, int lengthMS) {
        Log.w(TAG, "LabelObject not support setTimeRange");
        return false;
    }

    public LabelObject setWordKerning(float amountPx) {
        if (amountPx != mLabelTextInfo.wordKerning) {
            mLabelTextInfo.wordKerning = amountPx;
            rebuildOpList.add(8L);
        }
        return this;
    }

    /**
     * The order here must match readFromParcel: base state, the serialized text info, then the
     * text rect and the background rect, each as left, top, right, bottom.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(mLabelTextInfo);
        dest.writeFloat(mIntrinsicRect.left);
        dest.writeFloat(mIntrinsicRect.top);
        dest.writeFloat(mIntrinsicRect.right);
        dest.writeFloat(mIntrinsicRect.bottom);
        dest.writeFloat(mIntrinsicRectWithBackground.left);
        dest.writeFloat(mIntrinsicRectWithBackground.top);
        dest.writeFloat(mIntrinsicRectWithBackground.right);
        dest.writeFloat(mIntrinsicRectWithBackground.bottom);
    }

    /**
     * Plain holder with no getters; its fields are read only by
     * LabelTextInfo.writeToParcel(ParcelEx, KokConfig). Unlike the text style setters, its setters
     * neither clamp values nor record op 8, so a change takes effect only through setKokConfig.
     */
    public static class KokConfig implements Serializable {
        private int color;
        private int outlineColor;
        private int shadowColor;
        private float outlineSize;
        private float shadowBlurRadius;
        private float shadowDistance;
        private float shadowAngle;
        private EffectDiffConfig diffConfig;
        private boolean forceOverride;

        /**
         * Colors left out default to 0, and outline size and shadow values stay 0 until set.
         */
        public KokConfig(int color) {
            this(color, 0);
        }

        public KokConfig setDiffConfig(EffectDiffConfig diffConfig) {
            this.diffConfig = diffConfig;
            return this;
        }

        public KokConfig(int color, int outlineColor) {
            this(color, outlineColor, 0);
        }

        /**
         * Builds the diff config from the path, scaleX and alpha, passing the fixed values 1f and
         * 1 between them.
         */
        public KokConfig setDiffConfig(String imagePath, float scaleX, float alpha) {
            this.diffConfig = new EffectDiffConfig(imagePath, scaleX, 1f, 1, alpha);
            return this;
        }

        public KokConfig(int color, int outlineColor, int shadowColor) {
            this.color = color;
            this.outlineColor = outlineColor;
            this.shadowColor = shadowColor;
        }

        public KokConfig setForceOverride(boolean forceOverride) {
            this.forceOverride = forceOverride;
            return this;
        }

        public KokConfig setOutlineLayer(int color, float strokeWidth) {
            this.outlineColor = color;
            this.outlineSize = strokeWidth;
            return this;
        }

        public KokConfig setShadowLayer(int color, float blurRadius, float distance, float angle) {
            this.shadowColor = color;
            this.shadowBlurRadius = blurRadius;
            this.shadowDistance = distance;
            this.shadowAngle = angle;
            return this;
        }


    }

    /**
     * The two PointF fields are transient and are saved by hand in writeObject and readObject;
     * color, type and round factor use default serialization.
     */
    public static class BackgroundConfig implements Serializable {
        public static final int TYPE_WHOLE = 0;
        public static final int TYPE_PARAGRAPH = 1;
        private transient PointF additionalSize = new PointF();
        private transient PointF offset = new PointF();
        private int color;
        private int type;
        private float roundFactor;

        public BackgroundConfig() {
            reset();
        }

        public BackgroundConfig(int color) {
            reset();
            this.color = color;
        }

        public PointF getAdditionalSize() {
            return additionalSize;
        }

        public int getColor() {
            return color;
        }

        public PointF getOffset() {
            return offset;
        }

        public float getRoundFactor() {
            return roundFactor;
        }

        public int getType() {
            return type;
        }

        /**
         * Restores black, whole-text type, round factor 0.4, additional size 0.15 on both axes and
         * no offset.
         */
        public void reset() {
            color = Color.BLACK;
            type = TYPE_WHOLE;
            roundFactor = 0.4f;
            additionalSize.set(0.15f, 0.15f);
            offset.set(0f, 0f);
        }

        /**
         * Each factor is clamped to 0..1; for example, 1.5 becomes 1 and -0.2 becomes 0.
         */
        public BackgroundConfig setAdditionalSize(float xFactor, float yFactor) {
            additionalSize.x = Math.max(0f, Math.min(1f, xFactor));
            additionalSize.y = Math.max(0f, Math.min(1f, yFactor));
            return this;
        }

        public BackgroundConfig setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * Each factor is clamped to -0.5..0.5.
         */
        public BackgroundConfig setOffset(float xFactor, float yFactor) {
            offset.x = Math.max(-0.5f, Math.min(0.5f, xFactor));
            offset.y = Math.max(-0.5f, Math.min(0.5f, yFactor));
            return this;
        }

        public BackgroundConfig setRoundFactor(float roundFactor) {
            this.roundFactor = Math.max(0f, Math.min(1f, roundFactor));
            return this;
        }

        /**
         * Unknown types are ignored and the current type is kept.
         */
        public BackgroundConfig setType(int type) {
            if (type >= TYPE_WHOLE && type <= TYPE_PARAGRAPH) {
                this.type = type;
            }
            return this;
        }

        /**
         * Writes two ints and then five floats; this sits inside the text info blob, so the order
         * must stay in step with the rest of that layout.
         */
        public void writeToParcel(ParcelEx parcel) {
            parcel.writeInt(color);
            parcel.writeInt(type);
            parcel.writeFloat(roundFactor);
            parcel.writeFloat(additionalSize.x);
            parcel.writeFloat(additionalSize.y);
            parcel.writeFloat(offset.x);
            parcel.writeFloat(offset.y);
        }

        /**
         * PointF is not serializable, so both points follow the other fields as x and y.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeFloat(additionalSize.x);
            out.writeFloat(additionalSize.y);
            out.writeFloat(offset.x);
            out.writeFloat(offset.y);
        }

        /**
         * Reads the floats in the order writeObject wrote them; new PointFs are needed because
         * transient fields are null after deserialization and field initializers do not run.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            additionalSize = new PointF(in.readFloat(), in.readFloat());
            offset = new PointF(in.readFloat(), in.readFloat());
        }
    }

    public static class RenderTextInfo implements Serializable {
        private float textSize;

        private RenderTextInfo() {
        }
    }

    /**
     * Serialized whole by Java serialization for Parcel round trips and flattened by writeToParcel
     * for native code. textStyles is typed as LabelTextStyle, but only LabelTextStyleImpl items
     * pass appendTextStyle, which the cast in writeToParcel relies on.
     */
    public static class LabelTextInfo implements Serializable {
        final Vector<LabelTextStyle> textStyles = new Vector<>();
        final LabelTextStyleImpl defaultTextStyle;
        String text;
        int setWidth;
        int setHeight;
        int overflow;
        int direction;
        int alignmentHorizontal;
        int alignmentVertical;
        int selectColor = Color.argb(128, 128, 128, 128);
        RangeImpl selectRange = new RangeImpl();
        float wordKerning;
        long flags;
        float lineSpacing;
        // FilterParameters is not serializable, so a parcelled label comes back without its glow.
        transient VisualM.FilterParameters glowingFilter;
        boolean backgroundEnabled;
        BackgroundConfig backgroundConfig;
        float textCurvedDegrees = Float.NaN;
        private KokConfig kokConfig;

        public LabelTextInfo(LabelObject labelObject) {
            defaultTextStyle = new LabelTextStyleImpl(labelObject);
        }

        /**
         * Layout: overflow, width, height, text, background byte and optional config, direction,
         * both alignments, kerning, spacing, flags, kok block, selection color and range, style
         * count, the styles, curve degrees, and an optional glow.
         */
        private void writeToParcel(ParcelEx parcel) {
            parcel.writeInt(overflow);
            parcel.writeInt(setWidth);
            parcel.writeInt(setHeight);
            parcel.writeString(text);
            // This clears the stored flag itself, not only the written byte, so a missing config
            // stays disabled afterwards.
            if (backgroundConfig == null) {
                backgroundEnabled = false;
            }
            parcel.writeByte((byte) (backgroundEnabled ? 1 : 0));
            if (backgroundConfig != null && backgroundEnabled) {
                backgroundConfig.writeToParcel(parcel);
            }
            parcel.writeInt(direction);
            parcel.writeInt(alignmentHorizontal);
            parcel.writeInt(alignmentVertical);
            parcel.writeFloat(wordKerning);
            parcel.writeFloat(lineSpacing);
            parcel.writeLong(flags);
            writeToParcel(parcel, kokConfig);
            parcel.writeInt(selectColor);
            selectRange.writeToParcel(parcel);
            // The count includes the default style, written first; two appended styles give a
            // count of 3.
            parcel.writeInt(textStyles.size() + 1);
            defaultTextStyle.writeToParcel(parcel);
            for (LabelTextStyle item : textStyles) {
                ((LabelTextStyleImpl) item).writeToParcel(parcel);
            }
            parcel.writeFloat(textCurvedDegrees);
            // A presence byte, then the filter type, then the filter's own data.
            parcel.writeByte((byte) (glowingFilter != null ? 1 : 0));
            if (glowingFilter != null) {
                parcel.writeInt(glowingFilter.filterType);
                glowingFilter.writeToParcel(parcel);
            }
        }

        /**
         * A presence boolean, then the three colors, forceOverride, four floats, and an optional
         * diff config behind its own presence boolean.
         */
        private static void writeToParcel(ParcelEx parcelEx, KokConfig kokConfig) {
            parcelEx.writeBoolean(kokConfig != null);
            if (kokConfig != null) {
                parcelEx.writeInt(kokConfig.color);
                parcelEx.writeInt(kokConfig.outlineColor);
                parcelEx.writeInt(kokConfig.shadowColor);
                parcelEx.writeBoolean(kokConfig.forceOverride);
                parcelEx.writeFloat(kokConfig.outlineSize);
                parcelEx.writeFloat(kokConfig.shadowBlurRadius);
                parcelEx.writeFloat(kokConfig.shadowDistance);
                parcelEx.writeFloat(kokConfig.shadowAngle);
                parcelEx.writeBoolean(kokConfig.diffConfig != null);
                if (kokConfig.diffConfig != null) {
                    LabelTextStyleImpl.writeToParcel(parcelEx, kokConfig.diffConfig);
                }
            }
        }
    }

    /**
     * Either the whole-text default style, whose range stays at -1..-1 from the no-argument
     * RangeImpl constructor, or a range style. Each setter records op 8 on the owning label, so
     * changes go out at its next rebuild; the back reference is transient and is restored by
     * readFromParcel.
     */
    public static class LabelTextStyleImpl implements LabelTextStyle, Serializable {
        private final RangeImpl mRange = new RangeImpl();
        private transient LabelObject mLabelObject;
        String fontPath;
        int textColor = Color.WHITE;
        boolean italics;
        boolean bold;
        boolean underline;
        boolean outlineEnabled;
        int outlineColor;
        float outlineSize;
        boolean shadowEnabled;
        float shadowBlurRadius;
        float shadowDistance;
        float shadowAngle;
        int shadowColor;
        /**
         * The size native code reported; it equals textSize after setTextSize and until a readback
         * replaces it.
         */
        float renderTextSize = 60;
        float textSize = 60;
        private EffectConfig effectConfig;

        public LabelTextStyleImpl(LabelObject labelObject) {
            this.mLabelObject = labelObject;
        }

        public LabelTextStyleImpl(LabelObject labelObject, int start, int end, Charset charset) {
            mRange.start = start;
            mRange.end = end;
            mRange.charset = charset;
            this.mLabelObject = labelObject;
        }

        @Override
        public RangeImpl getRange() {
            return mRange;
        }

        /**
         * Triggers the owner's pending readback first, even when called on a range style.
         */
        @Override
        public float getRenderTextSize() {
            mLabelObject.ensureRenderTextInfo();
            return renderTextSize;
        }

        @Override
        public float getRenderTextSize(int referenceHeight) {
            // A referenceHeight of 0 divides by zero, giving infinity for a positive size.
            return getRenderTextSize() / (referenceHeight * TEXT_SIZE_NORMALIZED_COEFF);
        }

        @Override
        public float getTextSize() {
            return textSize;
        }

        @Override
        public float getTextSize(int referenceHeight) {
            return textSize / (referenceHeight * TEXT_SIZE_NORMALIZED_COEFF);
        }

        @Override
        public LabelTextStyle setFont(String fontPath) {
            return setFont(fontPath, false, false, false);
        }

        @Override
        public LabelTextStyle setFont(String fontPath, boolean italics) {
            return setFont(fontPath, italics, false, false);
        }

        @Override
        public LabelTextStyle setFont(String fontPath, boolean italics, boolean bold) {
            return setFont(fontPath, italics, bold, false);
        }

        @Override
        public LabelTextStyle setFont(String fontPath, boolean italics, boolean bold, boolean underline) {
            this.fontPath = fontPath;
            this.italics = italics;
            this.bold = bold;
            this.underline = underline;
            mLabelObject.rebuildOpList.add(8L);
            return this;
        }

        /**
         * NaN falls back to a normalized 0.15; at height 1000 that is 0.15 × 1000 × 0.58 = 87
         * pixels.
         */
        @Override
        public LabelTextStyle setTextSize(float amount, int referenceHeight) {
            if (Float.isNaN(amount)) {
                amount = 0.15f;
            }
            return setTextSize(amount * referenceHeight * TEXT_SIZE_NORMALIZED_COEFF);
        }

        /**
         * Finite positive sizes are kept as given; NaN becomes 60; infinities, zero and negatives
         * become 0. The rendered size is reset to match until the next readback.
         */
        @Override
        public LabelTextStyle setTextSize(float amount) {
            if (!Float.isFinite(amount) || !(amount > 0f)) {
                if (!Float.isNaN(amount)) {
                    textSize = 0;
                } else {
                    amount = 60;
                    textSize = amount;
                }
            } else {
                textSize = amount;
            }
            renderTextSize = textSize;
            mLabelObject.rebuildOpList.add(8L);
            return this;
        }

        /**
         * Layout per style: size, color, font path, three style bytes, outline byte, color and
         * size, shadow byte, three shadow floats and color, optional effect config, then the
         * range.
         */
        public void writeToParcel(ParcelEx parcel) {
            parcel.writeFloat(textSize);
            parcel.writeInt(textColor);
            parcel.writeString(fontPath);
            parcel.writeByte((byte) (italics ? 1 : 0));
            parcel.writeByte((byte) (bold ? 1 : 0));
            parcel.writeByte((byte) (underline ? 1 : 0));
            parcel.writeByte((byte) (outlineEnabled ? 1 : 0));
            parcel.writeInt(outlineColor);
            parcel.writeFloat(outlineSize);
            parcel.writeByte((byte) (shadowEnabled ? 1 : 0));
            parcel.writeFloat(shadowBlurRadius);
            parcel.writeFloat(shadowDistance);
            parcel.writeFloat(shadowAngle);
            parcel.writeInt(shadowColor);
            parcel.writeBoolean(effectConfig != null);
            if (effectConfig != null) {
                writeEffectConfig(parcel, effectConfig);
            }
            mRange.writeToParcel(parcel);
        }

        @Override
        public LabelTextStyle disableOutlineLayer() {
            outlineEnabled = false;
            mLabelObject.rebuildOpList.add(8L);
            return this;
        }

        @Override
        public LabelTextStyle disableShadow() {
            shadowEnabled = false;
            mLabelObject.rebuildOpList.add(8L);
            return this;
        }

        @Override
        public EffectConfig getEffectConfig() {
            return effectConfig;
        }

        @Override
        public String getFontPath() {
            return fontPath;
        }

        @Override
        public int getOutlineColor() {
            return outlineColor;
        }

        @Override
        public float getOutlineSize() {
            return outlineSize;
        }

        @Override
        public float getShadowAngle() {
            return shadowAngle;
        }

        @Override
        public int getShadowColor() {
            return shadowColor;
        }

        @Override
        public float getShadowDistance() {
            return shadowDistance;
        }

        @Override
        public float getShadowRadius() {
            return shadowBlurRadius;
        }

        @Override
        public int getTextColor() {
            return textColor;
        }

        @Override
        public boolean isBold() {
            return bold;
        }

        @Override
        public boolean isItalics() {
            return italics;
        }

        @Override
        public boolean isUnderLine() {
            return underline;
        }

        @Override
        public LabelTextStyle setEffectConfig(EffectConfig effectConfig) {
            this.effectConfig = effectConfig;
            mLabelObject.rebuildOpList.add(8L);
            return this;
        }

        /**
         * A NaN width counts as 0; nothing happens unless width or color changes. Only a positive
         * width turns the outline on: (red, 2) enables it, a later (red, 0) disables it, and
         * repeating (red, 2) records nothing.
         */
        @Override
        public LabelTextStyle setOutlineLayer(int color, float strokeWidth) {
            if (Float.isNaN(strokeWidth)) {
                strokeWidth = 0;
            }
            if (strokeWidth != outlineSize || color != outlineColor) {
                outlineEnabled = strokeWidth > 0;
                outlineColor = color;
                outlineSize = strokeWidth;
                mLabelObject.rebuildOpList.add(8L);
            }
            return this;
        }

        @Override
        public LabelTextStyle setTextColor(int textColor) {
            this.textColor = textColor;
            mLabelObject.rebuildOpList.add(8L);
            return this;
        }

        /**
         * Always turns the shadow on and records op 8; blur and distance are clamped to 0..1 (a
         * distance of 1.5 becomes 1), while angle and color are kept as given.
         */
        @Override
        public LabelTextStyle setShadowLayer(int color, float blurRadius, float distance, float angle) {
            shadowEnabled = true;
            shadowBlurRadius = Math.min(1f, Math.max(0f, blurRadius));
            shadowDistance = Math.min(1f, Math.max(0f, distance));
            shadowAngle = angle;
            shadowColor = color;
            mLabelObject.rebuildOpList.add(8L);
            return this;
        }

        /**
         * Writes the color count with color and factor pairs, the gradient boolean, three angle
         * factors, and outline width; with fewer than three angle factors it writes 0.5 three
         * times, so the reader always gets exactly three.
         */
        private void writeToParcel(ParcelEx parcelEx, EffectColorConfig effectColorConfig) {
            parcelEx.writeInt(effectColorConfig.colors.size());
            for (EffectColor item : effectColorConfig.colors) {
                parcelEx.writeInt(item.color);
                parcelEx.writeFloat(item.factor);
            }
            parcelEx.writeBoolean(effectColorConfig.gradient);
            if (effectColorConfig.colorAngleFactor.size() >= 3) {
                parcelEx.writeFloat(effectColorConfig.colorAngleFactor.get(0));
                parcelEx.writeFloat(effectColorConfig.colorAngleFactor.get(1));
                parcelEx.writeFloat(effectColorConfig.colorAngleFactor.get(2));
            } else {
                parcelEx.writeFloat(.5f);
                parcelEx.writeFloat(.5f);
                parcelEx.writeFloat(.5f);
            }
            parcelEx.writeFloat(effectColorConfig.outlineWidth);
        }

        private static void writeToParcel(ParcelEx parcelEx, EffectDiffConfig diffConfig) {
            parcelEx.writeString(diffConfig.imagePath);
            parcelEx.writeFloat(diffConfig.scaleVector.x);
            parcelEx.writeFloat(diffConfig.scaleVector.y);
            parcelEx.writeFloat(diffConfig.alpha);
            parcelEx.writeInt(diffConfig.flagsAndLevel);
        }

        /**
         * Layout: normal colors, outline count and each outline, optional diff config, optional
         * background config, then shadow count and each shadow; the presence booleans tell the
         * reader which blocks follow.
         */
        private void writeEffectConfig(ParcelEx parcelEx, EffectConfig effectConfig) {
            writeToParcel(parcelEx, effectConfig.normal);
            parcelEx.writeInt(effectConfig.outlines.size());
            for (EffectColorConfig item : effectConfig.outlines) {
                writeToParcel(parcelEx, item);
            }

            parcelEx.writeBoolean(effectConfig.diffConfig != null);
            if (effectConfig.diffConfig != null) {
                writeToParcel(parcelEx, effectConfig.diffConfig);
            }

            parcelEx.writeBoolean(effectConfig.bgConfig != null);
            if (effectConfig.bgConfig != null) {
                effectConfig.bgConfig.writeToParcel(parcelEx);
            }

            parcelEx.writeInt(effectConfig.shadowConfigs.size());

            for (EffectShadowConfig item : effectConfig.shadowConfigs) {
                writeToParcel(parcelEx, item);
            }
        }

        /**
         * A stand-alone shadow carries normal colors, outlines and an optional diff config, but no
         * background or nested shadows.
         */
        private void writeToParcel(ParcelEx parcelEx, EffectShadowConfig shadowConfig) {
            parcelEx.writeFloat(shadowConfig.blurRadius);
            parcelEx.writeFloat(shadowConfig.distance);
            parcelEx.writeFloat(shadowConfig.angle);
            parcelEx.writeBoolean(shadowConfig.standAlone != null);
            if (shadowConfig.standAlone != null) {
                writeToParcel(parcelEx, shadowConfig.standAlone.normal);
                parcelEx.writeInt(shadowConfig.standAlone.outlines.size());
                for (EffectColorConfig item : shadowConfig.standAlone.outlines) {
                    writeToParcel(parcelEx, item);
                }
                parcelEx.writeBoolean(shadowConfig.standAlone.diffConfig != null);
                if (shadowConfig.standAlone.diffConfig != null) {
                    writeToParcel(parcelEx, shadowConfig.standAlone.diffConfig);
                }
            }
        }
    }

    /**
     * Ranges are half-open: width is end minus start, and crossover uses strict bounds.
     * EMPTY_INDEX marks an unset range as -1..-1.
     */
    public static class RangeImpl implements Range, Serializable {
        static int EMPTY_INDEX = -1;
        int start;
        int end;
        transient Charset charset = StandardCharsets.UTF_16;

        public RangeImpl() {
            reset();
        }

        public RangeImpl(int start, int end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Bounds are inclusive on both sides, so 0..5 contains 2..5 and 0..5 itself.
         */
        public boolean contains(Range itemRange) {
            return start <= itemRange.getStart() && end >= itemRange.getEnd();
        }

        /**
         * True when the two half-open ranges share at least one index: 0..3 and 2..5 cross, while
         * 0..3 and 3..5 do not.
         */
        public boolean crossover(Range itemRange) {
            return this.start < itemRange.getEnd() && this.end > itemRange.getStart();
        }

        @Override
        public Charset getCharset() {
            return charset;
        }

        @Override
        public int getEnd() {
            return end;
        }

        @Override
        public int getStart() {
            return start;
        }

        public void reset() {
            end = start = EMPTY_INDEX;
        }

        @Override
        public int width() {
            return end - start;
        }

        /**
         * Charset code: 0 for UTF-8, 2 for UTF-32, and 1 for anything else, which for accepted
         * ranges is UTF-16.
         */
        public void writeToParcel(ParcelEx parcelEx) {
            parcelEx.writeInt(start);
            parcelEx.writeInt(end);
            parcelEx.writeInt(StandardCharsets.UTF_8.equals(charset) ? 0
                    : ("UTF-32".equals(charset.name()) ? 2 : 1));
        }

        /**
         * Charset is not serializable, so its name follows the bounds.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeUTF(charset.name());
        }

        /**
         * The charset is transient and therefore null after default reading, until it is rebuilt
         * here from the stored name.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            charset = Charset.forName(in.readUTF());
        }
    }
}
