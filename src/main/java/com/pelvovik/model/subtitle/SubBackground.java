package com.pelvovik.model.subtitle;

import android.util.SparseArray;

import androidx.annotation.Keep;

import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TimeArray;

import java.io.File;
import java.util.ArrayList;

/**
 * The background element of a text template: its frame pictures (named after the template,
 * e.g. name + pic + ".png" in the template folder) with their start times (ms), and the time
 * ranges in which the frames play.
 */
@Keep
public class SubBackground {
    private Frame[] frameArray;
    private Range[] timeArray;

    @Keep
    public static class Frame {
        int time;
        String pic;
    }

    @Keep
    public static class Range {
        int begin;
        int end;
    }

    /**
     * The frames keyed by their start time; a picture is looked up as name + pic + ".png" in the
     * template folder, or as pic itself when that file is missing.
     */
    public SparseArray<FrameInfo> getFrameInfo(String localPath, String name) {
        SparseArray<FrameInfo> frames = new SparseArray<>();
        if (frameArray != null) {
            for (Frame frame : frameArray) {
                File file = new File(localPath, (name == null ? "" : name) + frame.pic + ".png");
                if (!file.exists()) {
                    file = new File(localPath, frame.pic);
                }
                frames.put(frame.time, new FrameInfo(frame.time, file.getAbsolutePath()));
            }
        }
        return frames;
    }

    public ArrayList<TimeArray> getTimeInfo() {
        ArrayList<TimeArray> list = new ArrayList<>();
        if (timeArray != null) {
            for (Range range : timeArray) {
                list.add(new TimeArray(range.begin, range.end));
            }
        }
        return list;
    }

    /**
     * The frame and range arrays are shared with the original; nothing changes them after reading.
     */
    public SubBackground copy() {
        SubBackground background = new SubBackground();
        background.frameArray = frameArray;
        background.timeArray = timeArray;
        return background;
    }
}
