/*
 * AudioObject keeps an audio clip's settings in native storage through native_setData and
 * native_getLong, and packs several small fields into one long per index: speed with pitch mode,
 * filter type with noise level, and audio type with channel selection and placement. A speed curve
 * is the one piece of state held only in Java, and its derived duration is recomputed whenever the
 * curve, the intrinsic duration or the time range changes. Setters that alter timing or mixing add
 * codes to rebuildOpList: 4 for speed, 1 for mix-factor points and 9 for fades.
 * AudioFilterParameter and its nested option classes serialize into a ParcelEx in a fixed field
 * order, and getCadenceTime sends a request and reads the reply through one parcel.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.internal.i.model.SpeedCurvePointImpl;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioObject extends M {

    public static final int AUDIO_TYPE_MAIN = 0;
    public static final int AUDIO_TYPE_BACKGROUND = 1;
    public static final int AUDIO_TYPE_DUBBING = 2;

    /**
     * Equals 131072. The same key is used both to send the BPM request and to read back the reply.
     */
    private static final int BYTES_INDEX_GET_CADENCE = 65536 * 2; // 音乐律动
    private static final int AUDIO_CHANNEL_ALL = 0;
    private static final int AUDIO_CHANNEL_LEFT = 1;
    private static final int AUDIO_CHANNEL_RIGHT = 2;

    /**
     * Compared against bit 16 of the packed speed value. setSpeed writes this bit when pitch is
     * held.
     */
    static final int AUDIO_SPEED_MODE_HOLD_PITCH = 1;

    /**
     * Null when there is no curve. setSpeed(List) only stores a non-empty copy, so a non-null list
     * always has at least one point.
     */
    private List<SpeedCurvePoint> mSpeedCurvePoints;

    /**
     * Duration derived from the curve by SpeedCurvePointImpl. It is 0 when there is no curve, and
     * getDuration(false) returns it while a curve exists.
     */
    private long mDurationCurveSpeed;

    /**
     * Used only by CREATOR, which fills the object through readFromParcel right afterwards.
     */
    private AudioObject() {
    }

    public AudioObject(AudioObject object) {
        super(object);
        if (object.mSpeedCurvePoints != null) {
            // A new list, so changing one object's curve later cannot change the other's. The
            // SpeedCurvePoint elements themselves are shared references.
            mSpeedCurvePoints = new ArrayList<>(object.mSpeedCurvePoints);
        }
        mDurationCurveSpeed = object.mDurationCurveSpeed;
    }

    /**
     * Defaults: mix factor 100, dubbing type and repeat on. setIntrinsicDuration runs
     * updateSpeedCurveData, but with no curve yet that only keeps the curve duration at 0.
     */
    public AudioObject(final String audioPath, final int duration) {
        super();

        setIntrinsicDuration(duration);
        setMediaFilePath(audioPath);
        setMixFactor(100);
        setAudioType(AUDIO_TYPE_DUBBING);
        enableRepeat(true);
    }

    @Override
    public M clone() {
        return new AudioObject(this);
    }

    public int[] getCadenceTime(final float bpmMax) {
        return getCadenceTime(this, bpmMax);
    }

    public void setAudioFilterType(final int type) {
        // A null parameter makes setAudioFilterParameters write null, which clears any stored
        // filter parameters before the type is set.
        setAudioFilterType(type, null);
    }

    @Override
    public AudioObject setFadeInOut(int transIn, int transOut) {
        super.setFadeInOut(transIn, transOut);
        // Queued after the superclass has applied the fades. Code 9 appears only here.
        rebuildOpList.add(9L);
        return this;
    }

    public boolean setSpeed(final float speed) {
        return setSpeed(speed, false);
    }

    /**
     * The request is a parcel holding bpmMax. The reply is an int count followed by that many
     * floats in seconds, each turned into truncated milliseconds. Returns null when there is no
     * reply or the count is 0 or less.
     */
    public static int[] getCadenceTime(final M object,
                                       final float bpmMax) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeFloat(bpmMax);
            // The request must be stored before the read on the same key, because the reply is
            // fetched right after.
            object.native_setData(BYTES_INDEX_GET_CADENCE,
                    parcel.marshall());

            byte[] data = object.native_getByteArray(BYTES_INDEX_GET_CADENCE);

            int[] cadence = null;
            if (data != null) {
                // The parcel is reused for the reply. The position must be reset to 0 because
                // unmarshall leaves it at the end of the data.
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                int count = parcel.readInt();
                if (count > 0) {
                    cadence = new int[count];
                    for (int i = 0; i < count; i++) {
                        // Example: 1.2345 seconds becomes 1234 ms, since the cast drops the
                        // fraction.
                        cadence[i] = (int) (parcel.readFloat() * 1000);
                    }
                }
            }

            return cadence;
        } finally {
            // Runs on every exit, including when a native call throws.
            parcel.recycle();
        }
    }

    /**
     * Parameters are stored first, then the type. The type goes into bits 8 and up while the
     * current noise level keeps the low byte. Example: level 2 and type 5 give 2 | 5<<8 = 1282.
     */
    public void setAudioFilterType(final int type,
                                   final AudioFilterParameter parameter) {
        setAudioFilterParameters(this, parameter);
        native_setData(MO_INDEX_AUDIO_FILTER_TYPE, getAudioNsLevel()
                | (long) type << 8);
    }

    /**
     * Returns false and changes nothing when speed is outside [0.1, 100]. Otherwise it stores a
     * constant speed, clears any curve and returns true.
     */
    public boolean setSpeed(final float speed, boolean isHoldPitch) {
        boolean hold_pitch = false;
        // Written as a negated range test, so NaN fails both comparisons and is rejected too.
        if (!(speed >= 0.1 && speed <= 100)) {
            return hold_pitch;
        }

        float oldSpeed = getSpeed();
        // Captured before the curve is cleared below, so dropping a curve still counts as a
        // change.
        final boolean hadCurve = mSpeedCurvePoints != null && !mSpeedCurvePoints.isEmpty();
        hold_pitch = (native_getLong(MO_INDEX_SPEED) >> 16 & 1) == AUDIO_SPEED_MODE_HOLD_PITCH;

        // The speed is scaled by 100, truncated and kept in the low 16 bits, and the pitch flag
        // goes in bit 16. Example: 1.5 with pitch held gives 150 | 1<<16 = 65686. The highest
        // allowed speed, 100, gives 10000, which fits in 16 bits.
        native_setData(MO_INDEX_SPEED, (int) (speed * 100) & 0xFFFF | (isHoldPitch ? (long) AUDIO_SPEED_MODE_HOLD_PITCH : 0) << 16);

        // Setting a constant speed drops any speed curve. Rebuild op 4 is queued if the speed or
        // the pitch mode changed, or a curve was dropped.
        mSpeedCurvePoints = null;
        mDurationCurveSpeed = 0;
        if (oldSpeed != speed || hold_pitch != isHoldPitch || hadCurve) {
            rebuildOpList.add(4L);
        }

        return true;
    }

    /**
     * 设置速度的变换曲线
     *
     * @param speedCurvePoints 参考{@link SpeedCurvePoint}
     * @return 曲线点的timeFactor超出[0, 1]时返回false
     */
    public boolean setSpeed(List<SpeedCurvePoint> speedCurvePoints) {
        // Null or empty input clears the curve and returns true. If any point's timeFactor is
        // outside [0, 1], the curve is cleared rather than kept as it was, and false is returned.
        if (speedCurvePoints != null && speedCurvePoints.size() > 0) {
            for (SpeedCurvePoint point : speedCurvePoints) {
                if (point.timeFactor < 0 || point.timeFactor > 1) {
                    mSpeedCurvePoints = null;
                    // Still refreshes the curve duration here, so it resets to 0 and op 4 is
                    // queued if it had been non-zero.
                    updateSpeedCurveData();
                    return false;
                }
            }

            // A copy, so the caller's later edits to its own list do not reach this object.
            mSpeedCurvePoints = new ArrayList<>(speedCurvePoints);
        } else {
            mSpeedCurvePoints = null;
        }

        updateSpeedCurveData();
        return true;
    }

    private void applyAudioTypeChannelInfo(final int audioType,
                                           final int channelSelected,
                                           final int channelPlacement) {
        // Each part is expected to fit in 8 bits. The value is built as an int and then widened.
        // Example: type 2, selected 1 and placement 2 give 2 | 256 | 131072 = 131330.
        final long audioAttr = (long) (audioType | channelSelected << 8
                | channelPlacement << 16);
        // Bit 16-23 channel placement
        // Bit 8-15 channel selected
        // Bit 0-7 audio type
        native_setData(MO_INDEX_ANGLE_OR_AUDIO_TYPE, audioAttr);
    }

    /**
     * Static, so any object with this native storage can take filter parameters. A null parameter
     * stores null bytes instead of a serialized parameter.
     */
    public static void setAudioFilterParameters(final M object,
                                                final AudioFilterParameter parameter) {
        final ParcelEx parcel = ParcelEx.obtain();
        if (parameter != null) {
            parameter.writeToParcel(parcel);
            object.native_setData(BYTES_INDEX_AUDIO_FILTER_PARAMETERS, parcel.marshall());
        } else {
            object.native_setData(BYTES_INDEX_AUDIO_FILTER_PARAMETERS, null);
        }

        parcel.recycle();
    }

    /**
     * Recomputes mDurationCurveSpeed from the current curve and queues op 4 only when that
     * duration actually changes. With no curve, only the Java-side duration is reset; no curve
     * bytes are written.
     */
    private void updateSpeedCurveData() {
        long old = mDurationCurveSpeed;
        if (mSpeedCurvePoints == null || mSpeedCurvePoints.isEmpty()) {
            mDurationCurveSpeed = 0;
        } else {
            // A one-element array serves as an out-parameter. getDurationAndData fills duration[0]
            // and returns the serialized curve.
            long[] duration = new long[1];
            duration[0] = 0;
            // getDuration(true) skips this class's speed handling and goes straight to the
            // superclass result, so the curve is measured against the unscaled duration.
            byte[] data = SpeedCurvePointImpl.getDurationAndData(mSpeedCurvePoints, getDuration(true), duration, false);
            native_setData(BYTES_INDEX_SPEED_CURVE_LIST, data);
            mDurationCurveSpeed = duration[0];
        }

        if (old != mDurationCurveSpeed) {
            rebuildOpList.add(4L);
        }
    }

    /**
     * Flag bit 8 is the repeat marker. repeatEnabled reads the same bit.
     */
    public void enableRepeat(boolean enable) {
        if (enable) {
            appendFlag(8L);
        } else {
            removeFlag(8L);
        }
    }

    public int getAudioFilterType() {
        // The filter type is everything above the low byte that holds the noise level.
        return (int) (native_getLong(MO_INDEX_AUDIO_FILTER_TYPE) >> 8);
    }

    public byte getAudioNsLevel() {
        return (byte) (native_getLong(MO_INDEX_AUDIO_FILTER_TYPE) & 0xFF);
    }

    public int getAudioType() {
        // Audio type sits in bits 0-7, selected channel in bits 8-15 and placement in bits 16-23,
        // matching applyAudioTypeChannelInfo.
        return (int) (native_getLong(MO_INDEX_ANGLE_OR_AUDIO_TYPE) & 0xFF);
    }

    public int getChannelPlacement() {
        return (int) (native_getLong(MO_INDEX_ANGLE_OR_AUDIO_TYPE) >> 16 & 0xFF);
    }

    public int getChannelSelected() {
        return (int) (native_getLong(MO_INDEX_ANGLE_OR_AUDIO_TYPE) >> 8 & 0xFF);
    }

    @Override
    public int getDuration(boolean afterSpeed) {
        if (!afterSpeed) {
            if (mSpeedCurvePoints != null && !mSpeedCurvePoints.isEmpty()) {
                return (int) mDurationCurveSpeed;
            }

            if (getSpeed() != 0) {
                return (int) (super.getDuration(false) / getSpeed());
            }
        }

        return super.getDuration(afterSpeed);
    }

    @Override
    public int getMediaObjectType() {
        return 1;
    }

    public int getMixFactor() {
        return native_getInteger(MO_INDEX_MIX_FACTOR);
    }

    public float getSpeed() {
        // The low 16 bits hold speed times 100, so 150 reads back as 1.5. Speeds with more than
        // two decimals come back truncated.
        return (native_getLong(MO_INDEX_SPEED) & 0xFFFF) / 100F;
    }

    /**
     * Never returns null. It returns an empty list when there is no curve, and a copy otherwise,
     * so edits to the result do not change the object.
     */
    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        if (mSpeedCurvePoints != null) {
            return new ArrayList<>(mSpeedCurvePoints);
        }

        return new ArrayList<>();
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
    }

    public boolean repeatEnabled() {
        return existsFlag(8L);
    }

    /**
     * Out-of-range channels fall back to AUDIO_CHANNEL_ALL. Type and placement are read back so
     * they survive the repack.
     */
    public AudioObject selectChannel(int channel) {
        if (channel < AUDIO_CHANNEL_ALL || channel > AUDIO_CHANNEL_RIGHT) {
            channel = AUDIO_CHANNEL_ALL;
        }

        applyAudioTypeChannelInfo(getAudioType(), channel,
                getChannelPlacement());
        return this;
    }

    public boolean setAudioNsLevel(byte nsLevel) {
        // Only levels 0 to 4 are accepted. The filter type already stored is kept in the upper
        // bits.
        if (nsLevel < 0 || nsLevel > 4) {
            return false;
        }

        native_setData(MO_INDEX_AUDIO_FILTER_TYPE, nsLevel
                | (long) getAudioFilterType() << 8);
        return true;
    }

    public boolean setAudioType(int type) {
        boolean result = true;
        // An invalid type is still applied, as dubbing, and false tells the caller about the
        // substitution.
        if (type < AUDIO_TYPE_MAIN || type > AUDIO_TYPE_DUBBING) {
            type = AUDIO_TYPE_DUBBING;
            result = false;
        }

        applyAudioTypeChannelInfo(type, getChannelSelected(),
                getChannelPlacement());
        return result;
    }

    public AudioObject setChannelPlacement(int channelPlacement) {
        // Out-of-range placements fall back to AUDIO_CHANNEL_ALL.
        if (channelPlacement < AUDIO_CHANNEL_ALL
                || channelPlacement > AUDIO_CHANNEL_RIGHT) {
            channelPlacement = AUDIO_CHANNEL_ALL;
        }

        applyAudioTypeChannelInfo(getAudioType(), getChannelSelected(),
                channelPlacement);
        return this;
    }

    @Override
    public void setIntrinsicDuration(int duration) {
        super.setIntrinsicDuration(duration);
        // The curve duration depends on the clip's duration, so it is recomputed after every
        // change.
        updateSpeedCurveData();
    }

    @Override
    public void setMediaFilePath(String path) {
        super.setMediaFilePath(path);
    }

    public void setMixFactor(final int mixFactor) {
        native_setData(MO_INDEX_MIX_FACTOR, mixFactor);
    }

    /**
     * Stores the mix-factor key-frame bytes unchanged and queues op 1.
     */
    public void setMixFactorPointsData(final byte[] data) {
        native_setData(BYTES_INDEX_AUDIO_KEY_FRAMES_LIST, data);
        rebuildOpList.add(1L);
    }

    @Override
    public boolean setTimeRange(int startTimeMs, int endTimeMS) {
        boolean result = false;
        // The finally block refreshes the curve duration even if the superclass call throws. The
        // exception still propagates in that case.
        try {
            result = super.setTimeRange(startTimeMs, endTimeMS);
        } finally {
            updateSpeedCurveData();
        }

        return result;
    }

    @Override
    public String toString() {
        return String.format("%s,factor(%d)", super.toString(), getMixFactor());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    /**
     * Builds objects through the private constructor and fills them only through readFromParcel.
     */
    public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>() {
        @Override
        public AudioObject createFromParcel(Parcel source) {
            AudioObject object = new AudioObject();
            object.readFromParcel(source);
            return object;
        }

        @Override
        public AudioObject[] newArray(int size) {
            return new AudioObject[size];
        }
    };

    /**
     * Holds filter settings that writeToParcel serializes for setAudioFilterParameters. Tempo,
     * pitch and rate start at 1.0, and both EQ arrays start as 31 zeros.
     */
    public static final class AudioFilterParameter {
        private double mTempo = 1.0;
        private double mPitch = 1.0;
        private double mRate = 1.0;

        private ReverbOption[] mEchoParam;
        private ReverbOption[] mReverbParam;

        private SoxOption mSoxOption;

        private float mApulsatorDBHz;

        /**
         * Setters accept only arrays of at least 31 values and keep the whole array, so a longer
         * array is stored and serialized at its full length.
         */
        private int[] mSamplesEQ = new int[31];
        private float[] mGainEQ = new float[31];

        private String mFFmpegFilter;

        public AudioFilterParameter() {
        }

        public AudioFilterParameter(double tempo, double pitch, double rate) {
            this();

            mTempo = tempo;
            mPitch = pitch;
            mRate = rate;
        }

        /**
         * @return apulsator 参数
         */
        public float getApulsatorDBHz() {
            return mApulsatorDBHz;
        }

        /**
         * @return 回音效果
         */
        public ReverbOption[] getEchoParam() {
            return mEchoParam;
        }

        /**
         * @return ffmpeg滤镜
         */
        public String getFFmpegFilter() {
            return mFFmpegFilter;
        }

        /**
         * @return 图形EQ
         */
        public float[] getGainEQ() {
            // Returns a copy, unlike the ReverbOption getters, which return the stored array
            // itself.
            return Arrays.copyOf(mGainEQ, mGainEQ.length);
        }

        public double getPitch() {
            return mPitch;
        }

        public double getRate() {
            return mRate;
        }

        /**
         * @return 混响
         */
        public ReverbOption[] getReverbParam() {
            return mReverbParam;
        }

        /**
         * @return 参数化EQ
         */
        public int[] getSamplesEQ() {
            return Arrays.copyOf(mSamplesEQ, mSamplesEQ.length);
        }

        public SoxOption getSoxOption() {
            return mSoxOption;
        }

        public double getTempo() {
            return mTempo;
        }

        /**
         * @param hz 设置 apulsator 参数 [0.01 - 100.0]，超出范围时为0。
         */
        public AudioFilterParameter setApulsatorDBHz(float hz) {
            // Written as a negated range test, so NaN also ends up as 0.
            if (!(hz >= 0.01 && hz <= 100.0)) {
                mApulsatorDBHz = 0;
                return this;
            }

            mApulsatorDBHz = hz;
            return this;
        }

        /**
         * @param echo 设置回音效果。
         */
        public AudioFilterParameter setEchoParam(ReverbOption[] echo) {
            mEchoParam = echo;
            return this;
        }

        /**
         * @param filter 设置ffmpeg滤镜。
         */
        public AudioFilterParameter setFFmpegFilter(String filter) {
            mFFmpegFilter = filter;
            return this;
        }

        /**
         * @param gain 设置图形EQ，至少31个值，否则忽略。
         */
        public AudioFilterParameter setGainEQ(float[] gain) {
            if (gain != null && gain.length >= 31) {
                mGainEQ = Arrays.copyOf(gain, gain.length);
            }
            return this;
        }

        public AudioFilterParameter setPitch(double pitch) {
            mPitch = pitch;
            return this;
        }

        public AudioFilterParameter setRate(double rate) {
            mRate = rate;
            return this;
        }

        /**
         * @param reverb 设置混响。
         */
        public AudioFilterParameter setReverbParam(ReverbOption[] reverb) {
            mReverbParam = reverb;
            return this;
        }

        /**
         * @param samples 设置参数化EQ，至少31个值，否则忽略。
         */
        public AudioFilterParameter setSamplesEQ(int[] samples) {
            if (samples != null && samples.length >= 31) {
                mSamplesEQ = Arrays.copyOf(samples, samples.length);
            }
            return this;
        }

        public AudioFilterParameter setSoxOption(SoxOption option) {
            mSoxOption = option;
            return this;
        }

        public AudioFilterParameter setTempo(double tempo) {
            mTempo = tempo;
            return this;
        }

        /**
         * The field order here is the wire format and must stay in step with whatever reads it.
         * Each option array is written as a count followed by its items, with 0 for null or empty.
         * Example: two echo options write the int 2 and then four floats.
         */
        public void writeToParcel(ParcelEx dest) {
            dest.writeDouble(mTempo);
            dest.writeDouble(mPitch);
            dest.writeDouble(mRate);

            if (mEchoParam != null && mEchoParam.length > 0) {
                dest.writeInt(mEchoParam.length);
                for (final ReverbOption option : mEchoParam) {
                    option.writeToParcel(dest);
                }
            } else {
                dest.writeInt(0);
            }

            if (mReverbParam != null && mReverbParam.length > 0) {
                dest.writeInt(mReverbParam.length);
                for (final ReverbOption option : mReverbParam) {
                    option.writeToParcel(dest);
                }
            } else {
                dest.writeInt(0);
            }

            // The sox option is marked present with 1 and absent with -1, and only present options
            // write their fields.
            if (mSoxOption != null) {
                dest.writeInt(1);

                mSoxOption.writeToParcel(dest);
            } else {
                dest.writeInt(-1);
            }

            dest.writeFloat(mApulsatorDBHz);
            dest.writeIntArray(mSamplesEQ);
            dest.writeFloatArray(mGainEQ);
            // ParcelEx.writeString receives mFFmpegFilter as is, including when it is null.
            dest.writeString(mFFmpegFilter);
        }

        /**
         * A delay and attenuation pair, serialized as two floats in that order.
         */
        public static class ReverbOption {
            private float delaySecond;
            private float attenuation;

            public ReverbOption(float delaySecond, float attenuation) {
                this.delaySecond = delaySecond;
                this.attenuation = attenuation;
            }

            public void writeToParcel(final ParcelEx dest) {
                dest.writeFloat(delaySecond);
                dest.writeFloat(attenuation);
            }

            public float getAttenuation() {
                return attenuation;
            }

            public float getDelaySecond() {
                return delaySecond;
            }
        }

        /**
         * Each constructor sets only its own subset of fields. The rest keep 0 or null and are
         * still serialized.
         */
        public static class SoxOption {
            private int wetGain;
            private int roomScale;
            private int reverberance;
            private int preDelay;
            private int index;
            private int hfDamping;
            private int effectGroup;
            private int stereoDepth;

            private String effectParam;
            private String effectName;

            public SoxOption() {
            }

            public SoxOption(int effectGroup, int index) {
                this.effectGroup = effectGroup;
                this.index = index;
            }

            public SoxOption(int reverberance, int hfDamping, int roomScale,
                             int stereoDepth, int preDelay, int wetGain) {
                this.reverberance = reverberance;
                this.hfDamping = hfDamping;
                this.roomScale = roomScale;
                this.stereoDepth = stereoDepth;
                this.preDelay = preDelay;
                this.wetGain = wetGain;
            }

            public SoxOption(int effectGroup, int index, String effectName, String effectParam,
                             int reverberance, int hfDamping, int roomScale, int stereoDepth, int preDelay, int wetGain) {
                this.effectGroup = effectGroup;
                this.index = index;
                this.effectName = effectName;
                this.effectParam = effectParam;
                this.reverberance = reverberance;
                this.hfDamping = hfDamping;
                this.roomScale = roomScale;
                this.stereoDepth = stereoDepth;
                this.preDelay = preDelay;
                this.wetGain = wetGain;
            }

            public SoxOption(String effectName, String effectParam) {
                this.effectName = effectName;
                this.effectParam = effectParam;

            }

            public int getEffectGroup() {
                return effectGroup;
            }

            public String getEffectName() {
                return effectName;
            }

            public String getEffectParam() {
                return effectParam;
            }

            public int getHfDamping() {
                return hfDamping;
            }

            public int getIndex() {
                return index;
            }

            public int getPreDelay() {
                return preDelay;
            }

            public int getReverberance() {
                return reverberance;
            }

            public int getRoomScale() {
                return roomScale;
            }

            public int getStereoDepth() {
                return stereoDepth;
            }

            public int getWetGain() {
                return wetGain;
            }

            public SoxOption setEffectGroup(int group) {
                effectGroup = group;
                return this;
            }

            public SoxOption setEffectName(String effectName) {
                this.effectName = effectName;
                return this;
            }

            public SoxOption setEffectParam(String effectParam) {
                this.effectParam = effectParam;
                return this;
            }

            public SoxOption setHfDamping(int hfDamping) {
                this.hfDamping = hfDamping;
                return this;
            }

            public SoxOption setIndex(int index) {
                this.index = index;
                return this;
            }

            public SoxOption setPreDelay(int preDelay) {
                this.preDelay = preDelay;
                return this;
            }

            public SoxOption setReverberance(int reverberance) {
                this.reverberance = reverberance;
                return this;
            }

            public SoxOption setRoomScale(int roomScale) {
                this.roomScale = roomScale;
                return this;
            }

            public SoxOption setStereoDepth(int stereoDepth) {
                this.stereoDepth = stereoDepth;
                return this;
            }

            public SoxOption setWetGain(int wetGain) {
                this.wetGain = wetGain;
                return this;
            }

            /**
             * Serialization order is effectGroup, index, then the two strings, then the reverb
             * ints. This differs from the constructors' parameter order.
             */
            public void writeToParcel(ParcelEx dest) {
                dest.writeInt(effectGroup);
                dest.writeInt(index);
                dest.writeString(effectName);
                dest.writeString(effectParam);
                dest.writeInt(reverberance);
                dest.writeInt(hfDamping);
                dest.writeInt(roomScale);
                dest.writeInt(stereoDepth);
                dest.writeInt(preDelay);
                dest.writeInt(wetGain);
            }
        }
    }
}
