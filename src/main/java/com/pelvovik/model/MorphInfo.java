package com.pelvovik.model;

import android.graphics.PointF;

import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Corner-pin tracking data imported for a clip (four tracked corners per frame, in pixels of the
 * tracked source), its frame rate and length; turned into the clip's keyframes.
 */
public class MorphInfo {

    private int fps;
    private int width;
    private int height;
    private float duration;
    private List<Frame> frames = new ArrayList<>();

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setFrames(List<Frame> frames) {
        this.frames = frames;
    }

    /**
     * One keyframe a tracked frame, its corners as fractions of the source, up to the clip's
     * length (seconds); with loop the tracking repeats until the clip ends.
     */
    public List<AnimationObject> getKeyframeList(float mediaDuration, boolean loop) {
        List<AnimationObject> list = new ArrayList<>();
        if (frames.isEmpty() || width <= 0 || height <= 0) {
            return list;
        }
        float offset = 0;
        do {
            for (Frame frame : frames) {
                float at = offset + frame.time;
                if (at > mediaDuration) {
                    return list;
                }
                list.add(new AnimationObject(at).setShowPointFs(frame.leftTop.toPointF(width, height),
                        frame.rightTop.toPointF(width, height), frame.leftBottom.toPointF(width, height),
                        frame.rightBottom.toPointF(width, height)));
            }
            offset += duration;
        } while (loop && duration > 0);
        return list;
    }

    /**
     * A tracked point in pixels.
     */
    public static class Point {
        public final float x;
        public final float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        PointF toPointF(int width, int height) {
            return new PointF(x / width, y / height);
        }
    }

    /**
     * The four corners at a time (seconds from the first tracked frame).
     */
    public static class Frame {
        public final float time;
        public final Point leftTop;
        public final Point rightTop;
        public final Point rightBottom;
        public final Point leftBottom;

        public Frame(float time, Point leftTop, Point rightTop, Point rightBottom, Point leftBottom) {
            this.time = time;
            this.leftTop = leftTop;
            this.rightTop = rightTop;
            this.rightBottom = rightBottom;
            this.leftBottom = leftBottom;
        }
    }
}
