/*
 * Holds video encoder settings in a 20-slot int array. Slot 3 holds bitrate, 4 frame rate, 5/6
 * video width and height, 7/8 output width and height, 9 hardware acceleration, 10 profile and 11
 * key frame interval. An output dimension of zero falls back to the video dimension. size mirrors
 * the video size, and applyPreset fills a fast or a normal set of defaults.
 */
package recorder.request;

import com.alvaza.recorder.RecorderManager;

import java.io.Serializable;

public class VideoParams implements Serializable {
    public int[] values = new int[20];

    /**
     * Mirrors slots 5 and 6. setVideoSize and the array constructor keep it in step, but writing
     * into values directly does not.
     */
    public RecorderManager.IntPair size = new RecorderManager.IntPair(0, 0);

    public void setKeyFrameInterval(int keyFrameInterval) {
        // Negative intervals are ignored and the previous value stays.
        if (keyFrameInterval > 0) {
            values[11] = keyFrameInterval;
        } else if (keyFrameInterval == 0) {
            values[11] = keyFrameInterval;
        }
    }

    public void setOutputSize(int width, int height) {
        applyOutputSize(width, height, false);
    }


    public void applyOutputSize(int width, int height, boolean updateVideoSize) {
        values[7] = width;
        values[8] = height;
        // Example: video 720x960, then applyOutputSize(480, 640, true). Since 960 > 640, the video
        // size becomes 480x640. An output larger than the video leaves the video size untouched.
        if (updateVideoSize && Math.max(getVideoWidth(), getVideoHeight()) > Math.max(getOutputWidth(), getOutputHeight())) {
            setVideoSize(width, height);
        }

    }


    public void setHardwareAcceleration(boolean hwa) {
        values[9] = hwa ? 1 : 0;
    }

    public boolean isHardwareAcceleration() {
        // Only exactly 1 counts as enabled.
        return values[9] == 1;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares effective output sizes after the zero fallback, so an unset output equals an
        // explicit one of the same size. Hardware acceleration and key frame interval are not
        // compared.
        boolean equal = false;
        if (obj instanceof VideoParams) {
            VideoParams p = (VideoParams) obj;
            if (getVideoWidth() == p.getVideoWidth()
                    && getVideoHeight() == p.getVideoHeight()
                    && getOutputWidth() == p.getOutputWidth()
                    && getOutputHeight() == p.getOutputHeight()
                    && getFrameRate() == p.getFrameRate()
                    && getProfile() == p.getProfile()
                    && getBitrate() == p.getBitrate())
                equal = true;

        }
        return equal;
    }

    public void setBitrate(int bitrate) {
        values[3] = bitrate;
    }


    public void setVideoSize(int width, int height) {
        values[5] = width;
        values[6] = height;
        size.x = width;
        size.y = height;
    }

    public void applyPreset(boolean fastMode) {
        if (fastMode) {
            // 512*1024 = 524288 and 2048*1024 = 2097152.
            setBitrate(512 * 1024);
            setFrameRate(15);
            setVideoSize(480, 640);
            setKeyFrameInterval(5);
        } else {
            setBitrate(2048 * 1024);
            setFrameRate(30);
            setVideoSize(720, 960);
            setKeyFrameInterval(1);
        }
    }


    public int[] getValues() {
        return values;
    }


    public int getKeyFrameInterval() {
        return values[11];
    }


    public void setFrameRate(int frameRate) {
        values[4] = frameRate;
    }


    public int getOutputHeight() {
        int result = values[8];
        // 0 means unset, so the video height is returned instead.
        return result == 0 ? getVideoHeight() : result;
    }


    public int getOutputWidth() {
        int result = values[7];
        return result == 0 ? getVideoWidth() : result;
    }

    public float getAspectRatio() {
        // Float division, so a zero height gives Infinity, or NaN when the width is also zero.
        return getVideoWidth() / (float) getVideoHeight();
    }

    public int getBitrate() {
        return values[3];
    }

    /**
     * Get the value of the frameRate property.
     */
    public int getFrameRate() {
        return values[4];
    }

    public int getVideoHeight() {
        return values[6];
    }

    public int getProfile() {
        return values[10];
    }

    public int getVideoWidth() {
        return values[5];
    }

    @Override
    public String toString() {
        // The id is hashCode(), which this class does not override, so it tells instances apart
        // rather than reflecting the values.
        return String.format("vw:%d,vh:%d,pw:%d,ph:%d,bitrate:%d,frame rate:%d ,id:%d",
                getVideoWidth(), getVideoHeight(), getOutputWidth(), getOutputHeight(), getBitrate(), getFrameRate(), hashCode());
    }

    public VideoParams(int[] params) {
        // Replaces the array from the field initializer. A params array longer than 20 throws
        // ArrayIndexOutOfBoundsException.
        values = new int[20];

        System.arraycopy(params, 0, values, 0, params.length);
        // Syncs size with the copied video dimensions so it matches slots 5 and 6.
        size.x = getVideoWidth();
        size.y = getVideoHeight();


    }


    public VideoParams() {
        values = new int[20];
    }
}
