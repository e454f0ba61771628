/*
 * Loads three native libraries in a fixed order and copies the size, frame rate and bitrate of a
 * CaptureInfo into a new VideoConfiguration.
 */
package com.welnelin.utils;

import com.welnelin.api.CaptureInfo;

public class NativeUtil {
    public static void loadNativeLibraries(){
        System.loadLibrary("VEBase");
        System.loadLibrary("AlvaZa");
        System.loadLibrary("ScreenRecorder");
    }

    public static VideoConfiguration toVideoConfiguration(CaptureInfo captureInfo){
        VideoConfiguration videoConfiguration = new VideoConfiguration();
        videoConfiguration.setVideoSize(captureInfo.getWidth(), captureInfo.getHeight());
        // setVideoFrameRate stores at least 5, so a capture rate of 0 becomes 5.
        videoConfiguration.setVideoFrameRate(captureInfo.getFrameRate());
        videoConfiguration.setVideoEncodingBitRate(captureInfo.getBitRate());
        return videoConfiguration;
    }
}
