/*
 * Plain stand-in for the AE template renderer (it draws a template's layers at a progress),
 * which is not in the tree. Written from its callers: it keeps what they set; draw() draws
 * nothing.
 */
package com.alvaza.models.internal;

import android.content.Context;

import com.alvaza.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import composition.Composition;
import timeline.LottieThumb;

/**
 * Holds the state a caller sets up to draw an AE template: the composition, the fragment info and
 * the two effect lists bound to it, an animation progress, a playback position in milliseconds and
 * whether playback is enabled. ComposeContext carries all of this, and the outer class cannot be
 * instantiated. Getters return what the setters last stored. stop() and release() both mark the
 * context stopped, and release() also empties both effect lists.
 */
public final class AERender {
    private AERender() {
    }

    public static class ComposeContext {
        private final Context context;
        private boolean playMode;
        private FragmentInfoImpl fragmentInfo;
        private String imagesFolder;
        private Composition composition;
        private float progress;
        private final List<LottieThumb> effects = new ArrayList<>();
        private final List<LottieThumb> extraEffects = new ArrayList<>();
        private boolean stopped;
        private boolean playbackEnabled;
        private float positionMs;

        public ComposeContext(Context context) {
            this.context = context;
        }

        public void setPlayMode(boolean playMode) {
            this.playMode = playMode;
        }

        public void setFragmentInfo(FragmentInfoImpl fragmentInfo) {
            this.fragmentInfo = fragmentInfo;
        }

        public void setImagesFolder(String imagesFolder) {
            this.imagesFolder = imagesFolder;
        }

        public void setComposition(Composition composition) {
            this.composition = composition;
        }

        public Composition getComposition() {
            return composition;
        }

        /**
         * Clears each list and then copies in the caller's elements, so later changes to the
         * caller's lists do not reach this context. A null effects list throws a
         * NullPointerException from addAll after effects is already cleared, leaving extraEffects
         * and fragmentInfo as they were.
         */
        public void bindEffects(List<LottieThumb> effects, List<LottieThumb> extraEffects, FragmentInfoImpl fragmentInfo) {
            this.effects.clear();
            this.effects.addAll(effects);
            this.extraEffects.clear();
            this.extraEffects.addAll(extraEffects);
            // Overwrites whatever setFragmentInfo stored before.
            this.fragmentInfo = fragmentInfo;
        }

        public void setProgress(float progress) {
            this.progress = progress;
        }

        public float getProgress() {
            return progress;
        }

        /**
         * Moves playback to a time in milliseconds.
         */
        public void seekTo(float timeMs) {
            // Only records the time. It is kept apart from progress, so neither setProgress nor
            // seekTo changes the other value.
            positionMs = timeMs;
        }

        public float getPositionMs() {
            return positionMs;
        }

        public void setPlaybackEnabled(boolean enabled) {
            playbackEnabled = enabled;
        }

        public boolean isPlaybackEnabled() {
            return playbackEnabled;
        }

        public void draw(Canvas canvas) {
        }

        public void stop() {
            stopped = true;
        }

        /**
         * Unlike stop(), this also drops the bound effects, while the composition and fragment
         * info stay set.
         */
        public void release() {
            stopped = true;
            effects.clear();
            extraEffects.clear();
        }
    }
}
