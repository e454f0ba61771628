/*
 * Drives a native renderer from the kd_mobile library through a long handle. The constructor
 * creates the handle for a video and calibration path, asks the native side for a video type, and
 * reads frame rate, width and height from the first video track with MediaExtractor. prepare looks
 * up lens settings in ConfigManager by source path, size, rounded frame rate and type, then passes
 * them to the native prepare. render and destroy forward to the native side only while the handle
 * is non-zero.
 */
package com.sydalix.sdk.renderer;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;

import com.sydalix.supersteady.ConfigManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class StabRenderer implements IRenderer {
    private static native long nativeInit(String jVideoPrefix, String jLensFolder);
    public static native int nativeGetVideoType(String jVideoPrefix, String jLensFolder);
    private static native void nativeDestroy(long handle);
    private static native int nativePrepare(long handle, float fps, int width, int height, float strength, float lens_x, float lens_y, String jLensFolder);
    private static native void nativeRender(long handle, int textureId, float[] mvpMatrix, long timestampNs);


    static {
        System.loadLibrary("kd_mobile");
    }

    /**
     * A handle of 0 means there is no native instance: render draws only the clear colour, prepare
     * returns at once, and destroy sets the handle back to 0.
     */
    public long nativeHandle = 0L;
    /**
     * This default is used when the video track has no KEY_FRAME_RATE, and it rounds to 30 in
     * prepare.
     */
    public float frameRate = 30.01f;
    public float strength = 0.1f;
    public String sourcePath;
    public int videoWidth = 0, videoHeight = 0;
    public int videoType = 0;

    public StabRenderer(String sourcePath, String videoPath, String calibPath, float strength) {
        this.sourcePath = sourcePath;
        nativeHandle = nativeInit(videoPath, calibPath);
        this.strength = strength;
        MediaExtractor extractor = null;
        try {
            // An IOException here is printed and swallowed. The size then stays 0 and the frame
            // rate keeps its default, and both values still go to the config lookup in prepare.
            videoType = nativeGetVideoType(videoPath, calibPath);
            extractor = new MediaExtractor();
            extractor.setDataSource(videoPath);
            for (int i = 0; i < extractor.getTrackCount(); ++i) {
                MediaFormat mediaFormat = extractor.getTrackFormat(i);
                String trackMime = mediaFormat.getString(MediaFormat.KEY_MIME);
                // Only the first video track is read, because of the break below.
                if (trackMime.startsWith("video/")) {
                    if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        // KEY_FRAME_RATE is read as an integer, so frameRate becomes a whole
                        // number such as 30.0.
                        frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    if (mediaFormat.containsKey(MediaFormat.KEY_WIDTH)) {
                        videoWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    }
                    if (mediaFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
                        videoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                    new StringBuilder().append("video info ").append(videoWidth).append("x").append(videoHeight).append("@").append(frameRate);
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    @Override
    public void render(int textureId, float[] mvpMatrix, long timestampNs) {
        // The frame is cleared to red before the native call draws.
        GLES20.glClearColor(1f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (nativeHandle != 0L)
            nativeRender(nativeHandle, textureId, mvpMatrix, timestampNs);
    }

    @Override
    public void destroy() {
        if (nativeHandle != 0L) {
            nativeDestroy(nativeHandle);
            nativeHandle = 0L;
        }
    }

    @Override
    public void prepare() throws RendererException {
        if (nativeHandle == 0L)
            return;

        // The frame rate is rounded to the nearest whole number for the config lookup. For
        // example, 29.97 gives 30, and the default 30.01 also gives 30.
        int round = (int) Math.round(frameRate);
        ConfigManager.ConfigItem item = ConfigManager.getInstance().getConfigItem(
                sourcePath, videoWidth, videoHeight, round, videoType);
        if (item == null) {
            new StringBuilder().append("config item not found for ")
                    .append(videoWidth).append("x").append(videoHeight).append("@").append(round).append(" ").append(videoType);
            // When no config entry matches, prepare throws code 401 and the native prepare is
            // never called.
            throw new RendererException(401, "config item not found.");
        }
        float lens_x = (float) item.lensX;
        float lens_y = (float) item.lensY;
        String jLensFolder = item.lensFolder;

        new StringBuilder().append("config ").append(lens_x).append(", ").append(lens_y).append(", ").append(jLensFolder);

        int ret = nativePrepare(nativeHandle, frameRate, videoWidth, videoHeight, strength, lens_x, lens_y, jLensFolder);
        // Non-zero native results are turned into exceptions. Codes 500, 410 and 411 get a
        // message, and any other code keeps its number with "Unknown error".
        if (ret != 0) {
            // Map native error codes to messages
            Map<Integer, String> messageMap = new HashMap<>();
            messageMap.put(500, "Out of memory.");
            messageMap.put(410, "Lens param not found.");
            messageMap.put(411, "Invalid lens param.");
            String message = "Unknown error";
            if (messageMap.containsKey(ret)) {
                message = messageMap.get(ret);
            }
            throw new RendererException(ret, message);
        }
    }
}
