/*
 * Tag stored in drafts that records the preset style id, the flower and the font chosen for a
 * caption. Writing puts a marker string and a version number before the fields. Reading checks for
 * that marker so that older data written without it can still be parsed. setValue copies another
 * tag by writing it to a temporary Parcel and reading it back.
 */
package com.pelvovik.model.caption;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.pelvovik.model.FontInfo;
import com.pelvovik.model.flower.Flower;

/**
 * 花字的组合标签 tag, 是要保存草稿中
 */
@Keep
public class LabelStyleTag implements Parcelable {
    /**
     * 样式标签版本, 需要区分, 草稿中标签和中解析方式, 版本问题
     */
    private static final String VER_TAG = "240802labelTag";
    private static final int VER = 1;

    public int mPresetStyleId;//花字中原有样式id
    public Flower flower;//当前使用的花字样式, 路径用于辨别
    public FontInfo mFontInfo;//字体

    public LabelStyleTag(Parcel in) {
        readParcel(in);
    }

    /**
     * If the first string is not the marker, the data is in the old format, so the position is
     * rewound and reading starts at the flower. In that case mPresetStyleId keeps its current
     * value, which is 0 on a new object.
     */
    private void readParcel(Parcel in) {
        //兼容VER之前旧草稿
        int pos = in.dataPosition();
        String ver = in.readString();
        if (VER_TAG.equals(ver)) {
            int ver_cu = in.readInt();
            // Version 1 and above carry the preset style id. A later version needs its own check
            // here for any fields it adds.
            if (ver_cu >= 1) {
                mPresetStyleId = in.readInt();
            }
        } else {
            in.setDataPosition(pos);
        }
        this.flower = in.readParcelable(Flower.class.getClassLoader());
        this.mFontInfo = in.readParcelable(FontInfo.class.getClassLoader());
    }

    public void setValue(LabelStyleTag labelStyleTag) {
        // The temporary parcel must be rewound to 0 before reading, and it is recycled once the
        // fields are copied.
        Parcel temp = Parcel.obtain();
        labelStyleTag.writeToParcel(temp, 0);
        temp.setDataPosition(0);
        readParcel(temp);
        temp.recycle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order (marker, version, id, flower, font) must match readParcel.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(this.mPresetStyleId);
        dest.writeParcelable(this.flower, flags);
        dest.writeParcelable(this.mFontInfo, flags);
    }

    public LabelStyleTag() {
    }


    public static final Creator<LabelStyleTag> CREATOR = new Creator<LabelStyleTag>() {
        @Override
        public LabelStyleTag createFromParcel(Parcel source) {
            return new LabelStyleTag(source);
        }

        @Override
        public LabelStyleTag[] newArray(int size) {
            return new LabelStyleTag[size];
        }
    };
}
