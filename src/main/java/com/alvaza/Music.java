/*
 * Keeps one track's settings in plain fields. Every setter except bindAudioObject returns this, so
 * calls can be chained. Only setMixFactor passes its value on to the bound AudioObject; the other
 * setters change fields only. Parcelable serves both Android transfer and copy(), which writes the
 * track to a Parcel and reads it back. A copy therefore duplicates every field except the
 * transient audio binding, and it starts unbound. The file's length is read lazily once and
 * cached, and the cache travels through the parcel.
 */
package com.alvaza;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio track on a timeline: the file, the part of it played (trim, seconds), where it plays
 * (timeline, seconds; 0..0 means from the start for its whole length), volume (mix factor 0..100,
 * optionally by points), speed, fades, channel choice, noise suppression, repeat and a sound filter.
 * Once the timeline built it, the track is bound to its engine AudioObject and changes to volume
 * reach that object at once.
 */
public class Music implements Parcelable {

    /** Volume mixFactor (0..100) at time (seconds into the track). */
    public static class MixFactorPoint implements Parcelable {
        /**
         * Final fields, so a point cannot change after it is made.
         */
        public final float time;
        public final int factor;

        public MixFactorPoint(float time, int factor) {
            this.time = time;
            this.factor = factor;
        }

        /**
         * Reads the float and then the int, the same order writeToParcel writes them.
         */
        protected MixFactorPoint(Parcel in) {
            time = in.readFloat();
            factor = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(time);
            dest.writeInt(factor);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets setMixFactorPoints lists travel in a Parcel through writeTypedList and
         * createTypedArrayList.
         */
        public static final Creator<MixFactorPoint> CREATOR = new Creator<MixFactorPoint>() {
            @Override
            public MixFactorPoint createFromParcel(Parcel in) {
                return new MixFactorPoint(in);
            }

            @Override
            public MixFactorPoint[] newArray(int size) {
                return new MixFactorPoint[size];
            }
        };
    }

    /** True for a video's own (original) sound rather than an added music. */
    public boolean original;

    private final String musicPath;
    /**
     * -1 means the file has not been read yet. 0 means it was read but gave no positive length, so
     * a failed read is not retried.
     */
    private float intrinsicDuration = -1;
    private float trimStart;
    private float trimEnd;
    private float timelineStart;
    private float timelineEnd;
    /**
     * 100 is full volume, the default for a new track.
     */
    private int mixFactor = 100;
    private List<MixFactorPoint> mixFactorPoints;
    private float speed = 1.0f;
    private boolean speedHoldPitch = true;
    private List<SpeedCurvePoint> speedCurvePoints;
    private float fadeInTime;
    private float fadeOutTime;
    private int channelSelected;
    private int channelPlacement;
    private int musicNsLevel;
    private boolean repeat;
    private MusicFilterType musicFilter;
    /**
     * 0.5 is the default strength that setMusicFilter(type) keeps when no pitch is given.
     */
    private float pitch = 0.5f;
    private MusicFilterType.MusicReverbOption[] echoParam;
    private MusicFilterType.MusicReverbOption[] reverbParam;
    private float apulsatorDB;
    private int[] sampleEQ;
    private float[] gainEQ;
    private String ffmpegFilter;
    /**
     * transient and never written to the parcel, so copies and unparcelled tracks stay unbound
     * until bindAudioObject is called.
     */
    private transient AudioObject audio;

    public Music(String musicPath) {
        this.musicPath = musicPath;
    }

    /** volume: 0..1 of the full level. */
    public Music(String musicPath, float volume) {
        this(musicPath);
        // Clamps the volume to 0..1 before scaling, and the cast truncates. For example, 0.555
        // becomes 55, 1.7 becomes 100 and -0.2 becomes 0. No audio is bound yet, so nothing is
        // forwarded.
        setMixFactor((int) (Math.max(0f, Math.min(1f, volume)) * 100));
    }

    public Music copy() {
        Parcel p = Parcel.obtain();
        try {
            // Flag 0 is passed through to the typed arrays as well.
            writeToParcel(p, 0);
            // Rewinds the Parcel; without this the read would start at the end of the written
            // data.
            p.setDataPosition(0);
            return CREATOR.createFromParcel(p);
        } finally {
            // Returns the Parcel to the pool even if writing or reading throws.
            p.recycle();
        }
    }

    public String getMusicPath() {
        return musicPath;
    }

    /** Length of the file in seconds (read from the file on first use). */
    public float getIntrinsicDuration() {
        if (intrinsicDuration < 0) {
            // Returns milliseconds, as the ms2s conversion below shows; 0 or less is taken as a
            // failed read.
            int ms = EnhanceVideoEditor.getMediaInfo(musicPath, null, null);
            intrinsicDuration = ms > 0 ? MiscUtils.ms2s(ms) : 0;
        }
        return intrinsicDuration;
    }

    /** Length played: the trim range (or the whole file), divided by the speed. */
    public float getDuration() {
        // The trim range is used only when trimEnd > trimStart; otherwise the file's end is used,
        // but trimStart still applies. For example, with a trim of 2..10 at speed 2 the length is
        // 4 s. With trim 5..0 on a 30 s file at speed 1 it is 25 s.
        float end = trimEnd > trimStart ? trimEnd : getIntrinsicDuration();
        // A speed of 0 or less is treated as 1, which avoids dividing by zero.
        return (end - trimStart) / (speed > 0 ? speed : 1f);
    }

    /** The part of the file played, in seconds; 0..0 plays all of it. */
    public Music setTimeRange(float start, float end) {
        // No checks are made. When end is not greater than start, getDuration falls back to the
        // file's end.
        trimStart = start;
        trimEnd = end;
        return this;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /** Where the track plays on the timeline, in seconds. */
    public Music setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
        return this;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    /** Volume 0..100; reaches the bound audio object at once. */
    public Music setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
        // Forwards only when bound, and without clamping. Binding later does not push the value
        // already set.
        if (audio != null) {
            audio.setMixFactor(mixFactor);
        }
        return this;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public Music setMixFactorPoints(List<MixFactorPoint> points) {
        // Stores a copy of the list, so later changes to the caller's list do not reach the track;
        // null clears the points.
        mixFactorPoints = points != null ? new ArrayList<>(points) : null;
        return this;
    }

    public List<MixFactorPoint> getMixFactorPoints() {
        return mixFactorPoints;
    }

    public Music setSpeed(float speed) {
        // Keeps the current holdPitch.
        return setSpeed(speed, speedHoldPitch);
    }

    public Music setSpeed(float speed, boolean holdPitch) {
        // Does not touch speedCurvePoints, so a single speed and a curve can both be set at the
        // same time.
        this.speed = speed;
        this.speedHoldPitch = holdPitch;
        return this;
    }

    /** A speed curve instead of one speed (null or empty: none). */
    public Music setSpeed(List<SpeedCurvePoint> points) {
        // Stores a copy, as setMixFactorPoints does.
        speedCurvePoints = points != null ? new ArrayList<>(points) : null;
        return this;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean getSpeedHoldPitch() {
        return speedHoldPitch;
    }

    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        return speedCurvePoints;
    }

    /** Fade in and out lengths in seconds. */
    public Music setFadeInOut(float fadeIn, float fadeOut) {
        fadeInTime = fadeIn;
        fadeOutTime = fadeOut;
        return this;
    }

    public float getFadeInTime() {
        return fadeInTime;
    }

    public float getFadeOutTime() {
        return fadeOutTime;
    }

    public Music selectChannel(int channel) {
        channelSelected = channel;
        return this;
    }

    public int getChannelSelected() {
        return channelSelected;
    }

    public Music setChannelPlacement(int placement) {
        channelPlacement = placement;
        return this;
    }

    public int getChannelPlacement() {
        return channelPlacement;
    }

    public Music setMusicNsLevel(int level) {
        musicNsLevel = level;
        return this;
    }

    public int getMusicNsLevel() {
        return musicNsLevel;
    }

    public Music setEnableRepeat(boolean repeat) {
        this.repeat = repeat;
        return this;
    }

    public boolean isRepeatEnabled() {
        return repeat;
    }

    public Music setMusicFilter(MusicFilterType type) {
        // Keeps the current pitch, but the chain below resets echo and reverb to null.
        return setMusicFilter(type, pitch);
    }

    /** A sound filter; pitch is the filter's strength (0..1). */
    public Music setMusicFilter(MusicFilterType type, float pitch) {
        // Clears any echo and reverb settings set earlier.
        return setMusicFilter(type, pitch, null, null);
    }

    public Music setMusicFilter(MusicFilterType type, float pitch, MusicFilterType.MusicReverbOption[] echo,
                                MusicFilterType.MusicReverbOption[] reverb) {
        musicFilter = type;
        this.pitch = pitch;
        // The arrays are kept by reference, not copied as the lists are, so the caller's later
        // edits reach this track.
        echoParam = echo;
        reverbParam = reverb;
        return this;
    }

    public MusicFilterType getMusicFilter() {
        return musicFilter;
    }

    public float getPitch() {
        return pitch;
    }

    public MusicFilterType.MusicReverbOption[] getEchoParam() {
        return echoParam;
    }

    public MusicFilterType.MusicReverbOption[] getReverbParam() {
        return reverbParam;
    }

    public Music setApulsatorDB(float db) {
        apulsatorDB = db;
        return this;
    }

    public float getApulsatorDB() {
        return apulsatorDB;
    }

    /** An equaliser: sample band indices and their gains. */
    public Music setEQ(int[] samples, float[] gains) {
        // Both arrays are kept by reference, and nothing checks that their lengths match.
        sampleEQ = samples;
        gainEQ = gains;
        return this;
    }

    public int[] getSampleEQ() {
        return sampleEQ;
    }

    public float[] getGainEQ() {
        return gainEQ;
    }

    public Music setFFmpegFilter(String filter) {
        ffmpegFilter = filter;
        return this;
    }

    public String getFFmpegFilter() {
        return ffmpegFilter;
    }

    /** The engine object the timeline made for this track (null to unbind). */
    public void bindAudioObject(AudioObject audioObject) {
        // Only stores the link. The current mixFactor is not pushed to the object here, only later
        // calls to setMixFactor are.
        audio = audioObject;
    }

    public AudioObject getAudio() {
        return audio;
    }

    /**
     * Reads must follow writeToParcel field by field; a new field has to be added at the same
     * place in both methods.
     */
    protected Music(Parcel in) {
        original = in.readByte() != 0;
        musicPath = in.readString();
        intrinsicDuration = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        mixFactor = in.readInt();
        // Returns null when writeTypedList wrote a null list, so a null list survives the round
        // trip.
        mixFactorPoints = in.createTypedArrayList(MixFactorPoint.CREATOR);
        speed = in.readFloat();
        speedHoldPitch = in.readByte() != 0;
        speedCurvePoints = in.createTypedArrayList(SpeedCurvePoint.CREATOR);
        fadeInTime = in.readFloat();
        fadeOutTime = in.readFloat();
        channelSelected = in.readInt();
        channelPlacement = in.readInt();
        musicNsLevel = in.readInt();
        repeat = in.readByte() != 0;
        int filter = in.readInt();
        // -1 restores null. Any other value is an ordinal, so reordering the MusicFilterType
        // constants changes what a stored parcel decodes to.
        musicFilter = filter < 0 ? null : MusicFilterType.values()[filter];
        pitch = in.readFloat();
        echoParam = in.createTypedArray(MusicFilterType.MusicReverbOption.CREATOR);
        reverbParam = in.createTypedArray(MusicFilterType.MusicReverbOption.CREATOR);
        apulsatorDB = in.readFloat();
        sampleEQ = in.createIntArray();
        gainEQ = in.createFloatArray();
        ffmpegFilter = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as a byte, 1 or 0.
        dest.writeByte((byte) (original ? 1 : 0));
        dest.writeString(musicPath);
        // The cached length travels with the track, so a copy does not read the file again.
        dest.writeFloat(intrinsicDuration);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeInt(mixFactor);
        dest.writeTypedList(mixFactorPoints);
        dest.writeFloat(speed);
        dest.writeByte((byte) (speedHoldPitch ? 1 : 0));
        dest.writeTypedList(speedCurvePoints);
        dest.writeFloat(fadeInTime);
        dest.writeFloat(fadeOutTime);
        dest.writeInt(channelSelected);
        dest.writeInt(channelPlacement);
        dest.writeInt(musicNsLevel);
        dest.writeByte((byte) (repeat ? 1 : 0));
        // null is written as -1, the marker the reading constructor checks for.
        dest.writeInt(musicFilter == null ? -1 : musicFilter.ordinal());
        dest.writeFloat(pitch);
        dest.writeTypedArray(echoParam, flags);
        dest.writeTypedArray(reverbParam, flags);
        dest.writeFloat(apulsatorDB);
        dest.writeIntArray(sampleEQ);
        dest.writeFloatArray(gainEQ);
        dest.writeString(ffmpegFilter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by copy() and by any Parcel reader of Music.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
