package com.alvaza.models;

import com.alvaza.annotation.Keep;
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
     * Type code written first by marshall and matched by the switch in unmarshall; each subclass
     * fixes its own code.
     */
    protected final int mBlendType;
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
         * Two codes share this class: 3 when dst_in is true, 2 otherwise. unmarshall maps 3 back
         * to true.
         */
        public Screen(boolean dst_in) {
            super(dst_in ? 0x3 : 2, true);
        }

    }

    public static class Darken extends BlendParameters {

        public Darken() {
            super(10, true);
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

        public Mask() {
            this(BlendEffectObject.EffectMaskClipType.MASK_CLIP_LR);
        }

        public Mask(BlendEffectObject.EffectMaskClipType maskClipType) {
            // This is the only type built with useMain false.
            super(4, false);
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
         * Reads only the payload written by writeToParcel below. The type code and flag are
         * consumed before this is called. Any value other than 2, including 1, gives MASK_CLIP_LR.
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
            // TB is written as 2 and everything else as 1, including a null clipType, so a null
            // reads back as MASK_CLIP_LR.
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
            super(11, true);
        }
    }

    public static class Multiply extends BlendParameters {

        public Multiply() {
            super(12, true);
        }
    }

    public static class Lighten extends BlendParameters {

        public Lighten() {
            super(13, true);
        }
    }

    public static class HardLight extends BlendParameters {

        public HardLight() {
            super(14, true);
        }
    }

    public static class SoftLight extends BlendParameters {

        public SoftLight() {
            super(15, true);
        }
    }

    public static class LinearBurn extends BlendParameters {
        public LinearBurn() {
            super(16, true);
        }
    }


    public static class ColorBlend extends BlendParameters {
        public ColorBlend() {
            super(17, true);
        }
    }

    public static class ColorBurn extends BlendParameters {
        public ColorBurn() {
            super(18, true);
        }
    }
    public static class ColorDodge extends BlendParameters {
        public ColorDodge() {
            super(19, true);
        }
    }


    /**
     * Reads the same order marshall writes: int type, boolean flag, then the subclass payload. An
     * unknown type code returns null and its payload is not read. The stored flag is read only to
     * advance the parcel; each constructor sets useMain itself.
     */
    public static BlendParameters unmarshall(byte[] data, int start, int len) {
        ParcelEx parcel = null;
        try {
            parcel = ParcelEx.obtain();
            parcel.unmarshallAndReset(data, start, len);
            int blendType = parcel.readInt();
            boolean useMain = parcel.readBoolean();
            BlendParameters parameters = null;
            switch (blendType) {
                case 2:
                case 3:
                    parameters = new Screen(blendType == 3);
                    break;
                case 4:
                    parameters = new Mask();
                    break;
                case 10:
                    parameters = new Darken();
                    break;
                case 11:
                    parameters = new Overlay();
                    break;
                case 12:
                    parameters = new Multiply();
                    break;
                case 13:
                    parameters = new Lighten();
                    break;
                case 14:
                    parameters = new HardLight();
                    break;
                case 15:
                    parameters = new SoftLight();
                    break;
                case 16:
                    parameters = new LinearBurn();
                    break;
                case 17:
                    parameters = new ColorBlend();
                    break;
                case 18:
                    parameters = new ColorBurn();
                    break;
                case 19:
                    parameters = new ColorDodge();
                    break;

            }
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
     * This overload takes a BlendParameters, so Object-typed callers and hash collections do not
     * use it. Mask's clipType is not compared.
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
            // Subclass payload comes after the common header. Changing this order breaks existing
            // data for unmarshall.
            writeToParcel(parcel);
            return parcel.marshall();
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    /**
     * Hooks for subclass-specific data. The base type carries none.
     */
    public BlendParameters readFromParcel(ParcelEx parcelEx) {
        return this;
    }

    public void writeToParcel(ParcelEx parcelEx) {
    }
}
