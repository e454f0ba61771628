/*
 * Lists the sound filters for background music: normal, voice changes, reverb and echo presets,
 * and a custom entry. It also holds a parcelable echo-parameter class. valueOf(int) turns a stored
 * ordinal back into a constant, so saved integers can always be decoded. MusicReverbOption keeps a
 * delay and an attenuation, passes through a Parcel in a fixed field order and converts itself
 * into the engine's ReverbOption.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.AudioObject;

/**
 * 背景音乐的音效滤镜
 */
public enum MusicFilterType {
    /**
     * 正常（没有滤镜效果）
     */
    MUSIC_FILTER_NORMAL,
    /**
     * 变声-少年
     */
    MUSIC_FILTER_BOY,
    /**
     * 变声-萝莉
     */
    MUSIC_FILTER_GIRL,
    /**
     * 变声-大叔
     */
    MUSIC_FILTER_MONSTER,
    /**
     * 变声-老人
     */
    MUSIC_FILTER_CARTOON,
    /**
     * 混响
     */
    MUSIC_FILTER_REVERB,
    /**
     * 混响-回声1
     */
    MUSIC_FILTER_ECHO,
    /**
     * 混响-回声2
     */
    MUSIC_FILTER_ECHO2,
    /**
     * 混响-回声3
     */
    MUSIC_FILTER_ECHO3,
    /**
     * 混响-回声4
     */
    MUSIC_FILTER_ECHO4,
    /**
     * 混响-房间
     */
    MUSIC_FILTER_ROOM,
    /**
     * 混响-舞厅
     */
    MUSIC_FILTER_DANCE,
    /**
     * 混响-KTV
     */
    MUSIC_FILTER_KTV,

    /**
     * 混响-工厂
     */
    MUSIC_FILTER_FACTORY,
    /**
     * 混响-体育馆
     */
    MUSIC_FILTER_ARENA,
    /**
     * 混响-大舞台
     */
    MUSIC_FILTER_ELECTRI,
    /**
     * 自定义滤镜
     */
    MUSIC_FILTER_CUSTOM;



    /**
     * This overloads the generated valueOf(String) and matches the index against declaration
     * order, so reordering or inserting constants changes what stored numbers mean. For example, 5
     * gives MUSIC_FILTER_REVERB, while -1 or 17 fall outside the 17 constants and give
     * MUSIC_FILTER_NORMAL.
     */
    public static MusicFilterType valueOf(int index) {
        if (index >= 0 && index < values().length) {
            return MusicFilterType.values()[index];
        }
        return MUSIC_FILTER_NORMAL;
    }

    /**
     * 回声滤镜参数
     */
    public static class MusicReverbOption implements Parcelable {

        /**
         * The delay is in seconds, as the constructor's doc states; attenuation is passed through
         * unchanged.
         */
        private float delaySecond;
        private float attenuation;

        /**
         * 回声滤镜参数
         *
         * @param delaySecond     回声延时 delay 单位：秒
         * @param attenuation     回声衰减
         */
        public MusicReverbOption(float delaySecond, float attenuation) {
            this.delaySecond = delaySecond;
            this.attenuation = attenuation;
        }

        public float getAttenuation() {
            return attenuation;
        }

        public float getDelaySecond() {
            return delaySecond;
        }

        /**
         * Each call builds a new engine ReverbOption from the two primitive values, so later edits
         * to the returned object do not affect this instance.
         */
        public AudioObject.AudioFilterParameter.ReverbOption toReverOption() {
            return new AudioObject.AudioFilterParameter.ReverbOption(delaySecond, attenuation);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Delay is written before attenuation, and the Parcel constructor reads them in the
            // same order, so both methods must change together.
            parcel.writeFloat(delaySecond);
            parcel.writeFloat(attenuation);
        }

        public MusicReverbOption(Parcel parcel) {
            delaySecond = parcel.readFloat();
            attenuation = parcel.readFloat();
        }

        /**
         * The platform uses this factory to rebuild instances from a Parcel through the Parcel
         * constructor.
         */
        public static final Creator<MusicReverbOption> CREATOR = new Creator<MusicReverbOption>() {
            @Override
            public MusicReverbOption createFromParcel(Parcel in) {
                return new MusicReverbOption(in);
            }

            @Override
            public MusicReverbOption[] newArray(int size) {
                return new MusicReverbOption[size];
            }
        };
    }

}
