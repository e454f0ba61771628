/*
 * A text style that applies to the half-open character range [start, end) of a label, adding a
 * user tag and the range to the style fields of BaseCaptionTextStyle. createLabelTextStyle turns
 * it into a LabelTextStyle on a given LabelObject and keeps that result, and refreshFontSize later
 * reads it back. Parceling writes a tag marker first, then the base fields, then the range, and
 * copy reuses that same path.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.LabelTextStyle;

import java.io.Serializable;

import calviren.CalviRenHelper;

/**
 * 文字的样式对象<br/>
 * 把 {@link #getStart()} --> {@link #getEnd()} 作为一个区间<br/>
 * 对区间以内的字设置统一的文字类型
 */
public class CaptionTextStyle extends BaseCaptionTextStyle implements Parcelable {

    /**
     * 起点索引 示例 [1,5] 则 第一个字索引为0 第五个字索引为4
     */
    private int start;
    /**
     * 终点索引 exclusive
     */
    private int end;
    /**
     * Any object the caller attaches; it survives parceling and copy only if it is Parcelable or
     * Serializable.
     */
    private Object tag;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker int tells the reader how the tag was written: -200 for Parcelable, -201 for
        // Serializable, -202 for no tag.
        if (tag instanceof Parcelable) {
            dest.writeInt(-200);
            dest.writeParcelable((Parcelable) tag, flags);
        } else if (tag instanceof Serializable) {
            dest.writeInt(-201);
            dest.writeSerializable((Serializable) tag);
        } else {
            dest.writeInt(-202);
        }
        // Base fields are written by writeToParcel2 and read back by readFromParcel in the Parcel
        // constructor, so the three sections must keep this order.
        super.writeToParcel2(dest, flags);
        dest.writeInt(start);
        dest.writeInt(end);
    }

    public CaptionTextStyle() {
    }

    public CaptionTextStyle(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public CaptionTextStyle(Parcel in) {
        int token = in.readInt();
        // Any marker other than -200 or -201 leaves the tag null.
        if (token == -200) {
            tag = in.readParcelable(getClass().getClassLoader());
        } else if (token == -201) {
            tag = in.readSerializable();
        } else {
            tag = null;
        }
        readFromParcel(in);
        start = in.readInt();
        end = in.readInt();
    }

    public static final Creator<CaptionTextStyle> CREATOR = new Creator<CaptionTextStyle>() {
        @Override
        public CaptionTextStyle createFromParcel(Parcel source) {
            return new CaptionTextStyle(source);
        }

        @Override
        public CaptionTextStyle[] newArray(int size) {
            return new CaptionTextStyle[size];
        }
    };

    @Override
    public String toString() {
        return "CaptionTextStyle{" + "hash=" + hashCode() +
                "start=" + start +
                ", end=" + end +
                ", super=" + super.toString() +
                '}';
    }

    public CaptionTextStyle copy() {
        // Copies by writing to a Parcel and reading it back. The transient LabelTextStyle is not
        // carried over, a Parcelable tag is recreated and a Serializable one is deserialized.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CaptionTextStyle textStyle = new CaptionTextStyle(parcel);
        parcel.recycle();
        return textStyle;
    }

    /**
     * 返回当前Style 设置的 起点索引
     *
     * @return 当前起点索引 范围[0,length]
     */
    public int getStart() {
        return start;
    }

    /**
     * 返回当前Style 设置的 终点索引 (不包含该索引)
     *
     * @return 当前终点索引 范围[0,length]
     */
    public int getEnd() {
        return end;
    }

    /**
     * 设置当前样式需要生效的文字段落开始位置
     *
     * @param start 开始索引 范围[0,length)
     */
    public void setStart(int start) {
        this.start = start;
    }

    /**
     * 设置当前样式需要生效的文字段落结束 的位置
     * <p>
     *
     * @param end 结束索引[1,length]
     * @see #getStart()
     */
    public void setEnd(int end) {
        this.end = end;
    }

    public void setTag(Object userTag) {
        this.tag = userTag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Works only after createLabelTextStyle has stored a LabelTextStyle; it returns false before
     * that.
     */
    public boolean refreshFontSize(boolean px2Font, int referenceSize) {
        if (textStyle != null) {
            float size = textStyle.getRenderTextSize();
            // A zero or negative render size leaves fontSize unchanged and returns false.
            if (size > 0) {
                if (px2Font) {
                    // With px2Font the rendered pixel size is converted through
                    // CalviRenHelper.pxToFontSize against referenceSize; otherwise the pixel size
                    // is stored as it is.
                    fontSize = CalviRenHelper.pxToFontSize(size, referenceSize);
                } else {
                    fontSize = size;
                }
                return true;
            }
        }
        return false;
    }

    private transient LabelTextStyle textStyle;

    public LabelTextStyle createLabelTextStyle(LabelObject labelObject, int labelTextSize, boolean refresh, int referenceSize, float textSize) {
        // A range starting at or beyond the label length produces no style.
        if (start >= labelTextSize) {
            return null;
        }
        // An empty range also produces no style.
        if (end == start) {
            toString();
            return null;
        }
        // The end is clamped to the label length: start 2 and end 10 on a 6-character label style
        // [2, 6).
        textStyle = labelObject.createTextStyle(start, Math.min(end, labelTextSize));
        // The text color is combined with alpha through BackgroundConfig.applyAlpha before it is
        // set.
        textStyle.setFont(fontFile, italic, bold, underline).setTextColor(BackgroundConfig.applyAlpha(textColor, alpha));
        if (refresh) {
            // In refresh mode the size is divided by 100 and scaled with referenceSize, so 50
            // becomes 0.5.
            textStyle.setTextSize(textSize / 100f, referenceSize);
        } else {
            textStyle.setTextSize(textSize);
        }

        if (shadow) {
            // The stored shadow angle is multiplied by 360 here, so 0.25 becomes 90.
            textStyle.setShadowLayer(getShadowColorWithAlpha(), shadowRadius, shadowDistance, shadowAngle * 360.0f);
        } else {
            textStyle.disableShadow();
        }

        // With outline on, the layer ends up with the alpha-adjusted outline color and
        // outlineWidth.
        if (outline) {
            textStyle.setOutlineLayer(0xFF0000FF, outlineWidth);//color fake
            textStyle.setOutlineLayer(getOutlineColorWithAlpha(), outlineWidth);
        } else {
            textStyle.disableOutlineLayer();
        }
        // effectConfig is passed on as it is, including null.
        textStyle.setEffectConfig(effectConfig);
        return textStyle;
    }
}
