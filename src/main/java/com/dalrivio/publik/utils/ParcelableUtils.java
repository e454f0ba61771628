/*
 * Converts Parcelable objects to and from Base64 text through a Parcel's raw bytes.
 * marshallToBase64 writes the object into a fresh Parcel and encodes its bytes. fromBase64 decodes
 * the text and unmarshallParcelable rebuilds the object with the given Creator.
 */
package com.dalrivio.publik.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

public class ParcelableUtils {

    /**
     * 解析
     */
    public static Object fromBase64(String string, Parcelable.Creator creator) {
        // Null or empty text yields null before any decoding.
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        return unmarshallParcelable(Base64.decode(string, Base64.DEFAULT), creator);
    }

    /**
     * 反序列化
     */
    public static Object unmarshallParcelable(byte[] bytes, Parcelable.Creator creator) {
        Parcel parcel = null;

        // Null or empty bytes, a null creator or any exception while rebuilding all end in null.
        if ((bytes != null) && (bytes.length != 0) && (creator != null)) {
            try {
                parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the position at the end, so rewinding lets the creator read
                // from the first byte.
                parcel.setDataPosition(0);
                return creator.createFromParcel(parcel);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Recycles the pooled Parcel on both success and failure.
                if (parcel != null) {
                    parcel.recycle();
                }
            }
        }
        return null;
    }

    /**
     * 序列化
     */
    public static String marshallToBase64(Parcelable parcelable) {

        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        parcelable.writeToParcel(parcel, 0);
        byte[] bytearr = parcel.marshall();
        parcel.recycle();
        if (bytearr != null) {
            return Base64.encodeToString(bytearr, Base64.DEFAULT);
        }
        return null;
    }
}
