/*
 * Describes a segment built from a list of animation objects. It also holds a playback window for
 * the transition animation (lineFrom to lineTo), a trim window on the source video and an
 * audio-mute flag, with times in seconds. It is Parcelable, with fields written and read back in
 * one fixed order. copy() builds a new group with the same values and a new list that holds the
 * same object references.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 定义{@link AnimationObject}组合的片段
 */
public class AnimationGroup implements Parcelable {

	public final static Creator<AnimationGroup> CREATOR = new Creator<AnimationGroup>() {
		@Override
		public AnimationGroup createFromParcel(Parcel source) {
			return new AnimationGroup(source);
		}

		@Override
		public AnimationGroup[] newArray(int size) {
			return new AnimationGroup[size];
		}
	};
	/**
	 * May be null or empty; isValid() checks for both.
	 */
	private List<AnimationObject> animationObjects;
	// 过渡动画播放范围
	private float lineFrom = 0;
	private float lineTo = 0;

	// 原始视频播放范围
	private float trimStart = 0;
	private float trimEnd = 0;

	private boolean audioMute = false;

	/**
	 * 创建组合动画
	 *
	 * @param animationObjects 组合动画
	 */
	public AnimationGroup(List<AnimationObject> animationObjects) {
		// With this constructor both windows stay at 0 and audio is not muted.
		this.animationObjects = animationObjects;
	}

	/**
	 * @param lineFrom         过渡动画播放的开始时间
	 * @param lineTo           过渡动画播放的结束时间
	 * @param animationObjects 组合动画
	 */
	public AnimationGroup(float lineFrom, float lineTo, List<AnimationObject> animationObjects) {
		this.lineFrom = lineFrom;
		this.lineTo = lineTo;
		this.animationObjects = animationObjects;
	}

	/**
	 * 原始视频给出范围
	 *
	 * @param trimStart        视频剪切开始秒部分
	 * @param trimEnd          视频剪切结束秒部分
	 * @param lineFrom         过渡动画播放的开始时间
	 * @param lineTo           过渡动画播放的结束时间
	 * @param animationObjects 组合动画
	 */
	public AnimationGroup(float lineFrom, float lineTo, float trimStart, float trimEnd, List<AnimationObject> animationObjects) {
		this.lineFrom = lineFrom;
		this.lineTo = lineTo;
		this.trimStart = trimStart;
		this.trimEnd = trimEnd;
		this.animationObjects = animationObjects;
	}

	/**
	 * 拷贝副本
	 */
	public AnimationGroup copy() {
		List<AnimationObject> list = new ArrayList<>();
		if (isValid()) {
			// A shallow copy: the animation objects are shared with this group. A null or empty
			// list becomes a new empty list.
			list.addAll(animationObjects);
		}
		AnimationGroup temp = new AnimationGroup(getLineFrom(), getLineTo(), getTrimStart(), getTrimEnd(), list);
		temp.setAudioMute(audioMute);
		return temp;
	}

	/**
	 * {@link #AnimationGroup(float, float, List)}
	 */
	public List<AnimationObject> getAnimationObjectList() {
		return animationObjects;
	}

	/**
	 * 一次过渡动画播放的时间间隔
	 */
	public float getLineDuration() {
		// The float difference is rounded half-up to three decimals. For example, 3.2 minus 1.0
		// gives about 2.2000000477, which rounds to 2.2 and so removes the float error.
		BigDecimal bigDecimal = new BigDecimal(lineTo - lineFrom);
		return bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * {@link #AnimationGroup(float, float, List)}
	 */
	public float getLineFrom() {
		return lineFrom;
	}

	/**
	 * {@link #AnimationGroup(float, float, List)}
	 */
	public float getLineTo() {
		return lineTo;
	}

	/**
	 * @return 原始视频的剪切结束点，秒表示部分
	 */
	public float getTrimEnd() {
		return trimEnd;
	}

	/**
	 * @return 原始视频的剪切开始点，秒表示部分
	 */
	public float getTrimStart() {
		return trimStart;
	}

	public boolean isAudioMute() {
		return audioMute;
	}

	/**
	 * @return 判断宫格动画是否大于0
	 */
	public boolean isValid() {
		return animationObjects != null && animationObjects.size() > 0;
	}

	public void setAudioMute(boolean audioMute) {
		this.audioMute = audioMute;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "AnimationGroup{" +
				"lineFrom=" + lineFrom +
				", lineTo=" + lineTo +
				", trimStart=" + trimStart +
				", trimEnd=" + trimEnd +
				", mAudioMute=" + audioMute +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(lineFrom);
		dest.writeFloat(lineTo);
		dest.writeFloat(trimStart);
		dest.writeFloat(trimEnd);
		// Written after the four floats; the Parcel constructor must read the fields in this same
		// order.
		dest.writeTypedList(animationObjects);
		// Mute is stored as the int 1 or 0.
		dest.writeInt(audioMute ? 1 : 0);
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them: four floats, the list, then
	 * the mute flag.
	 */
	public AnimationGroup(Parcel in) {
		this.lineFrom = in.readFloat();
		this.lineTo = in.readFloat();
		this.trimStart = in.readFloat();
		this.trimEnd = in.readFloat();
		this.animationObjects = in.createTypedArrayList(AnimationObject.CREATOR);
		// Only the value 1 counts as muted; any other value reads as not muted.
		this.audioMute = in.readByte() == 1;
	}
}
