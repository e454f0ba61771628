/*
 * Describes a blend effect as an integer type code plus a flag, with one subclass for each
 * supported effect that fixes both values in its constructor. marshall writes the type code, then
 * the flag, then any subclass extras (through writeToParcel) into a pooled ParcelEx. unmarshall
 * reads the code and flag back in that same order, picks the matching subclass and lets
 * readFromParcel consume the extras. Mask is the only subclass that carries extras and the only
 * one built with the flag false.
 */
package com.alvaza.models;

import com.alvaza.annotation.Keep;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.utils.ParcelEx;

/**
 * 混合参数
 * <p>
 * 支持以下效果:
 * <ul>
 * <li>{@link Darken}</li>
 * <li>{@link Multiply}</li>
 * <li>{@link ColorBurn}</li>
 * <li>{@link LinearBurn}</li>
 * <li>{@link Lighten}</li>
 * <li>{@link Screen}</li>
 * <li>{@link ColorDodge}</li>
 * <li>{@link Overlay}</li>
 * <li>{@link SoftLight}</li>
 * <li>{@link HardLight}</li>
 * <li>{@link ColorBlend}</li>
 * <li>{@link Mask}</li>
 * </ul>
 */
@Keep
public class BlendParameters {

    /**
     * Type code from BlendVisualM; it is the first value in the marshalled bytes and the key that
     * unmarshall switches on.
     */
    protected final int mBlendType;
    /**
     * Second marshalled value; true for every subclass here except Mask.
     */
    protected final boolean mUseMain;

    public BlendParameters(int blendType, boolean useMain) {
        super();
        mBlendType = blendType;
        mUseMain = useMain;
    }

    public static class Screen extends BlendParameters {
        public Screen() {
            this(false);
        }

        /**
         * True selects the reverse screen type code, and unmarshall maps that code back to true
         * here, so both screen variants round-trip to a Screen.
         */
        public Screen(boolean dst_in) {
            super(dst_in ? BlendVisualM.BLEND_TYPE_SCREEN_REVERSE : BlendVisualM.BLEND_TYPE_SCREEN, true);
        }

    }

    public static class Darken extends BlendParameters {

        public Darken() {
            super(BlendVisualM.BLEND_TYPE_DARKEN, true);
        }

    }

    /**
     * 遮罩
     */
    public static class Mask extends BlendParameters {
        /**
         * 遮罩裁剪方式
         */
        private BlendEffectObject.EffectMaskClipType clipType;

        /**
         * Defaults to the left-right clip type.
         */
        public Mask() {
            this(BlendEffectObject.EffectMaskClipType.MASK_CLIP_LR);
        }

        public Mask(BlendEffectObject.EffectMaskClipType maskClipType) {
            super(BlendVisualM.BLEND_TYPE_MASK, false);
            clipType = maskClipType;
        }

        /**
         * 获取遮罩裁剪方式
         *
         * @see #setMaskClipType(BlendEffectObject.EffectMaskClipType)
         */
        public BlendEffectObject.EffectMaskClipType getMaskClipType() {
            return clipType;
        }

        /**
         * Mirrors writeToParcel: the int 2 restores the top-bottom clip type, and any other value
         * (including the 1 written for left-right) restores left-right. By the time this runs,
         * unmarshall has already consumed the type code and flag, so it must read exactly what
         * writeToParcel wrote and nothing more.
         */
        @Override
        public BlendParameters readFromParcel(ParcelEx parcel) {
            int type = parcel.readInt();
            if (type == 2) {
                clipType = BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB;
            } else {
                clipType = BlendEffectObject.EffectMaskClipType.MASK_CLIP_LR;
            }
            return this;
        }

        @Override
        public void writeToParcel(ParcelEx parcel) {
            super.writeToParcel(parcel);
            // Any clip type other than top-bottom, null included, is written as 1 and so reads
            // back as left-right.
            parcel.writeInt(clipType == BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB ? 2 : 1);
        }

        /**
         * 设置遮罩裁剪方式
         */
        public Mask setMaskClipType(BlendEffectObject.EffectMaskClipType clipType) {
            this.clipType = clipType;
            return this;
        }
    }

    public static class Overlay extends BlendParameters {

        public Overlay() {
            super(BlendVisualM.BLEND_TYPE_OVERLAY, true);
        }
    }

    public static class Multiply extends BlendParameters {

        public Multiply() {
            super(BlendVisualM.BLEND_TYPE_MULTIPLY, true);
        }
    }

    public static class Lighten extends BlendParameters {

        public Lighten() {
            super(BlendVisualM.BLEND_TYPE_LIGHTEN, true);
        }
    }

    public static class HardLight extends BlendParameters {

        public HardLight() {
            super(BlendVisualM.BLEND_TYPE_HARD_LIGHT, true);
        }
    }

    public static class SoftLight extends BlendParameters {

        public SoftLight() {
            super(BlendVisualM.BLEND_TYPE_SOFT_LIGHT, true);
        }
    }

    public static class LinearBurn extends BlendParameters {
        public LinearBurn() {
            super(BlendVisualM.BLEND_TYPE_LINEAR_BURN, true);
        }
    }


    public static class ColorBlend extends BlendParameters {
        public ColorBlend() {
            super(BlendVisualM.BLEND_TYPE_COLOR_BLEND, true);
        }
    }

    public static class ColorBurn extends BlendParameters {
        public ColorBurn() {
            super(BlendVisualM.BLEND_TYPE_COLOR_BURN, true);
        }
    }
    public static class ColorDodge extends BlendParameters {
        public ColorDodge() {
            super(BlendVisualM.BLEND_TYPE_COLOR_DODGE, true);
        }
    }


    /**
     * Returns null when the type code matches no case, and still recycles the parcel in finally.
     * The boolean read after the type code is not passed on, because each subclass constructor
     * supplies its own flag. For example, a stored Mask comes back with the flag false and the
     * default clip type until readFromParcel overwrites the clip type from the data.
     */
    public static BlendParameters unmarshall(byte[] data, int start, int len) {
        ParcelEx parcel = null;
        try {
            parcel = ParcelEx.obtain();
            // Loads the byte range into the parcel and rewinds it, so the reads below start at its
            // first value.
            parcel.unmarshallAndReset(data, start, len);
            int blendType = parcel.readInt();
            boolean useMain = parcel.readBoolean();
            BlendParameters parameters = null;
            switch (blendType) {
                case BlendVisualM.BLEND_TYPE_SCREEN:
                case BlendVisualM.BLEND_TYPE_SCREEN_REVERSE:
                    parameters = new Screen(blendType == BlendVisualM.BLEND_TYPE_SCREEN_REVERSE);
                    break;
                case BlendVisualM.BLEND_TYPE_MASK:
                    parameters = new Mask();
                    break;
                case BlendVisualM.BLEND_TYPE_DARKEN:
                    parameters = new Darken();
                    break;
                case BlendVisualM.BLEND_TYPE_OVERLAY:
                    parameters = new Overlay();
                    break;
                case BlendVisualM.BLEND_TYPE_MULTIPLY:
                    parameters = new Multiply();
                    break;
                case BlendVisualM.BLEND_TYPE_LIGHTEN:
                    parameters = new Lighten();
                    break;
                case BlendVisualM.BLEND_TYPE_HARD_LIGHT:
                    parameters = new HardLight();
                    break;
                case BlendVisualM.BLEND_TYPE_SOFT_LIGHT:
                    parameters = new SoftLight();
                    break;
                case BlendVisualM.BLEND_TYPE_LINEAR_BURN:
                    parameters = new LinearBurn();
                    break;
                case BlendVisualM.BLEND_TYPE_COLOR_BLEND:
                    parameters = new ColorBlend();
                    break;
                case BlendVisualM.BLEND_TYPE_COLOR_BURN:
                    parameters = new ColorBurn();
                    break;
                case BlendVisualM.BLEND_TYPE_COLOR_DODGE:
                    parameters = new ColorDodge();
                    break;

            }
            // Subclass extras follow the type code and flag in the stream, so they can only be
            // read once the subclass is known.
            if(parameters!=null) {
                parameters.readFromParcel(parcel);
            }
            return parameters;
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    /**
     * This is an overload, not an override of Object.equals, so collections and equals(Object)
     * calls do not use it. It compares only the type code and flag, so two Masks with different
     * clip types compare equal.
     */
    public boolean equals(BlendParameters other) {
        return other != null && mBlendType == other.mBlendType && mUseMain == other.mUseMain;
    }

    public byte[] marshall() {
        ParcelEx parcel = null;
        try {
            parcel = ParcelEx.obtain();
            parcel.writeInt(mBlendType);
            parcel.writeBoolean(mUseMain);
            // Subclass extras are appended after the two base values, and unmarshall depends on
            // this order.
            writeToParcel(parcel);
            return parcel.marshall();
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    /**
     * Base types carry no extras, so nothing is read and the same instance is returned for
     * chaining.
     */
    public BlendParameters readFromParcel(ParcelEx parcelEx) {
        return this;
    }

    public void writeToParcel(ParcelEx parcelEx) {
    }
}
