package com.alvaza.infer.internal.base;

/**
 * 序列化类模拟Android的{@link android.os.Parcelable}，该类可被序列化后传给Native层<br>
 * 
 * @hide
 */
public abstract class ParcelableEx {

	/**
	 * 序列化 {@link ParcelableEx}，该序列化后的 数组可以传给Native层
	 * 
	 * @return 序列化后的{@link ParcelableEx}数据
	 */
	public byte[] marshall() {

		// The bytes are taken before the finally block recycles the parcel, so the caller still
		// gets the data.
		ParcelEx p = ParcelEx.obtain();

		try {
			writeToParcel(p);
			return p.marshall();
		} finally {
			p.recycle();
		}
	}

	/**
	 * 解码序列
	 * @param buffer
	 */
	public void unmarshall(byte[] buffer) {

		// A null buffer throws NullPointerException here.
		unmarshall(buffer, 0, buffer.length);
	}

	/**
	 * 解码序列
	 */
	public void unmarshall(byte[] buffer, int offset, int length) {
		ParcelEx p = ParcelEx.obtain();
		try {
			p.unmarshallAndReset(buffer, offset, length);
			// readFromParcel starts at position 0 and must read fields in the order writeToParcel
			// wrote them.
			readFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/**
	 * 将数据写入Parcel
	 * 
	 * <p>
	 * 
	 * 子类应该实现该方法，将自己的数据写入到Parcel中，供序列化使用
	 * 
	 * @param dest
	 *            需要写入的Parcel。
	 */
	public abstract void writeToParcel(ParcelEx dest);

	/**
	 * 从 Parcel 读取序列化的数据
	 * <p>
	 * 重写该方法，将从 Parcel 中读取的序列化的数据，赋给到相应的成员对象
	 * </p>
	 * 
	 * @param source
	 *            读取数据的 Parcel。
	 */
	public abstract void readFromParcel(ParcelEx source);

}
