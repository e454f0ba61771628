/*
 * Holds a set of face-beauty adjustment values as public float fields and moves them between three
 * forms: a JSON object keyed by the KEY_ constants, an Android Parcel, and a copy. The Parcel form
 * starts with a header string and a version, and the Parcel constructor uses that header to tell
 * it apart from older data written without one. copy() round-trips through a Parcel, so
 * writeToParcel and the Parcel constructor must keep the same field order. Four fields start at
 * nonzero defaults, which onInitialValue clears.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyValue implements Parcelable {
    /**
     * Initial values for the four fields that do not start at 0; onInitialValue sets exactly these
     * four fields to 0.
     */
    public static final float BEAUTY = 0.6f;//美颜
    public static final float THIN_FACE = 0.4f;//瘦脸
    public static final float EYE_SIZE = 0.2f;//大眼
    public static final float NOSE_WIDTH = 0.3f;//窄鼻

    /**
     * Shared by readJson and toJson, so renaming a key makes previously stored JSON unreadable for
     * that field.
     */
    public static final String KEY_BEAUTY = "key_beauty";
    public static final String KEY_THIN_FACE = "key_thin_face";
    public static final String KEY_SMALL_FACE = "key_small_face";
    public static final String KEY_NARROW_FACE = "key_narrow_face";
    public static final String KEY_EYETAIL_ELEVATION = "key_eyetail_elevation";
    public static final String KEY_BINOCULAR_SPACING = "key_binocular_spacing";
    public static final String KEY_EYE_HEIGHT = "key_eye_height";
    public static final String KEY_EYE_SIZE = "key_eye_size";
    public static final String KEY_EYEBROW_TAIL_ELEVATION = "key_eyebrow_tail_elevation";
    public static final String KEY_EYEBROW_SPACING = "key_eyebrow_spacing";
    public static final String KEY_EYEBROW_HEIGHT = "key_eyebrow_height";
    public static final String KEY_EYEBROW_THICKNESS = "key_eyebrow_thickness";
    public static final String KEY_NOSE_WIDTH = "key_nose_width";
    public static final String KEY_NOSE_HEIGHT = "key_nose_height";
    public static final String KEY_SMALL_MOUTH = "key_small_mouth";
    public static final String KEY_WHITENING = "key_whitening";
    public static final String KEY_RUDDY = "key_ruddy";

    /**
     * Starts at -1 and travels through the Parcel form and the copy constructor, but readJson,
     * toJson and isModify all ignore it.
     */
    public int mIndex = -1;
    public float beauty = BEAUTY;//美颜
    public float thin_face = THIN_FACE;//瘦脸
    public float small_face = 0;//小脸
    public float narrow_face = 0;//窄脸
    public float eyetail_elevation = 0;//提眼
    public float binocular_spacing = 0;//双眼间距
    public float eye_height = 0;//眼睛高度
    public float eye_size = EYE_SIZE;//大眼
    public float eyebrow_tail_elevation = 0;//眉梢提升
    public float eyebrow_spacing = 0;//眉毛间距
    public float eyebrow_height = 0;//眉毛高度
    public float eyebrow_thickness = 0;//眉毛粗细
    public float nose_width = NOSE_WIDTH;//窄鼻
    public float nose_height = 0;//鼻高
    public float small_mouth = 0;//嘴型
    public float whitening = 0;//亮白
    public float ruddy = 0;//红润

    public BeautyValue() {
    }

    /**
     * The position must be rewound to 0 after writing, because the Parcel constructor reads from
     * the current position. Since the written header carries VERSION 2, mIndex survives the copy.
     * The parcel is recycled only after the new object has read everything.
     */
    public BeautyValue copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BeautyValue result = new BeautyValue(parcel);
        parcel.recycle();
        return result;
    }


    /**
     * Compares all 17 float fields with 0 and ignores mIndex. A new instance returns true because
     * of its four nonzero defaults; after onInitialValue it returns false if no other field was
     * changed. NaN != 0 is true, so a NaN field counts as modified.
     */
    public boolean isModify() {
        return beauty != 0 || thin_face != 0 || small_face != 0 || narrow_face != 0 || eyetail_elevation != 0 ||
                binocular_spacing != 0 || eye_height != 0 || eye_size != 0 || eyebrow_tail_elevation != 0 ||
                eyebrow_spacing != 0 || eyebrow_height != 0 || eyebrow_thickness != 0 || nose_width != 0 ||
                nose_height != 0 || small_mouth != 0 || whitening != 0 || ruddy != 0;
    }

    /**
     * Only the four defaulted fields are cleared; every other field keeps its current value.
     */
    public void onInitialValue() {
        beauty = 0;
        thin_face = 0;
        eye_size = 0;
        nose_width = 0;
    }

    /**
     * Each double is narrowed back to float, so a value written by toJson reads back as the same
     * float.
     */
    public void readJson(JSONObject object) {
        // optDouble yields the given fallback for a missing or non-numeric key, so an absent key
        // leaves that field at its current value. mIndex is never read from JSON.
        beauty = (float) object.optDouble(KEY_BEAUTY, beauty);
        thin_face = (float) object.optDouble(KEY_THIN_FACE, thin_face);
        small_face = (float) object.optDouble(KEY_SMALL_FACE, small_face);

        narrow_face = (float) object.optDouble(KEY_NARROW_FACE, narrow_face);
        eyetail_elevation = (float) object.optDouble(KEY_EYETAIL_ELEVATION, eyetail_elevation);
        binocular_spacing = (float) object.optDouble(KEY_BINOCULAR_SPACING, binocular_spacing);

        eye_height = (float) object.optDouble(KEY_EYE_HEIGHT, eye_height);
        eye_size = (float) object.optDouble(KEY_EYE_SIZE, eye_size);
        eyebrow_tail_elevation = (float) object.optDouble(KEY_EYEBROW_TAIL_ELEVATION, eyebrow_tail_elevation);

        eyebrow_spacing = (float) object.optDouble(KEY_EYEBROW_SPACING, eyebrow_spacing);
        eyebrow_height = (float) object.optDouble(KEY_EYEBROW_HEIGHT, eyebrow_height);
        eyebrow_thickness = (float) object.optDouble(KEY_EYEBROW_THICKNESS, eyebrow_thickness);

        nose_width = (float) object.optDouble(KEY_NOSE_WIDTH, nose_width);
        nose_height = (float) object.optDouble(KEY_NOSE_HEIGHT, nose_height);
        small_mouth = (float) object.optDouble(KEY_SMALL_MOUTH, small_mouth);

        whitening = (float) object.optDouble(KEY_WHITENING, whitening);
        ruddy = (float) object.optDouble(KEY_RUDDY, ruddy);
    }


    /**
     * put(String, double) throws for NaN or infinite values. The catch then returns an object
     * holding only the keys written before the failing one. A NaN or infinite field value
     * therefore cuts the output short.
     */
    public JSONObject toJson() {
        // Each float is widened to double before put, so 0.6f appears in the JSON text as
        // 0.6000000238418579; readJson's cast restores exactly 0.6f.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_BEAUTY, beauty);
            jsonObject.put(KEY_THIN_FACE, thin_face);
            jsonObject.put(KEY_SMALL_FACE, small_face);

            jsonObject.put(KEY_NARROW_FACE, narrow_face);
            jsonObject.put(KEY_EYETAIL_ELEVATION, eyetail_elevation);
            jsonObject.put(KEY_BINOCULAR_SPACING, binocular_spacing);

            jsonObject.put(KEY_EYE_HEIGHT, eye_height);
            jsonObject.put(KEY_EYE_SIZE, eye_size);
            jsonObject.put(KEY_EYEBROW_TAIL_ELEVATION, eyebrow_tail_elevation);

            jsonObject.put(KEY_EYEBROW_SPACING, eyebrow_spacing);
            jsonObject.put(KEY_EYEBROW_HEIGHT, eyebrow_height);
            jsonObject.put(KEY_EYEBROW_THICKNESS, eyebrow_thickness);

            jsonObject.put(KEY_NOSE_WIDTH, nose_width);
            jsonObject.put(KEY_NOSE_HEIGHT, nose_height);
            jsonObject.put(KEY_SMALL_MOUTH, small_mouth);

            jsonObject.put(KEY_WHITENING, whitening);
            jsonObject.put(KEY_RUDDY, ruddy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * writeToParcel writes both values first. The Parcel constructor compares the first string
     * with KEY to detect headered data and reads mIndex only when the version is at least 2.
     */
    private static final String KEY = "231220BeautyValue";
    private static final int VERSION = 2;

    /**
     * The layout is the header string, the version int, mIndex, then 17 floats in a fixed order.
     * The Parcel constructor reads the floats in the same sequence, so a field added here must be
     * read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(KEY);
        dest.writeInt(VERSION);
        dest.writeInt(mIndex);
        dest.writeFloat(beauty);
        dest.writeFloat(thin_face);
        dest.writeFloat(small_face);

        dest.writeFloat(narrow_face);
        dest.writeFloat(eyetail_elevation);
        dest.writeFloat(binocular_spacing);

        dest.writeFloat(eye_height);
        dest.writeFloat(eye_size);
        dest.writeFloat(eyebrow_tail_elevation);

        dest.writeFloat(eyebrow_spacing);
        dest.writeFloat(eyebrow_height);
        dest.writeFloat(eyebrow_thickness);

        dest.writeFloat(nose_width);
        dest.writeFloat(nose_height);
        dest.writeFloat(small_mouth);

        dest.writeFloat(whitening);
        dest.writeFloat(ruddy);
    }

    /**
     * this() runs the field initializers, and every field is then overwritten from the source,
     * mIndex included. A null source throws NullPointerException on the first field access.
     */
    public BeautyValue(BeautyValue beautyValue) {
        this();
        this.mIndex = beautyValue.mIndex;
        this.beauty = beautyValue.beauty;//美颜
        this.thin_face = beautyValue.thin_face;//瘦脸
        this.small_face = beautyValue.small_face;//小脸

        this.narrow_face = beautyValue.narrow_face;//窄脸
        this.eyetail_elevation = beautyValue.eyetail_elevation;//提眼
        this.binocular_spacing = beautyValue.binocular_spacing;//双眼间距

        this.eye_height = beautyValue.eye_height;//眼睛高度
        this.eye_size = beautyValue.eye_size;//大眼
        this.eyebrow_tail_elevation = beautyValue.eyebrow_tail_elevation;//眉梢提升

        this.eyebrow_spacing = beautyValue.eyebrow_spacing;//眉毛间距
        this.eyebrow_height = beautyValue.eyebrow_height;//眉毛高度
        this.eyebrow_thickness = beautyValue.eyebrow_thickness;//眉毛粗细

        this.nose_width = beautyValue.nose_width;//窄鼻
        this.nose_height = beautyValue.nose_height;//鼻高
        this.small_mouth = beautyValue.small_mouth;//嘴型

        this.whitening = beautyValue.whitening;//亮白
        this.ruddy = beautyValue.ruddy;//红润
    }

    /**
     * The start position is kept so that data without a header can be reread from the beginning.
     */
    public BeautyValue(Parcel in) {
        int pos = in.dataPosition();
        String key = in.readString();
        // With the header, the version int follows, and mIndex is present only from version 2. For
        // example, version 1 data skips the mIndex read, leaves mIndex at -1 and goes straight to
        // the floats. Without the header, readString has consumed bytes that belong to the floats,
        // so the position is rewound.
        if (KEY.equals(key)) {
            int version = in.readInt();
            if (version >= 2) {
                mIndex = in.readInt();
            }
        } else {
            // older data without header: rewind and read the values directly
            in.setDataPosition(pos);
        }

        // Same order as writeToParcel, for both headered and header-less data.
        beauty = in.readFloat();
        thin_face = in.readFloat();
        small_face = in.readFloat();

        narrow_face = in.readFloat();
        eyetail_elevation = in.readFloat();
        binocular_spacing = in.readFloat();

        eye_height = in.readFloat();
        eye_size = in.readFloat();
        eyebrow_tail_elevation = in.readFloat();

        eyebrow_spacing = in.readFloat();
        eyebrow_height = in.readFloat();
        eyebrow_thickness = in.readFloat();

        nose_width = in.readFloat();
        nose_height = in.readFloat();
        small_mouth = in.readFloat();

        whitening = in.readFloat();
        ruddy = in.readFloat();
    }

    /**
     * Parcelable unmarshalling goes through this field; createFromParcel delegates to the Parcel
     * constructor and so gets its header detection.
     */
    public static final Creator<BeautyValue> CREATOR = new Creator<BeautyValue>() {
        @Override
        public BeautyValue createFromParcel(Parcel source) {
            return new BeautyValue(source);
        }

        @Override
        public BeautyValue[] newArray(int size) {
            return new BeautyValue[size];
        }
    };
}
