/*
 * Wraps one android.os.Parcel and writes values into it using a small int-tag scheme. writeValue
 * writes a VAL_ tag and then hands off to the matching writer. Containers (arrays, lists, maps,
 * sparse arrays) write their length, or -1 for null, followed by their elements, so nested values
 * recurse through writeValue. Reading offers only plain primitives and strings, which must be read
 * in the order they were written. Instances come from obtain, and their Parcel must be released
 * through recycle or swapped through recycleAndObtain, as ParcelableEx.marshall and unmarshall do.
 */
package com.alvaza.infer.internal.base;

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

	/**
	 * Every read and write goes to this one Parcel; only recycleAndObtain replaces it, and after
	 * recycle it must not be touched.
	 */
	private Parcel mParcel;

	/**
	 * Private so that callers go through obtain; each instance takes its own Parcel from
	 * Parcel.obtain.
	 */
	private ParcelEx() {
		mParcel = Parcel.obtain();
	}

	/**
	 * 获取一个新的ParcelEx对象。
	 * 
	 * @return ParcelEx 一个ParcelEx对象
	 * 
	 */
	public static ParcelEx obtain() {
		return new ParcelEx();
	}

	/**
	 * 获取剩余可读取的数据大小
	 * 
	 * @return size 剩余可读取的数据大小
	 */
	public int dataAvail() {
		// Bytes left between the read position and the end of the data; right after
		// unmarshallAndReset this is the whole loaded length.
		return mParcel.dataAvail();
	}

	/**
	 * Return the raw data of the parcel.
	 */
	public byte[] marshall() {
		// Copies out everything written so far, which another instance can load back with
		// unmarshallAndReset.
		return mParcel.marshall();
	}

	/**
	 * 读取一个boolean 值
	 * 
	 * @return 读到的boolean
	 */
	public boolean readBoolean() {
		// Only an int equal to 1 reads as true; any other value, such as 2 or -1, reads as false,
		// matching the 1/0 that writeBoolean writes.
		return 1 == mParcel.readInt();
	}

	/**
	 * 从paracel里面读取一个double值
	 * 
	 * @return double 读到的double
	 */
	public double readDouble() {
		return mParcel.readDouble();
	}

	/**
	 * 从paracel里面读取一个float值
	 * 
	 * @return float 读到的float
	 */
	public float readFloat() {
		return mParcel.readFloat();
	}

	/**
	 * 从paracel里面读取一个int值
	 * 
	 * @return int 读到的int
	 */
	public int readInt() {
		return mParcel.readInt();
	}

	/**
	 * 从paracel里面读取一个String
	 * 
	 * @return String 读到的String
	 */
	public String readString() {
		return mParcel.readString();
	}

	/**
	 * Hands the Parcel back to Parcel's pool; mParcel still points at it, so this instance must
	 * not be used afterwards.
	 */
	public void recycle() {
		mParcel.recycle();
	}

	/**
	 * 回收并重新获取Parcel
	 */
	public void recycleAndObtain() {
		// Recycling first and then obtaining gives the same ParcelEx a fresh Parcel with no
		// leftover data and no leftover position.
		mParcel.recycle();
		mParcel = Parcel.obtain();
	}

	/**
	 * Parse a marshalled parcel into the raw data bits it represents.
	 * 
	 * <p>
	 * 解析相应的parcel
	 * </p>
	 * 
	 * @param data
	 *            待解析的数据
	 * @param offest
	 *            偏移
	 * @param length
	 *            数据长度
	 * 
	 */
	public void unmarshall(byte[] data, int offest, int length) {
		// The read position is not rewound here; call unmarshallAndReset when reading should start
		// from the first value.
		mParcel.unmarshall(data, offest, length);
	}

	/**
	 * 解析数据后，设置parcel里面的位置为0
	 * 
	 * @param data
	 *            待解析的数据
	 * @param offest
	 *            偏移
	 * @param length
	 *            数据长度
	 */
	public void unmarshallAndReset(byte[] data, int offest, int length) {
		mParcel.unmarshall(data, offest, length);
		// Without rewinding to 0, reads would begin after the loaded bytes instead of at the first
		// value.
		mParcel.setDataPosition(0);
	}

	/**
	 * 将数据码流写入parcel中
	 * 
	 * @param val
	 *            待写入的array
	 * 
	 */
	public final void writeArray(Object[] val) {
		// A length of -1 marks a null array; an empty array writes 0 and no elements, so the two
		// stay distinguishable.
		if (val == null) {
			writeInt(-1);
			return;
		}
		int N = val.length;
		writeInt(N);
		int i = 0;
		while (i < N) {
			// Each element goes through writeValue and so carries its own tag; for example {"a",
			// 3} writes 2, VAL_STRING, "a", VAL_INTEGER, 3.
			writeValue(val[i]);
			i++;
		}
	}

	/**
	 * 将boolean写入parcel中
	 * 
	 * @param val
	 *            待写入的布尔值
	 */
	public ParcelEx writeBoolean(boolean val) {
		mParcel.writeInt(val ? 1 : 0);
		return this;
	}

	/**
	 * 将byte写入parcel中
	 * 
	 * @param val
	 *            待写入的byte
	 */
	public ParcelEx writeByte(byte val) {
		mParcel.writeByte(val);
		return this;
	}

	/**
	 * 将字节数组写入parcel中
	 * 
	 * @param b
	 *            待写入的byte[]
	 */
	public ParcelEx writeByteArray(byte[] b) {
		mParcel.writeByteArray(b);
		return this;
	}

	/**
	 * 将CharSequence写入parcel中
	 * 
	 * @param val
	 *            待写入的CharSequence
	 */
	public final void writeCharSequence(CharSequence val) {
		// The int 1 is written for null and non-null values alike; a null value shows only in the
		// null string that follows.
		mParcel.writeInt(1);
		if (val != null) {
			mParcel.writeString(val.toString());
		} else {
			mParcel.writeString(null);
		}
	}

	/**
	 * Same layout as writeArray (length or -1, then the elements), but each element is written by
	 * writeCharSequence, with no per-element tag.
	 */
	private void writeCharSequenceArray(CharSequence[] p) {
		if (p != null) {
			int N = p.length;
			writeInt(N);
			int i = 0;
			while (i < N) {
				writeCharSequence(p[i]);
				i++;
			}
			return;
		}
		writeInt(-1);

	}

	/**
	 * 将Double写入parcel中
	 * 
	 * @param val
	 *            待写入的double
	 */
	public ParcelEx writeDouble(double val) {
		mParcel.writeDouble(val);
		return this;
	}

	/**
	 * 将doubleArray写入parcel中
	 * 
	 * @param val
	 *            待写入的doubleArray
	 */
	public ParcelEx writeDoubleArray(double[] val) {
		mParcel.writeDoubleArray(val);
		return this;
	}

	/**
	 * 将Float写入parcel中
	 * 
	 * @param val
	 *            待写入的Float
	 */
	public ParcelEx writeFloat(float val) {
		mParcel.writeFloat(val);
		return this;
	}

	/**
	 * 将FloatArray写入parcel中
	 * 
	 * @param val
	 *            待写入的FloatArray
	 */
	public ParcelEx writeFloatArray(float[] val) {
		mParcel.writeFloatArray(val);
		return this;
	}

	/**
	 * 将int写入parcel中
	 * 
	 * @param val
	 *            待写入的int
	 */
	public ParcelEx writeInt(int val) {
		mParcel.writeInt(val);
		return this;
	}

	/**
	 * 将IntArray写入parcel中
	 * 
	 * @param val
	 *            待写入的intArray
	 */
	public ParcelEx writeIntArray(int[] val) {
		mParcel.writeIntArray(val);
		return this;
	}

	/**
	 * 将list写入parcel中
	 * 
	 * @param list
	 *            待写入的list
	 */
	public final ParcelEx writeList(List list) {
		// Same layout as writeArray: -1 for null, otherwise the size and then each element tagged,
		// in list index order.
		if (list == null) {
			writeInt(-1);
			return this;
		}
		int N = list.size();
		writeInt(N);
		int i = 0;
		while (i < N) {
			writeValue(list.get(i));
			i++;
		}
		return this;
	}

	/**
	 * 将Long写入parcel中
	 * 
	 * @param val
	 *            待写入的Long
	 */
	public ParcelEx writeLong(long val) {
		mParcel.writeLong(val);
		return this;
	}

	/**
	 * 将Map写入parcel中
	 * 
	 * @param val
	 *            待写入的Map
	 */
	public ParcelEx writeMap(Map val) {
		if (val == null) {
			writeInt(-1);
			return this;
		}
		// The entry count comes first, then each key followed by its value, both tagged, in
		// whatever order the entry set iterates.
		Set<Map.Entry> entries = val.entrySet();
		writeInt(entries.size());
		for (Map.Entry e : entries) {
			writeValue(e.getKey());
			writeValue(e.getValue());
		}
		return this;
	}

	/**
	 * 将SparseArray写入parcel中
	 * 
	 * @param val
	 *            待写入的SparseArray
	 */
	public final ParcelEx writeSparseArray(SparseArray<?> val) {
		// -1 for null; otherwise the size, then for each slot its int key untagged followed by its
		// tagged value, in index order.
		if (val == null) {
			writeInt(-1);
			return this;
		}

		int N = val.size();
		writeInt(N);
		int i = 0;
		while (i < N) {
			writeInt(val.keyAt(i));
			writeValue(val.valueAt(i));
			i++;
		}
		return this;
	}

	/**
	 * 将String写入parcel中
	 * 
	 * @param val
	 *            待写入的String
	 */
	public ParcelEx writeString(String val) {
		mParcel.writeString(val);
		return this;
	}

	/**
	 * 将StringArray写入parcel中
	 * 
	 * @param val
	 *            待写入的StringArray
	 */
	public ParcelEx writeStringArray(String[] val) {
		mParcel.writeStringArray(val);
		return this;
	}

	/**
	 * 将Object写入parcel中
	 * 
	 * @param v
	 *            待写入的Object
	 */
	public ParcelEx writeValue(Object v) {
		// null gets only the VAL_NULL tag and no payload.
		if (v == null) {
			writeInt(VAL_NULL);
			return this;
		}

		// The order of checks matters. String comes before CharSequence so that strings get
		// VAL_STRING, and String[] comes before CharSequence[]. The generic array check comes last
		// so that typed arrays keep their own tags.
		if (v instanceof String) {
			writeInt(VAL_STRING);
			writeString((String) v);
			return this;
		}

		if (v instanceof Integer) {
			writeInt(VAL_INTEGER);
			writeInt(((Integer) v).intValue());
			return this;
		}

		if (v instanceof Map) {
			writeInt(VAL_MAP);
			writeMap((Map) v);
			return this;
		}

		// Short, like Byte further down, is widened to a full int after its tag rather than
		// written at its own width.
		if (v instanceof Short) {
			writeInt(VAL_SHORT);
			writeInt(((Short) v).intValue());
			return this;
		}

		if (v instanceof Long) {
			writeInt(VAL_LONG);
			writeLong(((Long) v).longValue());
			return this;
		}

		if (v instanceof Float) {
			writeInt(VAL_FLOAT);
			writeFloat(((Float) v).floatValue());
			return this;
		}

		if (v instanceof Double) {
			writeInt(VAL_DOUBLE);
			writeDouble(((Double) v).doubleValue());
			return this;
		}

		if (v instanceof Boolean) {
			writeInt(VAL_BOOLEAN);
			writeInt(((Boolean) v).booleanValue() ? 1 : 0);
			return this;
		}

		if (v instanceof Byte) {
			writeInt(VAL_BYTE);
			writeInt(((Byte) v).byteValue());
			return this;
		}

		// Reached only by CharSequence types other than String, for example a StringBuilder.
		if (v instanceof CharSequence) {
			writeInt(VAL_CHARSEQUENCE);
			writeCharSequence((CharSequence) v);
			return this;
		}
		
		if (v instanceof List) {
			writeInt(VAL_LIST);
			writeList((List) v);
			return this;
		}

		if (v instanceof SparseArray) {
			writeInt(VAL_SPARSEARRAY);
			writeSparseArray((SparseArray) v);
			return this;
		}

		if (v instanceof boolean[]) {
			writeInt(VAL_BOOLEANARRAY);
			// This branch and the next two pass the array straight to the Parcel's own array
			// writer after the tag.
			mParcel.writeBooleanArray((boolean[]) v);
			return this;
		}

		if (v instanceof byte[]) {
			writeInt(VAL_BYTEARRAY);
			mParcel.writeByteArray((byte[]) v);
			return this;
		}

		if (v instanceof String[]) {
			writeInt(VAL_STRINGARRAY);
			mParcel.writeStringArray((String[]) v);
			return this;
		}

		if (v instanceof CharSequence[]) {
			writeInt(VAL_CHARSEQUENCEARRAY);
			writeCharSequenceArray((CharSequence[]) v);
			return this;
		}

		if (v instanceof int[] || v instanceof Integer[]) {
			writeInt(VAL_INTARRAY);
			// A boxed array is unboxed into a primitive copy so that both forms produce the same
			// layout under VAL_INTARRAY; a null element throws NullPointerException on unboxing.
			if (v instanceof Integer[]) {
				Integer[] temp = (Integer[]) v;
				int[] values = new int[temp.length];
				for (int i = 0, N = values.length; i < N; i++) {
					values[i] = temp[i];
				}
				mParcel.writeIntArray(values);
			} else {
				mParcel.writeIntArray((int[]) v);
			}

			return this;
		}
		if (v instanceof long[] || v instanceof Long[]) {
			writeInt(VAL_LONGARRAY);
			// Unboxed the same way as the Integer[] case, so long[] and Long[] share the
			// VAL_LONGARRAY layout.
			if (v instanceof Long[]) {
				Long[] temp = (Long[]) v;
				long[] values = new long[temp.length];
				for (int i = 0, N = values.length; i < N; i++) {
					values[i] = temp[i];
				}
				mParcel.writeLongArray(values);
			} else {
				mParcel.writeLongArray((long[]) v);
			}
			return this;
		}

		if (v instanceof double[] || v instanceof Double[]) {
			writeInt(VAL_DOUBLEARRAY);
			// Unboxed the same way as the Integer[] case, so double[] and Double[] share the
			// VAL_DOUBLEARRAY layout.
			if (v instanceof Double[]) {
				Double[] temp = (Double[]) v;
				double[] values = new double[temp.length];
				for (int i = 0, N = values.length; i < N; i++) {
					values[i] = temp[i];
				}
				writeDoubleArray(values);
			} else {
				writeDoubleArray((double[]) v);
			}
			return this;
		}

		if (v instanceof float[] || v instanceof Float[]) {
			writeInt(VAL_FLOATARRAY);
			if (v instanceof Float[]) {
				Float[] temp = (Float[]) v;
				float[] values = new float[temp.length];
				for (int i = 0, N = values.length; i < N; i++) {
					values[i] = temp[i];
				}
				writeFloatArray(values);
			} else {
				writeFloatArray((float[]) v);
			}
			return this;
		}

		if (v instanceof Point) {
			// Point, PointF, Rect and RectF each write their own fields into the underlying Parcel
			// through writeToParcel, right after their tag.
			writeInt(VAL_POINT);
			((Point) v).writeToParcel(mParcel, 0);
			return this;
		}

		if (v instanceof PointF) {
			writeInt(VAL_POINTF);
			((PointF) v).writeToParcel(mParcel, 0);
			return this;
		}
		if (v instanceof Rect) {
			writeInt(VAL_RECT);
			((Rect) v).writeToParcel(mParcel, 0);
			return this;
		}
		if (v instanceof RectF) {
			writeInt(VAL_RECTF);
			((RectF) v).writeToParcel(mParcel, 0);
			return this;
		}
		// Any remaining array type is cast to Object[] and written element by element through
		// writeArray.
		if (v.getClass().isArray()) {
			writeInt(VAL_OBJECTARRAY);
			writeArray((Object[]) v);
			return this;
		}
		// No tag has been written for v at this point. When v sits inside a list, map or array,
		// though, that container's count and its earlier elements are already in the parcel.
		throw new RuntimeException("Parcel: unable to marshal value " + v);
	}

	/**
	 * Type tags that writeValue writes as an int before each value; whatever decodes the bytes
	 * must use the same numbers to choose how to read the payload.
	 */
	private static final int VAL_NULL = -1;

	private static final int VAL_STRING = 0;

	private static final int VAL_INTEGER = 1;

	private static final int VAL_MAP = 2;

	private static final int VAL_LIST = 20;

	private static final int VAL_SPARSEARRAY = 21;

	/**Byte数组值类型*/
	private static final int VAL_BYTEARRAY = 22;

	/**字符串数组值类型*/
	private static final int VAL_STRINGARRAY = 23;

	/**整形数组*/
	private static final int VAL_INTARRAY = 24;

	/**long 数组*/
	private static final int VAL_LONGARRAY = 25;

	/**浮点型数组*/
	private static final int VAL_FLOATARRAY = 26;

	/**双精度型数组*/
	private static final int VAL_DOUBLEARRAY = 27;

	/**布尔数组*/
	private static final int VAL_BOOLEANARRAY = 28;

	/**字符序列数组類型*/
	private static final int VAL_CHARSEQUENCEARRAY = 29;

	/**浮点型*/
	private static final int VAL_FLOAT = 6;

	/**长整形*/
	private static final int VAL_LONG = 5;

	/**字节型*/
	private static final int VAL_BYTE = 3;

	/**短整形*/
	private static final int VAL_SHORT = 4;

	 /**双精度浮点型*/
	private static final int VAL_DOUBLE = 7;

	 /**布尔类型*/
	private static final int VAL_BOOLEAN = 8;

	/**字符序列类型*/
	private static final int VAL_CHARSEQUENCE = 9;

	/**数组类型*/
	private static final int VAL_OBJECTARRAY = 30;

	private static final int VAL_POINT = 40;

	private static final int VAL_POINTF = 41;

	private static final int VAL_RECT = 42;

	private static final int VAL_RECTF = 43;
}
