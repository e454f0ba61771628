/*
 * Describes a decorative text style built on one of two fills: a color gradient, given as colors
 * and their positions, or a bitmap. Each fill has a center tint, an outer color and an optional
 * blurred edge. Optional background layers add their own color, stroke, count and offsets. copy
 * rebuilds a style through the constructor that matches its fill. Parceling stores the bitmap as
 * PNG bytes behind a tag and version header.
 */
package com.pelvovik.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

/**
 * 花字样式描述
 */
@Deprecated
public class FlowerTextInfo implements Parcelable {
    private int mId = 0;//只是Id
    private int mIconId;//封面资源id
    private int mIndex;//索引
    private String mIcon;//封面

    private int[] mTextColor;    //颜色
    private float[] mPosition;   //颜色位置
    private int mCenterColor;
    private int mOutermostColor;
    private boolean mBlurMask = false;      //边缘羽化

    private boolean mBackground = false;    //背景 false无
    private int mBgColor;          //背景的颜色
    private int mBgStrokeColor;    //背景的描边颜色
    private int mBgNum;             //背景数量
    /**
     * Holds two offsets by default; setShadow replaces the array with the caller's.
     */
    private float[] mBgDistance = {0.1f, -0.1f};//背景描边距离


    private Bitmap mBitmap;

    public FlowerTextInfo(int id, int iconId) {
        mId = id;
        mIconId = iconId;
    }

    public int getId() {
        return mId;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getIcon() {
        return mIcon;
    }

    public boolean isBlurMask() {
        return mBlurMask;
    }


    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Any call turns the background on, whatever values are passed; the offset array is kept by
     * reference, not copied.
     */
    public void setShadow(int mBgColor, int mBgStrokeColor, int mBgNum, float[] mBgDistance) {
        this.mBackground = true;
        this.mBgColor = mBgColor;
        this.mBgStrokeColor = mBgStrokeColor;
        this.mBgNum = mBgNum;
        this.mBgDistance = mBgDistance;
    }


    public int[] getTextColor() {
        return mTextColor;
    }

    public float[] getPosition() {
        return mPosition;
    }

    public int getOutermostColor() {
        return mOutermostColor;
    }

    public int getCenterColor() {
        return mCenterColor;
    }

    public boolean isBackground() {
        return mBackground;
    }


    public float[] getBgDistance() {
        return mBgDistance;
    }

    public int getBgNum() {
        return mBgNum;
    }

    public int getBgStrokeColor() {
        return mBgStrokeColor;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public void setTextColor(int color) {
        // One color becomes a two-stop gradient of that same color at positions 0 and 1; for
        // example, red gives colors {red, red} at {0, 1}.
        mTextColor = new int[]{color, color};
        mPosition = new float[]{0, 1f};
    }

    /**
     * 图片填充
     */
    public FlowerTextInfo(String cover, int tintColor, int outerColor, Bitmap bitmap, boolean blurMask) {
        // The id is the cover string's hash code, so styles made from the same cover get the same
        // id, and a null cover throws.
        mId = cover.hashCode();
        mIcon = cover;
        mCenterColor = tintColor;
        mOutermostColor = outerColor;
        mBitmap = bitmap;
        mBlurMask = blurMask;
    }

    /**
     * 渐变色
     */
    public FlowerTextInfo(String cover, int[] textColor, float[] position, int tintColor, int outerColor, boolean blurMask) {
        mId = cover.hashCode();
        mIcon = cover;
        mTextColor = textColor;
        mPosition = position;

        mCenterColor = tintColor;
        mOutermostColor = outerColor;
        mBlurMask = blurMask;
    }

    /**
     * The constructor is picked by whether a bitmap exists. The bitmap and arrays are shared,
     * mIndex and mIconId are not carried over, and mIcon must be non-null. setShadow runs for
     * every copy, and the background flag is then restored from the original.
     */
    public FlowerTextInfo copy() {

        FlowerTextInfo info;
        if (mBitmap == null) {
            info = new FlowerTextInfo(mIcon, mTextColor, mPosition, mCenterColor, mOutermostColor, mBlurMask);
        } else {
            info = new FlowerTextInfo(mIcon, mCenterColor, mOutermostColor, mBitmap, mBlurMask);
        }
        info.setShadow(mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
        info.mBackground = mBackground;
        return info;
    }

    private Bitmap getBitmapFromArrayBytes(byte[] array) {
        // A null array gives no bitmap; BitmapFactory also returns null when the bytes cannot be
        // decoded.
        if (array == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }

    private byte[] getBytesFromBitmap(Bitmap bitmap) {
        // A null bitmap yields an empty array rather than null, so writeToParcel always has an
        // array to write; PNG is lossless, so the quality value 0 does not lower the image.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        }
        return bos.toByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: the header, the index for version 3, the
        // version 2 block, then the fields every tagged layout carries.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeInt(mIndex);
        dest.writeByte(this.mBackground ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mBgColor);
        dest.writeInt(this.mBgStrokeColor);
        dest.writeInt(this.mBgNum);
        dest.writeFloatArray(this.mBgDistance);
        dest.writeFloatArray(this.mPosition);
        // The bitmap travels as compressed bytes and is decoded again on read, so the restored
        // style holds a new Bitmap object.
        dest.writeByteArray(getBytesFromBitmap(this.mBitmap));
        dest.writeByte(this.mBlurMask ? (byte) 1 : (byte) 0);

        dest.writeInt(this.mId);
        dest.writeString(this.mIcon);
        dest.writeInt(this.mIconId);
        dest.writeIntArray(this.mTextColor);
        dest.writeInt(this.mCenterColor);
        dest.writeInt(this.mOutermostColor);
    }

    public FlowerTextInfo(Parcel in) {
        int start = in.dataPosition();
        // Without the tag the reader rewinds and reads nothing, so the object keeps its field
        // defaults, such as id 0 and the default background offsets.
        if (VER_TAG.equals(in.readString())) {
            int version = in.readInt();

            // A version 2 parcel skips the index, leaving it 0, then reads the background,
            // gradient positions, bitmap and blur flag; a version 1 parcel reads only the closing
            // fields.
            if (version >= 3) {
                this.mIndex = in.readInt();
            }
            if (version >= 2) {
                this.mBackground = in.readByte() != 0;
                this.mBgColor = in.readInt();
                this.mBgStrokeColor = in.readInt();
                this.mBgNum = in.readInt();
                this.mBgDistance = in.createFloatArray();
                this.mPosition = in.createFloatArray();
                this.mBitmap = getBitmapFromArrayBytes(in.createByteArray());
                this.mBlurMask = in.readByte() != 0;
            }
            this.mId = in.readInt();
            this.mIcon = in.readString();
            this.mIconId = in.readInt();
            this.mTextColor = in.createIntArray();
            this.mCenterColor = in.readInt();
            this.mOutermostColor = in.readInt();

        } else {
            in.setDataPosition(start);
        }
    }

    public static final Creator<FlowerTextInfo> CREATOR = new Creator<FlowerTextInfo>() {
        @Override
        public FlowerTextInfo createFromParcel(Parcel source) {
            return new FlowerTextInfo(source);
        }

        @Override
        public FlowerTextInfo[] newArray(int size) {
            return new FlowerTextInfo[size];
        }
    };

    private static final String VER_TAG = "200917flowertext";
    private static final int VER = 3;

}
