/*
 * Holds one brush's settings and resources and turns them into the native DoodleObject brush.
 * createBrushConfig picks the brush shape, grain and mask, and initConfig applies that brush,
 * together with colour and a scaled size, to a doodle. writeToParcel and the Parcel constructor
 * must keep the same field order. copy makes a deep copy by a round trip through a Parcel and then
 * carries over the mask source, which is never parcelled.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.models.MediaObject;

/**
 * A brush: its settings, the brush shape (a PNG brush or an automatic one), an optional grain
 * texture, and the folder its resources are read from.
 */
public class DoodleConfig implements Parcelable {
    /**
     * Built here and rebuilt by getDoodleParam if null, so callers of the getter never get null.
     */
    private DoodleParam doodleParam = new DoodleParam();
    private PngBrush pngBrush;
    private AutoBrush autoBrush;
    private TextureGrain grain;
    private String rootPath;
    private boolean disabledHardness;
    /**
     * Not parcelled, so a config read from a Parcel has no mask; only copy restores it.
     */
    private transient MediaObject maskSource;

    public DoodleConfig() {
    }

    protected DoodleConfig(Parcel in) {
        doodleParam = new DoodleParam();
        doodleParam.setColor(in.readInt());
        doodleParam.setSize(in.readFloat());
        doodleParam.setOpacity(in.readFloat());
        // Hardness is optional: a flag byte precedes the float, as writeToParcel writes it, and a
        // zero flag leaves hardness null.
        doodleParam.setHardness(in.readByte() != 0 ? in.readFloat() : null);
        doodleParam.setShapeMode(in.readInt());
        // Each brush part may be null; readParcelable returns null where writeParcelable wrote
        // null.
        pngBrush = in.readParcelable(PngBrush.class.getClassLoader());
        autoBrush = in.readParcelable(AutoBrush.class.getClassLoader());
        grain = in.readParcelable(TextureGrain.class.getClassLoader());
        rootPath = in.readString();
        disabledHardness = in.readByte() != 0;
    }

    public DoodleParam getDoodleParam() {
        if (doodleParam == null) {
            doodleParam = new DoodleParam();
        }
        return doodleParam;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setMaskSource(MediaObject maskSource) {
        this.maskSource = maskSource;
    }

    /**
     * A brush without a hardness setting.
     */
    public boolean isDisabledHardness() {
        return disabledHardness;
    }

    public boolean isShape() {
        // Any shape mode other than the line mode counts as a shape.
        return getDoodleParam().getShapeMode() != DoodleObject.BrushConfig.SHAPE_MODE_LINE;
    }

    /**
     * The native brush of this config: its brush shape, grain, shape mode, opacity and mask.
     */
    public DoodleObject.BrushConfig createBrushConfig() {
        DoodleObject.BrushConfig brush = new DoodleObject.BrushConfig();
        // When both brush kinds are set, the PNG brush wins.
        BrushDefinition definition = pngBrush != null ? pngBrush : autoBrush;
        if (definition != null) {
            // The native definition is created against rootPath, then the same definition object
            // configures it.
            DoodleObject.BrushDefinition native_ = definition.createBrush(rootPath);
            definition.config(native_);
            brush.setBrushDefinition(native_);
        }
        if (grain != null) {
            brush.setGrainTexture(grain.getTexture(rootPath));
        }
        brush.setShapeMode(getDoodleParam().getShapeMode());
        brush.setOpacityValue(getDoodleParam().getOpacity());
        if (maskSource != null) {
            // The brush is masked by the media object's internal group.
            brush.setMaskSource(maskSource.getInternalObj().getMGroup());
        }
        return brush;
    }

    /**
     * Applies this brush to the doodle; the size is a fraction of length.
     */
    public DoodleObject initConfig(DoodleObject doodleObject, float length) {
        DoodleParam param = getDoodleParam();
        doodleObject.setBrush(createBrushConfig());
        doodleObject.setPaintColor(param.getColor());
        // Size is relative: a size of 0.1 with a length of 1080 gives a paint size of 108.
        doodleObject.setPaintSize(param.getSize() * length);
        doodleObject.setOpacityValue(param.getOpacity());
        return doodleObject;
    }

    public DoodleConfig copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DoodleConfig config = new DoodleConfig(parcel);
        parcel.recycle();
        // Copied by reference after the round trip because the Parcel form leaves it out.
        config.maskSource = maskSource;
        return config;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; a new field has to be
        // added to both.
        DoodleParam param = getDoodleParam();
        dest.writeInt(param.getColor());
        dest.writeFloat(param.getSize());
        dest.writeFloat(param.getOpacity());
        dest.writeByte((byte) (param.getHardness() != null ? 1 : 0));
        if (param.getHardness() != null) {
            dest.writeFloat(param.getHardness());
        }
        dest.writeInt(param.getShapeMode());
        dest.writeParcelable(pngBrush, flags);
        dest.writeParcelable(autoBrush, flags);
        dest.writeParcelable(grain, flags);
        dest.writeString(rootPath);
        dest.writeByte((byte) (disabledHardness ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleConfig> CREATOR = new Creator<DoodleConfig>() {
        @Override
        public DoodleConfig createFromParcel(Parcel in) {
            return new DoodleConfig(in);
        }

        @Override
        public DoodleConfig[] newArray(int size) {
            return new DoodleConfig[size];
        }
    };
}
