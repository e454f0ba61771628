package com.alvaza.models;

import java.util.List;

/** Audio wave points of a file: per interval, each channel's minimum and maximum sample. */
public interface AudioWavePointInfo {

    int getCount();

    List<AudioWavePoint> getWavePoints();

    interface AudioWavePoint {

        int getLeftCHMinimum();

        int getLeftCHMaximum();

        int getRightCHMinimum();

        int getRightCHMaximum();
    }
}
