/*
 * Face effect that places 2D stickers, each keyed by a tag, through native calls on the
 * nativeContext inherited from FaceEffectBase. Callers build an Options with OptionsBuilder, and
 * addOrSet marshals it to bytes for the native side; clear and clearAll remove stickers by tag or
 * all at once. Options serializes type, flags, scale and a three-float offset, and readFromParcel
 * reads them back in that same order.
 */
package com.alvaza.infer.internal.face;

import com.alvaza.infer.internal.base.ParcelEx;
import com.alvaza.infer.internal.base.ParcelableEx;
import com.alvaza.infer.internal.base.Point3DF;

public class Sticker2D extends FaceEffectBase {
    public static final int FLAGS_SEQUENCE = 1;

    /**
     * Values for Options.type; TYPE_FACIAL_FIT is the default in both Options and OptionsBuilder.
     */
    public static final int TYPE_FACIAL_FIT = 0;
    public static final int TYPE_FACE_POSITION_FACE_CENTER = 1;
    public static final int TYPE_FACE_POSITION_FORHEAD = 2;
    public static final int TYPE_FACE_POSITION_NOSE_CENTER = 3;

    public static final class Options extends ParcelableEx {
        private int flags;
        private float scale;
        private Point3DF offset;
        private int type = TYPE_FACIAL_FIT;

        private Options() {
        }

        public static OptionsBuilder create() {
            return new OptionsBuilder();
        }

        @Override
        public void readFromParcel(ParcelEx parcelEx) {
            type = parcelEx.readInt();
            flags = parcelEx.readInt();
            scale = parcelEx.readFloat();
            // Reading always makes a new Point3DF, so writeToParcel finds a non-null offset
            // afterwards.
            offset = new Point3DF(parcelEx.readFloat(), parcelEx.readFloat(), parcelEx.readFloat());
        }

        @Override
        public void writeToParcel(ParcelEx parcelEx) {
            // The order must match readFromParcel field by field, and offset must be non-null,
            // which build() and readFromParcel both ensure.
            parcelEx.writeInt(type);
            parcelEx.writeInt(flags);
            parcelEx.writeFloat(scale);
            parcelEx.writeFloat(offset.x);
            parcelEx.writeFloat(offset.y);
            parcelEx.writeFloat(offset.z);
        }
    }

    public static final class OptionsBuilder {
        private int flags;
        /**
         * Defaults are scale 1, a zero offset, type 0 and no flags.
         */
        private float scale = 1.0f;
        /**
         * build() gives each Options built from this builder its own copy of this Point3DF, so
         * they do not share one object.
         */
        private final Point3DF offset = new Point3DF(0.0f, 0.0f, 0.0f);
        private int type;

        private OptionsBuilder() {
        }

        public Options build() {
            Options options = new Options();
            options.offset = new Point3DF(offset.x, offset.y, offset.z);
            options.flags = flags;
            options.type = type;
            options.scale = scale;
            return options;
        }

        public OptionsBuilder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        /**
         * Writes into the builder's own offset through set() instead of storing the caller's
         * object.
         */
        public OptionsBuilder setOffset(Point3DF offset) {
            this.offset.set(offset);
            return this;
        }

        public OptionsBuilder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public OptionsBuilder setType(int type) {
            this.type = type;
            return this;
        }
    }

    private Sticker2D(Face face, FaceEffectBase copy) {
        super(face, copy);
    }

    public static Sticker2D create(Face face, FaceEffectBase copy) {
        return new Sticker2D(face, copy);
    }

    /**
     * A null options is passed to native code as a null byte array and is not serialized; the
     * boolean is whatever native code returns.
     */
    public boolean addOrSet(String tag, Options options) {
        return nativeAddOrSet(nativeContext,
                tag,
                options != null ? options.marshall() : null);
    }

    public boolean clear(String tag) {
        return nativeClear(nativeContext, tag);
    }

    public boolean clearAll() {
        return nativeClearAll(nativeContext);
    }

    @Override
    public String getType() {
        return "VAEFace2DSticker";
    }

    private static native boolean nativeAddOrSet(long nativeContext, String tag, byte[] options);

    private static native boolean nativeClear(long nativeContext, String tag);

    private static native boolean nativeClearAll(long nativeContext);
}
