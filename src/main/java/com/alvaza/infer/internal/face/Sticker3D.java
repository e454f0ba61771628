/*
 * Face effect for 3D stickers, keyed by tag, driven through native calls on the inherited
 * nativeContext. OptionsBuilder gathers flags, scale and offset, and build() copies them into a
 * fresh Options; addOrSet marshals that to bytes for native code, while clear and clearAll remove
 * stickers by tag or all of them. Unlike Sticker2D there is no type field, so the parcel holds
 * flags, scale, then offset x, y and z.
 */
package com.alvaza.infer.internal.face;

import com.alvaza.infer.internal.base.ParcelEx;
import com.alvaza.infer.internal.base.ParcelableEx;
import com.alvaza.infer.internal.base.Point3DF;

public class Sticker3D extends FaceEffectBase {

    public static final class Options extends ParcelableEx {
        private Point3DF offset;
        private int flags;
        private float scale;

        private Options() {
        }

        public static OptionsBuilder create() {
            return new OptionsBuilder();
        }

        @Override
        public void readFromParcel(ParcelEx parcelEx) {
            flags = parcelEx.readInt();
            scale = parcelEx.readFloat();
            // Fields are read in the order writeToParcel wrote them, and a new Point3DF is made
            // each time.
            offset = new Point3DF(parcelEx.readFloat(), parcelEx.readFloat(), parcelEx.readFloat());
        }

        @Override
        public void writeToParcel(ParcelEx parcelEx) {
            parcelEx.writeInt(flags);
            parcelEx.writeFloat(scale);

            // offset must be non-null here; build() and readFromParcel both set it.
            parcelEx.writeFloat(offset.x);
            parcelEx.writeFloat(offset.y);
            parcelEx.writeFloat(offset.z);
        }
    }

    public static final class OptionsBuilder {
        /**
         * build() gives every Options it creates its own copy of this instance, so built options
         * do not share it.
         */
        private Point3DF offset = new Point3DF(0.0f, 0.0f, 0.0f);
        private int flags;
        /**
         * Defaults are scale 1, a zero offset and no flags.
         */
        private float scale = 1.0f;

        private OptionsBuilder() {
        }

        public Options build() {
            Options options = new Options();
            options.offset = new Point3DF(offset.x, offset.y, offset.z);
            options.flags = flags;
            options.scale = scale;
            return options;
        }

        public OptionsBuilder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public OptionsBuilder setOffset(Point3DF offset) {
            this.offset.set(offset);
            return this;
        }

        public OptionsBuilder setScale(float scale) {
            this.scale = scale;
            return this;
        }
    }

    private Sticker3D(Face face, FaceEffectBase copy) {
        super(face, copy);
    }

    public static Sticker3D create(Face face, FaceEffectBase copy) {
        return new Sticker3D(face, copy);
    }

    /**
     * A null options reaches native code as a null byte array; the boolean is whatever native code
     * returns.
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
        return "VAEFace3DSticker";
    }

    private static native boolean nativeAddOrSet(long nativeContext, String tag, byte[] options);

    private static native boolean nativeClear(long nativeContext, String tag);

    private static native boolean nativeClearAll(long nativeContext);
}
