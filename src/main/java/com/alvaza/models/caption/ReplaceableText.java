/*
 * Describes the look of a replaceable text layer as public fields: text, font, fill, stroke, box,
 * alignment, spacing and background. toObject copies every field onto a PAGObject.ReplaceableText
 * and resolves the font key into a family and style through PagFontLookup. The PAGObject
 * constructor goes the other way and clears the key. copy chains the two, and Parcelable support
 * writes all fields in a fixed order that the Parcel constructor reads back.
 */
package com.alvaza.models.caption;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.PAGObject;
import com.alvaza.libpag.PAGFont;
import fonts.PagFontLookup;

public class ReplaceableText implements Parcelable {
    /**
     * 对齐方式。
     */
    public static class Justification {
        /**
         * These are the int values stored in justification; they are not in left-to-right order,
         * so compare against the constants rather than by range.
         */
        public static final int Center = 1; // 居中。
        public static final int FullJustifyLastLineCenter = 5; // 末行居中，其余行左右对齐。
        public static final int FullJustifyLastLineFull = 6; // 所有行左右对齐。
        public static final int FullJustifyLastLineLeft = 3; // 末行居左，其余行左右对齐。
        public static final int FullJustifyLastLineRight = 4; // 末行居右，其余行左右对齐。
        /**
         * 左对齐。
         */
        public static final int Left = 0;
        /**
         * 右对齐。
         */
        public static final int Right = 2;

    }

    public boolean applyFill = true; // 是否应用当前字体的填充色。
    public boolean applyStroke = false; // 是否应用当前字体的描边色。
    public float baselineShift = 0; // 基线的偏移量。
    public boolean boxText = false; // 是否为文本框。
    public RectF boxTextRect = new RectF(); // 文本框的位置大小。
    public float firstBaseLine = 0;// 首个字体的基线。
    public boolean fauxBold = false; // 是否是粗体。
    public boolean fauxItalic = false; // 是否是斜体。
    public int fillColor = 0; // 填充色。

    /**
     * 字体标识，用于查找字体。
     */
    public String font = "";

    public float fontSize = 24.0f; // 字号。

    public int strokeColor = 0; // 描边色。
    public boolean strokeOverFill = true; // 描边是否绘制在填充之上。

    public float strokeWidth = 1; // 描边的宽度。

    public String text = ""; // 具体的文字。
    /**
     * Holds one of the Justification values; the default is Left (0).
     */
    public int justification = Justification.Left; // 对齐方式。
    public float leading = 0;//文字的行间距离。

    public float tracking = 0; //文字的字间距离。

    public int backgroundColor = 0; //文字的背景色
    public int backgroundAlpha = 0; //文字的背景透明度

    public ReplaceableText() {

    }

    /**
     * Builds the same PAGObject.ReplaceableText as toObject and wraps it with the PAGObject
     * constructor. The copy gets a new boxTextRect and an empty font, and its fontFamily and
     * fontStyle come from the lookup when the key resolves, or from this object otherwise.
     */
    public ReplaceableText copy() {
        final PAGObject.ReplaceableText result = new PAGObject.ReplaceableText();
        result.applyFill = this.applyFill;
        result.applyStroke = this.applyStroke;
        result.baselineShift = this.baselineShift;
        result.boxText = this.boxText;
        result.boxTextRect = new RectF(this.boxTextRect);
        result.firstBaseLine = this.firstBaseLine;
        result.fauxBold = this.fauxBold;
        result.fauxItalic = this.fauxItalic;
        result.fillColor = this.fillColor;
        PAGFont pagFont = null;
        // A null or empty font key skips the lookup; if the lookup returns null too, this object's
        // own fontFamily and fontStyle are kept.
        if (!TextUtils.isEmpty(font)) {
            pagFont = PagFontLookup.getInstance().findFont(font);
        }
        if (pagFont != null) {
            result.fontFamily = pagFont.fontFamily;
            result.fontStyle = pagFont.fontStyle;
        } else {
            result.fontFamily = this.fontFamily;
            result.fontStyle = this.fontStyle;
        }
        result.fontSize = this.fontSize;
        result.strokeColor = this.strokeColor;
        result.strokeOverFill = this.strokeOverFill;
        result.strokeWidth = this.strokeWidth;
        result.text = this.text;
        result.justification = this.justification;
        result.leading = this.leading;
        result.tracking = this.tracking;
        result.backgroundColor = this.backgroundColor;
        result.backgroundAlpha = this.backgroundAlpha;
        // The PAGObject constructor sets font to empty, so the copy keeps only the resolved family
        // and style; copying that copy again skips the lookup.
        return new ReplaceableText(result);
    }

    /**
     * Maps the fields one to one onto a new PAGObject.ReplaceableText, with boxTextRect passed as
     * a new RectF so the result does not share the rectangle; font itself is not carried over,
     * only the family and style it resolves to.
     */
    public PAGObject.ReplaceableText toObject() {
        final PAGObject.ReplaceableText result = new PAGObject.ReplaceableText();
        result.applyFill = this.applyFill;
        result.applyStroke = this.applyStroke;
        result.baselineShift = this.baselineShift;
        result.boxText = this.boxText;
        result.boxTextRect = new RectF(this.boxTextRect);
        result.firstBaseLine = this.firstBaseLine;
        result.fauxBold = this.fauxBold;
        result.fauxItalic = this.fauxItalic;
        result.fillColor = this.fillColor;
        PAGFont pagFont = null;
        if (!TextUtils.isEmpty(font)) {
            pagFont = PagFontLookup.getInstance().findFont(font);
        }
        if (pagFont != null) {
            result.fontFamily = pagFont.fontFamily;
            result.fontStyle = pagFont.fontStyle;
        } else {
            result.fontFamily = this.fontFamily;
            result.fontStyle = this.fontStyle;
        }
        result.fontSize = this.fontSize;
        result.strokeColor = this.strokeColor;
        result.strokeOverFill = this.strokeOverFill;
        result.strokeWidth = this.strokeWidth;
        result.text = this.text;
        result.justification = this.justification;
        result.leading = this.leading;
        result.tracking = this.tracking;
        result.backgroundColor = this.backgroundColor;
        result.backgroundAlpha = this.backgroundAlpha;
        return result;
    }

    @Override
    public String toString() {
        // hashCode is not overridden in this class, so the value printed is Object's identity
        // hash, which tells instances apart in logs even when their fields match.
        return "ReplaceableText{" +
                "hashCode=" + hashCode() +
                ", applyFill=" + applyFill +
                ", applyStroke=" + applyStroke +
                ", baselineShift=" + baselineShift +
                ", boxText=" + boxText +
                ", boxTextRect=" + boxTextRect +
                ", firstBaseLine=" + firstBaseLine +
                ", fauxBold=" + fauxBold +
                ", fauxItalic=" + fauxItalic +
                ", fillColor=" + fillColor +
                ", font='" + font + '\'' +
                ", fontSize=" + fontSize +
                ", strokeColor=" + strokeColor +
                ", strokeOverFill=" + strokeOverFill +
                ", strokeWidth=" + strokeWidth +
                ", text='" + text + '\'' +
                ", justification=" + justification +
                ", leading=" + leading +
                ", tracking=" + tracking +
                ", backgroundColor=" + backgroundColor +
                ", backgroundAlpha=" + backgroundAlpha +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These 22 values, with booleans as 1/0 bytes, form the parcel layout; the Parcel
        // constructor reads them back in exactly this order, so adding or moving a field means
        // changing both.
        dest.writeByte(this.applyFill ? (byte) 1 : (byte) 0);
        dest.writeByte(this.applyStroke ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.baselineShift);
        dest.writeByte(this.boxText ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.boxTextRect, flags);
        dest.writeFloat(this.firstBaseLine);
        dest.writeByte(this.fauxBold ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fauxItalic ? (byte) 1 : (byte) 0);
        dest.writeInt(this.fillColor);
        dest.writeString(this.font);
        dest.writeString(this.fontFamily);
        dest.writeString(this.fontStyle);
        dest.writeFloat(this.fontSize);
        dest.writeInt(this.strokeColor);
        dest.writeByte(this.strokeOverFill ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.strokeWidth);
        dest.writeString(this.text);
        dest.writeInt(this.justification);
        dest.writeFloat(this.leading);
        dest.writeFloat(this.tracking);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.backgroundAlpha);
    }

    public ReplaceableText(Parcel in) {
        // Any nonzero byte reads back as true, matching the 1/0 bytes written.
        this.applyFill = in.readByte() != 0;
        this.applyStroke = in.readByte() != 0;
        this.baselineShift = in.readFloat();
        this.boxText = in.readByte() != 0;
        // writeParcelable stores the RectF's class with its data, which is why the reader is given
        // RectF's class loader.
        this.boxTextRect = in.readParcelable(RectF.class.getClassLoader());
        this.firstBaseLine = in.readFloat();
        this.fauxBold = in.readByte() != 0;
        this.fauxItalic = in.readByte() != 0;
        this.fillColor = in.readInt();
        // Unlike the PAGObject constructor, this path keeps the font key as well as the resolved
        // family and style.
        this.font = in.readString();
        this.fontFamily = in.readString();
        this.fontStyle = in.readString();
        this.fontSize = in.readFloat();
        this.strokeColor = in.readInt();
        this.strokeOverFill = in.readByte() != 0;
        this.strokeWidth = in.readFloat();
        this.text = in.readString();
        this.justification = in.readInt();
        this.leading = in.readFloat();
        this.tracking = in.readFloat();
        this.backgroundColor = in.readInt();
        this.backgroundAlpha = in.readInt();
    }

    /**
     * Resolved font family and style, filled from a parcel or a PAGObject.ReplaceableText;
     * toObject and copy fall back to them when the font key does not resolve.
     */
    private String fontFamily = ""; // 字体名称。
    private String fontStyle = "";

    /**
     * Copies every field from the editor object and gives boxTextRect its own RectF; font is set
     * to empty because the editor object carries only family and style.
     */
    public ReplaceableText(PAGObject.ReplaceableText text) {
        this.applyFill = text.applyFill;
        this.applyStroke = text.applyStroke;
        this.baselineShift = text.baselineShift;
        this.boxText = text.boxText;
        this.boxTextRect = new RectF(text.boxTextRect);
        this.firstBaseLine = text.firstBaseLine;
        this.fauxBold = text.fauxBold;
        this.fauxItalic = text.fauxItalic;
        this.fillColor = text.fillColor;
        this.fontFamily = text.fontFamily;
        this.fontStyle = text.fontStyle;
        this.font = "";
        this.fontSize = text.fontSize;
        this.strokeColor = text.strokeColor;
        this.strokeOverFill = text.strokeOverFill;
        this.strokeWidth = text.strokeWidth;
        this.text = text.text;
        this.justification = text.justification;
        this.leading = text.leading;
        this.tracking = text.tracking;
        this.backgroundColor = text.backgroundColor;
        this.backgroundAlpha = text.backgroundAlpha;
    }

    /**
     * Rebuilds instances from a Parcel through the Parcel constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<ReplaceableText> CREATOR = new Parcelable.Creator<ReplaceableText>() {
        @Override
        public ReplaceableText createFromParcel(Parcel source) {
            return new ReplaceableText(source);
        }

        @Override
        public ReplaceableText[] newArray(int size) {
            return new ReplaceableText[size];
        }
    };
}
