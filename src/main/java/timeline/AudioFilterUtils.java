/*
 * Builds AudioFilterParameter values from filter settings and turns a Music clip into an
 * AudioObject. Each create*Filter method starts from a new parameter object and fills only the
 * parts it is given: the apulsator value, the FFmpeg filter name and EQ arrays padded by
 * padSamplesEq and padGainEq. The custom and reverb variants also set a pitch value and converted
 * echo and reverb options. toAudioObject, applyFilter, createFilter and createFilterWithEq choose
 * between custom and EQ building by comparing the type with MUSIC_FILTER_CUSTOM.
 * marshallMixFactorPoints packs mix-factor points into bytes for the audio object.
 */
package timeline;

import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.MusicFilterParams;
import com.alvaza.utils.MiscUtils;

import java.util.List;

/**
 * Converts music and audio filter descriptions into {@link AudioObject} parameters.
 */
public class AudioFilterUtils {

    /**
     * Sets only the apulsator value, and sets the FFmpeg filter only when name is neither null nor
     * empty by TextUtils.isEmpty.
     */
    public static AudioObject.AudioFilterParameter createBasicFilter(float pluse, String name) {
        AudioObject.AudioFilterParameter ret = new AudioObject.AudioFilterParameter();
        ret.setApulsatorDBHz(pluse);
        if (!TextUtils.isEmpty(name)) {
            ret.setFFmpegFilter(name);
        }
        return ret;

    }

    /**
     * EQ arrays are applied only as a pair: if either sampleEq or gainEq is null, neither is set.
     * Each array is padded on its own, so two arrays can still differ in length when one already
     * has more than 31 entries.
     */
    public static AudioObject.AudioFilterParameter createEqFilter(float pluse, String name, int[] sampleEq, float[] gainEq) {
        AudioObject.AudioFilterParameter ret = new AudioObject.AudioFilterParameter();
        ret.setApulsatorDBHz(pluse);
        if (sampleEq != null && gainEq != null) {
            ret.setSamplesEQ(padSamplesEq(sampleEq));
            ret.setGainEQ(padGainEq(gainEq));
        }
        if (!TextUtils.isEmpty(name)) {
            ret.setFFmpegFilter(name);
        }
        return ret;
    }

    public static AudioObject.AudioFilterParameter createReverbFilter(float pitch, MusicFilterType.MusicReverbOption[] echoParam, MusicFilterType.MusicReverbOption[] reverbParam, float pluse) {
        AudioObject.AudioFilterParameter ret = new AudioObject.AudioFilterParameter();
        // Pitch is mapped linearly: an input of 0 gives 0.865536601, and an input of 1 gives about
        // 1.1553527 (0.865536601 + 0.28981614).
        ret.setPitch(0.865536601f + pitch * 0.28981614f);
        // A null echoParam leaves echo null, so setEchoParam receives null. Otherwise each option
        // is converted by toReverOption into the same index.
        AudioObject.AudioFilterParameter.ReverbOption[] echo = null;
        if (echoParam != null) {
            int i = 0;
            echo = new AudioObject.AudioFilterParameter.ReverbOption[echoParam.length];
            for (MusicFilterType.MusicReverbOption t : echoParam) {
                echo[i++] = t.toReverOption();
            }
        }
        ret.setEchoParam(echo);

        // Reverb options follow the same null rule and index-by-index conversion as the echo
        // options.
        AudioObject.AudioFilterParameter.ReverbOption[] reverb = null;
        if (reverbParam != null) {
            int i = 0;
            reverb = new AudioObject.AudioFilterParameter.ReverbOption[reverbParam.length];
            for (MusicFilterType.MusicReverbOption t : reverbParam) {
                reverb[i++] = t.toReverOption();
            }
        }
        ret.setReverbParam(reverb);

        ret.setApulsatorDBHz(pluse);
        return ret;
    }

    /**
     * Combines createReverbFilter's pitch, echo, reverb and apulsator handling with
     * createEqFilter's paired EQ padding and FFmpeg name.
     */
    public static AudioObject.AudioFilterParameter createCustomFilter(float pitch, MusicFilterType.MusicReverbOption[] echoParam, MusicFilterType.MusicReverbOption[] reverbParam, float pluse, int[] sampleEq, float[] gainEq, String name) {
        AudioObject.AudioFilterParameter ret = new AudioObject.AudioFilterParameter();
        ret.setPitch(0.865536601f + pitch * 0.28981614f);
        AudioObject.AudioFilterParameter.ReverbOption[] echo = null;
        if (echoParam != null) {
            int i = 0;
            echo = new AudioObject.AudioFilterParameter.ReverbOption[echoParam.length];
            for (MusicFilterType.MusicReverbOption t : echoParam) {
                echo[i++] = t.toReverOption();
            }
        }
        ret.setEchoParam(echo);

        AudioObject.AudioFilterParameter.ReverbOption[] reverb = null;
        if (reverbParam != null) {
            int i = 0;
            reverb = new AudioObject.AudioFilterParameter.ReverbOption[reverbParam.length];
            for (MusicFilterType.MusicReverbOption t : reverbParam) {
                reverb[i++] = t.toReverOption();
            }
        }
        ret.setReverbParam(reverb);

        ret.setApulsatorDBHz(pluse);
        if (sampleEq != null && gainEq != null) {
            ret.setSamplesEQ(padSamplesEq(sampleEq));
            ret.setGainEQ(padGainEq(gainEq));
        }
        if (!TextUtils.isEmpty(name)) {
            ret.setFFmpegFilter(name);
        }

        return ret;
    }


    /**
     * Every time value from Music passes through MiscUtils.s2ms before it reaches the AudioObject.
     * A rejected timeline range recycles the new object and returns null, so callers must handle a
     * null result.
     */
    public static AudioObject toAudioObject(Music music) {
        AudioObject object = new AudioObject(music.getMusicPath(), MiscUtils.s2ms(music.getIntrinsicDuration()));

        object.setTimeRange(MiscUtils.s2ms(music.getTrimStart()), MiscUtils.s2ms(music.getTrimEnd()));
        object.setTimelineRange(MiscUtils.s2ms(music.getTimelineStart()), MiscUtils.s2ms(music.getTimelineEnd()));

        // Rejects a reversed range, or an empty range away from zero, but lets (0, 0) through.
        // From 3000 to 1000 returns null, 2000 to 2000 returns null, and 0 to 0 continues.
        if (object.getTimelineFrom() >= object.getTimelineTo() && (object.getTimelineTo() != object.getTimelineFrom() || object.getTimelineFrom() != 0)) {
            object.recycle();
            return null;
        }

        object.setMixFactor(music.getMixFactor());
        object.setMixFactorPointsData(marshallMixFactorPoints(music.getMixFactorPoints()));

        // The constant speed and its hold-pitch flag are set first, and the speed curve points are
        // passed in a second call.
        object.setSpeed(music.getSpeed(), music.getSpeedHoldPitch());
        object.setSpeed(music.getSpeedCurvePoints());
        object.setFadeInOut(MiscUtils.s2ms(music.getFadeInTime()), MiscUtils.s2ms(music.getFadeOutTime()));

        object.selectChannel(music.getChannelSelected());

        object.setChannelPlacement(music.getChannelPlacement());

        object.setAudioNsLevel((byte) music.getMusicNsLevel());
        object.enableRepeat(music.isRepeatEnabled());

        // Without a music filter, no filter type is set at all. A custom filter uses Music's
        // pitch, echo, reverb, apulsator, EQ and FFmpeg values; every other type uses only the
        // apulsator value, FFmpeg name and EQ arrays.
        if (music.getMusicFilter() != null) {
            AudioObject.AudioFilterParameter parameter;
            if (music.getMusicFilter() == MusicFilterType.MUSIC_FILTER_CUSTOM) {
                parameter = createCustomFilter(music.getPitch(), music.getEchoParam(), music.getReverbParam(), music.getApulsatorDB(),
                        music.getSampleEQ(), music.getGainEQ(), music.getFFmpegFilter());
            } else {
                parameter = createEqFilter(music.getApulsatorDB(), music.getFFmpegFilter(), music.getSampleEQ(), music.getGainEQ());
            }
            // The enum ordinal is the value passed, so reordering the MusicFilterType constants
            // changes the filter type the AudioObject receives.
            object.setAudioFilterType(music.getMusicFilter().ordinal(), parameter);
        }
        return object;
    }

    /**
     * Picks the filter by priority: the media's own filter type when set; otherwise
     * MUSIC_FILTER_NORMAL when audioFilterParam or its type is missing; otherwise the type from
     * audioFilterParam. Every path takes the EQ arrays from the media object.
     */
    public static void applyFilter(VideoObject object, MediaObject o, MusicFilterParams audioFilterParam) {
        MusicFilterType musicFilterType = o.getMusicFilterType();
        if (musicFilterType != null) {
            object.setAudioFilterType(musicFilterType.ordinal(),
                    musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM ? AudioFilterUtils.createCustomFilter(o.getPitch(), o.getEchoParam(), o.getReverbParam(), o.getApulsatorDB(),
                            o.getSampleEQ(), o.getGainEQ(), o.getFFmpegFilter()) : AudioFilterUtils.createEqFilter(o.getApulsatorDB(), o.getFFmpegFilter(), o.getSampleEQ(), o.getGainEQ()));
        } else {
            if (audioFilterParam == null || audioFilterParam.getFilterType() == null) {
                object.setAudioFilterType(MusicFilterType.MUSIC_FILTER_NORMAL.ordinal(),
                        AudioFilterUtils.createEqFilter(o.getApulsatorDB(), o.getFFmpegFilter(), o.getSampleEQ(), o.getGainEQ()));
            } else {
                // Gain, name, mix and options come from audioFilterParam, while the EQ arrays
                // still come from the media object.
                object.setAudioFilterType(audioFilterParam.getFilterType().ordinal(), AudioFilterUtils.createFilterWithEq(audioFilterParam, o.getSampleEQ(), o.getGainEQ()));
            }
        }
    }

    /**
     * Custom filters map getMix to pitch, getPrimaryOptions to echo and getSecondaryOptions to
     * reverb. Both paths take the EQ arrays from the params' indices and weights, and filterParams
     * must not be null.
     */
    public static AudioObject.AudioFilterParameter createFilter(MusicFilterParams filterParams) {
        if (filterParams.getFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            return AudioFilterUtils.createCustomFilter(filterParams.getMix(), filterParams.getPrimaryOptions(), filterParams.getSecondaryOptions(), filterParams.getGain(),
                    filterParams.getIndices(), filterParams.getWeights(), filterParams.getName());
        } else {
            return AudioFilterUtils.createEqFilter(filterParams.getGain(), filterParams.getName(), filterParams.getIndices(), filterParams.getWeights());
        }
    }

    /**
     * Same mapping as createFilter, except that the EQ arrays come from the caller instead of from
     * audioFilterParam.
     */
    public static AudioObject.AudioFilterParameter createFilterWithEq(MusicFilterParams audioFilterParam, int[] indices, float[] weights) {
        if (audioFilterParam.getFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            return AudioFilterUtils.createCustomFilter(audioFilterParam.getMix(), audioFilterParam.getPrimaryOptions(), audioFilterParam.getSecondaryOptions(), audioFilterParam.getGain(), indices, weights, audioFilterParam.getName());
        } else {
            return AudioFilterUtils.createEqFilter(audioFilterParam.getGain(), audioFilterParam.getName(), indices, weights);
        }
    }

    /**
     * Writes the point count, then a float time and an int factor for each point in list order.
     * Two points give int, float, int, float, int. Null or empty input returns null rather than an
     * empty array.
     */
    public static byte[] marshallMixFactorPoints(List<Music.MixFactorPoint> lengthFactors) {
        byte[] result = null;
        ParcelEx out = ParcelEx.obtain();
        try {
            if (lengthFactors != null && !lengthFactors.isEmpty()) {
                out.writeInt(lengthFactors.size());
                for (Music.MixFactorPoint point : lengthFactors) {
                    out.writeFloat(point.time);
                    out.writeInt(point.factor);
                }
                result = out.marshall();
            }
        } finally {
            // Recycling in finally releases the parcel even if a write or marshall throws, and it
            // runs after result has been taken.
            out.recycle();
        }
        return result;
    }

    /**
     * Returns null for null input. Returns the same array, not a copy, when it has 31 or more
     * entries. Otherwise it copies into a new 31-entry array with a zero tail: a 10-entry input
     * keeps indices 0 to 9 and gets zeros at 10 to 30.
     */
    public static float[] padGainEq(float[] g) {
        if (g == null) {
            return null;
        }
        if (g.length >= 31) {
            return g;
        }
        float[] eq = new float[31];
        System.arraycopy(g, 0, eq, 0, g.length);
        return eq;
    }

    /**
     * Same padding rule as padGainEq, for int sample arrays: shorter input is zero-filled to 31
     * entries, and longer input passes through unchanged.
     */
    public static int[] padSamplesEq(int[] s) {
        if (s == null) {
            return null;
        }
        if (s.length >= 31) {
            return s;
        }
        int[] eq = new int[31];
        System.arraycopy(s, 0, eq, 0, s.length);
        return eq;
    }

}
