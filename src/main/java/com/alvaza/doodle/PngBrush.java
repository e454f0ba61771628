/*
 * Holds the settings of a PNG brush and turns them into a DoodleObject.PngBrush, resolving every
 * file name against a root directory given at build time. It also copies itself through a Parcel.
 * The superclass data comes first, then a version tag and number, then fade and distMask, then the
 * original fields. On reading, a missing tag means the older layout. The reader then rewinds and
 * reads only the original fields.
 */
package com.alvaza.doodle;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.DoodleObject;

import java.io.File;

public class PngBrush extends BrushDefinition {

    private static final int VER = 1;
    /**
     * Written before the versioned fields; the reader compares the first string against it to tell
     * which layout follows.
     */
    private static final String VER_TAG = "220817PngBrush";

    String filename;

    int cells;
    int cellWidth;
    int cellHeight;
    int mode;
    /**
     * When non-empty it takes priority over the cells/cellWidth/cellHeight/mode grid in
     * createBrush.
     */
    String parasite;


    /**
     * File name relative to the root; a distance mask is enabled only when this is non-empty, with
     * fade as its strength.
     */
    String distMask;
    float fade = 1.0f;

    /**
     * These color-adjustment fields are not part of the parcel layout, so an instance rebuilt from
     * a Parcel starts from these defaults.
     */
    boolean auto = false;
    int midPoint = 0;
    float brightness = 0f;
    float contrast = 0f;
    boolean colorAsMask = false;
    boolean revert = false;
    /**
     * Paths are joined as root + separator + name, so root "/sdcard/b" and filename "p.png" give
     * "/sdcard/b/p.png". The grid form of the parasite is used only when both cell dimensions are
     * positive.
     */
    @Override
    public DoodleObject.BrushDefinition createBrush(String root) {
        DoodleObject.PngBrush brush = new DoodleObject.PngBrush(root + File.separator + filename);
        if (!TextUtils.isEmpty(parasite)) {
            brush.setParasite(parasite);
        }else if (cellWidth > 0 && cellHeight>0){
            brush.setParasite(cells, cellWidth, cellHeight, mode);
        }

        if (!TextUtils.isEmpty(distMask)){
            brush.enableDistMask(root + File.separator + distMask, fade);
        }
        brush.setColorAdjustment(auto, midPoint, brightness, contrast)
            .setRevert(revert)
            .setColorAsMask(colorAsMask)
        ;

        config(brush);
        // Applied after config; the inherited scale is multiplied by 2.5, so a scale of 0.4 yields
        // 1.0.
        brush.setScale(2.5f * scale);
        return brush;
    }

    public PngBrush() {
    }

    /**
     * The write order here must match the read order in PngBrush(Parcel) exactly.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(VER_TAG);
        out.writeInt(VER);

        out.writeFloat(fade);
        out.writeString(distMask);

        out.writeString(filename);
        out.writeInt(cells);
        out.writeInt(cellWidth);
        out.writeInt(cellHeight);
        out.writeInt(mode);
        out.writeString(parasite);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PngBrush(Parcel in) {
        super(in);

        // Remembered so an untagged parcel can be rewound to where the superclass data ended.
        int start = in.dataPosition();
        String ver = in.readString();
        if (VER_TAG.equals(ver)) {
            int fileVer = in.readInt();
            // Version 1 and above carry fade and distMask; a tagged parcel with a lower number
            // skips them and keeps the defaults.
            if (fileVer >= 1) {
                fade = in.readFloat();
                distMask = in.readString();
            }
        } else {
            // data without a version tag: rewind and read the original layout
            in.setDataPosition(start);
        }

        filename = in.readString();
        cells = in.readInt();
        cellWidth = in.readInt();
        cellHeight = in.readInt();
        mode = in.readInt();
        parasite = in.readString();
    }

    public static final Parcelable.Creator<PngBrush> CREATOR = new Parcelable.Creator<PngBrush>() {
        @Override
        public PngBrush createFromParcel(Parcel source) {
            return new PngBrush(source);
        }

        @Override
        public PngBrush[] newArray(int size) {
            return new PngBrush[size];
        }
    };
}
