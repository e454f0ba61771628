package com.pelvovik.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

/**
 * A Parcelable as a Base64 string of its parcel and back (for JSON drafts).
 */
public class ParcelableUtils {

    public static String marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The object of the string, or null when it is empty or not a parcel of that kind.
     */
    public static Object unmarshall(String string, Parcelable.Creator<?> creator) {
        if (TextUtils.isEmpty(string) || creator == null) {
            return null;
        }
        byte[] bytes = Base64.decode(string, Base64.DEFAULT);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
