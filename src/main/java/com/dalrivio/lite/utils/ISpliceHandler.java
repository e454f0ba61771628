/*
 * Contract for driving a splice preview: implementers expose the items, time range, current index
 * and splice mode, and take playback commands such as start, seek, stop and release.
 */
package com.dalrivio.lite.utils;

import com.dalrivio.lite.model.SpliceModeInfo;

import java.util.List;

public interface ISpliceHandler {
    void showSplicePreview();

    List getSpliceItems();

    float getStartTime();

    float getEndTime();

    int getSpliceMode();

    void setLooping(boolean status);

    void setVolume(float volume);

    boolean isPlaying();

    void release();

    void start();

    void setSelectedIndex(int index);

    void seekTo(float time);

    void stop();

    void setSpliceMode(int mode, SpliceModeInfo spliceModeInfo);

    int getCurrentIndex();

    void refresh();

}
