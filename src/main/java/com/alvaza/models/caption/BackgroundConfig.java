/*
 * Holds the settings of a caption background (type, color, alpha, corner rounding, offset and size
 * increase) and moves them through a Parcel. writeToParcel writes a tag and a version before the
 * fields. The Parcel constructor reads them back in the same order, and it also accepts data that
 * holds only type and color. copy() reuses that write and read pair through a temporary Parcel.
 * toLabelConfig() turns the settings into the editor's label background, folding alpha into the
 * color and halving the offset.
 */
package com.alvaza.models.caption;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.LabelObject;

public class BackgroundConfig implements Parcelable {
	/**
	 * Values for type, passed unchanged to the label config by toLabelConfig.
	 */
	public static final int TYPE_WHOLE = 0;
	public static final int TYPE_PARAGRAPH = 1;

	/**
	 * 背景类型
	 */
	private int type;
	/**
	 * 背景颜色
	 */
	private int color;
	/**
	 * 透明度
	 */
	private float alpha = 1;
	/**
	 * 背景的圆角
	 */
	private float roundFactor;
	/**
	 * 偏移量
	 */
	private final PointF offSet = new PointF();
	/**
	 * 尺寸增量
	 */
	private final PointF additionalSize = new PointF();

	/**
	 * Packs channel values in 0–1 into an ARGB int, rounding each by adding 0.5 before truncating;
	 * e.g. a = 0.5 gives (int) 128.0 = 128 = 0x80. Inputs outside 0–1 are not clamped and spill
	 * into neighbouring bits.
	 */
	private static int toArgb(float a, float r, float g, float b) {
		return ((int) (a * 255.0f + 0.5f)) << 24 | ((int) (r * 255.0f + 0.5f)) << 16
				| ((int) (g * 255.0f + 0.5f)) << 8 | ((int) (b * 255.0f + 0.5f));
	}

	public BackgroundConfig(int type) {
		this.type = type;
	}

	/**
	 * Duplicates by writing into a pooled Parcel, rewinding to position 0 so the constructor reads
	 * from the start, then recycling it. A new field survives the copy only if both writeToParcel
	 * and the Parcel constructor handle it.
	 */
	public BackgroundConfig copy() {
		Parcel temp = Parcel.obtain();
		writeToParcel(temp, 0);
		temp.setDataPosition(0);
		BackgroundConfig copy = new BackgroundConfig(temp);
		temp.recycle();
		return copy;
	}

	/**
	 * 获取X方向尺寸增量
	 * 
	 * @return
	 */
	public float getAdditionalSizeX() {
		return additionalSize.x;
	}

	/**
	 * 获取Y方向尺寸增量
	 * 
	 * @return
	 */
	public float getAdditionalSizeY() {
		return additionalSize.y;
	}

	/**
	 * 获取透明值
	 * 
	 * @return
	 */
	public float getAlpha() {
		return alpha;
	}

	/**
	 * 获取背景颜色
	 * 
	 * @return
	 */
	public int getColor() {
		return color;
	}

	/**
	 * 获取X方向偏移量
	 * 
	 * @return
	 */
	public float getOffSetX() {
		return offSet.x;
	}

	/**
	 * 获取Y方向偏移量
	 * 
	 * @return
	 */
	public float getOffSetY() {
		return offSet.y;
	}

	/**
	 * 获取圆角值
	 * 
	 * @return
	 */
	public float getRoundFactor() {
		return roundFactor;
	}

	public int getType() {
		return type;
	}

	/**
	 * 设置X方向尺寸增量
	 * 
	 * @param value
	 */
	public void setAdditionalSizeX(float value) {
		additionalSize.x = value;
	}

	/**
	 * 设置Y方向尺寸增量
	 * 
	 * @param value
	 */
	public void setAdditionalSizeY(float value) {
		additionalSize.y = value;
	}

	/**
	 * 设置透明度 0-1
	 * 
	 * @param alpha
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * 设置X方向偏移量
	 * 
	 * @param value
	 */
	public void setOffSetX(float value) {
		offSet.x = value;
	}

	/**
	 * 设置Y方向偏移量
	 * 
	 * @param value
	 */
	public void setOffSetY(float value) {
		offSet.y = value;
	}

	/**
	 * 设置圆角值 0-1
	 * 
	 * @param roundFactor
	 */
	public void setRoundFactor(float roundFactor) {
		this.roundFactor = roundFactor;
	}

	/**
	 * 设置背景类型
	 * 
	 * @param type
	 *            <p>
	 *            {@link BackgroundConfig#TYPE_WHOLE}:整段文字背景<br>
	 *            {@link BackgroundConfig#TYPE_PARAGRAPH}:一行文字背景
	 *            </p>
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "BackgroundConfig{" + "hash=" + hashCode() + ", type=" + type + ", color=" + color + ", nAlpha="
				+ alpha + ", nRoundFactor=" + roundFactor + ", nOffSet=" + offSet + ", nAdditional=" + additionalSize
				+ '}';
	}

	/**
	 * TAG leads every written record so the Parcel constructor can tell the tagged layout from one
	 * holding only type and color. VERSION gates whether the float fields follow.
	 */
	private static final String TAG = "240701BGConfig";
	private static final int VERSION = 1;

	/**
	 * Order is tag, version, six floats, then type and color. Type and color stay last so the
	 * untagged layout still lines up with the constructor's final two reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(TAG);
		dest.writeInt(VERSION);

		dest.writeFloat(alpha);
		dest.writeFloat(roundFactor);
		dest.writeFloat(offSet.x);
		dest.writeFloat(offSet.y);
		dest.writeFloat(additionalSize.x);
		dest.writeFloat(additionalSize.y);
		dest.writeInt(type);
		dest.writeInt(color);
	}

	/**
	 * Color gets this alpha through applyAlpha and both offsets are halved, so offset (20, 10)
	 * becomes (10, 5); type, rounding and size increase pass unchanged.
	 */
	public LabelObject.BackgroundConfig toLabelConfig() {
		LabelObject.BackgroundConfig labelObject = new LabelObject.BackgroundConfig();
		labelObject.setType(this.type);
		labelObject.setColor(BackgroundConfig.applyAlpha(this.color, this.alpha));
		labelObject.setRoundFactor(this.roundFactor);
		labelObject.setOffset(this.offSet.x * 0.5f, this.offSet.y * 0.5f);
		labelObject.setAdditionalSize(this.additionalSize.x, this.additionalSize.y);
		return labelObject;
	}

	/**
	 * Keeps the color's RGB and replaces its own alpha byte; e.g. color 0xFFFF0000 with alpha 0.5
	 * yields 0x80FF0000.
	 */
	public static int applyAlpha(int color, float alpha) {
		int c = toArgb(alpha,
				Color.red(color) / 255.f,
				Color.green(color) / 255.f,
				Color.blue(color) / 255.f);
		return c;
	}

	/**
	 * Remembers the start position. If the first string is not TAG, it rewinds so that type and
	 * color are read from the start, leaving alpha at 1 and the other floats at 0. With TAG, a
	 * version below 1 skips the floats before type and color are read.
	 */
	public BackgroundConfig(Parcel in) {
		int dataPosition = in.dataPosition();

		if (TAG.equals(in.readString())) {
			int i = in.readInt();
			if (i >= 1) {
				this.alpha = in.readFloat();
				this.roundFactor = in.readFloat();

				this.offSet.set(in.readFloat(), in.readFloat());
				this.additionalSize.set(in.readFloat(), in.readFloat());
			}
		} else {
			in.setDataPosition(dataPosition);
		}
		this.type = in.readInt();
		this.color = in.readInt();
	}

	/**
	 * Lets Parcel readers rebuild instances through the tag-aware constructor.
	 */
	public static final Creator<BackgroundConfig> CREATOR = new Creator<BackgroundConfig>() {
		@Override
		public BackgroundConfig createFromParcel(Parcel source) {
			return new BackgroundConfig(source);
		}

		@Override
		public BackgroundConfig[] newArray(int size) {
			return new BackgroundConfig[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
