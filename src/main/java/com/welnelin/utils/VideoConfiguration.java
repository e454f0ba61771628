/*
 * Holds video settings as named slots of one 20-slot int array: surface size, bitrate, frame rate,
 * video size, preview size, camera facing, rotation and key-frame time. getConfiguration returns
 * the array itself. Preview width and height fall back to the video size while they are 0. Some
 * setters filter their input: the frame rate is at least 5, only positive key-frame times are
 * stored, and the preview size can shrink the video size.
 */
package com.welnelin.utils;

import androidx.annotation.Keep;

import java.util.Arrays;

@Keep
public class VideoConfiguration {

    private static final int WIDTH_POSITION = 1;
    private static final int HEIGHT_POSITION = WIDTH_POSITION + 1;
    private static final int VIDEO_BITRATE_POSITION = HEIGHT_POSITION + 1;
    private static final int VIDEO_FRAMERATE_POSITION = VIDEO_BITRATE_POSITION + 1;
    private static final int VIDEO_WIDTH_POSITION = VIDEO_FRAMERATE_POSITION + 1;
    private static final int VIDEO_HEIGHT_POSITION = VIDEO_WIDTH_POSITION + 1;
    private static final int PREVIEW_WIDTH_POSITION = VIDEO_HEIGHT_POSITION + 1;
    private static final int PREVIEW_HEIGHT_POSITION = PREVIEW_WIDTH_POSITION + 1;
    private static final int CAMERA_IS_FACING_FRONT = PREVIEW_HEIGHT_POSITION + 1;
    private static final int VIDEO_ROTATE = CAMERA_IS_FACING_FRONT + 1;
    private static final int KEY_FRAME_TIME = VIDEO_ROTATE + 1;
    /**
     * Fixed capacity. The array constructor copies from the start of its argument, and an argument
     * longer than 20 makes System.arraycopy throw.
     */
    private static final int SIZE = 20;

    private int[] configuration = new int[SIZE];

    public VideoConfiguration() {
    }

    /**
     * The argument is copied, so later changes to the caller's array do not affect this object.
     */
    public VideoConfiguration(int[] configuration) {
        System.arraycopy(configuration, 0, this.configuration, 0, configuration.length);
    }

    public boolean getCameraIsFacingFront() {
        // Stored as 1 for true and 0 for false.
        return this.configuration[CAMERA_IS_FACING_FRONT] == 1;
    }

    public int[] getConfiguration() {
        return this.configuration;
    }

    public int getKeyFrameTime() {
        return this.configuration[KEY_FRAME_TIME];
    }

    /**
     * Returns height divided by width of the effective preview size, e.g. 1280x720 gives 0.5625;
     * it is 0 when the effective height is 0.
     */
    public float getPreviewAspectRatio() {
        int previewWidth = getPreviewWidth();
        int previewHeight = getPreviewHeight();
        return previewHeight == 0 ? 0.0f : ((float) previewHeight) / ((float) previewWidth);
    }

    public int getPreviewHeight() {
        int previewHeight = this.configuration[PREVIEW_HEIGHT_POSITION];
        return previewHeight == 0 ? getVideoHeight() : previewHeight;
    }

    public int getPreviewWidth() {
        int previewWidth = this.configuration[PREVIEW_WIDTH_POSITION];
        return previewWidth == 0 ? getVideoWidth() : previewWidth;
    }

    public int getVideoEncodingBitRate() {
        return this.configuration[VIDEO_BITRATE_POSITION];
    }

    public int getVideoFrameRate() {
        return this.configuration[VIDEO_FRAMERATE_POSITION];
    }

    public int getVideoHeight() {
        return this.configuration[VIDEO_HEIGHT_POSITION];
    }

    public int getVideoRotate() {
        return this.configuration[VIDEO_ROTATE];
    }

    public int getVideoWidth() {
        return this.configuration[VIDEO_WIDTH_POSITION];
    }

    public void setCameraIsFacingFront(boolean cameraIsFacingFront) {
        this.configuration[CAMERA_IS_FACING_FRONT] = cameraIsFacingFront ? 1 : 0;
    }

    public void setKeyFrameTime(int keyFrameTime) {
        // A value of 0 or less is ignored, and the previous value is kept.
        if (keyFrameTime > 0) {
            this.configuration[KEY_FRAME_TIME] = keyFrameTime;
        }
    }

    public void setPreviewVideoSize(int previewWidth, int previewHeight) {
        setPreviewVideoSize(previewWidth, previewHeight, false);
    }

    /**
     * Writes slots separate from the video and preview sizes, so it does not change either of
     * them.
     */
    public void setSurefaceSize(int surfaceWidth, int surfaceHeight) {
        this.configuration[WIDTH_POSITION] = surfaceWidth;
        this.configuration[HEIGHT_POSITION] = surfaceHeight;
    }

    public void setVideoEncodingBitRate(int videoEncodingBitRate) {
        this.configuration[VIDEO_BITRATE_POSITION] = videoEncodingBitRate;
    }

    public void setVideoFrameRate(int videoFrameRate) {
        // For example, 0 or 3 is stored as 5, and 30 stays 30.
        this.configuration[VIDEO_FRAMERATE_POSITION] = Math.max(5, videoFrameRate);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.configuration[VIDEO_WIDTH_POSITION] = videoWidth;
        this.configuration[VIDEO_HEIGHT_POSITION] = videoHeight;
    }

    /**
     * Prints the raw preview slots, which can be 0, not the fallback values returned by the
     * getters.
     */
    public String toString() {
        return "VideoConfiguration{preview  = " + this.configuration[PREVIEW_WIDTH_POSITION] + "*" + this.configuration[PREVIEW_HEIGHT_POSITION] + " video = " + this.configuration[VIDEO_WIDTH_POSITION] + "*" + this.configuration[VIDEO_HEIGHT_POSITION] + "configuration=" + Arrays.toString(this.configuration) + '}';
    }

    public void setPreviewVideoSize(int previewWidth, int previewHeight, boolean updateVideoSize) {
        this.configuration[PREVIEW_WIDTH_POSITION] = previewWidth;
        this.configuration[PREVIEW_HEIGHT_POSITION] = previewHeight;
        // The video size is replaced only when its larger side exceeds the preview's larger side.
        // For example, a 1920x1080 video with a 1280x720 preview becomes 1280x720, while a
        // 2560x1440 preview leaves it unchanged. A zero preview side falls back to the video side
        // in this comparison.
        if (updateVideoSize && Math.max(getVideoWidth(), getVideoHeight()) > Math.max(getPreviewWidth(), getPreviewHeight())) {
            setVideoSize(previewWidth, previewHeight);
        }
    }
}
