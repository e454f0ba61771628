package com.alvaza.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.annotation.Keep;

/**
 * 字幕动画
 */
@Keep
public final class CaptionAnimation implements Parcelable {
	/** 动画类型 **/
	public enum CaptionAnimationType {
		/** 拉动 **/
		MO_ANIMATION_TYPE_MOVE,
		/** 拉伸 **/
		MO_ANIMATION_TYPE_ZOOM,
		/** 扩散 */
		MO_ANIMATION_TYPE_EXPAND,
		/** 渐变 **/
		MO_ANIMATION_TYPE_FADE
	}
	/**
	 * Written after VER_TAG, and readers branch on it: 1 adds the separate out type, and 2 also
	 * adds the expand flags.
	 */
	private static final int VER = 2;
	private static final String VER_TAG = "191226CaptionAnimationObj";

	@Deprecated
	private transient boolean isFade = true;
	private float mFadeIn = 0;
	private float mFadeOut = 0;

	/* *入画* */
	private boolean bExpandIn = false;
	/* *出画* */
	private boolean bExpandOut = false;
	private CaptionAnimationType mAnimationType = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;

	/**
	 * Must stay declared after mAnimationType so it starts as MO_ANIMATION_TYPE_FADE instead of
	 * null.
	 */
	private CaptionAnimationType mAnimationTypeOut = mAnimationType;
	/* 移动效果的起点和终点 */
	private PointF mPushStartPointF;
	private PointF mPushEndPointF;
	/** 拉伸系数 **/
	private float zoomIn = 1;
	/** 入画进程时间 **/
	private float inDuration = 0.001f;
	/** 出画进程时间 **/
	private float outDuration = 0.001f;

	/** 拉伸系数 **/
	private float zoomOut = 1;

	/**
	 * 字幕动画
	 */
	private CaptionAnimation() {
	}

	/**
	 * 按动画类型创建字幕动画
	 *
	 * @param type
	 *            入画和出画的动画类型
	 */
	public CaptionAnimation(CaptionAnimationType type) {
		// Also sets both durations: it keeps the current ones (0.001 on a new object), or sets 0
		// when type is null.
		setAnimationType(type);
	}

	/**
	 * 拷贝构造函数
	 * 
	 * @param in
	 *            需要拷贝的字幕动画对象
	 */
	public CaptionAnimation(CaptionAnimation in) {
		// A null source leaves the field defaults: fade in both directions and durations of 0.001.
		if (null != in) {
			Parcel temp = Parcel.obtain();
			in.writeToParcel(temp, 0);
			temp.setDataPosition(0);
			readFromParcel(temp);
			temp.recycle();
		}
	}

	public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
		@Override
		public CaptionAnimation createFromParcel(Parcel in) {
			return new CaptionAnimation(in);
		}

		@Override
		public CaptionAnimation[] newArray(int size) {
			return new CaptionAnimation[size];
		}
	};

	public CaptionAnimation(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Handles three layouts. Without the tag, the data starts at isFade. Without the tag, or with
	 * the tag and version 0, the out type copies the in
	 * type. Version 1 reads the out type, and version 2 also reads the two expand flags before it.
	 * The read order must match writeToParcel.
	 */
	private void readFromParcel(Parcel in) {
		int markPosition = in.dataPosition();
		boolean oldVer = true;
		if (!VER_TAG.equals(in.readString())) {
			in.setDataPosition(markPosition);
			oldVer = true;
		} else {
			int ver = in.readInt();
			oldVer = ver < 1;

			if (ver >= 2) {
				bExpandIn = in.readByte() != 0;
				bExpandOut = in.readByte() != 0;
			}

			if (!oldVer) {
				int index = in.readInt();
				// -1 stands for null. Any other index must be a valid ordinal, otherwise values()
				// throws.
				mAnimationTypeOut = (index == -1) ? null
						: CaptionAnimationType.values()[index];
			}
		}

		isFade = in.readByte() != 0;
		mFadeIn = in.readFloat();
		mFadeOut = in.readFloat();

		int index = in.readInt();
		this.mAnimationType = (index == -1) ? null
				: CaptionAnimationType.values()[index];

		if (oldVer) {
			mAnimationTypeOut = mAnimationType;
		}

		mPushStartPointF = in.readParcelable(PointF.class.getClassLoader());
		mPushEndPointF = in.readParcelable(PointF.class.getClassLoader());
		zoomIn = in.readFloat();
		inDuration = in.readFloat();
		outDuration = in.readFloat();
		zoomOut = in.readFloat();
	}

	/**
	 * 赋值
	 * 
	 * @return 对象副本
	 */
	public CaptionAnimation copy() {
		// The private constructor is enough here because readFromParcel fills every field.
		CaptionAnimation copy = new CaptionAnimation();
		Parcel temp = Parcel.obtain();
		writeToParcel(temp, 0);
		temp.setDataPosition(0);
		copy.readFromParcel(temp);
		temp.recycle();
		return copy;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取入画动画类型
	 * 
	 * @return 动画类型
	 */
	public CaptionAnimationType getAnimationType() {
		return mAnimationType;
	}

	/**
	 * 获取出画动画类型
	 *
	 * @return
	 */
	public CaptionAnimationType getAnimationTypeOut() {
		return mAnimationTypeOut;
	}

	/**
	 * 获取字幕入画时渐变值，0表示无渐变
	 * 
	 * @return 渐变值 [0.0f-x]
	 */
	public float getFadeIn() {
		return mFadeIn;
	}

	/**
	 * 获取字幕出画时渐变值，0表示无渐变
	 * 
	 * @return 渐变值 [0.0f-x]
	 */
	public float getFadeOut() {
		return mFadeOut;
	}

	/**
	 * 获取字幕入画所占总时长的百分比
	 * 
	 * @return [0.0f-1.0f]
	 */
	public float getInDuration() {
		return inDuration;
	}

	/**
	 * 获取字幕出画所占总时长的百分比
	 * 
	 * @return [0.0f-1.0f]
	 */
	public float getOutDuration() {
		return outDuration;
	}

	/**
	 * 获取移动的结束点
	 * 
	 * @return 移动的结束点坐标
	 */
	public PointF getPushEndPointF() {
		return mPushEndPointF;
	}

	/**
	 * 获取移动的起始点
	 * 
	 * @return 移动的起始点坐标
	 */
	public PointF getPushStartPointF() {
		return mPushStartPointF;
	}

	/**
	 * 获取拉伸入画尺寸
	 * 
	 * @return [0.01f-3.0f]
	 */
	public float getZoomIn() {
		return zoomIn;
	}

	/**
	 * 获取拉伸出画尺寸
	 * 
	 * @return [0.01f-3.0f]
	 */
	public float getZoomOut() {
		return zoomOut;
	}

	public boolean isExpandIn() {
		return bExpandIn;
	}

	public boolean isExpandOut() {
		return bExpandOut;
	}

	/**
	 * 设置入画和出画的动画效果
	 * 
	 * @param type
	 *            动画类型
	 */
	public void setAnimationType(CaptionAnimationType type) {
		setAnimationTypeIn(type);
		setAnimationTypeOut(type);
	}

	/**
	 * 设置入画动画效果
	 * 
	 * @param type
	 *            入画动画类型
	 */
	public void setAnimationTypeIn(CaptionAnimationType type) {
		// Reuses the current inDuration. After setAnimationTypeIn(null) has set it to 0, a later
		// setAnimationTypeIn(MO_ANIMATION_TYPE_MOVE) keeps 0.
		setAnimationTypeIn(type, inDuration);
	}

	/**
	 * 设置出画动画效果
	 * 
	 * @param type
	 *            出画动画类型
	 */
	public void setAnimationTypeOut(CaptionAnimationType type) {
		setAnimationTypeOut(type, outDuration);
	}

	/**
	 * *设置扩散参数*
	 *
	 * @param nDurationInPercent
	 *            时长占总时长百分比:[0.0f-1.0f]
	 * @param nDurationOutPercent
	 *            时长占总时长百分比:[0.0f-1.0f]
	 */
	public void setExpand(float nDurationInPercent, float nDurationOutPercent) {
		setExpandIn(nDurationInPercent, false);
		setExpandOut(nDurationOutPercent, false);
	}

	/**
	 * *设置扩散参数*
	 *
	 * @param nDurationInPercent
	 *            时长占总时长百分比:[0.0f-1.0f]
	 * @param bReNew
	 *            入画扩散标记
	 *
	 * @see #setExpand(float, float)
	 */
	public void setExpandIn(float nDurationInPercent, boolean bReNew) {
		// Negative percentages become 0, and there is no upper bound. The animation type is not
		// changed.
		inDuration = Math.max(0, nDurationInPercent);
		bExpandIn = bReNew;
	}

	/**
	 * *设置扩散参数*
	 *
	 * @param nDurationOutPercent
	 *            时长占总时长百分比:[0.0f-1.0f]
	 * @param bReNew
	 *            出画扩散标记
	 * @see #setExpand(float, float)
	 */
	public void setExpandOut(float nDurationOutPercent, boolean bReNew) {
		outDuration = Math.max(0, nDurationOutPercent);
		bExpandOut = bReNew;
	}

	/**
	 * 设置入画渐变值
	 * 
	 * @param fadeIn
	 *            入画渐变值
	 */
	public void setFadeIn(float fadeIn) {
		mFadeIn = fadeIn;
	}

	/**
	 * 设置渐变属性
	 * 
	 * @param enabled
	 *            未使用
	 * @param fadeIn
	 *            入画渐变值
	 * @param fadeOut
	 *            出画渐变值
	 */
	public void setFadeInOut(boolean enabled, float fadeIn, float fadeOut) {
		mFadeIn = fadeIn;
		mFadeOut = fadeOut;
	}

	/**
	 * 设置出画渐变值
	 * 
	 * @param fadeOut
	 *            出画渐变值
	 */
	public void setFadeOut(float fadeOut) {
		mFadeOut = fadeOut;
	}

	/**
	 * 设置推移效果
	 * 
	 * @param startPointF
	 *            起始点
	 * @param moveInDurationPercent
	 *            时长占总时长百分比[0.0f-1.0f]
	 * @param endPointF
	 *            结束点
	 * @param outDurationPercent
	 *            时长占总时长百分比[0.0f-1.0f]
	 */
	public void setMove(PointF startPointF, float moveInDurationPercent,
			PointF endPointF, float outDurationPercent) {
		setMoveIn(startPointF, moveInDurationPercent);
		setMoveOut(endPointF, outDurationPercent);
	}

	/**
	 * 设置入画动画推移效果
	 * 
	 * @param startPointF
	 *            起始点
	 * @param moveInDurationPercent
	 *            时长占总时长百分比[0.0f-1.0f]
	 */
	public void setMoveIn(PointF startPointF, float moveInDurationPercent) {
		if (startPointF != null)
			this.mPushStartPointF = new PointF(startPointF.x, startPointF.y);
		// A null start point keeps the previous one, but the duration is still replaced,
		// unclamped.
		inDuration = moveInDurationPercent;
	}

	/**
	 * 设置出画动画推移效果
	 * 
	 * @param endPointF
	 *            结束点
	 * @param outDurationPercent
	 *            时长占总时长百分比[0.0f-1.0f]
	 */
	public void setMoveOut(PointF endPointF, float outDurationPercent) {
		if (endPointF != null)
			this.mPushEndPointF = new PointF(endPointF.x, endPointF.y);
		outDuration = outDurationPercent;
	}

	/**
	 * 设置拉伸效果
	 * 
	 * @param zoomIn
	 *            入画时的初始相对尺寸
	 * @param durationInPercent
	 *            时长占总时长百分比[0.0f-1.0f]
	 * @param zoomOut
	 *            出画结束时的相对尺寸
	 * @param durationOutPercent
	 *            时长占总时长百分比[0.0f-1.0f]
	 */
	public void setZoom(float zoomIn, float durationInPercent, float zoomOut,
			float durationOutPercent) {
		setZoomIn(zoomIn, durationInPercent);
		setZoomOut(zoomOut, durationOutPercent);
	}

	/**
	 * 设置入画动画拉伸效果
	 * 
	 * @param zoomIn
	 *            入画时的初始相对尺寸
	 * @param durationInPercent
	 *            时长占总时长百分比[0.0f-1.0f]
	 */
	public void setZoomIn(float zoomIn, float durationInPercent) {
		// Clamped to 0.01..3.0, e.g. 5 becomes 3.0 and 0 becomes 0.01.
		this.zoomIn = Math.min(3.0f, Math.max(0.01f, zoomIn));
		inDuration = durationInPercent;
	}

	/**
	 * 设置出画动画拉伸效果
	 * 
	 * @param zoomOut
	 *            结束时的相对尺寸
	 * @param durationOutPercent
	 *            时长占总时长百分比[0.0f-1.0f]
	 */
	public void setZoomOut(float zoomOut, float durationOutPercent) {
		this.zoomOut = Math.min(3.0f, Math.max(0.01f, zoomOut));
		outDuration = durationOutPercent;
	}

	@Override
	public String toString() {
		return "CaptionAnimation{" +
				"isFade=" + isFade +
				", mFadeIn=" + mFadeIn +
				", mFadeOut=" + mFadeOut +
				", bExpandIn=" + bExpandIn +
				", bExpandOut=" + bExpandOut +
				", mAnimationType=" + mAnimationType +
				", mAnimationTypeOut=" + mAnimationTypeOut +
				", mPushStartPointF=" + mPushStartPointF +
				", mPushEndPointF=" + mPushEndPointF +
				", zoomIn=" + zoomIn +
				", inDuration=" + inDuration +
				", outDuration=" + outDuration +
				", zoomOut=" + zoomOut +
                '}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(VER_TAG);
		dest.writeInt(VER);

		dest.writeByte(this.bExpandIn ? (byte) 1 : (byte) 0);
		dest.writeByte(this.bExpandOut ? (byte) 1 : (byte) 0);

		// Enum types are stored by ordinal, so reordering CaptionAnimationType changes the meaning
		// of parcels already written.
		dest.writeInt(mAnimationTypeOut == null ? -1 : mAnimationTypeOut.ordinal());
		dest.writeByte(this.isFade ? (byte) 1 : (byte) 0);
		dest.writeFloat(this.mFadeIn);
		dest.writeFloat(this.mFadeOut);
		dest.writeInt(mAnimationType == null ? -1 : mAnimationType.ordinal());
		dest.writeParcelable(this.mPushStartPointF, flags);
		dest.writeParcelable(this.mPushEndPointF, flags);
		dest.writeFloat(this.zoomIn);
		dest.writeFloat(this.inDuration);
		dest.writeFloat(this.outDuration);
		dest.writeFloat(this.zoomOut);
	}

	/**
	 * inDuration is shared by the type, expand, move and zoom setters, so the last call wins. A
	 * null type forces it to 0 and ignores the argument.
	 */
	public void setAnimationTypeIn(CaptionAnimationType type, float inDuration) {
		mAnimationType = type;
		if (mAnimationType == null) {
			this.inDuration = 0;
		} else {
			this.inDuration = inDuration;
		}
	}

	/**
	 * Same rule for the out side: outDuration is shared, and a null type sets it to 0.
	 */
	public void setAnimationTypeOut(CaptionAnimationType type, float outDuration) {
		mAnimationTypeOut = type;

		if (mAnimationTypeOut == null) {
			this.outDuration = 0;
		} else {
			this.outDuration = outDuration;
		}
	}

}
