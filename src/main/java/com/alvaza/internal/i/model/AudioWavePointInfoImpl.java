/*
 * Decodes a byte array of audio waveform samples into a list of per-point channel minimum and
 * maximum values. The constructor reads an int count, then fills that many records through
 * AudioWavePointImpl.readFromParcel. The getters expose the decoded list.
 */
package com.alvaza.internal.i.model;

import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AudioWavePointInfoImpl implements AudioWavePointInfo {
    private List<AudioWavePoint> mAudioWavePoints;

    public AudioWavePointInfoImpl(byte[] data) {
        ParcelEx ex = ParcelEx.obtain();
        try {
            // A null array throws here before anything is read, and the finally block still
            // recycles the parcel.
            ex.unmarshallAndReset(data, 0, data.length);
            // A count of zero or below leaves the list empty, because the loop never runs.
            int count = ex.readInt();
            mAudioWavePoints = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                mAudioWavePoints.add(new AudioWavePointImpl().readFromParcel(ex));
            }
        } finally {
            ex.recycle();
        }
    }

    @Override
    public int getCount() {
        return mAudioWavePoints.size();
    }

    @Override
    public List<AudioWavePoint> getWavePoints() {
        // Returns the internal list itself, so a caller's changes to it also change getCount.
        return mAudioWavePoints;
    }

    public static class AudioWavePointImpl implements AudioWavePoint {
        private int mLeftCHMinimum;
        private int mRightCHMinimum;
        private int mLeftCHMaximum;
        private int mRightCHMaximum;

        @Override
        public int getLeftCHMaximum() {
            return mLeftCHMaximum;
        }

        @Override
        public int getLeftCHMinimum() {
            return mLeftCHMinimum;
        }

        @Override
        public int getRightCHMaximum() {
            return mRightCHMaximum;
        }

        @Override
        public int getRightCHMinimum() {
            return mRightCHMinimum;
        }

        /**
         * Reads four ints in the order left minimum, right minimum, left maximum, right maximum,
         * which is not the getter order; the byte layout must follow this sequence.
         */
        public AudioWavePointImpl readFromParcel(ParcelEx data) {
            mLeftCHMinimum = data.readInt();
            mRightCHMinimum = data.readInt();
            mLeftCHMaximum = data.readInt();
            mRightCHMaximum = data.readInt();
            return this;
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "%s: Minimum(%d,%d),Maximum(%d,%d)", "AudioWavePoint",
                    mLeftCHMinimum, mRightCHMinimum, mLeftCHMaximum, mRightCHMaximum);
        }

    }
}
