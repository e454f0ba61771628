/*
 * Wraps an Android Parcel for writing nested values in a tagged binary layout and reading back
 * primitives. writeValue writes an int type tag and then the payload. Containers write a count, or
 * -1 for null, and pass each element back through writeValue, so maps, lists, sparse arrays and
 * object arrays nest to any depth. Booleans are stored as a full int 1 or 0, and readBoolean
 * mirrors writeBoolean. A buffer from marshall can be loaded into another instance with
 * unmarshallAndReset and read from the start.
 */
package com.alvaza.internal.editor.utils;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.SparseArray;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ParcelEx {
    // For Parcel
    private static final int VAL_NULL = -1;
    /**
     * Type tags that writeValue writes before each payload. VAL_NULL (-1) also stands in for a
     * container's count when the container is null, so a reader can tell a null container (-1)
     * from an empty one (0).
     */
    private static final int VAL_INTEGER = 1;
    private static final int VAL_MAP = 2;
    private static final int VAL_BYTE = 3;
    private static final int VAL_SHORT = 4;
    private static final int VAL_LONG = 5;
    private static final int VAL_FLOAT = 6;
    private static final int VAL_DOUBLE = 7;
    private static final int VAL_BOOLEAN = 8;
    private static final int VAL_CHARSEQUENCE = 9;
    private static final int VAL_LIST = 20;
    private static final int VAL_SPARSEARRAY = 21;
    private static final int VAL_BYTEARRAY = 22;
    private static final int VAL_STRINGARRAY = 23;
    private static final int VAL_INTARRAY = 24;
    private static final int VAL_LONGARRAY = 25;
    private static final int VAL_FLOATARRAY = 26;
    private static final int VAL_DOUBLEARRAY = 27;
    private static final int VAL_BOOLEANARRAY = 28;
    private static final int VAL_CHARSEQUENCEARRAY = 29;
    private static final int VAL_OBJECTARRAY = 30;
    /**
     * The string tag is 0, out of sequence with the other codes, so a reader must match on the
     * value and not on a range.
     */
    private static final int VAL_STRING = 0;
    private static final int VAL_POINT = 40;
    private static final int VAL_POINTF = 41;
    private static final int VAL_RECT = 42;
    private static final int VAL_RECTF = 43;

    /**
     * The wrapped parcel from the Parcel pool. After recycle it must not be used again unless
     * recycleAndObtain replaces it.
     */
    private Parcel mParcel;

    /**
     * Private, so obtain is the only way to create an instance.
     */
    private ParcelEx() {
        mParcel = Parcel.obtain();
    }

    public static ParcelEx obtain() {
        return new ParcelEx();
    }

    /**
     * Bytes left between the current read position and the end of the data.
     */
    public int dataAvail() {
        return mParcel.dataAvail();
    }

    public byte[] marshall() {
        return mParcel.marshall();
    }

    /**
     * Reads the 4-byte int that writeBoolean writes; any value other than 1 reads as false.
     */
    public boolean readBoolean() {
        return mParcel.readInt() == 1;
    }

    public byte readByte() {
        return mParcel.readByte();
    }

    public double readDouble() {
        return mParcel.readDouble();
    }

    public float readFloat() {
        return mParcel.readFloat();
    }

    public int readInt() {
        return mParcel.readInt();
    }

    public String readString() {
        return mParcel.readString();
    }

    public void recycle() {
        mParcel.recycle();
    }

    /**
     * Drops the current contents and starts over with a fresh, empty parcel.
     */
    public void recycleAndObtain() {
        mParcel.recycle();
        mParcel = Parcel.obtain();
    }

    public void unmarshall(byte[] data, int offset, int length) {
        mParcel.unmarshall(data, offset, length);
    }

    /**
     * Unmarshalled data is read from the current position, so rewinding to 0 makes the next read
     * start at the first value written.
     */
    public void unmarshallAndReset(byte[] data, int offset, int length) {
        mParcel.unmarshall(data, offset, length);
        mParcel.setDataPosition(0);
    }

    /**
     * Writes the length, then each element tagged through writeValue. For example, {7, "a"}
     * becomes 2, then 1 and 7, then 0 and "a". A null array writes only -1.
     */
    public final void writeArray(Object[] val) {
        if (val == null) {
            writeInt(VAL_NULL);
            return;
        }

        int N = val.length;
        writeInt(N);
        for (int i = 0; i < N; i++) {
            writeValue(val[i]);
        }
    }

    public ParcelEx writeBoolean(boolean val) {
        mParcel.writeInt(val ? 1 : 0);
        return this;
    }

    public ParcelEx writeByte(byte val) {
        mParcel.writeByte(val);
        return this;
    }

    public ParcelEx writeByteArray(byte[] b) {
        mParcel.writeByteArray(b);
        return this;
    }

    /**
     * The text is flattened with toString, so only the characters of the sequence are kept.
     */
    public final void writeCharSequence(CharSequence val) {
        // A marker int precedes every value, null or not
        mParcel.writeInt(1);
        if (val != null) {
            mParcel.writeString(val.toString());
        } else {
            mParcel.writeString(null);
        }
    }

    /**
     * Uses the same count-or--1 scheme as the other containers, and each element carries its own
     * marker int.
     */
    private void writeCharSequenceArray(CharSequence[] val) {
        if (val != null) {
            int N = val.length;
            writeInt(N);
            for (int i = 0; i < N; i++) {
                writeCharSequence(val[i]);
            }
        } else {
            writeInt(VAL_NULL);
        }
    }

    public ParcelEx writeDouble(double val) {
        mParcel.writeDouble(val);
        return this;
    }

    public ParcelEx writeDoubleArray(double[] val) {
        mParcel.writeDoubleArray(val);
        return this;
    }

    public ParcelEx writeFloat(float val) {
        mParcel.writeFloat(val);
        return this;
    }

    public ParcelEx writeFloatArray(float[] val) {
        mParcel.writeFloatArray(val);
        return this;
    }

    public ParcelEx writeInt(int val) {
        mParcel.writeInt(val);
        return this;
    }

    public ParcelEx writeIntArray(int[] val) {
        mParcel.writeIntArray(val);
        return this;
    }

    /**
     * Elements are written in index order, each with its own type tag.
     */
    public final ParcelEx writeList(List val) {
        if (val == null) {
            writeInt(VAL_NULL);
            return this;
        }

        int N = val.size();
        writeInt(N);
        for (int i = 0; i < N; i++) {
            writeValue(val.get(i));
        }

        return this;
    }

    public ParcelEx writeLong(long val) {
        mParcel.writeLong(val);
        return this;
    }

    /**
     * Entries are written in entrySet iteration order, with the entry count first and then key and
     * value, each tagged. A reader rebuilds the map in that same order.
     */
    public ParcelEx writeMap(Map val) {
        if (val == null) {
            writeInt(VAL_NULL);
            return this;
        }
        Set entries = val.entrySet();
        writeInt(entries.size());
        for (Object o : entries) {
            Map.Entry e = (Map.Entry) o;
            writeValue(e.getKey());
            writeValue(e.getValue());
        }

        return this;
    }

    /**
     * Each key is written as a raw int with no tag, followed by its tagged value.
     */
    public final ParcelEx writeSparseArray(SparseArray<?> val) {
        if (val == null) {
            writeInt(VAL_NULL);
            return this;
        }
        int N = val.size();
        writeInt(N);
        for (int i = 0; i < N; i++) {
            writeInt(val.keyAt(i));
            writeValue(val.valueAt(i));
        }

        return this;
    }

    public ParcelEx writeString(String val) {
        mParcel.writeString(val);
        return this;
    }

    public ParcelEx writeStringArray(String[] val) {
        mParcel.writeStringArray(val);
        return this;
    }

    /**
     * The checks run top to bottom and the first match wins, so reordering them changes which tag
     * a value gets. For example, Integer 7 writes tag 1, then 7. A value matching no branch throws
     * RuntimeException.
     */
    public ParcelEx writeValue(Object val) {
        if (val == null) {
            writeInt(VAL_NULL);
        } else if (val instanceof String) {
            writeInt(VAL_STRING);
            writeString((String) val);
        } else if (val instanceof Integer) {
            writeInt(VAL_INTEGER);
            writeInt((Integer) val);
        } else if (val instanceof Map) {
            writeInt(VAL_MAP);
            writeMap((Map) val);
        } else if (val instanceof Short) {
            writeInt(VAL_SHORT);
            writeInt(((Short) val).intValue());
        } else if (val instanceof Long) {
            writeInt(VAL_LONG);
            writeLong((Long) val);
        } else if (val instanceof Float) {
            writeInt(VAL_FLOAT);
            writeFloat((Float) val);
        } else if (val instanceof Double) {
            writeInt(VAL_DOUBLE);
            writeDouble((Double) val);
        } else if (val instanceof Boolean) {
            writeInt(VAL_BOOLEAN);
            writeInt((Boolean) val ? 1 : 0);
        } else if (val instanceof Byte) {
            writeInt(VAL_BYTE);
            writeInt((Byte) val);
        } else if (val instanceof CharSequence) {
            // Must be after String
            writeInt(VAL_CHARSEQUENCE);
            writeCharSequence((CharSequence) val);
        } else if (val instanceof List) {
            writeInt(VAL_LIST);
            writeList((List) val);
        } else if (val instanceof SparseArray) {
            writeInt(VAL_SPARSEARRAY);
            writeSparseArray((SparseArray) val);
        } else if (val instanceof boolean[]) {
            writeInt(VAL_BOOLEANARRAY);
            mParcel.writeBooleanArray((boolean[]) val);
        } else if (val instanceof byte[]) {
            writeInt(VAL_BYTEARRAY);
            mParcel.writeByteArray((byte[]) val);
        } else if (val instanceof String[]) {
            writeInt(VAL_STRINGARRAY);
            mParcel.writeStringArray((String[]) val);
        } else if (val instanceof CharSequence[]) {
            // Must be after String[] and before Object[]
            writeInt(VAL_CHARSEQUENCEARRAY);
            writeCharSequenceArray((CharSequence[]) val);
        } else if (val instanceof int[] || val instanceof Integer[]) {
            writeInt(VAL_INTARRAY);
            if (val instanceof Integer[]) {
                int size = ((Integer[]) val).length;
                int[] int_array = new int[size];
                for (int i = 0; i < size; i++) {
                    int_array[i] = ((Integer[]) val)[i];
                }
                mParcel.writeIntArray(int_array);
            } else {
                mParcel.writeIntArray((int[]) val);
            }
        } else if (val instanceof long[] || val instanceof Long[]) {
            writeInt(VAL_LONGARRAY);
            if (val instanceof Long[]) {
                int size = ((Long[]) val).length;
                long[] long_array = new long[size];
                for (int i = 0; i < size; i++) {
                    long_array[i] = ((Long[]) val)[i];
                }
                mParcel.writeLongArray(long_array);
            } else {
                mParcel.writeLongArray((long[]) val);
            }
        } else if (val instanceof double[] || val instanceof Double[]) {
            writeInt(VAL_DOUBLEARRAY);
            if (val instanceof Double[]) {
                int size = ((Double[]) val).length;
                double[] double_array = new double[size];
                for (int i = 0; i < size; i++) {
                    double_array[i] = ((Double[]) val)[i];
                }
                writeDoubleArray(double_array);
            } else {
                writeDoubleArray((double[]) val);
            }
        } else if (val instanceof float[] || val instanceof Float[]) {
            writeInt(VAL_FLOATARRAY);
            if (val instanceof Float[]) {
                int size = ((Float[]) val).length;
                float[] float_array = new float[size];
                for (int i = 0; i < size; i++) {
                    float_array[i] = ((Float[]) val)[i];
                }
                writeFloatArray(float_array);
            } else {
                writeFloatArray((float[]) val);
            }
        } else if (val instanceof Point) {
            // Point, PointF, Rect and RectF write their own fields straight into the wrapped
            // parcel after the tag.
            writeInt(VAL_POINT);
            ((Point) val).writeToParcel(mParcel, 0);
        } else if (val instanceof PointF) {
            writeInt(VAL_POINTF);
            ((PointF) val).writeToParcel(mParcel, 0);
        } else if (val instanceof Rect) {
            writeInt(VAL_RECT);
            ((Rect) val).writeToParcel(mParcel, 0);
        } else if (val instanceof RectF) {
            writeInt(VAL_RECTF);
            ((RectF) val).writeToParcel(mParcel, 0);
        } else if (val.getClass().isArray()) {
            // Must be last
            writeInt(VAL_OBJECTARRAY);
            // Arrays not matched above, such as Point[], go through writeArray element by element.
            // A primitive array with no branch of its own, such as short[], fails this cast with
            // ClassCastException.
            writeArray((Object[]) val);
        } else {
            throw new RuntimeException("Parcel: unable to marshal value " + val);
        }
        return this;
    }
}
